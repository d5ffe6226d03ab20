/*
 * Opens settings from the main screen's settings icon and follows each row. Share and feedback
 * must start choosers: one wraps a send intent whose text ends with the package id, the other a
 * mailto intent with the app name as subject. Rate and more apps must open store URIs. Privacy
 * must open a screen that loads the bundled policy page, and about one that shows the version
 * line.
 */
package com.galvarex.imagepdf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.galvarex.imagepdf.AppTestSupport;
import com.galvarex.imagepdf.MainActivity;
import com.galvarex.imagepdf.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class SettingActivityTest extends AppTestSupport {

    /**
     * Clicks the row, then takes the next started intent; called once per row, so each result
     * belongs to that click.
     */
    private Intent click(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        return nextStarted();
    }

    @Test
    public void settingsShareRateFeedbackPrivacyAboutAndMoreApps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();

        // Share and feedback are wrapped in choosers, with the real intent in EXTRA_INTENT.
        Intent share = click(settings, R.id.li_share_dr).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.galvarex.imagepdf"));
        assertEquals(Uri.parse("market://details?id=com.galvarex.imagepdf"), click(settings, R.id.li_rate_dr).getData());
        Intent feedback = click(settings, R.id.li_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), feedback.getData());
        assertEquals(app.getString(R.string.app_name), feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("market://search?q=pub:Galvarex"), click(settings, R.id.li_moreapps_dr).getData());

        Privacy_Activity privacy = Robolectric.buildActivity(Privacy_Activity.class, click(settings, R.id.li_privacy_dr)).setup().get();
        WebView page = privacy.findViewById(R.id.privacy_web);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, click(settings, R.id.li_about_dr)).setup().get();
        ArrayList<View> version = new ArrayList<>();
        // findViewsWithText matches text containing the search, ignoring case, so exactly one view
        // may show Version 1.0.
        about.getWindow().getDecorView().findViewsWithText(version, "Version 1.0", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, version.size());
    }
}
