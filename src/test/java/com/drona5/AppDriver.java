package com.drona5;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android does under Robolectric: the Application named in the manifest (Robolectric creates it),
 * then the activity that answers the MAIN/LAUNCHER intent, then each activity the app starts in turn.
 */
public final class AppDriver {
    private Activity current;

    /** Starts the backend stand-in and points the app at it through its host settings preferences. */
    public static void useBackend() throws java.io.IOException {
        stubs.backend.BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("hostTypePref", 0).edit().putString("hostType", "self_hosted").commit();
        app.getSharedPreferences("protocolPref", 0).edit().putString("protocol", "http").commit();
        app.getSharedPreferences("hostNamePref", 0).edit().putString("hostName", stubs.backend.BackendServer.hostName()).commit();
    }

    public static AppDriver launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        AppDriver driver = new AppDriver();
        driver.start(main);
        return driver;
    }

    /** Starts the activity an intent names, then follows the activities the app starts until it settles. */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            current = controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return settle(3000);
    }

    /** Lets the main thread and the app's background work run for up to the given time, following started activities. */
    public Activity settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return start(next);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return current;
    }

    public Activity current() {
        return current;
    }

    /** What the screen shows: each visible view that has an id or a text, one a line. */
    public String describe() {
        StringBuilder out = new StringBuilder(current.getClass().getSimpleName()).append('\n');
        describe(current.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Every text a view tree shows. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000 || !text.isEmpty()) {
            String name = view.getId() != View.NO_ID ? safeName(view) : "";
            out.append("  ").append(view.getClass().getSimpleName()).append(' ').append(name);
            if (!text.isEmpty()) {
                out.append(" \"").append(text).append('"');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
