/*
 * Supplies the rows of a drawer list from two parallel arrays, one label and one icon resource per
 * index.
 */
package com.app.artiindia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.artiindia.R;

public class DrawerAdapter extends BaseAdapter {

    Context context;
    String[] drawer_list = new String[10];
    /**
     * Index i holds the icon for drawer_list[i]; it needs at least as many entries as drawer_list,
     * which alone sets the count.
     */
    Integer[] drawer_icons = new Integer[10];

    public DrawerAdapter(Context context, String[] drawer_list, Integer[] drawer_icons) {
        this.context = context;
        this.drawer_icons = drawer_icons;
        this.drawer_list = drawer_list;

    }

    @Override
    public int getCount() {
        return drawer_list.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the label, so callers get only the index back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on each call, then sets its text and icon from the same index.
        View row = mInflater.inflate(R.layout.drawer_list, parent, false);

        TextView txtTitle = row.findViewById(R.id.txt);
        ImageView imgIcon = row.findViewById(R.id.img);

        txtTitle.setText(drawer_list[position]);
        imgIcon.setImageResource(drawer_icons[position]);

        return row;
    }


}
