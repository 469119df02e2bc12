/*
 * Lists orders as single lines of text. Each line shows when the order was placed and, depending
 * on the tag given at construction, who placed it. A tapped row hands its Order to a listener when
 * one is set.
 */
package com.app.artiindia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.artiindia.R;
import com.app.artiindia.model.Order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrdersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<Order> ordersArrayList = new ArrayList<>();
    /**
     * "self" drops the orderer's name from each line, and any other value includes it; it must not
     * be null, since bind calls equals on it.
     */
    String tag;

    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Order order);

    }

    public OrdersListAdapter(Context context, ArrayList<Order> ordersArrayList, String tag) {
        this.context = context;
        this.ordersArrayList = ordersArrayList;
        this.tag = tag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);

        return new OrdersHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        OrdersHolder holder = (OrdersHolder) h;
        holder.bind(context, ordersArrayList, position, mItemClickListener);
    }

    @Override
    public int getItemCount() {
        return ordersArrayList.size();
    }

    /**
     * Set this before rows are bound, since bind attaches a click handler only when a listener
     * exists.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public class OrdersHolder extends RecyclerView.ViewHolder {

        TextView name;

        public OrdersHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.order_detail);
        }

        public void bind(final Context context, final ArrayList<Order> ordersArrayList, final int position, final OnItemClickListener listener) {

            String date = parseDate(ordersArrayList.get(position).getCreated_date());
            // For another user's order the line reads "Ordered by ", then the order's name, then "
            // on " and the formatted date.
            if (tag.equals("self"))
                name.setText("Ordered on " + date);
            else
                name.setText("Ordered by " + ordersArrayList.get(position).getName() + " on " + date);

            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        listener.onItemClick(ordersArrayList.get(position));
                    }
                });
            }

        }

        /**
         * Converts the same way as the newsfeed rows: yyyy-MM-dd HH:mm:ss goes in, and day, full
         * month name, year and 12-hour time come out. A string that does not match gives null
         * after its stack trace is printed.
         */
        public String parseDate(String date) {
            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            String outputPattern = "dd-MMMM-yyyy h:mm a";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            Date orderedDate = null;
            String str = null;

            try {
                orderedDate = inputFormat.parse(date);
                str = outputFormat.format(orderedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return str;

        }
    }
}
