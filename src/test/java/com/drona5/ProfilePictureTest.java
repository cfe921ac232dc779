/*
 * Tests the whole profile picture change on the stub backend. After sign-in the test opens
 * UserDetailsActivity, and a touch on the profile image starts a gallery pick for result. The test
 * answers the pick with a file it wrote into the cache directory, which leads to
 * ImageCropperActivity. It then returns the cropper's result to the profile screen. Each result
 * between activities is handed back by the test itself through ShadowActivity.receiveResult.
 * Submitting uploads the image and saves the profile. The test then checks that the backend's
 * stored URL, the uploaded file and the local database user all agree.
 */
package com.drona5;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ImageCropperActivity;
import com.cysaro.dronalite.activities.UserDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile picture: picked from the gallery, cropped, uploaded, then saved with the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void newPictureIsCroppedUploadedAndReachesTheHome() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app.current()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("profileImageUpdate"));
        UserDetailsActivity screen = (UserDetailsActivity) app.startOver(new Intent(app.current(), UserDetailsActivity.class));
        // Uses the same readiness wait as the profile tests: the account request has been served
        // and the progress indicator has left VISIBLE.
        AppDriver.waitFor(() -> BackendServer.served().contains("UserAccount.aspx") && screen.progressGif.getVisibility() != View.VISIBLE, 20000);

        // The read permission is granted before the touch, so the touch leads straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A single ACTION_DOWN at (5, 5) inside the image is all that is needed to start the pick.
        screen.profileImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowActivity shadow = shadowOf(screen);
        // The pick is started for a result, so it is read from the for-result queue and not the
        // plain list of started activities.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The gallery answers with a picture it holds.
        File picture = new File(screen.getCacheDir(), "beach.png");
        // The file lives under the app's own cache directory, so the file: Uri handed back below
        // can reach it.
        java.nio.file.Files.write(picture.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGP4z8CAFWEXHbQSACj/P8Fu7N9hAAAAAElFTkSuQmCC"));
        // Returning the pick intent with RESULT_OK and the file's Uri as data runs the screen's
        // result handling, which opens the cropper.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity cropper = app.settleUntil(ImageCropperActivity.class, 20000);
        assertTrue(app.describe(), cropper instanceof ImageCropperActivity);
        // The cropper shows the picture once its loader has it.
        AppDriver.waitFor(() -> cropper.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE, 20000);
        // Once loading has ended, Utils must hold a cached bitmap; cropping needs it.
        assertNotNull(Utils.getCachedBitmap());
        cropper.findViewById(R.id.Button_crop).performClick();
        // The crop button sets the cropper's result and finishes it in the same click.
        assertTrue(cropper.isFinishing());
        // The cropper's own intent serves as the request, and its result code and intent go back
        // to the profile screen.
        shadow.receiveResult(cropper.getIntent(), shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // A new picture turns the button from skip into save, so the next click uploads.
        assertEquals(screen.getString(R.string.save), screen.submitButton.getText().toString());

        screen.submitButton.performClick();
        AppDriver.waitFor(() -> broadcasts.contains("profileImageUpdate"), 20000);
        String url = BackendServer.userField("101", "user_profile_image");
        // The uploaded name combines user id 101 with 1, and the stored URL points at the
        // backend's /files path.
        assertTrue(url, url.endsWith("/files/profile_101_1.jpeg"));
        assertNotNull(BackendServer.file("profile_101_1.jpeg"));
        assertEquals(url, DbManager.getInstance().getMetaData().getUserVO().getUser_profile_image());
    }
}
