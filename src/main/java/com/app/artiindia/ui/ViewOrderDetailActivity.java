/*
 * Shows one order's invoice page in a WebView, loading the address passed in the "invoice_url"
 * extra, with a back button that closes the screen.
 */
package com.app.artiindia.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.app.artiindia.R;

/**
 * Shows the invoice page of one order, passed in the "invoice_url" extra.
 */
public class ViewOrderDetailActivity extends AppCompatActivity {
    ImageView back;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_order_detail);

        back = findViewById(R.id.back);
        webview = findViewById(R.id.webview);

        // With a WebViewClient set, tapped links load inside this WebView instead of being handed
        // to a browser app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("invoice_url"));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the closing screen uses the slide-right animation.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
}
