/*
 * Binds a list of NotificationItem objects to list rows, each showing an icon, time, unread badge,
 * title, an optional promotion image with gif playback, and either a message or a rating block.
 * Gif playback works through the play button and a redraw. A click records the row in
 * playingPosition, registers and starts a background download when the status read from
 * CallingDetailsDatabase is 3, and then calls notifyDataSetChanged. getView then checks that
 * status again to show the gif from its local file, a progress bar, or the play button. Clicks
 * also report the notification id through ApiRequester, and the feedback and rate buttons forward
 * to HomeActivity when the context is one.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.R;
import com.talvabex.activities.HomeActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.customviews.GIFView;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.helpers.ApiRequester;
import com.talvabex.helpers.FeedImageView;
import com.talvabex.model.NotificationItem;
import com.talvabex.network.ApiUrls;
import com.talvabex.services.DownLoadInBackgroundService;
import com.talvabex.util.BitmapCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the list of notifications, including image and gif previews.
 */
public class   NotificationAdapter extends BaseAdapter {

    /**
     * Views of one row, looked up once when the row is inflated and kept as the row's tag so
     * recycled rows skip findViewById.
     */
    public static class NotificationViewHolder {
        private TextView typeImage,messageText,titleText,timeText,unreadText,yesButton,fontIconText,feedMessageText;
        private RelativeLayout ratingContainer;
        private ProgressBar progressBar;
        private GIFView gifView;
        private ImageView playButton;
        private FeedImageView promotionImage;
        private LinearLayout imageContainer;
    }


    private LayoutInflater inflater;
    private ArrayList<NotificationItem> items;
    /**
     * Gif download records keyed by gif URL; getView reads each record's status and local path,
     * and the play click inserts a new record.
     */
    private CallingDetailsDatabase gifCache;
    private Context context;
    private ApiUrls apiUrls;
    private ApiRequester requester;
    private ImageLoader imageLoader;
    /**
     * Position of the row allowed to show its gif; only the play click changes it. No row below
     * position 99999 matches the starting value, so until a click every gif row shows its play
     * button.
     */
    public int playingPosition = 99999;
    /**
     * Holder of the row most recently bound; every getView call reassigns it before use, and the
     * click listeners do not read it.
     */
    NotificationViewHolder currentHolder;

    /**
     * Builds one ImageLoader over the shared request queue with a fresh BitmapCache; the list is
     * kept by reference, not copied.
     */
    public NotificationAdapter(ArrayList<NotificationItem> list, Context context) {
        items = list;
        apiUrls = new ApiUrls(context);
        requester = new ApiRequester(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        BitmapCache cache = new BitmapCache();
        imageLoader = new ImageLoader(RequestQueueManager.getInstance(this.context).getRequestQueue(), cache);
        gifCache = new CallingDetailsDatabase(context);
    }

    /**
     * Reports the ids of clicked notification items
     * @param id - id of the item clicked on
     */
    private void reportNotification(int id){
        try {
            // Ids equal to AppUtils.emptyErrorCode are not reported.
            if (id != AppUtils.emptyErrorCode) {
                JSONObject param=new JSONObject();
                try {
                    // A JSONException here is only printed, so the request is still queued, just
                    // without the id.
                    param.put("id", id);
                } catch (JSONException e) {e.printStackTrace();}
                requester.queueTimestampedAction(apiUrls.getNotificationClickedUrl(), param , false);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Start a service to download gifs in the background
     */
    private void startGifDownload(String GifUrl){
        // The URL travels as the intent extra intent_gif_url; the play click calls this only when
        // the download status is 3.
        Intent bgServiceIntent = new Intent(context, DownLoadInBackgroundService.class);
        bgServiceIntent.putExtra("intent_gif_url", GifUrl);
        context.startService(bgServiceIntent);
    }




    /**
     * Swaps in the new list by reference and redraws every visible row from it.
     */
    public void updateItems(ArrayList<NotificationItem> updatedList){
        items = updatedList;
        notifyDataSetChanged();

    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated and its holder filled; a reused row brings back the holder stored
        // in its tag.
        if (convertView == null) {
            currentHolder=new NotificationViewHolder();
            convertView = inflater.inflate(R.layout.notification_item, null);
            currentHolder.typeImage = (TextView) convertView.findViewById(R.id.mNotificationTypeImg);
            currentHolder.messageText = (TextView) convertView.findViewById(R.id.mTxtMessage);
            currentHolder.titleText = (TextView) convertView.findViewById(R.id.mTxtTitle);
            currentHolder.timeText = (TextView) convertView.findViewById(R.id.mTxtTime);
            currentHolder.unreadText = (TextView) convertView.findViewById(R.id.mTextUnread);
            currentHolder.fontIconText = (TextView) convertView.findViewById(R.id.mTxtFontNot);
            currentHolder.yesButton = (TextView) convertView.findViewById(R.id.mTxtYes);
            currentHolder.feedMessageText = (TextView) convertView.findViewById(R.id.mTxtFeedMsg);
            currentHolder.promotionImage = (FeedImageView) convertView.findViewById(R.id.mImgPromotion);
            currentHolder.gifView = (GIFView) convertView.findViewById(R.id.mImgGIF);
            currentHolder.playButton = (ImageView) convertView.findViewById(R.id.playGif);
            currentHolder.imageContainer = (LinearLayout) convertView.findViewById(R.id.llImage);
            currentHolder.ratingContainer = (RelativeLayout) convertView.findViewById(R.id.rlAppRating);
            currentHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.mProgressBar);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (NotificationViewHolder) convertView.getTag();
        }
        final NotificationItem item=items.get(position);
        currentHolder.typeImage.setText(item.getIconFont());
        currentHolder.timeText.setText(item.getTimeShow());

        // A count of 3 shows "3" in the badge; zero or a negative count hides it.
        int unreadCount= item.getUnRead();
        if (unreadCount>0) {
            currentHolder.unreadText.setVisibility(View.VISIBLE);
            currentHolder.unreadText.setText("" + unreadCount);
        }
        else
            currentHolder.unreadText.setVisibility(View.GONE);

        String imageUrl=item.getImageUrl();
        String gifUrl = item.getGifUrl();
        // All gif handling sits inside this branch, so a gif is considered only when the row also
        // has a non-empty image URL.
        if (!imageUrl.isEmpty()){
            currentHolder.promotionImage.setVisibility(View.VISIBLE);
            currentHolder.imageContainer.setVisibility(View.VISIBLE);

            currentHolder.promotionImage.setImageUrl(imageUrl, imageLoader);
            //Handle gif
            if (!TextUtils.isEmpty(gifUrl) && gifUrl.endsWith(".gif")) {
                // The gif view takes the promotion image's dimensions so the gif fills the same
                // area as the image.
                int height=currentHolder.promotionImage.getImageHeight();
                int width=currentHolder.promotionImage.getImageWidth();
                currentHolder.gifView.setSize(width,height);
                // Rows other than playingPosition fall back to the play button. For the playing
                // row, a status other than 1 or 2 leaves the gif, button and progress views as the
                // reused row had them.
                if (playingPosition != position) {
                    currentHolder.gifView.setVisibility(View.GONE);
                    currentHolder.playButton.setVisibility(View.VISIBLE);
                    currentHolder.progressBar.setVisibility(View.GONE);
                }
                else {
                    // Gif status 1: downloaded, 2: download in progress
                    if (gifCache.getFileDownloadStatus(gifUrl) == 1){
                        currentHolder.gifView.setVisibility(View.VISIBLE);
                        // The local path recorded for the URL is opened directly; if the file is
                        // missing the exception is only printed and the gif view stays visible
                        // without a new stream.
                        File gifFile = new File(gifCache.getFileLocalPath(gifUrl));
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(gifFile);
                            currentHolder.gifView.setImageInputStream(in);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        currentHolder.playButton.setVisibility(View.GONE);
                        currentHolder.progressBar.setVisibility(View.GONE);
                    }
                    else if (gifCache.getFileDownloadStatus(gifUrl) == 2){
                        // Status 2 replaces the play button with the spinner until a later redraw
                        // sees status 1.
                        currentHolder.progressBar.setVisibility(View.VISIBLE);
                        currentHolder.playButton.setVisibility(View.GONE);
                    }
                }
            }
            else {
                // The URL is empty or does not end in ".gif", so all gif controls are hidden.
                currentHolder.gifView.setVisibility(View.GONE);
                currentHolder.playButton.setVisibility(View.GONE);
                currentHolder.progressBar.setVisibility(View.GONE);
            }
        }
        else {
            // With no image, the container and spinner are hidden.
            currentHolder.promotionImage.setVisibility(View.GONE);
            currentHolder.imageContainer.setVisibility(View.GONE);
            currentHolder.progressBar.setVisibility(View.GONE);
        }

        String title = item.getTitle();
        String message = item.getMessage();


        currentHolder.titleText.setText(title);
        // The type check ignores case. For "appFeedback", the message moves into feedMessageText
        // inside the rating block and the normal message view is hidden.
        if (item.getType().equalsIgnoreCase("appFeedback")) {
            currentHolder.messageText.setVisibility(View.GONE);
            currentHolder.ratingContainer.setVisibility(View.VISIBLE);
            currentHolder.feedMessageText.setText(message);
        }
        else {
            currentHolder.ratingContainer.setVisibility(View.GONE);
            // An empty message hides its view so no blank line is left in the row.
            if (message.isEmpty())
                currentHolder.messageText.setVisibility(View.GONE);
            else {
                currentHolder.messageText.setVisibility(View.VISIBLE);
                currentHolder.messageText.setText(message);
            }
        }

        // Listeners are set again on each bind because rows are reused across positions. The
        // instanceof check makes clicks do nothing when the adapter is hosted elsewhere.
        currentHolder.fontIconText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context instanceof HomeActivity) {
                    ((HomeActivity)context).showFeedbackDialog();
                }
            }
        });

        currentHolder.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context instanceof HomeActivity) {
                    ((HomeActivity) context).showRateAppDialog();
                }
            }
        });




        // The captured position is read against items when the click happens, so the URL and id
        // come from whatever list the adapter holds at that moment.
        currentHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int gifStatus = gifCache.getFileDownloadStatus(items.get(position).getGifUrl());
                // Start Playing the current gif and stop playing others
                playingPosition = position;
                // For status 3 the record is inserted with an empty local path before the service
                // starts. Both branches redraw, so the row that played before goes back to its
                // play button and this row is bound again through the status checks.
                if (gifStatus == 3) {
                    // If downlaoding has not been started
                    gifCache.insertFileRecord(items.get(position).getGifUrl(), CommonUtils.EMPTY);
                    startGifDownload(items.get(position).getGifUrl());
                    notifyDataSetChanged();
                } else {
                    notifyDataSetChanged();
                }
                // The notification is reported after the redraw has been requested, on every play
                // click.
                reportNotification(items.get(position).getId());
            }
        });
        return convertView;
    }
}
