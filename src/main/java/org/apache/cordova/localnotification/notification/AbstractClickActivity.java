/*
 * Runs when a notification is tapped. onCreate parses the options extra, lets the subclass compose
 * the notification from a Builder, and passes it to onClick. onResume then finishes the activity,
 * so it never stays on screen. Subclasses can call launchApp, which finds a category in the stored
 * metadata by the cached user id and opens the web view for it.
 */
package org.apache.cordova.localnotification.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;

import app.db.DbManager;
import app.core.SessionState;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractClickActivity extends Activity {
    /**
     * Set by launchApp, and sent later as the "catId" extra.
     */
    String catId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        JSONObject options;
        Notification toast;
        Context context = getApplicationContext();

        // A malformed options string skips both buildNotification and onClick; the error is only
        // logged.
        try {
            String str = bundle.getString("NOTIFICATION_OPTIONS");
            options = new JSONObject(str);

            Builder builder = new Builder(context, options);
            toast = buildNotification(builder);

            onClick(toast);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishing on the first resume leaves the onClick call made during onCreate as the
        // activity's only work.
        finish();
    }
    
    public void launchApp () {
        Context context = getApplicationContext();

        CategoryVO vo  = null;
        // The cached id carries a three-character prefix, dropped as Builder drops it, to give the
        // category id searched for below.
        catId = Utils.cachedUserId.substring(3);
        MetaVO meta1 = DbManager.getInstance().getMetaData();
        boolean insideFolder = false;
        // A mismatch sets insideFolder and a match clears it before breaking. So it ends true only
        // when no top-level entry matched, and it stays false if the list is empty.
        for (int i = 0; i < meta1.getActionarray().size(); i++) {
            if (SessionState.getInstance().getMeta().getActionarray().get(i).getCategoryId().equals(catId)) {
                insideFolder = false;
                vo = meta1.getActionarray().get(i);
                break;
            } else {
                insideFolder = true;
            }
        }

        // Not found at the top level: look for the category inside folder views
        if (insideFolder) {
            for (int j = 0; j < meta1.getActionarray().size(); j++) {
                CategoryVO categoryVO = meta1.getActionarray().get(j);
                // Only entries described as "folderview" are searched, by comparing each child
                // category's id with catId.
                if (categoryVO.getDescription().equalsIgnoreCase("folderview")) {
                    CategoryVO folderVO = meta1.getActionarray().get(j);
                    List<CategoryVO> categoryVOs = folderVO.getActionarray();
                    for (CategoryVO vos : categoryVOs) {
                        if (vos.getCategoryId().equals(catId)) {
                            // A match stores the folder entry from the session metadata, not the
                            // child, so the extras below carry the folder's name and designation.
                            // The break leaves only the child loop, so a later folder that also
                            // holds catId replaces this one.
                            vo = SessionState.getInstance().getMeta().getActionarray().get(j);
                            break;
                        }
                    }
                }
            }
        }

        Intent startIntent = new Intent(context, ActionButtonWebview.class);
        startIntent.putExtra("title", vo.getName());
        startIntent.putExtra("url", vo.getDesignation());
        startIntent.putExtra("catId", catId);
        // For a category found inside a folder, this is the folder's id, while "catId" stays the
        // child's id.
        startIntent.putExtra("folderCategoryId", vo.getCategoryId());
        if (vo.getDescription().equalsIgnoreCase("localview")) {
            startIntent.putExtra("isLocalView", true);
        }
        startIntent.putExtra("actionbuttonscreentype", 2);
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity. SINGLE_TOP and REORDER_TO_FRONT reuse a running web view instead of stacking
        // another.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(startIntent);
    }


    /**
     * Called when created from an intent.
     *
     * @param notification
     *      Wrapper around the local notification
     */
    public abstract void onClick (Notification notification);

    /**
     * Called when created from an intent. Composes the notification and
     * returns it.
     *
     * @param builder
     *      Builder that creates a local notification instance.
     * @return
     *      The local notification instance.
     */
    public abstract Notification buildNotification (Builder builder);

}
