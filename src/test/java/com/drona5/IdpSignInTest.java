/*
 * Robolectric tests of sign-in through an external identity provider's page, against the stub
 * backend. openIdpPage continues with a member's e-mail and arrives on the activity whose web
 * view, found by id 100, has loaded the provider's login URL. signInAtIdp posts the provider's
 * form over HTTP and returns the Location of its redirect. Each test then gives that callback URL
 * to the web view's client through onPageStarted, as the page would on following the redirect. The
 * app's response is then checked through the endpoints the server saw, the session, and the
 * activities.
 */
package com.drona5;

import android.app.Activity;
import android.webkit.WebView;

import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.core.SessionState;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A channel member whose channel signs in through an external identity provider's web page. */
@RunWith(RobolectricTestRunner.class)
public class IdpSignInTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(10000);
        BackendServer.stop();
    }

    @Test
    public void idpSignInOnTheWebPageSignsTheUserIn() throws Exception {
        AppDriver app = openIdpPage();
        Activity idp = app.current();
        WebView page = idp.findViewById(100);

        // The callback URL comes from the provider's 302 and carries the signed token the app
        // sends to LoginViaOAuth.aspx.
        String callback = signInAtIdp(shadowOf(page).getLastLoadedUrl(), "grace@example.com", "grace-pass1");
        // The client is called directly with the callback URL, which is the point at which the
        // activity sees the redirect.
        shadowOf(page).getWebViewClient().onPageStarted(page, callback, null);
        app.settleUntil(CustomHomeScreenActivity.class, 20000);

        assertTrue(BackendServer.served().contains("LoginViaOAuth.aspx"));
        // The user id 107 and channel 9 come from the server's answer to the token, not from the
        // e-mail typed in.
        assertEquals("107", SessionState.getInstance().getMeta().getUserVO().getUserId());
        assertEquals("9", SessionState.getInstance().getMeta().getUserVO().getChannel_id());
        assertTrue(app.describe(), idp.isFinishing());
        assertTrue(app.describe(), app.current() instanceof CustomHomeScreenActivity);
    }

    @Test
    public void tokenNotSignedByTheIdpIsRefused() throws Exception {
        AppDriver app = openIdpPage();
        WebView page = app.current().findViewById(100);
        String callback = signInAtIdp(shadowOf(page).getLastLoadedUrl(), "grace@example.com", "grace-pass1");
        // Another signature over the same claims: the server must not take it.
        String forged = callback.substring(0, callback.lastIndexOf('.') + 1) + "AAAA" + callback.substring(callback.lastIndexOf('.') + 5);

        shadowOf(page).getWebViewClient().onPageStarted(page, forged, null);
        // Settling for 3000 ms gives the refused request time to be answered and the error to be
        // shown.
        app.settle(3000);

        assertTrue(BackendServer.served().contains("LoginViaOAuth.aspx"));
        assertTrue(app.describe(), app.describe().contains(app.current().getString(R.string.invalid_credentials)));
        // No sign-in took place, so the session's page title is still the empty string.
        assertEquals("", SessionState.getInstance().getPageTitle());
    }

    @Test
    public void closedIdpPageNoLongerListensForAppBroadcasts() throws Exception {
        AppDriver app = openIdpPage();
        ThirdPartyLoginActivity idp = (ThirdPartyLoginActivity) app.current();
        idp.findViewById(R.id.closeSection).performClick();
        // showTop moves the lifecycle on, so the closed activity is destroyed before it is
        // checked.
        app.showTop();

        // mReceivers is LocalBroadcastManager's private map, read by reflection. Its keys are the
        // receivers currently registered.
        java.util.Map<?, ?> listening = org.robolectric.util.ReflectionHelpers.getField(
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(idp), "mReceivers");
        assertTrue(idp.isDestroyed());
        // Once the activity is destroyed, its actionReceiver must no longer be a key in that map.
        assertTrue(!listening.containsKey(idp.actionReceiver));
    }

    /** E-mail step with an EIdP channel member: the app opens the IdP's login page in its web view. */
    private static AppDriver openIdpPage() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.continueWith("grace@example.com");
        assertTrue(app.describe(), app.current() instanceof ThirdPartyLoginActivity);
        WebView page = app.current().findViewById(100);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/idp/login?channel=partners"));
        return app;
    }

    /** What the IdP page does when the user submits it: posts the form and is sent on to the callback URL. */
    private static String signInAtIdp(String loginUrl, String email, String password) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(loginUrl).openConnection();
        // Redirects are not followed, so the 302 itself and its Location header can be read.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            // The e-mail and password are URL-encoded into a form body, as the provider's HTML
            // form would send them.
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 302 yields null, which the callers then pass on as the callback.
        String location = post.getResponseCode() == 302 ? post.getHeaderField("Location") : null;
        post.disconnect();
        return location;
    }
}
