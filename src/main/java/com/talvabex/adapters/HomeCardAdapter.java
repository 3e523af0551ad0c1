/*
 * Shows a fixed set of four home cards, each a title with an icon, and passes the tapped card's
 * adapter position to an OnItemClickListener. titles and icons are parallel arrays filled in the
 * constructor, and getItemCount uses the length of titles. Both arrays must therefore keep the
 * same length and order.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talvabex.R;

public class HomeCardAdapter extends RecyclerView.Adapter<HomeCardAdapter.HomeCardViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    private String[] titles;
    private int[] icons;

    public HomeCardAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        // The first title comes from the app-name string resource; the other three are literal
        // labels.
        titles = new String[]{
                this.context.getString(R.string.app_name),
                "Video Interview",
                "Resume Builder",
                "Post Job"
        };
        // Icon i belongs to title i; for example, the app logo pairs with the app name.
        icons = new int[] {
                R.mipmap.logo, R.drawable.video_interview,
                R.drawable.resume_builder, R.drawable.hiring_app
        };
    }

    @Override
    public void onBindViewHolder(final HomeCardViewHolder holder, int position) {
        holder.titleView.setText(titles[position]);
        holder.iconView.setImageResource(icons[position]);
        // Only the card at adapter position 0 is restyled here, with a dark background and a white
        // title.
        if (holder.getAdapterPosition() == 0) {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.dark_grey));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the card is clicked, not when it is bound, so a card
                // that has moved reports its current index.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public HomeCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.recycler_list_item, viewGroup, false);
        return new HomeCardViewHolder(v);
    }

    class HomeCardViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final ImageView iconView;
        final TextView titleView;

        HomeCardViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_main);
            iconView = itemView.findViewById(R.id.iv_app_icon);
            titleView = itemView.findViewById(R.id.tv_app_name);

        }
    }
}
