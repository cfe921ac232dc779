/*
 * Drives a home-screen app widget that shows up to three micro apps, each stored as JSON in
 * preferences, along with a refresh action. onUpdate and the ACTION_BROADCAST_WIDGET broadcast in
 * onReceive look up the user id and channel id for the device id. When the user id is missing or
 * empty, the channel id is null, or Utils.isSeamlessDataAllowed is false, they redraw every widget
 * from preferences. Otherwise they first POST to the pending-approvals endpoint and redraw when it
 * replies or fails. updateWidget builds the views, and each bind method pushes them to
 * AppWidgetManager. onUpdate also enqueues a unique periodic WidgetWorker job.
 */
package com.cysaro.dronalite.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.work.ExistingPeriodicWorkPolicy;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVOForMicroAppWidget;
import com.drona5.R;
import com.google.gson.Gson;

import com.android.volley.toolbox.StringRequest;
import androidx.core.app.TaskStackBuilder;
import app.db.DbManager;
import dhq__.prefs.PrefsStore;
import app.core.SessionState;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WidgetMicroApps extends AppWidgetProvider {


    /**
     * Filled on each onUpdate and custom broadcast: userSession holds the device id, and the other
     * two are looked up from DbManager with it.
     */
    public String userToken, channelId, userSession;
    /**
     * Tag under which ApplicationController queues the pending-approvals request.
     */
    public String widgetRequestTag = "widget_request";
    public String pendingApprovalsUrl = "https://workflow.appvendor.example/homescreen/pendingapprovals";
    public String reloadErrorMessage = "Something went wrong!, Trying to reload the widget";

    /**
     * Takes the email from the session's user details. Any exception in that chain, such as
     * missing meta or user data, is logged and "" is returned instead.
     */
    public static String getUserEmail( Context mContext ){

        String DEVICE_ID = SessionState.getInstance().getDeviceId(mContext);
        String user_email_id = "";
        try {
            user_email_id = SessionState.getInstance().getMeta().getUserVO().getEmailID();
            DbManager.getInstance().getChannelId(DEVICE_ID, mContext);
        }catch( Exception e ){
            Utils.logException(e, "getUserEmail", "Some Error Occured while fetching email id");
        }
        return user_email_id;
    }

    public static void scheduleStatusWork(Context mContext, String serviceName){
        // Repeats every 16 minutes; WorkManager does not allow a periodic interval shorter than 15
        // minutes.
        PeriodicWorkRequest.Builder myWorkBuilder = new PeriodicWorkRequest.Builder(WidgetWorker.class,16, TimeUnit.MINUTES);
        PeriodicWorkRequest myWork = myWorkBuilder.build();
        // KEEP leaves existing work with the same name alone, so calling this on every onUpdate
        // does not restart the schedule.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
                serviceName,
                ExistingPeriodicWorkPolicy.KEEP,
                myWork);
    }

    /**
     * Turns the Base64 icon text from a slot's JSON into bytes, then decodes those bytes into a
     * Bitmap.
     */
    public final Bitmap decodeBitmap(String encodedBitmap) {
        byte[] imageBytes = Base64.decode(encodedBitmap.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /**
     * Redraws each given widget from stored preferences through updateWidgets.
     */
    public final void updateWidgetsFromResponse( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String response ){

        updateWidgets( context, appWidgetManager, appWidgetIds );

    }

    /**
     * One updateWidget call per id; an empty array changes nothing.
     */
    public void updateWidgets( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds ){

        for( int appWidgetId : appWidgetIds ) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }

    }

    /**
     * Makes the first micro-app slot open targetClass with the app id. Each slot uses its own fixed
     * request code, so slots never share a PendingIntent and a later binding only replaces the
     * same slot's extras.
     */
    public void bindMicroAppOneClick(Context context, RemoteViews remoteView, AppWidgetManager widgetManger, int appWidgetId, Class targetClass, String appId) {

        // The same action and extras are used in all three slots, so SplashScreenActivityNew can
        // tell a widget launch apart by shortcut_click and read which app to open from
        // shortcut_app_id.
        Intent intent = new Intent(context, targetClass);
        // NEW_TASK is needed because the launch comes from the home screen, not from an activity;
        // CLEAR_TOP brings an existing instance forward and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction( "shortcut_open_microapp" );
        intent.putExtra("shortcut_app_id", appId);
        intent.putExtra("shortcut_click", true);

        // addParentStack puts the declared parent activities of targetClass under the new
        // activity, so Back goes through them.
        TaskStackBuilder builder = TaskStackBuilder.create(context);
        builder.addParentStack(targetClass);
        builder.addNextIntent(intent);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so the slot opens the latest app id. Recent Android releases require the
        // mutability flag to be stated.
        remoteView.setOnClickPendingIntent(R.id.ll_micro_app_1, builder.getPendingIntent( 1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE ));
        // Instruct the widget manager to update the widget
        widgetManger.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Same as slot one, but binds ll_micro_app_2 with request code 2.
     */
    public void bindMicroAppTwoClick(Context context, RemoteViews remoteView, AppWidgetManager widgetManger, int appWidgetId, Class targetClass, String appId) {

        Intent intent = new Intent(context, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction( "shortcut_open_microapp" );
        intent.putExtra("shortcut_app_id", appId);
        intent.putExtra("shortcut_click", true);

        TaskStackBuilder builder = TaskStackBuilder.create(context);
        builder.addParentStack(targetClass);
        builder.addNextIntent(intent);

        remoteView.setOnClickPendingIntent(R.id.ll_micro_app_2, builder.getPendingIntent(2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Instruct the widget manager to update the widget
        widgetManger.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Same as slot one, but binds ll_micro_app_3 with request code 3.
     */
    public void bindMicroAppThreeClick(Context context, RemoteViews remoteView, AppWidgetManager widgetManger, int appWidgetId, Class targetClass, String appId) {

        Intent intent = new Intent(context, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction( "shortcut_open_microapp" );
        intent.putExtra("shortcut_app_id", appId);
        intent.putExtra("shortcut_click", true);

        TaskStackBuilder builder = TaskStackBuilder.create(context);
        builder.addParentStack(targetClass);
        builder.addNextIntent(intent);

        remoteView.setOnClickPendingIntent(R.id.ll_micro_app_3, builder.getPendingIntent(3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Instruct the widget manager to update the widget
        widgetManger.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Sends a broadcast back to this provider with action ACTION_BROADCAST_WIDGET and
     * from=refresh. onReceive then shows a toast and reloads every widget. setPackage limits
     * delivery to this app.
     */
    public void bindRefreshClick(Context context, RemoteViews remoteView, AppWidgetManager widgetManager, int appWidgetId ) {

        Intent loadWidgetIntent = new Intent(context, WidgetMicroApps.class);
        loadWidgetIntent.setAction("ACTION_BROADCAST_WIDGET");
        loadWidgetIntent.putExtra("from", "refresh");
        loadWidgetIntent.setPackage(context.getPackageName());

        // The whole rl_main area is the refresh target, and it always uses request code 0.
        remoteView.setOnClickPendingIntent(R.id.rl_main, PendingIntent.getBroadcast(context,0,loadWidgetIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        widgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Volley method 1 is POST. getParams builds the form body with channel_id and user_email when
     * the request is sent.
     */
    public final void loadPendingApprovals(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){

        // On success, every widget is redrawn from preferences.
        StringRequest sr = new StringRequest(1, pendingApprovalsUrl, response -> {
            updateWidgetsFromResponse( context, appWidgetManager, appWidgetIds, (String) response );
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e(VolleyLog.TAG, "Error: " + error.getMessage());
                // The error path also redraws from preferences, so the widget is refreshed from
                // stored data even when the request fails.
                updateWidgets( context, appWidgetManager, appWidgetIds );
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> args = new HashMap<String, String>();
                String DEVICE_ID = SessionState.getInstance().getDeviceId( context );
                args.put("channel_id", DbManager.getInstance().getChannelId( DEVICE_ID, context ) );
                args.put("user_email", getUserEmail( context ) );
                return args;
            }
        };
        ApplicationController.getInstance().addTaggedRequest(sr, widgetRequestTag);
    }

    /**
     * Builds new views each time and reads the three slot preferences. If all three are null, it
     * shows the no-recent-apps panel and binds only refresh. Otherwise each non-null slot is
     * parsed and filled. Example: only micro_app_obj_pref_2 set, so the main panel shows, slot 2
     * gets its name, icon and click, and slots 1 and 3 keep the layout defaults with no click.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId){

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_micro_apps);

        String json_obj_cat_one = PrefsStore.getString("micro_app_obj_pref_1", null);
        String json_obj_cat_two = PrefsStore.getString("micro_app_obj_pref_2", null);
        String json_obj_cat_three = PrefsStore.getString("micro_app_obj_pref_3", null);

        if( json_obj_cat_one == null && json_obj_cat_two == null && json_obj_cat_three == null ){
            remoteView.setViewVisibility(R.id.ll_no_recent_apps, View.VISIBLE);
            remoteView.setViewVisibility(R.id.rl_main_apps, View.GONE);
            bindRefreshClick(context, remoteView, appWidgetManager, appWidgetId);
        }else{
            remoteView.setViewVisibility(R.id.ll_no_recent_apps, View.GONE);
            remoteView.setViewVisibility(R.id.rl_main_apps, View.VISIBLE);

            if( json_obj_cat_one != null ){
                Gson gson = new Gson();
                CategoryVOForMicroAppWidget micro_app_one = gson.fromJson(json_obj_cat_one, CategoryVOForMicroAppWidget.class);
                // If the category id is empty, cat_id stays "", so the click still opens the
                // splash screen but with an empty shortcut_app_id.
                String cat_id = "";
                if( !TextUtils.isEmpty( micro_app_one.getCategoryId() )  ){
                    cat_id = micro_app_one.getCategoryId();
                }
                // Name and icon are set only when non-empty; otherwise the layout's default text
                // or image stays.
                if( !TextUtils.isEmpty( micro_app_one.getCategoryName() ) ){
                    remoteView.setTextViewText(R.id.tv_micro_app_1, micro_app_one.getCategoryName());
                }
                if( !TextUtils.isEmpty( micro_app_one.getCategoryIcon() ) ){
                    remoteView.setImageViewBitmap(R.id.iv_micro_app_1, decodeBitmap( micro_app_one.getCategoryIcon() ));
                }
                // Refresh is bound again in each filled slot. The intent and request code are the
                // same every time, so whichever slots are present, rl_main refreshes.
                bindRefreshClick(context, remoteView, appWidgetManager, appWidgetId);
                bindMicroAppOneClick(context, remoteView, appWidgetManager, appWidgetId, SplashScreenActivityNew.class, cat_id);
            }

            if( json_obj_cat_two != null ){
                Gson gson = new Gson();
                CategoryVOForMicroAppWidget micro_app_two = gson.fromJson(json_obj_cat_two, CategoryVOForMicroAppWidget.class);
                String cat_id = "";
                if( !TextUtils.isEmpty( micro_app_two.getCategoryId() )  ){
                    cat_id = micro_app_two.getCategoryId();
                }
                if( !TextUtils.isEmpty( micro_app_two.getCategoryName() ) ){
                    remoteView.setTextViewText(R.id.tv_micro_app_2, micro_app_two.getCategoryName());
                }
                if( !TextUtils.isEmpty( micro_app_two.getCategoryIcon() ) ){
                    remoteView.setImageViewBitmap(R.id.iv_micro_app_2, decodeBitmap( micro_app_two.getCategoryIcon() ));
                }
                bindRefreshClick(context, remoteView, appWidgetManager, appWidgetId);
                bindMicroAppTwoClick(context, remoteView, appWidgetManager, appWidgetId, SplashScreenActivityNew.class, cat_id);
            }

            if( json_obj_cat_three != null ){
                Gson gson = new Gson();
                CategoryVOForMicroAppWidget micro_app_three = gson.fromJson(json_obj_cat_three, CategoryVOForMicroAppWidget.class);
                String cat_id = "";
                if( !TextUtils.isEmpty( micro_app_three.getCategoryId() )  ){
                    cat_id = micro_app_three.getCategoryId();
                }
                if( !TextUtils.isEmpty( micro_app_three.getCategoryName() ) ){
                    remoteView.setTextViewText(R.id.tv_micro_app_3, micro_app_three.getCategoryName());
                }
                if( !TextUtils.isEmpty( micro_app_three.getCategoryIcon() ) ){
                    remoteView.setImageViewBitmap(R.id.iv_micro_app_3, decodeBitmap( micro_app_three.getCategoryIcon() ));
                }
                bindRefreshClick(context, remoteView, appWidgetManager, appWidgetId);
                bindMicroAppThreeClick(context, remoteView, appWidgetManager, appWidgetId, SplashScreenActivityNew.class, cat_id);
            }

        }


    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // super.onReceive dispatches the standard widget broadcasts, such as an update reaching
        // onUpdate, before the custom action is checked.
        super.onReceive(context, intent);

        if("ACTION_BROADCAST_WIDGET".equals(intent.getAction())) {
            // The hasExtra check guards getString, so only clicks from the refresh binding show
            // the toast.
            if (intent.hasExtra("from") && intent.getExtras().getString("from").equalsIgnoreCase("refresh")){
                Toast.makeText(context, "Refreshing, Please wait", Toast.LENGTH_SHORT).show();
            }
            // Getting AppWidgetManager object
            ComponentName widget = new ComponentName(context, WidgetMicroApps.class);
            AppWidgetManager appWidgetManger = AppWidgetManager.getInstance(context);
            // Ids of every placed instance of this provider, so one broadcast reloads all of them.
            int[] appWidgetIds = appWidgetManger.getAppWidgetIds(widget);

            userSession = SessionState.getInstance().getDeviceId(context);
            userToken = DbManager.getInstance().getUserId(userSession);
            channelId = DbManager.getInstance().getChannelId(userSession, context);
            // Same gate as onUpdate: without a usable user id and channel id, the widgets are
            // redrawn from local data only.
            if (userToken == null || userToken.length() <= 0 || channelId == null) {
                for (int appWidgetId : appWidgetIds) {
                    updateWidget(context, appWidgetManger, appWidgetId);
                }
            }else{

                if( !Utils.isSeamlessDataAllowed(context) ){
                    for (int appWidgetId : appWidgetIds) {
                        updateWidget(context, appWidgetManger, appWidgetId);
                    }
                }else{
                    loadPendingApprovals(context, appWidgetManger, appWidgetIds);
                }

            }

        }

    }

    // Update Code, this method is triggered when the widget is
    // Activated (i.e instantiated) for the first time
    // and then after every predefined interval
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Same lookups and gate as in onReceive, run with the ids the system passes in.
        userSession = SessionState.getInstance().getDeviceId(context);
        userToken = DbManager.getInstance().getUserId(userSession);
        channelId = DbManager.getInstance().getChannelId(userSession, context);

        if( userToken == null || userToken.length() <= 0 || channelId == null ){
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }else{

            if( !Utils.isSeamlessDataAllowed(context) ){
                for (int appWidgetId : appWidgetIds) {
                    updateWidget(context, appWidgetManager, appWidgetId);
                }
            }else{
                loadPendingApprovals(context, appWidgetManager, appWidgetIds);
            }

        }

        // Runs on every update; the KEEP policy in scheduleStatusWork stops this from resetting
        // work already queued.
        scheduleStatusWork(context, "status_app_widget_work" );
    }

}
