/*
 * Shows the privacy policy page, whose URL comes from a string resource, in a WebView, with a
 * close button that acts as back.
 */
package com.galvarex.imagepdf.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galvarex.imagepdf.R;

public class Privacy_Activity extends AppCompatActivity {
    private ImageView iv_close;
    private ProgressBar privacy_progress;
    public WebView privacy_web;
    private Toolbar toolbar;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy);
        initView();
    }

    private void initView() {
        this.iv_close = findViewById(R.id.iv_close);
        this.iv_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Privacy_Activity.this.onBackPressed();
            }
        });
        this.privacy_progress = findViewById(R.id.privacy_progress);
        this.privacy_web = findViewById(R.id.privacy_web);
        // The custom client keeps link navigation inside this WebView.
        this.privacy_web.setWebViewClient(new MyWebViewClient());
        openURL();
    }

    public void openURL() {
        this.privacy_web.loadUrl(getResources().getString(R.string.privacy_policy));
        this.privacy_web.requestFocus();
    }

    private class MyWebViewClient extends WebViewClient {
        private MyWebViewClient() {
        }

        /**
         * Loads each requested link in this same WebView and returns true, so the page opens here
         * instead of being handed to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }

        /**
         * Called once the new page's content is about to be drawn, which is when the WebView is
         * made visible; the callback exists only from API 23, hence the NewApi suppression.
         */
        @SuppressLint({"NewApi"})
        public void onPageCommitVisible(WebView webView, String url) {
            super.onPageCommitVisible(webView, url);
            Privacy_Activity.this.privacy_web.setVisibility(View.VISIBLE);
        }
    }
}
