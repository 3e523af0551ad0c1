package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.talvabex.R;

/**
 * Pager adapter for the onboarding pages, each showing an image and a text.
 */

public class OnboardPagerAdapter extends PagerAdapter {

    private int[] drawableIds = {R.drawable.onboard_one, R.drawable.onboard_three, R.drawable.onboard_two};
    private int[] titleIds = {R.string.v_pager_one, R.string.v_pager_two, R.string.v_pager_three};

    /**
     * context is needed to inflate layout for current page
     */
    private Context context;

    public OnboardPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)  {
        //Inflate layout for the current page
        View rootView = LayoutInflater.from(context).inflate(R.layout.onboard_item, container, false);

        //Set image and text to be displayed in the current page.
        ImageView image = rootView.findViewById(R.id.iv_onboard_graphic);
        TextView title = rootView.findViewById(R.id.tv_onboard_text);
        title.setText(titleIds[position]);
        Glide.with(context).load(drawableIds[position]).into(image);

        container.addView(rootView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
