/*
 * Loads a product's visual aid image with Glide from the address in the "visualAidUrl" extra into
 * a ProportionalImageView, showing a placeholder while it loads and if it fails; the back button
 * closes the screen.
 */
package com.app.artiindia.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.app.artiindia.R;
import com.app.artiindia.utils.ProportionalImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows a product's visual aid, whose address comes in the "visualAidUrl" extra.
 */
public class ViewVisualAidActivity extends AppCompatActivity {
    ImageView back;
    ProportionalImageView visual_aid_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_visual_aid);

        back = findViewById(R.id.back);
        visual_aid_img = findViewById(R.id.visual_aid_img);

        // The placeholder is shown while loading and stays if the load fails.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder);
        // Glide.with(activity) ties the load to this activity's lifecycle, so the load stops when
        // the screen is destroyed.
        Glide.with(ViewVisualAidActivity.this)
                .load(getIntent().getStringExtra("visualAidUrl"))
                .apply(requestOptions)
                .into(visual_aid_img);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The closing slide-right animation must be set right after finish to apply to
                // this exit.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
}
