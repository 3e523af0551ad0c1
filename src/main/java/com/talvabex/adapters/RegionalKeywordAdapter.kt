package com.talvabex.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.talvabex.R
import com.talvabex.model.SearchKeyword
import java.util.ArrayList

class RegionalKeywordAdapter(context: Context, resource: Int, list: ArrayList<SearchKeyword>?) :
    ArrayAdapter<SearchKeyword>(context, resource, list!!) {

    private var list = list
    private var vi: LayoutInflater

    init {
        vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    class ViewHolder() {
        var cityView: TextView? = null
    }

    override fun getCount(): Int {
        return list!!.size
    }

    override fun getItem(position: Int): SearchKeyword {
        return list!![position]
    }

    override fun getItemId(index: Int): Long {
        return index.toLong()
    }

    override fun getView(index: Int, convertView: View?, parent: ViewGroup): View {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        var holder: ViewHolder
        var view: View
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            view = vi.inflate(R.layout.mytextview, null)

            // Creates a ViewHolder and stores a reference to the child view
            // we want to bind data to.
            holder = ViewHolder()
            holder.cityView = view.findViewById<TextView>(R.id.textCity)

            view.tag = holder

        } else {
            // Get the ViewHolder back to get fast access to the TextView.
            view = convertView
            holder = view.tag as ViewHolder
        }

        // Bind the data efficiently with the holder.
        holder.cityView?.text = list?.get(index)!!.keyword

        return view

    }

}
