package com.drona5;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysaro.dronalite.activities.AboutUsActivity_New;
import com.cysaro.dronalite.activities.HomePackageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, opened as the home drawer's "About" item opens it, with the channel's about text or page. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {
    @After
    public void stopBackend() {
        // Lets the app's background tasks finish before the backend stops, so a task still waiting
        // for a reply does not block the next test's tasks.
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    private static Activity openAbout(String aboutUs) throws Exception {
        AppDriver.useBackend();
        // The value is stored before launch, so the app fetches it during sign-in and home setup.
        BackendServer.setAboutUs("5", aboutUs);
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        // signIn stops at the first home screen and leaves its follow-up starts queued; this
        // settle follows them to the home package screen.
        app.settle(3000);
        // On failure the message is the dump of the screen that is showing.
        assertTrue(app.describe(), app.current() instanceof HomePackageActivity);
        // The intent the drawer item builds (GridActivity.startScreen).
        Intent about = new Intent(app.current(), AboutUsActivity_New.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The driver follows whatever this screen starts in turn, up to 3 s.
        Activity screen = app.start(about);
        assertTrue(app.describe(), screen instanceof AboutUsActivity_New);
        return screen;
    }

    @Test
    public void aboutShowsTheChannelsTextAndTheVersion() throws Exception {
        // A value that is not a URL takes the text path: description shown, web view gone.
        Activity about = openAbout("Sales Hub keeps the sales team up to date with products, training and tools.");

        TextView text = about.findViewById(R.id.app_description_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Sales Hub keeps the sales team up to date with products, training and tools.", text.getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.webview_about_us).getVisibility());
        // Only the end of the version line is checked, so any text before " v8.3.24" is accepted.
        assertTrue(((TextView) about.findViewById(R.id.build_version)).getText().toString().endsWith(" v8.3.24"));
    }

    @Test
    public void aboutPageIsLoadedAndItsPhoneLinksOpenTheDialer() throws Exception {
        // A URL value takes the web path: web view shown and loaded, text hidden.
        Activity about = openAbout("https://about.sales.example/");

        WebView page = about.findViewById(R.id.webview_about_us);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.app_description_text).getVisibility());
        assertEquals("https://about.sales.example/", shadowOf(page).getLastLoadedUrl());
        // true means the client handled the tel: link itself instead of loading it; the dial
        // intent it started is read from the application's queue of started activities next.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+911234567890"));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911234567890", dial.getDataString());
    }
}
