/*
 * Pages through a fixed set of four banner images in a ViewPager, loading each with Glide and
 * reporting taps by page index to the OnItemClickListener given at construction. instantiateItem
 * inflates each page, adds it to the container and returns the view as its own key. That is why
 * isViewFromObject compares by identity and destroyItem can cast the key back to a View.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.talvabex.R;

public class BannerPagerAdapter extends PagerAdapter {
    private final String[] imageUrls = {
            "https://cdn.example/static/appImages/job_ban_large.png",
            "https://cdn.example/static/appImages/video_ban_large.png",
            "https://cdn.example/static/appImages/resume_ban_large.png",
            "https://cdn.example/static/appImages/hiring_ban_large.png"};
    private final Context context;
    private OnItemClickListener listener;

    public BannerPagerAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item, container, false);
        ImageView imageView = view.findViewById(R.id.iv_banner_item);
        // position is captured as final, so each page reports the index it was created for.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
        Glide.with(context).load(imageUrls[position]).into(imageView);
        // PagerAdapter expects the page to be added to the container here; the pager does not
        // attach it.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
