/*
 * Shows news posts as a scrolling list, each with its posting time, its text and an optional
 * picture, and passes a tapped post to a listener when one has been set. The holder formats the
 * stored timestamp through parseDate and loads the picture with Glide from
 * ApiList.getNewsfeedImageUrl() plus the post's file name.
 */
package com.app.artiindia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.artiindia.R;
import com.app.artiindia.model.Newsfeed;
import com.app.artiindia.utils.ApiList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsfeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<Newsfeed> newsfeedArrayList = new ArrayList<>();

    /**
     * Read when rows are bound, so set it before the list is filled or those rows get no click
     * handler.
     */
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Newsfeed newsfeed);

    }

    public NewsfeedAdapter(Context context, ArrayList<Newsfeed> newsfeedArrayList) {
        this.context = context;
        this.newsfeedArrayList = newsfeedArrayList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newsfeed, parent, false);

        return new NewsHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        NewsHolder holder = (NewsHolder) h;
        holder.bind(context, newsfeedArrayList, position, mItemClickListener);
    }

    @Override
    public int getItemCount() {
        return newsfeedArrayList.size();
    }

    public class NewsHolder extends RecyclerView.ViewHolder {

        TextView news, time;
        ImageView newsimg;

        public NewsHolder(View itemView) {
            super(itemView);

            time = itemView.findViewById(R.id.time);
            news = itemView.findViewById(R.id.news);
            newsimg = itemView.findViewById(R.id.newsimg);
        }

        public void bind(final Context context, final ArrayList<Newsfeed> newsfeedArrayList, final int position, final OnItemClickListener listener) {

            // This is null when the stored time does not match the input pattern; see parseDate.
            String date = parseDate(newsfeedArrayList.get(position).getCreated_date());

            time.setText("Posted on " + date);
            news.setText(newsfeedArrayList.get(position).getNewsfeed());

            // An empty image name hides the picture. The VISIBLE branch is needed because holders
            // are reused: a view hidden for a text-only post must be shown again when it later
            // holds a post with a picture.
            if (newsfeedArrayList.get(position).getImage().equals("")) {
                newsimg.setVisibility(View.GONE);
            } else {
                newsimg.setVisibility(View.VISIBLE);

                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder);
                String newsfeed_image = ApiList.getNewsfeedImageUrl() + newsfeedArrayList.get(position).getImage();
                Glide.with(context).load(newsfeed_image).apply(requestOptions).into(newsimg);

            }

            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        listener.onItemClick(newsfeedArrayList.get(position));
                    }
                });
            }
        }

        /**
         * Rewrites a yyyy-MM-dd HH:mm:ss timestamp for display, spelling the month out in the
         * default locale and using 12-hour time, e.g. hour 14 and minute 05 become "2:05 PM". On a
         * ParseException the stack trace is printed and null is returned.
         */
        public String parseDate(String date) {
            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            String outputPattern = "dd-MMMM-yyyy h:mm a";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            Date newsfeedDate = null;
            String str = null;

            try {
                newsfeedDate = inputFormat.parse(date);
                str = outputFormat.format(newsfeedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return str;

        }

    }
}
