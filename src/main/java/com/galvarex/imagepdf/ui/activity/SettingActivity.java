/*
 * Settings screen whose rows share the app, rate it, send feedback, open the privacy and about
 * screens, or list the publisher's other apps. Share, rate and feedback are passed to Constants
 * helpers. The about screen is started for a result with request code 2, using a scene transition
 * where the platform supports one. The more-apps row first tries the store app and falls back to
 * the web store.
 */
package com.galvarex.imagepdf.ui.activity;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galvarex.imagepdf.R;
import com.galvarex.imagepdf.utils.Constants;

public class SettingActivity extends AppCompatActivity {

     private LinearLayout li_share_dr,li_rate_dr,li_privacy_dr,li_about_dr,li_moreapps_dr,li_feedback;
     private Toolbar toolbar;
    private ImageView iv_close;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initControls runs before the toolbar is set, and it only finds the rows and sets their
        // click listeners.
        initControls();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> onBackPressed());
    }

    public void initControls() {
        li_share_dr = findViewById(R.id.li_share_dr);
        li_rate_dr = findViewById(R.id.li_rate_dr);
        li_feedback = findViewById(R.id.li_feedback);
        li_privacy_dr = findViewById(R.id.li_privacy_dr);
        li_about_dr = findViewById(R.id.li_about_dr);
        li_moreapps_dr = findViewById(R.id.li_moreapps_dr);

        li_share_dr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.shareApp(SettingActivity.this);
            }
        });

        li_rate_dr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.rateApp(SettingActivity.this);
            }
        });

        li_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.feedBackApp(SettingActivity.this);
            }
        });

        li_privacy_dr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(SettingActivity.this, Privacy_Activity.class);
                startActivity(ii);
            }
        });
        li_about_dr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aa = new Intent(getApplicationContext(), AboutUsActivity.class);
                // Scene transition animations need API 21 (Lollipop), so older devices start the
                // screen without one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivityForResult(aa, 2, ActivityOptions.makeSceneTransitionAnimation(SettingActivity.this).toBundle());
                } else {
                    startActivityForResult(aa, 2);
                }
            }
        });
        li_moreapps_dr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Searches the store app for the publisher name in R.string.publisher. If no
                    // app can handle market links, or the launch fails for another reason, the
                    // same publisher page opens as a web address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getResources().getString(R.string.publisher))));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.publisher))));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.publisher))));
                }
            }
        });
    }
}
