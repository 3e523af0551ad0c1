/*
 * Shows the title of each Content item as a single-text row in a ListView, reusing rows through a
 * holder kept in the view's tag. setContents replaces the backing list and triggers a redraw;
 * otherwise the list is read as it was given.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.model.Content;

import java.util.List;

public class ContentAdapter extends BaseAdapter {

    private Context context;
    private List<Content> contents;
    /**
     * A scratch reference reset on every getView call; it never stands for one particular row.
     */
    private ContentViewHolder holder = null;

    public ContentAdapter(Context context, List<Content> contents) {
        this.context = context;
        this.contents = contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the Content at i as a plain Object, so callers must cast it.
        return contents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null parent means the root layout parameters from the XML are not applied.
            convertView = inflater.inflate(R.layout.content_list_item, null);
            holder = new ContentViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.mTxtName);
            // Storing the holder lets recycled rows skip the view lookup.
            convertView.setTag(holder);
        } else {
            holder = (ContentViewHolder) convertView.getTag();
        }

        Content content = contents.get(i);
        holder.titleView.setText(content.getTitle());
        return convertView;
    }

    private class ContentViewHolder {
        TextView titleView;
    }
}
