/*
 * Shows contacts in a ListView with a name, a phone number and a check mark that is visible only
 * for selected contacts. Rows are reused through a holder kept in the view's tag, and setContacts
 * swaps the list and redraws it.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.model.Contact;

import java.util.List;

public class InviteContactAdapter extends BaseAdapter {
    private Context context;
    private List<Contact> contacts;
    /**
     * A scratch reference, reset on every getView call, to the holder of the row being bound.
     */
    private ContactViewHolder holder = null;

    public InviteContactAdapter(Context context, List<Contact> contacts) {
        this.contacts = contacts;
        this.context = context;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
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
            // A null parent means the row's root layout parameters from the XML are not applied.
            convertView = inflater.inflate(R.layout.inviteuserdetail, null);
            holder = new ContactViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.contact_no);
            holder.checkIcon = (TextView) convertView.findViewById(R.id.arrowState);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        holder.nameView.setText(contacts.get(i).getName());
        holder.phoneView.setText(contacts.get(i).getPhone());
        // Both branches set the visibility, so a recycled row never keeps the mark from the
        // contact it showed before.
        if (contacts.get(i).isSelected()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ContactViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView checkIcon;
    }
}
