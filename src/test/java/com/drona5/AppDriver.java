package com.drona5;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cysaro.dronalite.activities.HostSettingsActivity;

import app.config.StoragePaths;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.net.tasks.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android does under Robolectric: the Application named in the manifest (Robolectric creates it),
 * then the activity that answers the MAIN/LAUNCHER intent, then each activity the app starts in turn.
 */
public final class AppDriver {
    static {
        // A spinner tells its listener of a new selection only, after layout, as on a device (Robolectric's default
        // calls it at once on every setSelection, which loops in screens whose listener sets the selection again).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * The activity most recently opened or brought back; findViewById calls in signIn and
     * continueWith act on it.
     */
    private Activity current;
    // Every activity this driver started, in order (Android's back stack, finished ones included until they end).
    private final List<ActivityController<? extends Activity>> controllers = new java.util.ArrayList<>();
    // The host settings screen useBackend opened (finishing, left started).
    private static ActivityController<? extends Activity> hostScreen;

    /**
     * Starts the backend stand-in and points the app at it through its host settings screen, opened by an
     * explicit intent as nothing in the app starts it: host type "Self Hosted", protocol "http", the host, Apply.
     */
    public static void useBackend() throws java.io.IOException {
        // The backend must be running before the host settings screen is filled in, since its host
        // name is typed into the form.
        stubs.backend.BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // Process-wide state is reset before any activity is built, so the settings screen and
        // later screens see a fresh process.
        freshProcess(app);
        ActivityController<HostSettingsActivity> screen = Robolectric.buildActivity(HostSettingsActivity.class,
                new Intent().setClassName(app, HostSettingsActivity.class.getName())).setup();
        HostSettingsActivity settings = screen.get();
        // Kept static, so sendToBackground and close also move this screen down, even though it is
        // not in any driver's controller list.
        hostScreen = screen;
        choose(settings.findViewById(R.id.host_type_sp), "Self Hosted");
        choose(settings.findViewById(R.id.protocol_sp), "http");
        ((EditText) settings.findViewById(R.id.host_name_edittext)).setText(stubs.backend.BackendServer.hostName());
        settings.findViewById(R.id.tv_apply_settings).performClick();
        // Runs what Apply posted; the screen finishes only when the settings were accepted, which
        // the next check relies on.
        shadowOf(Looper.getMainLooper()).idle();
        if (!settings.isFinishing()) {
            throw new IllegalStateException("host settings not applied");
        }
        // Left as Apply leaves it (finishing), not stopped: the app does not count as sent to the background before
        // its first launch.
    }

    /**
     * Robolectric makes a new Application (and data folder) per test but keeps static fields: the app's process-wide
     * holders are set back to what a new process starts with, the session state and the database helper (which the
     * Application opened, in a previous test's folder when one was left).
     */
    private static void freshProcess(Application app) {
        // Null makes the app build a new session state on its next access.
        SessionState.instance = null;
        DatabaseHelper.releaseInstance();
        // Releasing first closes the helper bound to the previous test's folder; getInstance then
        // opens one for this test's Application.
        DatabaseHelper.getInstance(app);
        StoragePaths.refreshInProgress = false;
        com.cysaro.cordova.dronahq.DronaHQ.isGetLocationInProgress = com.cysaro.cordova.dronahq.DronaHQ.isGPSPopupInProgress = false;
        // Set through reflection because the field is not reachable from here, so the app checks
        // for updates again as on a first run.
        ReflectionHelpers.setStaticField(ApiClient.class, "updateChecked", false);
        ReflectionHelpers.setStaticField(com.cysaro.dronalite.activities.DialogThemeNotificationActionActivity.class, "activeInProcess", false);
        // The local broadcast hub, with the receivers of a previous test's screens, and AsyncTask's serial queue, where a
        // previous test's task may still wait for a reply that test never took (up to the app's 60 s timeout).
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        // A new SerialExecutor made the default drops any task a previous test left queued or
        // running on the old one.
        Class<? extends java.util.concurrent.Executor> serial = ReflectionHelpers.loadClass(
                AppDriver.class.getClassLoader(), "android.os.AsyncTask$SerialExecutor").asSubclass(java.util.concurrent.Executor.class);
        android.os.AsyncTask.setDefaultExecutor(ReflectionHelpers.callConstructor(serial));
        // What Android does at process start for the manifest's FirebaseInitProvider (Robolectric starts no providers).
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        // Clearing first lets the provider set up the default Firebase app for this test's
        // Application instead of keeping the previous one.
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "com.drona5.firebaseinitprovider");
        // Play's update manager, which its factory keeps for the process (bound to a previous test's Application).
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppDriver.class.getClassLoader(),
                "com.google.android.play.core.appupdate.zzb"), "zza", null);
        // AppCompat's list of live activities, which a night-mode change recreates (a previous test's left started).
        ((java.util.Collection<?>) ReflectionHelpers.getStaticField(androidx.appcompat.app.AppCompatDelegate.class, "sActivityDelegates")).clear();
        // The logout stops media playback through a bind to the app's own service.
        serveBinds(com.cysaro.dronalite.services.MediaPlayerService.class);
    }

    /**
     * From the e-mail screen: types the e-mail, ticks the terms, taps Continue; on the password screen that follows
     * types the password and taps Login; settles until the first home screen (CustomHomeScreenActivity) shows.
     */
    public Activity signIn(String email, String password) {
        // Leaves current on the password screen that Continue opened, which the next lines fill
        // in.
        continueWith(email);
        ((EditText) current.findViewById(R.id.txtPassword)).setText(password);
        current.findViewById(R.id.login_button_section).performClick();
        // Stops at the first home screen and leaves what it starts queued, so the caller can
        // settle further or inspect it.
        return settleUntil(com.cysaro.dronalite.activities.CustomHomeScreenActivity.class, 30000);
    }

    /** On the e-mail screen: types the e-mail, ticks the terms, taps Continue, and settles on the screen that follows. */
    public Activity continueWith(String email) {
        ((EditText) current.findViewById(R.id.enter_email_edittext)).setText(email);
        ((android.widget.CheckBox) current.findViewById(R.id.term_condition_checkbox)).setChecked(true);
        // Terms must be ticked before Continue is clicked.
        current.findViewById(R.id.continue_button_section).performClick();
        return settle(3000);
    }

    /** Picks the spinner entry that shows the given text, as a tap on it would, and lets its listener run. */
    public static void choose(View spinner, String text) {
        // Throws ClassCastException if the view is not an AdapterView.
        AdapterView<?> list = (AdapterView<?>) spinner;
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the item's String.valueOf, i.e. its toString, exactly and case-sensitively;
            // the first match wins.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.setSelection(i);
                // Advances the main looper clock 100 ms so the spinner's post-layout selection
                // callback runs.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return;
            }
        }
        // No entry with that text: nothing is selected.
        throw new IllegalArgumentException("no entry " + text);
    }

    public static AppDriver launch() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's launcher activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // found.get(0) throws when the manifest has no MAIN/LAUNCHER activity; with several, the
        // first the package manager returns is used.
        main.setClassName(app, found.get(0).activityInfo.name);
        AppDriver driver = new AppDriver();
        // Starting also settles, so the driver returned may already be past the launcher screen.
        driver.start(main);
        return driver;
    }

    /** Starts the activity an intent names, then follows the activities the app starts until it settles. */
    public Activity start(Intent intent) {
        open(intent);
        return settle(3000);
    }

    /** Creates, starts and resumes the activity an intent names, as the current one. */
    private void open(Intent intent) {
        try {
            // The intent must name a component; an intent without one fails here with
            // NullPointerException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controllers.add(controller);
            // Set before setup so the activity already sees itself as the task's top activity
            // during its create, start and resume.
            putOnTop(intent.getComponent());
            // setup runs create, start, post-create, resume and visible in turn.
            current = controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main thread and the app's background work run for up to the given time, following started activities. */
    public Activity settle(long millis) {
        // Uses wall-clock time because background threads run in real time while the main looper
        // is idled by hand.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Each followed activity gets its own fresh 3 s settle through start, so a chain
                // of N screens can take up to N + 1 windows in all.
                return start(next);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // When time runs out with nothing new started, the screen already showing is the result.
        return current;
    }

    public Activity current() {
        return current;
    }

    /**
     * Like settle, but follows started activities only up to the first of the given class, which becomes current;
     * what that one starts in turn is left unstarted (still queued).
     */
    public Activity settleUntil(Class<? extends Activity> last, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                // Activities of other classes are opened on the way, becoming current, until one
                // of the wanted class appears.
                if (last.isInstance(current)) {
                    return current;
                }
                // Goes straight back to idle and check for the next start, with no sleep, inside
                // the same deadline.
                continue;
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

    /** What the screen shows: each visible view that has an id or a text, one a line. */
    public String describe() {
        // First line is the current activity's class, e.g. "LoginActivity", then one indented line
        // per described view.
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
        // && binds tighter than ||: a view is listed when it has an id above 0x7f000000, or when
        // it shows non-empty text.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000 || !text.isEmpty()) {
            // Output line example: two spaces, then "TextView app_description_text \"Hello\"".
            String name = view.getId() != View.NO_ID ? safeName(view) : "";
            out.append("  ").append(view.getClass().getSimpleName()).append(' ').append(name);
            if (!text.isEmpty()) {
                out.append(" \"").append(text).append('"');
            }
            out.append('\n');
        }
        // Only reached for visible views, so a hidden group's whole subtree is left out.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private static String safeName(View view) {
        try {
            // getResourceEntryName throws for ids with no resource entry, such as ids set in code,
            // and those get an empty name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The user leaves the app (Home, Recents): as Android does, every activity still started is paused and stopped,
     * so the app's count of started screens drops to none; finished ones (Android ends them soon after) are destroyed.
     */
    public void sendToBackground() {
        // Copied so the lifecycle calls below cannot disturb iteration of the driver's own list.
        List<ActivityController<? extends Activity>> all = new java.util.ArrayList<>(controllers);
        // The host settings screen goes first, as the oldest screen of the task.
        if (hostScreen != null) {
            all.add(0, hostScreen);
        }
        for (ActivityController<? extends Activity> controller : all) {
            // Finishing screens are destroyed; others are only paused and stopped, and already
            // destroyed ones are left alone by moveDown.
            moveDown(controller, controller.get().isFinishing());
        }
    }

    /** The user comes back to the app: its top screen (the last started one not finished) starts and resumes again. */
    public Activity bringToForeground() {
        // Throws IllegalStateException when every started screen is finishing.
        ActivityController<? extends Activity> top = top();
        putOnTop(top.get().getComponentName());
        // restart runs onRestart and onStart; this assumes the screen is stopped, as
        // sendToBackground leaves it.
        top.restart().resume();
        current = top.get();
        return current;
    }

    /** As Android does when screens finish: the finished ones end, and the top one left is resumed and current. */
    public Activity showTop() {
        // Ends every finishing screen, including ones under the top, before choosing the top.
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get().isFinishing()) {
                moveDown(controller, true);
            }
        }
        ActivityController<? extends Activity> top = top();
        putOnTop(top.get().getComponentName());
        androidx.lifecycle.Lifecycle.State state = ((androidx.lifecycle.LifecycleOwner) top.get()).getLifecycle().getCurrentState();
        // CREATED means stopped, so it needs restart before resume; STARTED needs only resume; an
        // already RESUMED top is left as it is.
        if (state == androidx.lifecycle.Lifecycle.State.CREATED) {
            top.restart();
        }
        if (state != androidx.lifecycle.Lifecycle.State.RESUMED) {
            top.resume();
        }
        current = top.get();
        return current;
    }

    /**
     * As Android's task list shows it: the screen that starts or comes back is the top activity of the app's running
     * task (Robolectric's task list is empty unless told).
     */
    private static void putOnTop(android.content.ComponentName screen) {
        // One task whose top activity is the given screen replaces whatever task list the shadow
        // held.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = screen;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    private ActivityController<? extends Activity> top() {
        // Scans newest first, so the last started screen that is not finishing wins.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isFinishing()) {
                return controllers.get(i);
            }
        }
        throw new IllegalStateException("no screen left");
    }

    /** Pauses and stops an activity that is still resumed or started; with end, destroys it too. */
    private static void moveDown(ActivityController<? extends Activity> controller, boolean end) {
        // The state is read once, so each step below follows from where the activity stood at the
        // call.
        androidx.lifecycle.Lifecycle.State state = ((androidx.lifecycle.LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
        // Only a resumed activity is paused, so a started but not resumed one skips straight to
        // stop.
        if (state == androidx.lifecycle.Lifecycle.State.RESUMED) {
            controller.pause();
        }
        // Stops resumed and started activities; already stopped, created or destroyed ones are not
        // stopped again.
        if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
            controller.stop();
        }
        // Destroys once: a second end on the same activity finds it DESTROYED and does nothing.
        if (end && state != androidx.lifecycle.Lifecycle.State.DESTROYED) {
            controller.destroy();
        }
    }

    /**
     * As Android does when the app binds to one of its own services: the service is created and the binder its onBind
     * returns is handed to the caller's connection (Robolectric hands a null binder unless told).
     */
    public static void serveBinds(Class<? extends android.app.Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        // The service is only created, not started, so onStartCommand is never called here.
        android.app.Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new android.content.ComponentName(app, type), service.onBind(intent));
    }

    /**
     * At a test's end: lets the app's background tasks (AsyncTask's pool) finish, running what they post to the main
     * thread, until the pool has stayed idle for a moment or the given time is up. A task left waiting for a reply
     * posted to this test's main thread would hold AsyncTask's serial queue, and so the next test's tasks, until its own
     * timeout (60 s for the app's requests).
     */
    public static void finishBackgroundWork(long millis) {
        // The cast relies on AsyncTask's THREAD_POOL_EXECUTOR being a ThreadPoolExecutor.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + millis;
        long idleSince = System.currentTimeMillis();
        // Stops when time is up or when the pool has shown no active thread for 200 ms; e.g. with
        // 5000 ms and a task busy until 1 s, it returns about 1.2 s in.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - idleSince < 200) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any active thread resets the idle clock, so the 200 ms quiet period counts from the
            // last busy check.
            if (pool.getActiveCount() > 0) {
                idleSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * The user closes the app (swipes it away from Recents): every screen it still has ends, as with its process; a
     * launch after this starts from the launcher activity again with what the app stored.
     */
    public void close() {
        // Unlike sendToBackground, every screen is destroyed, finished or not, and the host
        // settings screen first.
        List<ActivityController<? extends Activity>> all = new java.util.ArrayList<>(controllers);
        if (hostScreen != null) {
            all.add(0, hostScreen);
        }
        for (ActivityController<? extends Activity> controller : all) {
            moveDown(controller, true);
        }
    }

    /** Starts the activity an intent names (as the launcher or another app does), following on until one of the given class. */
    public Activity startUntil(Intent intent, Class<? extends Activity> last, long millis) {
        open(intent);
        // When the opened activity is already of the wanted class, nothing else is run or
        // followed.
        return last.isInstance(current) ? current : settleUntil(last, millis);
    }

    // Micro apps: the page's side of a Cordova screen

    /** The Cordova web view a screen hosts (the engine's view, id 100). */
    public static android.webkit.WebView webView(Activity screen) {
        return (android.webkit.WebView) screen.findViewById(100);
    }

    /** The page the web view has loaded, as its engine reports it: the client's page started and finished. */
    public static String pageLoaded(Activity screen) {
        android.webkit.WebView web = webView(screen);
        // When nothing was loaded yet, the null url is still passed to the client callbacks.
        String url = pageUrl(screen);
        // Calls the web view client's callbacks directly as the engine would, so the screen's
        // page-start and page-finish handling runs.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        return url;
    }

    /** The page the screen's Cordova web view has been told to load (null before any). */
    public static String pageUrl(Activity screen) {
        // Walks from the screen's class up to, but not including, Activity, so fields declared in
        // app base classes are found too.
        for (Class<?> type = screen.getClass(); type != Activity.class; type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                // The first field whose declared type is a CordovaWebView, or a subtype of it, is
                // used.
                if (org.apache.cordova.CordovaWebView.class.isAssignableFrom(field.getType())) {
                    org.apache.cordova.CordovaWebView cordova = ReflectionHelpers.getField(screen, field.getName());
                    // Assumes the Cordova view uses SystemWebViewEngine; another engine fails the
                    // cast.
                    return ((org.apache.cordova.engine.SystemWebViewEngine) cordova.getEngine()).getUrl();
                }
            }
        }
        return null;
    }

    /** Runs the main thread and the app's background work until the screen's web view is told to load a page. */
    public static String waitForPage(Activity screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Checks before each round, so a page already set returns after no waiting.
        while (pageUrl(screen) == null && System.currentTimeMillis() < end) {
            // The main thread's clock moves on with the time waited, as on a device (delayed posts come due).
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Called whether or not a page was set within the time.
        return pageLoaded(screen);
    }

    /**
     * Static, so callback ids keep counting across pages, screens and tests, and no two calls in
     * one run share an id.
     */
    private static int nextCallback;

    /**
     * What the page's cordova.exec(ok, fail, service, action, args) does: the call goes to the web view's bridge on a
     * thread of its own (as from the page's JavaScript), and the result the plugin sends back through the web view
     * ("cordova.callbackFromNative(id, success, status, [message], keep)") is returned once it arrives.
     */
    public static String pageCall(Activity screen, String service, String action, String args, long millis) {
        return pageAnswer(screen, pageSend(screen, service, action, args), millis);
    }

    /** The page's call sent to the bridge without waiting for its answer; returns its callback id for pageAnswer. */
    public static String pageSend(Activity screen, String service, String action, String args) {
        Object bridge = shadowOf(webView(screen)).getJavascriptInterface("cordovaBridge");
        // Example: service "Camera" on the first call of the run gives "Camerax1".
        String id = service + "x" + (++nextCallback);
        // Run on a new thread because the bridge's exec is reached from the page's JavaScript
        // thread, not the main thread; the call is not awaited here.
        new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, "exec",
                ReflectionHelpers.ClassParameter.from(String.class, service), ReflectionHelpers.ClassParameter.from(String.class, action),
                ReflectionHelpers.ClassParameter.from(String.class, id), ReflectionHelpers.ClassParameter.from(String.class, args))).start();
        return id;
    }

    /** The answer to the page's call with this callback id, once it arrives (null if none within millis). */
    public static String pageAnswer(Activity screen, String id, long millis) {
        android.webkit.WebView web = webView(screen);
        // The id is matched with its quotes, so "Camerax1" does not also match "Camerax12".
        String marker = "cordova.callbackFromNative(\"" + id + "\"";
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            // Only the most recently evaluated script is looked at, so an answer later overwritten
            // by another evaluation is missed.
            if (js != null && js.startsWith(marker)) {
                // Skips the marker and the one character after it and drops the last two
                // characters; e.g. marker followed by ",true,1,[\"ok\"],false);" gives
                // "true,1,[\"ok\"],false".
                return js.substring(marker.length() + 1, js.length() - 2);
            }
            // Runs main-thread tasks one at a time, checking for the answer after each, and sleeps
            // only when the looper has nothing queued.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                continue;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return null;
    }

    // Push and background work

    /**
     * Android's job scheduler as JobIntentService uses it: Robolectric's keeps the job and drops its work item; this
     * one keeps the work items too, so runQueuedWork can hand them to the service as the system does.
     */
    @org.robolectric.annotation.Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobWork extends org.robolectric.shadows.ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Each entry is {JobInfo, JobWorkItem}; synchronized because the app may enqueue from
         * background threads while runQueuedWork drains it.
         */
        static final List<Object[]> queued = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

        @Override
        @org.robolectric.annotation.Implementation
        public int enqueue(android.app.job.JobInfo job, android.app.job.JobWorkItem work) {
            // Recorded before the shadow's own enqueue, which keeps the job but not the work item.
            queued.add(new Object[]{job, work});
            // The scheduler's result is passed back to JobIntentService unchanged.
            return super.enqueue(job, work);
        }
    }

    /**
     * Runs the work enqueued to the app's JobIntentServices, as the job scheduler does: the service named by the job
     * is created, each work item's intent goes to its onHandleWork on a background thread, then the service ends.
     * Returns the services that ran, by class.
     */
    public static List<Class<?>> runQueuedWork() throws Exception {
        List<Class<?>> ran = new java.util.ArrayList<>();
        // Checked again after each item, so work enqueued while a service runs is also run, oldest
        // first.
        while (!JobWork.queued.isEmpty()) {
            Object[] next = JobWork.queued.remove(0);
            android.app.job.JobInfo job = (android.app.job.JobInfo) next[0];
            Intent work = ((android.app.job.JobWorkItem) next[1]).getIntent();
            // The job must name a Service class on the test classpath, or Class.forName throws.
            Class<? extends android.app.Service> type = Class.forName(job.getService().getClassName()).asSubclass(android.app.Service.class);
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = Robolectric.buildService(type, work).create();
            // onHandleWork is protected in JobIntentService, hence the reflective lookup and
            // setAccessible.
            java.lang.reflect.Method handle = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            Throwable[] failed = new Throwable[1];
            // onHandleWork runs off the main thread, as on a device, so anything it posts to the
            // main thread and waits for can run.
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service.get(), work);
                } catch (Throwable t) {
                    failed[0] = t;
                }
            });
            worker.start();
            // Alternates main-looper idling with a 20 ms join until the worker ends.
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(20);
            }
            // Runs anything the worker posted in its last moments before the service is destroyed.
            shadowOf(Looper.getMainLooper()).idle();
            service.destroy();
            // A failure surfaces after the service is destroyed, wrapping the
            // InvocationTargetException; items still queued stay for a later call.
            if (failed[0] != null) {
                throw new IllegalStateException(failed[0]);
            }
            ran.add(type);
        }
        return ran;
    }

    /** A push as Firebase delivers it: a RemoteMessage with the data payload to the manifest's messaging service. */
    public static void deliverPush(java.util.Map<String, String> data) {
        // Only the data payload is set; there is no notification part.
        com.google.firebase.messaging.RemoteMessage message =
                new com.google.firebase.messaging.RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
        // Called on the calling thread with a newly created service each time, so the service
        // keeps no state between pushes.
        messagingService().onMessageReceived(message);
    }

    /** The manifest's FirebaseMessagingService, created as Android does when Firebase hands it an event. */
    public static com.google.firebase.messaging.FirebaseMessagingService messagingService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolves the service that answers MESSAGING_EVENT in this package; with none, found is
        // null and the next line fails.
        ResolveInfo found = app.getPackageManager().resolveService(event, 0);
        try {
            Class<? extends com.google.firebase.messaging.FirebaseMessagingService> type = Class.forName(found.serviceInfo.name)
                    .asSubclass(com.google.firebase.messaging.FirebaseMessagingService.class);
            return Robolectric.buildService(type, event).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intents of the screens this driver started, in order. */
    public List<Intent> startedIntents() {
        // Includes finished and destroyed screens, in the order they were opened.
        List<Intent> intents = new java.util.ArrayList<>();
        for (ActivityController<? extends Activity> controller : controllers) {
            intents.add(controller.getIntent());
        }
        return intents;
    }

    /** The last activity of the given class this driver started, finished or not (e.g. the splash the app left). */
    public <T extends Activity> T started(Class<T> type) {
        // Scans newest first, so the most recent matching screen is returned; null when none of
        // that class was started.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (type.isInstance(controllers.get(i).get())) {
                return type.cast(controllers.get(i).get());
            }
        }
        return null;
    }

    // Recommend, profile, downloads and uploads

    /** Lets the main thread and the app's background work run until the condition holds; fails when the time is up. */
    public static void waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The main thread's clock moves on as real time does (delayed messages come due).
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // The condition is checked after each 20 ms step of the main clock, so one already
            // true costs one step.
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met right at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Opens the screen an intent names over the current one, as its caller in the app would, and lets it settle without
     * following what the screens below had started meanwhile (those starts are dropped).
     */
    public Activity startOver(Intent intent) {
        // Runs what is already posted first, so starts it queues are dropped by the drain below
        // too.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes each start as it reads it, so this empty loop drains the
        // queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the home's own follow-up screens
        }
        // Only posted work is run afterwards; starts the new screen makes are left queued, not
        // followed.
        open(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /**
     * Follows the next activity the app started, as Android does with FLAG_ACTIVITY_SINGLE_TOP: when the current
     * screen is of the class it names, that screen gets the intent (paused, onNewIntent, resumed); otherwise the
     * activity starts as in settle.
     */
    public Activity followSingleTop(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Matches the exact class name of the current screen; a subclass or superclass of
                // it starts a new activity instead.
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                        && next.getComponent().getClassName().equals(current.getClass().getName())) {
                    // Assumes current is the last controller, as open and start keep it; current
                    // is not changed.
                    controllers.get(controllers.size() - 1).newIntent(next);
                    return current;
                }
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

    /**
     * As Android keeps one instance of an app's service: creates it, hands its binder to the app's binds, and returns
     * it; deliverStarts then hands it the start commands the app sent.
     */
    public static <T extends android.app.Service> T serveService(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        // Each call builds a new instance; the latest call decides which one binds are handed.
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new android.content.ComponentName(app, type),
                service.onBind(intent));
        return service;
    }

    /**
     * Delivers to the service each start command the app sent it (startService), in order. Robolectric lists the
     * app's binds (a plain intent naming the service) among started services; Android hands those to onBind only.
     */
    public static void deliverStarts(android.app.Service service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, service.getClass());
        // getNextStartedService consumes each entry, so starts for other services read here are
        // lost for later calls.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            // Skips entries naming other services, and skips plain bind intents: same action,
            // data, type, class and categories as a bare intent for the class, with no extras.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(service.getClass().getName())
                    && !(next.filterEquals(bind) && next.getExtras() == null)) {
                // flags 0 and startId 1 for every delivered start.
                service.onStartCommand(next, 0, 1);
            }
        }
    }

    /**
     * Lets the app run, following the activities it starts, until the condition holds, however long the machine takes
     * (up to a minute); fails with what the screen shows if it never does.
     */
    public Activity waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked before each round, so one already true returns at once without
        // settling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message carries the screen dump and BackendServer.served(), so a failed wait
                // shows where the app stopped.
                throw new AssertionError("gave up waiting on " + describe() + stubs.backend.BackendServer.served());
            }
            // Short 50 ms settles keep the condition checked often, while activities the app
            // starts are still followed.
            settle(50);
        }
        return current;
    }

    /** signIn, waiting for the password screen and then the home screen however long the machine takes. */
    public Activity signInAndWait(String email, String password) {
        continueWith(email);
        // Waits up to a minute for the password screen instead of signIn's fixed 3 s.
        waitFor(() -> current instanceof com.cysaro.dronalite.activities.PasswordActivity);
        ((EditText) current.findViewById(R.id.txtPassword)).setText(password);
        current.findViewById(R.id.login_button_section).performClick();
        long end = System.currentTimeMillis() + 60000;
        // Repeats 1 s settleUntil windows until the first home screen is current or a minute has
        // passed; its follow-up starts stay queued.
        while (!(current instanceof com.cysaro.dronalite.activities.CustomHomeScreenActivity) && System.currentTimeMillis() < end) {
            settleUntil(com.cysaro.dronalite.activities.CustomHomeScreenActivity.class, 1000);
        }
        return current;
    }

    // Push, system messages and location

    /** As Android does for a screen started with FLAG_ACTIVITY_CLEAR_TASK (the logout's sign-in screen): every other screen ends. */
    public void clearTask() {
        // Destroys every controller except the current one; the host settings screen is not in
        // this list and is left as it is.
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() != current) {
                moveDown(controller, true);
            }
        }
    }

    /** As Android does soon after a screen finishes: that screen (paused and stopped if still shown) is destroyed. */
    public void end(Activity screen) {
        // Only screens this driver started are found; any other screen is ignored.
        moveDown(screen, true);
    }

    /** As Android does for a screen that another one opens over: it is paused and stopped. */
    public void cover(Activity screen) {
        moveDown(screen, false);
    }

    /**
     * Compares by identity and applies to every controller holding this activity.
     */
    private void moveDown(Activity screen, boolean end) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == screen) {
                moveDown(controller, end);
            }
        }
    }
}
