/*
 * Runs an Android screen where the user picks groups and users, then either recommends a content
 * item to them or shares a local file with them. The screen is a two-section expandable list:
 * section 0 shows groups from the session's application metadata, and section 1 shows users
 * fetched page by page from the server. RecommendSearchTask fetches one page in the background and
 * keeps a reply that holds rows. On the UI thread, parseUserList appends those rows to users and
 * filteredUsers, and showResult creates or refreshes the adapter. Ticks live in three places: each
 * item's checked flag, the fuids in selectedUids, and the selectedUsers list. RecommendSendTask
 * merges these through collectFuids and then sends a recommendation request or queues a file
 * upload, depending on whether the intent carried content details. Back returns selectedUsers to
 * the caller.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.GroupsVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.dronalite.vo.UserListVO;
import com.drona5.R;

import app.core.SessionState;
import app.core.NotificationHandler;
import app.db.DbManager;
import app.widgets.MessageDialog;
import app.dialogs.GroupEditor;
import shared.selection.SelectableItem;
import app.net.tasks.ApiClient;
import shared.style.StyleHelper;
import app.download.UploadManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecommendActivity - Activity for selecting users and groups to recommend
 * content to, or to share a file with.
 * <p>
 * This activity allows users to:
 * - Search and filter user lists by name
 * - Select users from their groups or organization
 * - Create and edit groups
 * - Recommend content to, or share a file with, the selected users
 */
public class RecommendActivity extends AbstractAppPauseActivity implements
        OnClickListener {

    /**
     * UI Components
     */
    public ImageView backImage;
    /**
     * Holds two fixed sections: group 0 lists groups and group 1 lists users, as
     * RecommendGroupAdapter defines them.
     */
    public ExpandableListView listView;
    public EditText searchText;
    public Typeface typeface;
    public StyleHelper styleHelper;
    public Button clearButton;
    public Button sendButton;
    public RelativeLayout fullScreenLayout;
    /**
     * Made visible by showResult when a search ends with no rows and no reply. Hidden again at the
     * start of every search in onPreExecute.
     */
    public TextView statsText;

    /**
     * Intent data
     */
    public String contentId;
    /**
     * JSON text from the "contentdetails" extra. When it is non-null the screen shares a file
     * instead of recommending: there is no note dialog, no progress dialog in RecommendSendTask,
     * and sendRequest takes its upload branch.
     */
    public String contentDetails;
    /**
     * Fuids from the "filledChoices" extra, made by stripping brackets and splitting on commas, so
     * entries can carry a leading space; getChildView trims them before comparing.
     */
    public String[] filledChoices;
    /**
     * Set to the device id in onCreate and passed to DbManager.getChannel when each request is
     * built.
     */
    public String channel;

    /**
     * Core data structures
     */
    public ArrayList<UserListVO> users = new ArrayList<UserListVO>();
    /**
     * Rows shown in the user section and handed to the group editor. Each entry is a separate copy
     * of the matching entry in users, so flags set on one object do not change the other. Cleared
     * when the search text changes, or when a page arrives with clearExisting set.
     */
    public ArrayList<UserListVO> filteredUsers = new ArrayList<UserListVO>();
    /**
     * Fuids ticked in the user section, kept by toggleUid. Read on every row bind to restore
     * ticks, and merged into the recipient list by collectFuids.
     */
    public ArrayList<String> selectedUids = new ArrayList<String>();
    /**
     * UserListVO rows whose box is ticked. Returned to the caller on back under the extra
     * "com.drona.EditedResults".
     */
    public ArrayList<UserListVO> selectedUsers = new ArrayList<UserListVO>();

    /**
     * Search and pagination
     */
    public long totalCount = -1;
    /**
     * The latest search. Any new search marks this one cancelled before replacing it. The
     * totalCount field above holds the server's result_count; it is -1 until a reply carries one,
     * and it gates paging in onScroll.
     */
    public RecommendSearchTask searchTask;

    /**
     * UI state flags
     */
    public boolean allUsersSelected;
    /**
     * Set and cleared by the header select-all listener, and cleared by filterGroups whenever a
     * hidden group becomes visible again.
     */
    public boolean allGroupsSelected;
    /**
     * True while a search is in flight, so that onScroll does not start another page. Only
     * showResult clears it, and only when this activity is on top.
     */
    public boolean loading;

    /**
     * Adapter / views
     */
    public RecommendGroupAdapter adapter;
    /**
     * Created by createGroupPanel once a search returns rows. It stays null before that, which
     * handleBackPressed checks.
     */
    public GroupEditor groupPanel;
    /**
     * Footer row with a spinner. Shown for searches that run without the progress dialog, and
     * hidden by showResult.
     */
    public LinearLayout footerLayout;

    /**
     * Preferences
     */
    public SharedPreferences pauseResumePrefs22;

    /**
     * Passed as the status argument of NotificationHandler.routeNotification. SENDSTATUS_FAILURE
     * is used only for the wrong proxy settings message.
     */
    private static final int SENDSTATUS_SUCCESS = 11;
    private static final int SENDSTATUS_FAILURE = 16;

    /**
     * Needs groupPanel to exist. handleBackPressed checks for null before calling this.
     */
    public void hideGroupPanel() {
        groupPanel.getView().setVisibility(View.GONE);
    }


    /**
     * Sets the adapter's cached group and user lists to null and notifies. The next header bind or
     * getChildrenCount call then rebuilds them from the session groups and filteredUsers, which
     * picks up changed hide flags. The list view must already have an adapter.
     */
    public void refreshAdapter() {
        ((RecommendGroupAdapter) listView.getExpandableListAdapter()).clearGroupItems();
        ((RecommendGroupAdapter) listView.getExpandableListAdapter()).clearUserItems();
        ((RecommendGroupAdapter) listView.getExpandableListAdapter())
                .notifyDataSetChanged();
    }


    /**
     * Loads one page of users for a search key. onPreExecute shows a dialog or the footer spinner,
     * doInBackground runs fetchUsers, and onPostExecute parses any rows and then calls showResult,
     * both on the UI thread.
     */
    public class RecommendSearchTask extends AsyncTask<Object, Void, Object> {
        public Dialog progressDialog;
        public Activity activity;
        public int pageSize;
        public int startIndex;
        public String searchKey;
        public boolean clearExisting;
        public boolean showProgress;
        public ApiClient serverClient;
        /**
         * Set from the UI thread through setCancelled when a newer search replaces this one. Read
         * after the network reply in fetchUsers, and again in onPostExecute and showResult, so a
         * stale page adds no rows and shows no message.
         */
        public boolean cancelled;
        /**
         * A reply that holds "user_list", handed from the background thread to onPostExecute so
         * that the lists are only changed on the UI thread.
         */
        public JSONObject pendingList;

        /**
         * The callers use these arguments: onCreate passes key "", start 0, size 5, no clearing,
         * and the dialog. A text change passes the new key, start 0, clearing, and the footer. A
         * scroll to the bottom passes the current key, start filteredUsers.size(), no clearing,
         * and the footer.
         */
        public RecommendSearchTask(Context context, String searchKey,
                                   int startIndex, int pageSize, boolean clearExisting,
                                   boolean showProgress) {
            super();
            activity = (Activity) context;
            serverClient = new ApiClient(context);
            progressDialog = new Dialog(context);
            this.searchKey = searchKey;
            this.startIndex = startIndex;
            this.pageSize = pageSize;
            this.clearExisting = clearExisting;
            this.showProgress = showProgress;
        }

        /**
         * Returns "offline" when there is no network and "stop" when the task was cancelled while
         * the reply was pending. It returns the server's "resp" code when only that is present, or
         * the raw reply otherwise. It returns null when building or sending the request, or
         * parsing the reply, throws.
         */
        public String fetchUsers(String... params) {
            if (serverClient == null) {
                serverClient = new ApiClient(activity);
            }
            JSONArray addInfo_jsonArr = null;
            String dataServerResponse = null;
            {
                try {
                    JSONObject j_object = new JSONObject();
                    // The requesting user's id comes from DbManager, looked up by this device's
                    // id.
                    j_object.put("uid", DbManager.getInstance()
                            .getUserId(SessionState.getInstance()
                                    .getDeviceId(getApplicationContext())));
                    j_object.put("list_type", "recommend");
                    // Paging values are sent as strings, not JSON numbers.
                    j_object.put("start_index", "" + startIndex);
                    j_object.put("page_size", "" + pageSize);
                    j_object.put("search_key", searchKey);

                    JSONObject j_data_object = new JSONObject();
                    j_data_object.put("data", j_object);
                    j_data_object.put("type", "getUserListNew");
                    j_data_object.put("channel", DbManager.getInstance()
                            .getChannel(channel, activity));

                    // The request object is wrapped in a one-element array only so that the
                    // substring below can strip the outer brackets. For example,
                    // [{"data":{...},"type":"getUserListNew"}] becomes
                    // {"data":{...},"type":"getUserListNew"}.
                    addInfo_jsonArr = new JSONArray();
                    addInfo_jsonArr.put(0, j_data_object);

                } catch (JSONException e) {
                    Utils.logException(e, "", "");
                }
                if (addInfo_jsonArr != null) {
                    String dataToSend = addInfo_jsonArr
                            .toString()
                            .substring(
                                    addInfo_jsonArr.toString().indexOf("[") + 1,
                                    addInfo_jsonArr.toString().lastIndexOf("]"));

                    if (Utils.isNetworkConnected(activity)) {
                        try {
                            // The reply's text is parsed as a JSON object. A reply that is not a
                            // JSON object throws, is logged below, and leaves the return value
                            // null.
                            String serverResult = serverClient.sendRequest(
                                    dataToSend, "Community.aspx",
                                    276).toString();

                            JSONObject response = new JSONObject(
                                    serverResult);
                            // Checked after the blocking call, so a reply that arrives after the
                            // user typed again is dropped before pendingList is set.
                            if (cancelled) {
                                return "stop";
                            }
                            // A reply with "user_list" is kept for onPostExecute, which adds its
                            // rows on the UI thread, and the raw reply is returned. A
                            // reply with only "resp" returns that code (for example "2"), which
                            // showResult turns into a message. A reply with neither returns the
                            // raw reply, and no rows are added.
                            if (response.has("user_list")) {
                                pendingList = response;
                            } else if (response.has("resp")) {
                                String resp = response.getString("resp");
                                return resp;
                            }
                            dataServerResponse = serverResult;
                        } catch (Exception e) {
                            Utils.logException(e, "", "");
                        }
                    } else {
                        // No request is made. showResult turns this into the no-connectivity
                        // message only when no rows are loaded and the search key is empty.
                        return "offline";
                    }
                }
            }
            return dataServerResponse;
        }

        /**
         * Runs on the UI thread and acts only while this activity is the top one. When
         * filteredUsers has rows, it shows the send button, builds a fresh group editor, and
         * either sets a new adapter on first use or notifies the current one. With no rows and an
         * empty search key, it maps the reply to a message: for example, "2" gives
         * view_user_disallowed and "offline" gives no_connectivity. With no rows and a null reply,
         * it shows statsText instead.
         */
        public void showResult(String dataServerResponse) {
            if (showProgress) {
                progressDialog.dismiss();
            }
            String appName = Utils.getTopActivityClassName(activity);
            if (appName.equalsIgnoreCase(RecommendActivity.this.getClass()
                    .getName())) {
                loading = false;
                if (!cancelled) {
                    if (filteredUsers.size() > 0) {
                        sendButton.setVisibility(View.VISIBLE);
                        createGroupPanel();
                        if (listView.getAdapter() == null) {
                            adapter = new RecommendGroupAdapter(activity);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (dataServerResponse != null
                                && searchKey.length() == 0) {
                            if (dataServerResponse.equalsIgnoreCase("2")) {
                                NotificationHandler.routeNotification(
                                        activity,
                                        getResources().getString(
                                                R.string.systemmessage),
                                        getResources().getString(
                                                R.string.view_user_disallowed),
                                        SENDSTATUS_SUCCESS, 0, false, "");
                            } else if (dataServerResponse
                                    .equalsIgnoreCase("timedout")) {
                                NotificationHandler.routeNotification(
                                        activity,
                                        getResources().getString(
                                                R.string.systemmessage),
                                        getResources()
                                                .getString(
                                                        R.string.connection_timeout_exception),
                                        SENDSTATUS_SUCCESS, 0, false, "");
                            } else if (dataServerResponse
                                    .equalsIgnoreCase("wrongsettings")) {
                                NotificationHandler.routeNotification(
                                        activity,
                                        getResources()
                                                .getString(
                                                        R.string.server_connection_error),
                                        getResources().getString(
                                                R.string.wrongproxysettings),
                                        SENDSTATUS_FAILURE, 0, false, "");
                            } else if (dataServerResponse
                                    .equalsIgnoreCase("offline")) {
                                NotificationHandler.routeNotification(
                                        activity,
                                        getResources().getString(
                                                R.string.systemmessage),
                                        getResources().getString(
                                                R.string.no_connectivity),
                                        SENDSTATUS_SUCCESS, 0, false, "");
                            } else {// No users for recommendation
                                NotificationHandler.routeNotification(
                                        activity,
                                        getResources().getString(
                                                R.string.systemmessage),
                                        getResources().getString(
                                                R.string.no_usersfor_recommendation),
                                        SENDSTATUS_SUCCESS, 0, false, "");
                            }
                        } else if (dataServerResponse == null) {
                            statsText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The footer is hidden on every path through this block, including cancelled
                // searches.
                footerLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPreExecute() {
            if (showProgress) {
                // Window flags are set before the dialog is shown; the mask is passed as given.
                progressDialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        -16777216);
                // requestWindowFeature must run before setContentView, or Android throws.
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCancelable(false);
                ProgressBar pb = new ProgressBar(activity);
                progressDialog.setContentView(pb);
                progressDialog.show();
            } else {
                // Searches started by typing or scrolling show the list footer spinner instead of
                // a blocking dialog.
                footerLayout.setVisibility(View.VISIBLE);
            }
            // Clears a previous "no results" state before the new search starts.
            if (statsText.getVisibility() == View.VISIBLE) {
                statsText.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPostExecute(Object result) {
            // Parsing happens here rather than in fetchUsers, so users and filteredUsers are only
            // changed on the UI thread, and a search cancelled meanwhile adds nothing.
            if (pendingList != null && !cancelled) {
                parseUserList(pendingList, clearExisting);
            }
            // fetchUsers returns only a String or null, so this cast holds.
            showResult((String) result);
        }

        @Override
        public Object doInBackground(Object... params) {
            // Every caller executes with a String array, so the varargs array has that runtime
            // type and the cast holds.
            return fetchUsers((String[]) params);
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }


    /**
     * Exposes two fixed sections. Section 0 holds the session's group list and section 1 holds
     * filteredUsers, each reduced to entries whose hide flag is false. getChildrenCount copies
     * these into groupItems and userItems, and getChild and the select-all listener read those
     * caches.
     */
    public class RecommendGroupAdapter extends BaseExpandableListAdapter {
        public ArrayList<GroupsVO> groupItems;
        public ArrayList<UserListVO> userItems;
        public LayoutInflater inflater;
        public Context context;

        /**
         * Also replaces the activity's styleHelper with one built on this context.
         */
        public RecommendGroupAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            styleHelper = new StyleHelper(context);
            this.context = context;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object child;

            if (groupPosition == 0) {
                child = groupItems.get(childPosition);
            } else {
                child = userItems.get(childPosition);
            }
            return child;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;

        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each bind
            // starts from the layout's default box state.
            final SelectableItem item = (SelectableItem) getChild(groupPosition,
                    childPosition);
            View v = inflater.inflate(
                    R.layout.parentrecommendlayout, parent, false);
            final TextView text = (TextView) v.findViewById(R.id.title);
            final CheckBox check = (CheckBox) v.findViewById(R.id.check);
            ImageView editImage = (ImageView) v.findViewById(R.id.edit);
            text.setTypeface(typeface);
            // Only group rows get the edit icon; its listener below casts the item to GroupsVO.
            if (groupPosition == 0) {
                editImage.setVisibility(View.VISIBLE);
            } else {
                editImage.setVisibility(View.GONE);
            }

            // Users the server marked as not recommendable get a disabled box, and their saved
            // tick state is not restored.
            if (groupPosition == 1
                    && !((UserListVO) item).isRecommendongAllowed()) {
                check.setEnabled(false);
            } else {

                // On every bind, a user's checked state is rebuilt from selectedUids and
                // filledChoices, so ticks made in the list survive a redraw.
                if (item instanceof UserListVO) {
                    UserListVO uservo = (UserListVO) item;
                    String fuid = uservo.getFuid();
                    Boolean checkUser = selectedUids.contains(fuid);

                    if (filledChoices != null) {
                        for (int k = 0; k < filledChoices.length; k++) {
                            // Trimmed because the extra is split on commas alone. For example,
                            // "[u1, u2]" becomes "u1" and " u2", and only the trim lets " u2"
                            // match "u2".
                            if (filledChoices[k].trim().equals(fuid)) {
                                checkUser = true;
                            }
                        }
                    }
                    // Group rows skip this, so a group keeps whatever flag it already has.
                    item.setChecked(checkUser);
                }

                if (item.isChecked()) {
                    check.setChecked(true);

                    // Group rows (section 0) are GroupsVO: only user rows go into selectedUsers.
                    if (item instanceof UserListVO && !(selectedUsers
                            .contains(item))) {
                        selectedUsers.add((UserListVO) item);
                    }
                } else {
                    check.setChecked(false);
                }
            }
            // Attached after the initial setChecked calls above. Restoring state on bind therefore
            // does not fire it, and toggleUid runs only for real changes. Because toggleUid flips
            // membership instead of following isChecked, each real change must reach it exactly
            // once.
            check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (item instanceof UserListVO) {
                        toggleUid(((UserListVO) item).getFuid());
                    }
                    if (!isChecked) {
                        item.setChecked(false);
                        if (selectedUsers
                                .contains(item)) {
                            selectedUsers
                                    .remove(item);
                        }
                    } else {
                        item.setChecked(true);
                        if (item instanceof UserListVO && !(selectedUsers
                                .contains(item))) {
                            selectedUsers
                                    .add((UserListVO) item);
                        }
                    }
                }
            });
            // Tapping the title flips the box, and the box's listener above then updates the item
            // flag and selectedUids.
            text.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (item.isChecked()) {
                        check.setChecked(false);
                        if (selectedUsers
                                .contains(item)) {
                            selectedUsers
                                    .remove(item);
                        }
                    } else {
                        check.setChecked(true);
                        if (selectedUsers
                                .contains(item)) {
                            selectedUsers.add((UserListVO) item);
                        }
                    }
                }
            });
            // Loads this group into the editor. checkUsers ticks its members among filteredUsers,
            // then the name and button label are filled in and the editor's list is refreshed
            // before the panel is shown.
            editImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupsVO g = (GroupsVO) item;
                    groupPanel.setGroup(g);
                    checkUsers(g.getUsersOfGroup());
                    ((EditText) groupPanel.getView()
                            .findViewById(R.id.groupname)).setText(g
                            .getName());
                    ((Button) groupPanel.getView()
                            .findViewById(R.id.type))
                            .setText(context.getResources().getString(
                                    R.string.edit_group));
                    ((BaseAdapter) ((ListView) groupPanel.getView()
                            .findViewById(R.id.listView)).getAdapter())
                            .notifyDataSetChanged();
                    groupPanel.getView().setVisibility(View.VISIBLE);
                }
            });

            text.setText(item.getName());
            return v;
        }


        /**
         * Flips membership: a fuid is added if absent and removed if present, so the list holds no
         * duplicates as long as nothing else adds to it.
         */
        public void toggleUid(String fuid) {
            if (selectedUids.contains(fuid)) {
                selectedUids.remove(fuid);
            } else {
                selectedUids.add(fuid);
            }
        }

        /**
         * Unchecks every user of the group editor's list (filteredUsers), then checks those whose
         * fuid matches, ignoring case, a member of userLists. An empty list therefore clears every check. The cost is users ×
         * members comparisons.
         */
        public void checkUsers(ArrayList<UserListVO> userLists) {
            for (int i = 0; i < filteredUsers.size(); i++) {
                filteredUsers.get(i).setChecked(false);
                for (int j = 0; j < userLists.size(); j++) {
                    if (userLists.get(j).getFuid()
                            .equalsIgnoreCase(filteredUsers.get(i).getFuid())) {
                        filteredUsers.get(i).setChecked(true);
                    }
                }
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Rebuilds the matching cache on every call, so hide flags changed by filterGroups or
            // new pages take effect on the next layout pass. For example, three groups with one
            // hidden give a count of 2.
            if (groupPosition == 0) {
                AppVO vo = SessionState.getInstance()
                        .getMeta().getApplicationVO();
                ArrayList<GroupsVO> groups = vo.getGroupList();
                return filterGroupItems(groups);
            } else {
                return filterUserItems(filteredUsers);
            }
        }

        @Override
        public Object getGroup(int groupPosition) {

            return null;
        }

        @Override
        public int getGroupCount() {
            // The section count is fixed; an empty section still shows its header.
            return 2;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Headers reuse the row layout. On hdpi the box is INVISIBLE and keeps its space;
            // elsewhere it is GONE.
            View v = inflater.inflate(
                    R.layout.parentrecommendlayout, parent, false);
            final TextView text = (TextView) v.findViewById(R.id.title);
            final CheckBox check = (CheckBox) v.findViewById(R.id.check);
            final CheckBox checkboxAll = (CheckBox) v
                    .findViewById(R.id.checkall);
            checkboxAll.setVisibility(View.GONE);
            ImageView editImage = (ImageView) v.findViewById(R.id.edit);
            v.setBackgroundColor(Color.parseColor("#018cc8"));
            text.setTextColor(Color.WHITE);

            if (Utils.getDensityBucket(RecommendActivity.this).equalsIgnoreCase("hdpi")) {
                check.setVisibility(View.INVISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }

            text.setTypeface(typeface);
            checkboxAll.setTypeface(typeface);
            // A left padding of 50 pixels indents the header title.
            text.setPadding(50, 0, 0, 0);
            checkboxAll.setVisibility(View.GONE);
            if (groupPosition == 0) {
                if (allGroupsSelected) {
                    checkboxAll.setChecked(true);
                }
                // After refreshAdapter sets groupItems to null, the title count comes from
                // getChildrenCount, which also refills the cache. For example, it shows
                // "Groups(2)" when two groups are visible.
                if (groupItems == null) {
                    text.setText(getResources().getString(R.string.groups)
                            + "(" + getChildrenCount(groupPosition) + ")");
                } else {
                    text.setText(getResources().getString(R.string.groups)
                            + "(" + groupItems.size() + ")");
                }
            } else {
                if (allUsersSelected) {
                    checkboxAll.setChecked(true);
                }
                editImage.setVisibility(View.INVISIBLE);
                // While totalCount is -1, such as just after the search text changes, the user
                // header shows no count. Once a reply sets it to 12, it shows "Users(12)".
                if (totalCount == -1) {
                    text.setText(getResources().getString(R.string.users));
                } else {
                    text.setText(getResources().getString(R.string.users) + "("
                            + totalCount + ")");
                }
                // The user section is expanded again each time its header is bound.
                listView.expandGroup(1);
            }
            // Opens the editor for a new group. checkUsers with an empty list clears every tick in
            // filteredUsers, and the name field is emptied before the panel is shown.
            editImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupsVO g = new GroupsVO();
                    checkUsers(new ArrayList<UserListVO>());
                    groupPanel.setGroup(g);
                    ((EditText) groupPanel.getView()
                            .findViewById(R.id.groupname)).setText("");
                    ((Button) groupPanel.getView()
                            .findViewById(R.id.type))
                            .setText(context.getResources().getString(
                                    R.string.create_group));
                    ((BaseAdapter) ((ListView) groupPanel.getView()
                            .findViewById(R.id.listView)).getAdapter())
                            .notifyDataSetChanged();
                    groupPanel.getView().setVisibility(View.VISIBLE);
                }
            });
            // Tapping the header row or its title expands or collapses that section.
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    toggleGroupAt(groupPosition);
                }
            });
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGroupAt(groupPosition);
                }
            });
            // A tick while not all are selected flags every cached item of the section; any change
            // while all are selected clears them. notifyDataSetChanged runs once per item inside
            // each loop.
            checkboxAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (groupPosition == 1) {
                        if (isChecked && !allUsersSelected) {
                            allUsersSelected = true;
                            for (int k = 0; k < userItems.size(); k++) {
                                userItems.get(k).setChecked(true);
                                notifyDataSetChanged();
                            }
                        } else if (allUsersSelected) {
                            allUsersSelected = false;
                            for (int k = 0; k < userItems.size(); k++) {
                                userItems.get(k).setChecked(false);
                                notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (isChecked && !allGroupsSelected) {
                            allGroupsSelected = true;
                            for (int k = 0; k < groupItems.size(); k++) {
                                groupItems.get(k).setChecked(true);
                                notifyDataSetChanged();
                            }
                        } else if (allGroupsSelected) {
                            allGroupsSelected = false;
                            for (int k = 0; k < groupItems.size(); k++) {
                                groupItems.get(k).setChecked(false);
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            return v;
        }

        /**
         * Keeps the same list instance and refills it with the entries that are not hidden,
         * returning how many there are.
         */
        public final int filterGroupItems(ArrayList<GroupsVO> groupItems) {
            if (this.groupItems == null) {
                this.groupItems = new ArrayList<GroupsVO>();
            }
            this.groupItems.clear();
            for (int i = 0; i < groupItems.size(); i++) {
                if (!groupItems.get(i).isHide()) {
                    this.groupItems.add(groupItems.get(i));
                }
            }
            return this.groupItems.size();
        }

        public final int filterUserItems(ArrayList<UserListVO> userItems) {
            if (this.userItems == null) {
                this.userItems = new ArrayList<UserListVO>();
            }
            this.userItems.clear();
            for (int i = 0; i < userItems.size(); i++) {
                if (!userItems.get(i).isHide()) {
                    this.userItems.add(userItems.get(i));
                }
            }

            return this.userItems.size();
        }

        /**
         * Setting the cache to null makes the next header bind take its count from
         * getChildrenCount, which rebuilds the cache.
         */
        public void clearGroupItems() {
            this.groupItems = null;
        }

        public void clearUserItems() {
            this.userItems = null;
        }

        /**
         * Flips the expanded state of the given section in the activity's list view.
         */
        public final void toggleGroupAt(int groupPosition) {

            if (listView.isGroupExpanded(groupPosition)) {
                listView.collapseGroup(groupPosition);
            } else {
                listView.expandGroup(groupPosition);
            }
        }
    }


    /**
     * Sends the chosen recipients. With no contentDetails it posts a recommendation behind a
     * progress dialog. With contentDetails it records and queues a file upload, then opens the
     * download screen.
     */
    public class RecommendSendTask extends AsyncTask<Object, Void, Object> {

        public Dialog progressDialog;
        public Activity activity;
        public ApiClient serverClient;

        /**
         * The dialog exists only in recommend mode; onPreExecute and handleResponse check the same
         * condition before touching it.
         */
        public RecommendSendTask(Context context) {
            super();
            activity = (Activity) context;
            serverClient = new ApiClient(context);
            if (contentDetails == null) {
                progressDialog = new Dialog(context);
            }
        }

        @Override
        public void onPreExecute() {

            if (contentDetails == null) {
                progressDialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        -16777216);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCancelable(false);
                ProgressBar pb = new ProgressBar(activity);
                progressDialog.setContentView(pb);
                progressDialog.show();
            }

        }

        @Override
        public void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        @Override
        public Object doInBackground(Object... params) {

            return sendRequest((String[]) params);
        }

        /**
         * Returns "offline" without building anything when there is no network. In recommend mode
         * it returns the server's JSON reply text, or null if any step throws. In share mode the
         * reply variable is never assigned, so it returns null and handleResponse shows nothing.
         */
        public String sendRequest(String... params) {

            if (serverClient == null) {
                serverClient = new ApiClient(activity);
            }

            JSONArray addInfo_jsonArr = null;
            String dataServerResponse = null;
            if (Utils.isNetworkConnected(activity)) {
                JSONArray userlist = new JSONArray();
                // Recipients are collected before the mode split, so both request shapes carry the
                // same fuid list.
                collectFuids(userlist);

                if (contentDetails == null) {
                    try {
                        JSONObject j_object = new JSONObject();
                        j_object.put("uid", DbManager.getInstance().getUserId(
                                SessionState.getInstance()
                                        .getDeviceId(getApplicationContext())));
                        j_object.put("cid", contentId);
                        // params[0] is the note typed in showNoteDialog, or "" when
                        // sendRecommendation sends directly.
                        j_object.put("user_message", params[0]);
                        j_object.accumulate("fuid_list", userlist);

                        JSONObject j_data_object = new JSONObject();
                        j_data_object.put("data", j_object);
                        j_data_object.put("type", "recommendContent");
                        j_data_object.put("channel", DbManager.getInstance()
                                .getChannel(channel, activity));

                        addInfo_jsonArr = new JSONArray();
                        addInfo_jsonArr.put(0, j_data_object);

                        String dataToSend = addInfo_jsonArr
                                .toString()
                                .substring(
                                        addInfo_jsonArr.toString().indexOf("[") + 1,
                                        addInfo_jsonArr.toString().lastIndexOf(
                                                "]"));
                        dataServerResponse = serverClient.sendRequest(
                                dataToSend, "Community.aspx",
                                276).toString();

                        JSONObject response = new JSONObject(
                                dataServerResponse);
                        // Parsing and re-serialising makes sure only a JSON object reply is passed
                        // on; any other text throws and is logged, and null is returned.
                        return response.toString();
                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }
                } else {
                    try {
                        // The timestamp uses a two-digit year and a 12-hour clock, and it becomes
                        // part of the upload id.
                        DateFormat dt = new SimpleDateFormat("yy-MM-dd_hh-mm-ss");
                        final String date = dt.format(new Date());
                        // The "filepath" extra is required in share mode; if it is missing, the
                        // call throws and the exception is logged.
                        final String filePath = getIntent().getExtras().getString(
                                "filepath");
                        String temp = filePath;
                        // Keeps the part after the last slash; for example, "docs/report.pdf"
                        // gives "report.pdf".
                        final String fileName = temp.substring(temp.lastIndexOf("/") + 1,
                                temp.length());

                        // contentDetails is parsed again on each send. Its "type" selects the
                        // upload id shape, and its "data" object receives the note and the
                        // recipient list.
                        final JSONObject jObg = new JSONObject(contentDetails);
                        String action = jObg.optString("type");
                        JSONObject jObg1 = jObg.getJSONObject("data");
                        final String type = jObg1.optString("content_type");
                        jObg1.put("share_message", params[0]);
                        jObg1.put("user_list", userlist);

                        String uploadCID = "";
                        // The upload id joins the file name, the timestamp and the session page
                        // title with double underscores, such as "report.pdf__<stamp>__<title>".
                        if (action.equalsIgnoreCase("createContent")) {
                            uploadCID = fileName + "__" + date + "__"
                                    + SessionState.getInstance().getPageTitle();
                            jObg1.put("upload_id", uploadCID);
                        } else if (action
                                .equalsIgnoreCase("createGalleryContent")) {
                            int len = 1;
                            JSONArray jArr = new JSONArray();
                            JSONObject jObg3 = new JSONObject();
                            for (int i = 0; i < len; i++) {
                                uploadCID = fileName + "__" + date + "__"
                                        + SessionState.getInstance().getPageTitle();
                                jObg3.put("id", uploadCID);
                                jObg3.put("caption", "");
                                jArr.put(jObg3);
                            }
                            jObg1.put("upload_id", jArr);
                        }
                        // A file that no longer exists on disk shows the content_deleted_by_user
                        // message instead of queuing anything.
                        File f = new File(filePath);
                        if (f.exists()) {
                            // The upload record starts at zero bytes and is marked uploading. It
                            // keeps the full request JSON and is saved to the database before it
                            // is queued.
                            final UploadedVO vo = new UploadedVO();
                            vo.setBytes(0);
                            vo.setCid(uploadCID);
                            vo.setUploading(true);
                            vo.setType(type);
                            vo.setFilePath(filePath);
                            vo.setJsonObject(jObg.toString());
                            DbManager.getInstance()
                                    .saveFileUploading(vo);
                            // Each queued upload goes to the base URL plus
                            // "interface/MultipartUpload.aspx" and carries the saved record.
                            UploadManager mgr = new UploadManager(
                                    RecommendActivity.this);
                            if (DbManager.getInstance()
                                    .isSecurityEnabled(
                                            SessionState
                                                    .getInstance()
                                                    .getDeviceId(
                                                            RecommendActivity.this))) {
                                mgr.enqueue(null, vo.getCid(), vo.getPercentage(), Utils
                                        .getBaseUrl(RecommendActivity.this)
                                        + "interface/MultipartUpload.aspx", vo);
                            } else {
                                mgr.enqueue(null, vo.getCid(), vo.getPercentage(), Utils
                                        .getBaseUrl(RecommendActivity.this)
                                        + "interface/MultipartUpload.aspx", vo);
                            }

                            // Opens the download manager on its combined upload list, with the
                            // notification flag set.
                            Intent intent = new Intent(RecommendActivity.this,
                                    DownloadManagerActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("type", "upload_combined_all");
                            extras.putBoolean("notification", true);
                            intent.putExtra("bundle", extras);
                            Utils.startIntentActivity(RecommendActivity.this, intent, true);
                        } else {
                            NotificationHandler
                                    .routeNotification(activity, getResources()
                                                    .getString(R.string.systemmessage),
                                            getResources().getString(
                                                    R.string.content_deleted_by_user),
                                            11, 0, false, "");
                        }
                    } catch (Exception ex) {
                        Utils.logException(ex, "", "");
                    }
                }
            } else {
                return "offline";
            }
            return dataServerResponse;
        }

        /**
         * Dismisses the progress dialog in recommend mode, then does nothing for a null reply.
         * JSON replies are mapped to a message by mode. Plain strings such as "offline" fail to
         * parse and are mapped in the catch block instead: for example, "offline" shows
         * no_connectivity and any other text shows server_exception.
         */
        public void handleResponse(String dataServerResponse) {
            if (contentDetails == null) {
                progressDialog.dismiss();
            }
            if (dataServerResponse != null) {

                JSONObject dataResponse;
                try {
                    dataResponse = new JSONObject(dataServerResponse);
                    if (contentDetails == null) {
                        if (dataResponse.has("success")) {
                            NotificationHandler
                                    .routeNotification(
                                            activity,
                                            getResources().getString(
                                                    R.string.systemmessage),
                                            getResources().getString(
                                                    R.string.recommend_successfull),
                                            SENDSTATUS_SUCCESS, 0, false, "");
                        } else if (dataResponse.has("resp")) {
                        }
                    } else {
                        // In share mode, a "cid" in the reply counts as success.
                        if (dataResponse.has("cid")) {
                            NotificationHandler
                                    .routeNotification(
                                            activity,
                                            getResources().getString(
                                                    R.string.systemmessage),
                                            getResources().getString(
                                                    R.string.file_sent_succesfully),
                                            SENDSTATUS_SUCCESS, 0, false, "");
                        } else if (dataResponse.has("resp")) {
                            // Each known code maps to one message: 0 server error, 2 no rights, 3
                            // title exists, 4 and 5 unsupported file or content type, 6 conversion
                            // failed, 7 upload failed, and 9 licence expired. Any other code shows
                            // nothing.
                            String sendstatus = dataResponse.optString("resp");
                            if (sendstatus.equalsIgnoreCase("0")) {
                                NotificationHandler
                                        .routeNotification(activity, getResources()
                                                        .getString(R.string.systemmessage),
                                                getResources().getString(
                                                        R.string.server_exception),
                                                SENDSTATUS_SUCCESS, 0, false, "");
                            } else if (sendstatus.equalsIgnoreCase("2")) {
                                NotificationHandler
                                        .routeNotification(activity, getResources()
                                                        .getString(R.string.systemmessage),
                                                getResources().getString(
                                                        R.string.no_right_ugc),
                                                SENDSTATUS_SUCCESS, 0, false, "");
                            } else if (sendstatus.equalsIgnoreCase("3")) {
                                NotificationHandler
                                        .routeNotification(activity, getResources()
                                                        .getString(R.string.systemmessage),
                                                getResources().getString(
                                                        R.string.ugc_title_exists),
                                                SENDSTATUS_SUCCESS, 0, false, "");
                            } else if (sendstatus.equalsIgnoreCase("4")) {
                                NotificationHandler
                                        .routeNotification(
                                                activity,
                                                getResources().getString(
                                                        R.string.systemmessage),
                                                getResources()
                                                        .getString(
                                                                R.string.file_extension_unsupported),
                                                SENDSTATUS_SUCCESS, 0, false, "");
                            } else if (sendstatus.equalsIgnoreCase("5")) {
                                NotificationHandler.routeNotification(activity,
                                        getResources().getString(
                                                R.string.systemmessage),
                                        getResources().getString(
                                                R.string.contenttype_unsupported),
                                        SENDSTATUS_SUCCESS, 0, false, "");
                            } else if (sendstatus.equalsIgnoreCase("6")) {
                                NotificationHandler.routeNotification(activity,
                                        getResources().getString(
                                                R.string.systemmessage),
                                        getResources().getString(
                                                R.string.conversion_failed),
                                        SENDSTATUS_SUCCESS, 0, false, "");
                            } else if (sendstatus.equalsIgnoreCase("7")) {
                                NotificationHandler.routeNotification(activity,
                                        getResources().getString(
                                                R.string.systemmessage),
                                        getResources().getString(
                                                R.string.ugc_upload_failed),
                                        SENDSTATUS_SUCCESS, 0, false, "");
                            } else if (sendstatus.equalsIgnoreCase("9")) {
                                NotificationHandler
                                        .routeNotification(
                                                activity,
                                                getResources().getString(
                                                        R.string.systemmessage),
                                                getResources()
                                                        .getString(
                                                                R.string.ugc_push_licence_expired),
                                                SENDSTATUS_SUCCESS, 0, false, "");
                            }
                        }
                    }

                } catch (JSONException e1) {
                    if (dataServerResponse.equalsIgnoreCase("timedout")) {
                        NotificationHandler
                                .routeNotification(
                                        activity,
                                        getResources().getString(
                                                R.string.systemmessage),
                                        getResources()
                                                .getString(
                                                        R.string.connection_timeout_exception),
                                        SENDSTATUS_SUCCESS, 0, false, "");
                    } else if (dataServerResponse
                            .equalsIgnoreCase("wrongsettings")) {
                        NotificationHandler.routeNotification(activity,
                                getResources().getString(
                                        R.string.server_connection_error),
                                getResources().getString(
                                        R.string.wrongproxysettings),
                                SENDSTATUS_FAILURE, 0, false, "");
                    } else if (dataServerResponse.equalsIgnoreCase("offline")) {
                        NotificationHandler
                                .routeNotification(activity, getResources()
                                                .getString(R.string.systemmessage),
                                        getResources().getString(
                                                R.string.no_connectivity),
                                        SENDSTATUS_SUCCESS, 0, false, "");
                    } else {
                        NotificationHandler
                                .routeNotification(activity, getResources()
                                                .getString(R.string.systemmessage),
                                        getResources().getString(
                                                R.string.server_exception),
                                        SENDSTATUS_SUCCESS, 0, false, "");
                    }
                    Utils.logException(e1, "", "");
                }
            }
        }

        /**
         * Builds the recipient list in order: members of every checked group in the session's
         * group list, then checked entries of users, then selectedUids. Repeats are dropped with
         * contains. For example, a checked group with u1 and u2 plus selectedUids [u2, u3] gives
         * [u1, u2, u3].
         */
        public final void collectFuids(JSONArray userlist) {
            ArrayList<String> usersFuid = new ArrayList<String>();
            AppVO vo = SessionState.getInstance()
                    .getMeta().getApplicationVO();
            ArrayList<GroupsVO> grouplist = vo.getGroupList();
            // Group membership comes from each group's own user list, so members need not be
            // loaded in the paged user list.
            for (int i = 0; i < grouplist.size(); i++) {
                GroupsVO adminGroup = grouplist.get(i);
                if (!adminGroup.isChecked()) {
                    continue;
                }
                ArrayList<UserListVO> users = adminGroup.getUsersOfGroup();
                for (int j = 0; j < users.size(); j++) {
                    UserListVO user = users.get(j);
                    if (!usersFuid.contains(user.getFuid())) {
                        usersFuid.add(user.getFuid());
                    }
                }
            }
            // Reads the flags on users, not on the copies in filteredUsers.
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).isChecked()) {
                    UserListVO user = users.get(i);
                    if (!usersFuid.contains(user.getFuid())) {
                        usersFuid.add(user.getFuid());
                    }
                }
            }
            for (int i = 0; i < selectedUids.size(); i++) {
                if (!usersFuid.contains(selectedUids.get(i))) {
                    usersFuid.add(selectedUids.get(i));
                }
            }

            for (int i = 0; i < usersFuid.size(); i++) {
                userlist.put(usersFuid.get(i));
            }
        }

    }

    /**
     * Reads the intent extras, builds the views, and starts the first search for five users behind
     * a progress dialog. initViews must run before the search, because onPreExecute uses statsText
     * and footerLayout. loading is set first so that onScroll does not request a page while the
     * first one is in flight.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppVO o = SessionState.getInstance().getMeta().getApplicationVO();

        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        channel = SessionState.getInstance()
                .getDeviceId(this);

        if (getIntent().getExtras() != null) {
            contentId = getIntent().getExtras().getString("cid");
            if (getIntent().getExtras().containsKey("contentdetails")) {
                contentDetails = getIntent().getExtras().getString(
                        "contentdetails");
            }
            if (getIntent().getExtras().containsKey("filledChoices")) {
                String choiceValue = getIntent().getExtras()
                        .getString("filledChoices");
                // For example, "[u1, u2]" becomes "u1, u2", which splits into "u1" and " u2";
                // getChildView trims each before comparing.
                String s = choiceValue.replace("[", "").replace("]", "");
                filledChoices = s.split(",");
            }
        }

        setContentView(R.layout.recommendnewwlayout);
        // The keyboard starts hidden, even though the search field is on screen.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        styleHelper = new StyleHelper(this);
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        initViews();
        loading = true;

        searchTask = new RecommendSearchTask(RecommendActivity.this, "", 0,
                5, false, true);
        searchTask.execute(new String[]{""});
    }

    /**
     * Finds the views, applies the typeface and listeners, and wires the search field and the
     * paging scroll listener. In share mode it also swaps the title and the button label.
     */
    private void initViews() {
        searchText = (EditText) findViewById(R.id.searchtext);
        clearButton = (Button) findViewById(R.id.clear);
        backImage = (ImageView) findViewById(R.id.back);
        TextView categoryNameText = (TextView) findViewById(R.id.categoryname);
        listView = (ExpandableListView) findViewById(R.id.listView);
        sendButton = (Button) findViewById(R.id.send);
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.fullScreen);
        statsText = (TextView) findViewById(R.id.contentStats);

        Utils.setLayoutHeightFromDisplay(topBar, this);

        backImage.setScaleType(ScaleType.FIT_START);
        categoryNameText.setTypeface(typeface);
        sendButton.setTypeface(typeface);
        statsText.setTypeface(typeface);
        // The title size is set in raw pixels from the value SessionState.getStatus returns.
        categoryNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SessionState
                .getInstance().getStatus());
        searchText.setHint(getResources().getString(R.string.search_users));

        backImage.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Each edit cancels the running search, clears the loaded users, filters groups by the new
        // text, and resets totalCount. It then starts a fresh search from index 0 that replaces
        // rows and shows the footer spinner.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (searchTask != null) {
                    searchTask.setCancelled(true);
                }
                filteredUsers.clear();
                String searchKey = searchText.getEditableText().toString();
                filterGroups(searchKey);
                totalCount = -1;
                if ((RecommendGroupAdapter) (listView.getExpandableListAdapter()) != null) {
                    ((RecommendGroupAdapter) (listView.getExpandableListAdapter()))
                            .notifyDataSetChanged();
                }
                searchTask = new RecommendSearchTask(
                        RecommendActivity.this, searchKey, filteredUsers.size(),
                        5, true, false);
                searchTask.execute(new String[0]);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
        // The spinner footer is added once here; searches show and hide it rather than adding or
        // removing it.
        footerLayout = new LinearLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.FILL_PARENT, Gravity.CENTER);
        footerLayout.setLayoutParams(params);
        final ProgressBar pb = new ProgressBar(this);
        footerLayout.addView(pb);
        listView.addFooterView(footerLayout);
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Loads the next page when the last visible row is the last item, no search is
            // running, the server reports more users than are loaded, and the user section is
            // open. For example, with firstVisibleItem 3, visibleItemCount 5, totalItemCount 8,
            // totalCount 12 and five users loaded, it fetches five more starting at index 5.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount && !loading)
                        && totalCount > filteredUsers.size()
                        && listView.isGroupExpanded(1)) { // Loading more items
                    if (totalCount == -1) {
                        return;
                    }
                    loading = true;
                    if (searchTask != null) {
                        searchTask.setCancelled(true);
                    }
                    searchTask = new RecommendSearchTask(
                            RecommendActivity.this,
                            searchText.getEditableText().toString(),
                            filteredUsers.size(), 5, false, false);
                    searchTask.execute(new String[0]);
                }

            }
        });

        // In share mode the title and the send button read as sharing.
        if (contentDetails != null) {
            categoryNameText
                    .setText(getResources().getString(R.string.share_with_user));
            sendButton.setText(getResources().getString(R.string.share));
        }

    }

    /**
     * Shows the groups whose name contains the search text as a literal, case-insensitive
     * substring, and hides the rest; an empty text shows every group. For example, "eng" keeps
     * "Engineering" and hides "Sales". Flags that are already right are skipped. Un-hiding any
     * group clears allGroupsSelected, and the adapter is refreshed only when some flag changed.
     */
    public final void filterGroups(String search) {
        AppVO vo = SessionState.getInstance()
                .getMeta().getApplicationVO();
        ArrayList<GroupsVO> groupItems = vo.getGroupList();
        Boolean isNotifyRequired = false;
        for (int i = 0; i < groupItems.size(); i++) {
            GroupsVO group = groupItems.get(i);
            // Pattern.quote makes characters such as "." or "*" in the search text match
            // themselves.
            Pattern p = Pattern.compile(Pattern.quote(search),
                    Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher((group.getName()));
            if (m.find() || search.equalsIgnoreCase("")) {
                if (group.isHide()) {
                    group.setHide(false);
                } else {
                    continue;
                }
                if (allGroupsSelected) {
                    allGroupsSelected = false;
                }
                isNotifyRequired = true;
            } else {
                if (group.isHide()) {
                    continue;
                }
                group.setHide(true);
                isNotifyRequired = true;
            }
        }
        if (isNotifyRequired) {
            refreshAdapter();
        }
    }


    /**
     * Reads result_count into totalCount, clears filteredUsers when asked, and turns each row into
     * two objects: one appended to users and an equal copy appended to filteredUsers. Both share
     * actualIndex, which is the row's position in users. For example, with five users already
     * loaded, the next row gets index 5. A JSON error stops parsing at that row and keeps the rows
     * added before it.
     */
    public final void parseUserList(JSONObject resp, boolean clearExisting) {
        JSONArray userList = null;
        try {
            userList = resp.getJSONArray("user_list");
            String viewerCountJson = resp.optString("result_count");
            if (viewerCountJson != null && viewerCountJson.length() > 0) {
                try {
                    totalCount = Long.parseLong(viewerCountJson);
                } catch (Exception e) {
                    // A count that cannot be parsed leaves the previous totalCount in place.
                    System.out.println(e.toString());
                }
            }
            if (userList != null) {
                if (clearExisting) {
                    filteredUsers.clear();
                }
                for (int i = 0; i < userList.length(); i++) {
                    JSONObject viewers = (JSONObject) userList.get(i);
                    UserListVO userVo = new UserListVO();
                    userVo.setDesignation(viewers.optString("designation"));
                    userVo.setName(viewers.optString("name"));
                    userVo.setFuid(viewers.optString("fuid"));
                    userVo.setLastActivityTime(
                            (viewers.optString("last_activity_time")));
                    userVo.setActualIndex(users.size());
                    String isRecommended = viewers
                            .optString("is_recommend_allowed");
                    if (isRecommended != null
                            && isRecommended.equalsIgnoreCase("0")) {
                        userVo.setRecommendongAllowed(false);
                    }
                    users.add(userVo);
                    UserListVO vo = new UserListVO();
                    vo.setDesignation(userVo.getDesignation());
                    vo.setName(userVo.getName());
                    vo.setFuid(userVo.getFuid());
                    vo.setLastActivityTime(userVo.getLastActivityTime());
                    vo.setRecommendongAllowed(userVo.isRecommendongAllowed());
                    vo.setActualIndex(userVo.getActualIndex());

                    filteredUsers.add(vo);
                }
            }
        } catch (JSONException ex) {
            Utils.logException(ex, "", "");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                handleBackPressed();
                break;
            case R.id.clear:
                // Emptying the field fires the search text watcher, which restarts the search from
                // the first page with groups unfiltered.
                searchText.setText("");
                break;
            case R.id.send:
                sendRecommendation();
                break;
        }
    }

    /**
     * Back first closes the group editor if it is open. Otherwise it finishes with RESULT_OK and
     * returns selectedUsers as a parcelable list extra.
     */
    private void handleBackPressed() {
        if (groupPanel != null && groupPanel.getView().getVisibility() == View.VISIBLE) {
            hideGroupPanel();
        } else {
            final Intent i = new Intent();
            i.putParcelableArrayListExtra("com.drona.EditedResults",
                    selectedUsers);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Utils.reportScreenSleep runs before the superclass pause.
        Utils.reportScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Utils.initSessionCallback();
        // Reloads the private preferences file "pause_resume_info_Pref" on every resume and passes
        // it to Utils.handleAppResume before the superclass runs.
        pauseResumePrefs22 = getSharedPreferences("pause_resume_info_Pref",
                Context.MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs22);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Treats the selection as non-empty if any entry of users is checked, selectedUids has any
     * fuid, or any session group is checked. If none is, it shows not_selected_any_answer.
     * Recommend mode asks for a note first; share mode sends at once with an empty note.
     */
    public final void sendRecommendation() {
        boolean selected = false;
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).isChecked()) {
                selected = true;
                break;
            }
        }

        if (selectedUids.size() > 0) {
            selected = true;
        }
        if (!selected) {
            AppVO vo = SessionState.getInstance()
                    .getMeta().getApplicationVO();
            ArrayList<GroupsVO> grouplist = vo.getGroupList();
            for (int i = 0; i < grouplist.size(); i++) {
                if ((grouplist.get(i)).isChecked()) {
                    selected = true;
                    break;
                }
            }
        }

        if (!selected) {
            NotificationHandler.routeNotification(RecommendActivity.this,
                    getResources().getString(R.string.systemmessage),
                    getResources()
                            .getString(R.string.not_selected_any_answer),
                    SENDSTATUS_SUCCESS, 0, false, "");
        } else if (contentDetails == null) {
            showNoteDialog(getResources().getString(R.string.add_note_message),
                    getResources().getString(R.string.add_note), getResources()
                            .getString(R.string.send), getResources()
                            .getString(R.string.cancel));
        } else {
            RecommendSendTask sendTask = new RecommendSendTask(
                    RecommendActivity.this);
            sendTask.execute(new String[]{""});
        }
    }

    /**
     * Shows a modal, non-cancelable dialog with a message, a text field and two buttons. The
     * confirm button starts RecommendSendTask with the typed text as the note, then dismisses the
     * dialog; cancel only dismisses it.
     */
    public void showNoteDialog(String msg, String title, String okMsg,
                               String cancelMsg) {

        final MessageDialog noteDialog = new MessageDialog(this,
                android.R.style.Theme_Dialog);
        noteDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                -16777216);

        int layoutId = R.layout.dialog;
        View layout = LayoutInflater.from(this).inflate(layoutId, null);

        // The left icon feature is requested before setContentView, and its drawable is set after
        // it, as Android requires.
        noteDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        noteDialog.setContentView(layout);
        noteDialog.setCancelable(false);

        noteDialog.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.icon);
        noteDialog.setTitle(title);

        Button yesButton = (Button) layout.findViewById(R.id.yes);
        Button noButton = (Button) layout.findViewById(R.id.no);
        TextView messageTv = (TextView) layout.findViewById(R.id.description);
        final EditText inputText = (EditText) layout.findViewById(R.id.edittext);
        inputText.setGravity(Gravity.TOP);
        messageTv.setTypeface(typeface);
        inputText.setTypeface(typeface);

        messageTv.setText(msg);
        inputText.setVisibility(View.VISIBLE);
        yesButton.setTypeface(typeface);
        noButton.setTypeface(typeface);

        yesButton.setText(okMsg);
        noButton.setText(cancelMsg);
        inputText.setHint(getResources().getString(R.string.enter_message));

        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = inputText.getText().toString();
                RecommendSendTask userSuggestionTask = new RecommendSendTask(
                        RecommendActivity.this);
                userSuggestionTask.execute(new String[]{message});
                noteDialog.dismiss();
            }
        });

        noButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                noteDialog.dismiss();
            }
        });
        noteDialog.show();
    }

    /**
     * Builds the editor on filteredUsers and adds its view to the full-screen layout, starting
     * hidden. The edit icons show it, and back or hideGroupPanel hides it.
     */
    public final void createGroupPanel() {
        groupPanel = new GroupEditor(RecommendActivity.this, filteredUsers);
        groupPanel.inflateLayout(R.layout.addgroupslayout);
        fullScreenLayout.addView(groupPanel.getView());
        groupPanel.getView().setVisibility(View.GONE);
    }

}
