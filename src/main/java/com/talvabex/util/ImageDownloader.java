/*
 * Downloads one image on a background thread and decodes it into a Bitmap, then hands the result
 * to the callback on the main thread. Only the first URL passed to execute is used.
 */
package com.talvabex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String,Void,Bitmap> {

    private static final String TAG = ImageDownloader.class.getSimpleName();
    private BitmapCallback callback;

    public ImageDownloader(BitmapCallback callback){
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            // Any failure, such as a malformed URL, an I/O error or an HTTP error status, is
            // logged and leaves the bitmap null; decodeStream also returns null for data it cannot
            // decode.
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.e(TAG, "IMAGE PROCESSING ERROR " + e.getMessage());
        } finally {
            // The stream and the connection are closed here whether decoding succeeded or not.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }


        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // The callback gets null on failure, so it must handle a missing bitmap.
        callback.onBitmapLoaded(bitmap);
    }
}
