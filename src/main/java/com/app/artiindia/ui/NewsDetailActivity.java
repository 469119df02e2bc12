/*
 * Shows one news item, received in the starting intent as a serialized Newsfeed under the key
 * newsfeed. Its text and image views are each hidden when that part of the item is empty, and the
 * image is loaded from a URL with Glide.
 */
package com.app.artiindia.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.artiindia.R;
import com.app.artiindia.model.Newsfeed;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.ProportionalImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class NewsDetailActivity extends AppCompatActivity {

    ImageView back;
    ProportionalImageView news_img;
    TextView news_text;

    Newsfeed newsfeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        back = findViewById(R.id.back);
        news_img = findViewById(R.id.news_img);
        news_text = findViewById(R.id.news_text);

        // The caller must put a Newsfeed under newsfeed, and its text and image must not be null,
        // because both getters below are called without a check.
        newsfeed = (Newsfeed) getIntent().getSerializableExtra("newsfeed");

        // An empty text uses GONE, so the view takes no space in the layout.
        if (newsfeed.getNewsfeed().equals("")) {
            news_text.setVisibility(View.GONE);
        } else {
            news_text.setVisibility(View.VISIBLE);
            news_text.setText(newsfeed.getNewsfeed());
        }

        if (newsfeed.getImage().equals("")) {
            news_img.setVisibility(View.GONE);
        } else {
            news_img.setVisibility(View.VISIBLE);

            // The placeholder shows while the image loads and also stays when loading fails.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder);

            // The image field holds a name that is appended to the newsfeed image base URL.
            String imageUrl = ApiList.getNewsfeedImageUrl() + newsfeed.getImage();

            Glide
                    .with(NewsDetailActivity.this)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(news_img);
        }

        // Going back plays the slide-right animation after finishing.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
}
