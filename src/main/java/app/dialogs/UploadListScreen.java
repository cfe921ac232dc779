/*
 * Shows a screen listing the locally stored uploads of one category (sent, draft or failed), read
 * from the database, and lets the user open, delete or resend them. The caller builds it with an
 * activity and a category, then calls initView. initView inflates the layout, binds the views,
 * loads rows into the shared uploads list and attaches UploadAdapter; getRootView then returns the
 * tree to place on screen. The adapter reads uploads for every row, so deleteUpload and refresh
 * keep the list and the screen in step. For failed uploads, SendUploadTask posts the stored JSON
 * off the main thread, reports the outcome through NotificationHandler and writes the row back as
 * sent or sent_but_failed.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.UploadedVO;
import com.drona5.R;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import app.widgets.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload Listing
 *
 */
public class UploadListScreen extends Observable implements OnClickListener {

    /**
     * Root of the inflated layout; it stays null until initView runs, so bindViews, refresh and
     * getRootView all depend on initView having run first.
     */
    public View rootView;

    /**
     * Matched case-insensitively against "sent", "draft" and "sent_but_failed" in loadUploads and
     * openUpload; any other value leaves the list empty and both header texts unset.
     */
    public String category;

    public Activity activity;

    /**
     * Set in initView before bindViews reads it for the header texts, and reused by the adapter
     * for every row title.
     */
    public Typeface typeface;
    public TextView categoryText;
    public TextView notFoundText;
    public ImageView backButton;
    public ListView listView;

    /**
     * Backing list shared with UploadAdapter; loadUploads replaces the instance with the database
     * result, and deleteUpload removes from it in place.
     */
    public ArrayList <UploadedVO> uploads = new ArrayList <UploadedVO>();

    public UploadListScreen(Activity activity, String category) {
        this.activity = activity;
        this.category = category;
    }

    /**
     * id must name a layout whose root is a RelativeLayout, because the inflated view is cast to
     * one.
     */
    public void initView(int id) {

        // Has to run before bindViews, which applies this field to the category and empty-list
        // texts.
        typeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Regular.ttf");

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        rootView = (RelativeLayout) layoutInflater.inflate(id, null);
        bindViews();
    }

    /**
     * Opens the transfer controls for one upload in a titleless dialog; the row click listener set
     * in getView calls this.
     */
    public final void showVideoDialog(UploadedVO upload) {
        Dialog videoItemDialog = new Dialog(activity, android.R.style.Theme_Dialog);
        videoItemDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xFF000000);
        // Android requires requestWindowFeature to be called before content is added, so this must
        // stay ahead of setContentView.
        videoItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TransferActionDialog transferDialog = new TransferActionDialog(activity, this, videoItemDialog, null, upload, category);
        // setupView builds the dialog's view, so it has to run before getRootView is handed to
        // setContentView.
        transferDialog.setupView(R.layout.videopauseresume);
        videoItemDialog.setContentView(transferDialog.getRootView());
        videoItemDialog.show();
    }

    /**
     * Removes the upload's row from sent_draft_table by its cid, then drops the same object from
     * uploads and redraws. If the database call throws, the in-memory list is left unchanged and
     * the error is only printed.
     */
    public final void deleteUpload(UploadedVO upload) {
        try {
            DbManager.getInstance().deleteRowByColumn(upload.getCid(), "sent_draft_table", "_cid");
            uploads.remove(upload);
            refresh();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public final void close() {
        activity.finish();
    }

    /**
     * Pulls the message, heading and button labels from resources and passes them in the order
     * showConfirmDialog expects: message, heading, primary label, secondary label.
     */
    public void confirmDelete(UploadedVO upload) {
        showConfirmDialog(activity.getResources().getString(R.string.delete_confirmation), activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.delete), activity.getResources().getString(R.string.ignore), upload);
    }

    /**
     * Acts on a tapped upload according to category: sent items open RecommendActivity, and failed
     * items are resent with SendUploadTask.
     */
    public void openUpload(UploadedVO upload) {
        if (category.equalsIgnoreCase("sent")) {
            Intent intent = new Intent(activity, RecommendActivity.class);
            // Passes the content cid set from the server reply in SendUploadTask.showResult, not
            // the local cid used as the database key.
            intent.putExtra("cid", upload.getContentcid());
            activity.startActivity(intent);

        } else if (category.equalsIgnoreCase("draft")) {

        } else if (category.equalsIgnoreCase("sent_but_failed")) {
            SendUploadTask sendUploadTask = new UploadListScreen.SendUploadTask(activity, upload);
            // An empty String array is passed because doInBackground casts its params to String[];
            // calling execute() with no arguments on this raw type would hand over an Object[],
            // and that cast would throw.
            sendUploadTask.execute(new String[0]);
        }
    }

    /**
     * Returns null until initView has inflated the layout.
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * The order matters: views are looked up first, loadUploads then writes into notFoundText and
     * categoryText, and the adapter is attached last, so its first getCount sees the loaded list.
     */
    public final void bindViews() {
        backButton = (ImageView) rootView.findViewById(R.id.back);
        listView = (ListView) rootView.findViewById(R.id.listView);
        categoryText = (TextView) rootView.findViewById(R.id.categoryname);
        notFoundText = (TextView) rootView.findViewById(R.id.notfound);
        RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
        backButton.setScaleType(ImageView.ScaleType.FIT_START);

        // The top bar's height is set by Utils from the activity rather than from the layout file.
        Utils.setLayoutHeightFromDisplay(topBar, activity);

        categoryText.setTypeface(typeface);
        notFoundText.setTypeface(typeface);
        // Both sizes are raw pixel values taken from SessionState, not scaled sp units.
        categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SessionState.getInstance().getStatus());
        notFoundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SessionState.getInstance().getCount());
       
        backButton.setOnClickListener(this);

        loadUploads();
        listView.setAdapter(new UploadAdapter(activity));
    }

    /**
     * Casts the list's adapter, so this works only after bindViews has attached UploadAdapter; the
     * notification makes getCount and getView run again over uploads.
     */
    public void refresh() {
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Replaces uploads with the rows the database holds for the category and sets the header and
     * empty-list messages to match.
     */
    public final void loadUploads() {
        if (category.equalsIgnoreCase("sent")) {
            uploads = DbManager.getInstance().getSentDrafts("sent", null);
            notFoundText.setText(activity.getResources().getString(R.string.no_sent_uploads));
            categoryText.setText(activity.getResources().getString(R.string.sent_contents));
        } else if (category.equalsIgnoreCase("draft")) {
            uploads = DbManager.getInstance().getSentDrafts("draft", null);
            notFoundText.setText(activity.getResources().getString(R.string.no_drafts_uploads));
            categoryText.setText(activity.getResources().getString(R.string.draft_contents));
        } else if (category.equalsIgnoreCase("sent_but_failed")) {
            uploads = DbManager.getInstance().getSentDrafts("sent_but_failed", null);
            notFoundText.setText(activity.getResources().getString(R.string.no_failed_uploads));
            categoryText.setText(activity.getResources().getString(R.string.upload_failed_contents));
        }

    }

    /**
     * Adapter over the outer uploads list with no data of its own, so a change to that list shows
     * only after notifyDataSetChanged.
     */
    public class UploadAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public boolean hasCache;

        public UploadAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        /**
         * Besides returning the size, this toggles the empty message: visible when uploads is
         * empty, hidden otherwise, so it follows every refresh.
         */
        public int getCount() {
            if (uploads.size() == 0)
                notFoundText.setVisibility(View.VISIBLE);
            else
                notFoundText.setVisibility(View.GONE);
            return uploads.size();
        }

        public Object getItem(int position) {
            return null;
        }

        /**
         * The row id is the position, so ids shift whenever a row is removed.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds each row from scratch, inflating a new view instead of reusing convertView, then
         * fills the title, progress bar and size text from the upload at this position.
         */
        public View getView(int position, View convertView, final ViewGroup parent) {
            final UploadedVO upload = uploads.get(position);
            int percentage = upload.getPercentage();
            convertView = inflater.inflate(R.layout.videodownloadinflator, parent, false);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageThumbLayout imageIcon = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
            ImageThumbLayout downloadIcon = (ImageThumbLayout) convertView.findViewById(R.id.downloadicon);
            TextView progress = (TextView) convertView.findViewById(R.id.txtProgressPercentage);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            progressBar.setMax(100);

            // The percentage is read on the 0–100 scale set just above; a value of -1 is handled
            // separately below.
            progressBar.setProgress(percentage);
            try {
                // The stored JSON must hold a "data" object with a "title"; if parsing fails, the
                // exception is logged and the title keeps the layout's default text.
                JSONObject json = new JSONObject(upload.getJsonObject());
                JSONObject data = json.getJSONObject("data");
                title.setText(data.getString("title"));
            } catch (JSONException e) {
                Utils.logException(e,"","");
            }

            title.setTypeface(typeface);

            hasCache = SessionState.getInstance().getSession().getTasks().containsKey(upload.getCid());
            SessionState.getInstance().getSession().getPaused().containsKey(upload.getCid());

            if (!upload.getType().equalsIgnoreCase("video")) {
                upload.getType().equalsIgnoreCase("audio");
            }

            // PROCESS THE PROGRESS FOR THE CONTENT
            if (percentage != -1) {
                // With a percentage of -1 the row gets no size text and no click listener, so
                // tapping it does nothing.
                File file = new File(upload.getFilePath());

                // Both sizes are decimal megabytes, byte counts divided by 1,000,000, so 2,500,000
                // bytes gives 2.5.
                float tempuploadedSize = ((float) upload.getBytes()) / 1000000;
                float tempBytes = ((float) file.length()) / 1000000;
                // Keep at most two decimal places of each size
                String uploadedSize = ("" + tempuploadedSize).substring(0, Math.min(("" + tempuploadedSize).length(), ("" + tempuploadedSize).lastIndexOf(".") + 3));
                // The digits are truncated, not rounded: 1.23956 prints as "1.23956", the dot is
                // at index 1, and substring(0, min(7, 4)) keeps "1.23"; 2.5 has length 3, which is
                // below 4, so it stays "2.5".
                String downloadSize = ("" + tempBytes).substring(0, Math.min(("" + tempBytes).length(), ("" + tempBytes).lastIndexOf(".") + 3));
                // Shows the uploaded bytes over the file's current length on disk, for example
                // "1.23MB/2.5MB".
                progress.setText(uploadedSize + "MB/" + downloadSize + "MB");
                if (percentage == 100) {
                    uploads.remove(upload.getCid());
                    notifyDataSetChanged();
                }

                // Tapping the row opens the transfer dialog for this row's upload.
                convertView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        showVideoDialog(upload);

                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Only the back button has a case here, and it finishes the activity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                close();
                break;

        }
    }

    /**
     * Shows a two-button MessageDialog. The primary button deletes the given upload and then
     * dismisses the dialog; the secondary button only dismisses it, so cancelling leaves the list
     * untouched.
     */
    public void showConfirmDialog(String message, String heading, String pBtnText, String sBtnText, final UploadedVO upload) {
        final MessageDialog confirm = new MessageDialog(activity, android.R.style.Theme_Dialog);
        // The dialog receives the current display width and height in pixels.
        confirm.displayDialog(pBtnText, sBtnText, message, heading, false, activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight());

        confirm.getPrimaryButton().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                deleteUpload(upload);
                confirm.dismiss();
            }
        });
        confirm.getSecondaryButton().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                confirm.dismiss();
            }
        });
    }

    /**
     * Resends one stored upload. A progress dialog covers the screen, the request runs in
     * doInBackground, and onPostExecute turns the reply into a notification and a saved status. It
     * extends the raw AsyncTask type, so params and result are cast to String[] and String.
     */
    public class SendUploadTask extends AsyncTask {
        public Activity activity;
        public ApiClient client;
        public Dialog progressDialog;
        public UploadedVO upload;

        /**
         * context must be an Activity, since it is cast to one here; any other context throws a
         * ClassCastException.
         */
        public SendUploadTask(Context context, UploadedVO upload) {
            activity = (Activity) context;
            client = new ApiClient(context);
            progressDialog = new Dialog(context);
            this.upload = upload;
        }

        @Override
        public void onPreExecute() {
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xFF000000);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can't be cancelled, so it stays up until showResult dismisses it.
            progressDialog.setCancelable(false);
            ProgressBar progressBar = new ProgressBar(activity);
            progressDialog.setContentView(progressBar);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The cast holds because openUpload executes with a String[]; sendInBackground never
            // reads the values.
            return sendInBackground((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            showResult((String) result);
        }

        /**
         * Returns the raw response text from the client, the literal "offline" when Utils reports
         * that data isn't allowed, or null if the request threw.
         */
        public String sendInBackground(String... params) {
            String responseCode = null;
            if (client == null) {
                client = new ApiClient(activity);
            }

            // CHECK THE DATA
            if (Utils.isSeamlessDataAllowed(activity)) {
                try {
                    // The response is returned unparsed; showResult decides what it means.
                    responseCode = client.sendRequest(upload.getJsonObject(), "UGC.aspx", 9091);
                } catch (Exception e) {
                    Utils.logException(e,"","");
                }
            } else {

                responseCode = "offline";

            }
            return responseCode;
        }

        /**
         * Runs on the main thread after the request. status becomes true only when the reply is
         * JSON with a "cid" key. Every other outcome leaves it false, so the upload is saved as
         * sent_but_failed. That includes JSON with neither "cid" nor "resp", which shows no
         * notification.
         */
        public void showResult(String responseString) {
            progressDialog.dismiss();
            boolean status = false;

            if (responseString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.has("cid")) {
                        // Stores the server's cid on the upload, so the saved "sent" row later
                        // opens RecommendActivity with it.
                        upload.setContentcid(jsonObject.getString("cid"));
                        status = true;
                        NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.file_sent_succesfully), 11, 0, false, "");
                    } else if (jsonObject.has("resp")) {
                        // Each known resp code maps to its own message; any other code is appended
                        // to the unknown-error text, so resp "8" shows that text followed by 8.
                        String resp = jsonObject.optString("resp");
                        if (resp.equalsIgnoreCase("0"))
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 11, 0, false, "");
                        else if (resp.equalsIgnoreCase("2"))
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_right_ugc), 11, 0, false, "");
                        else if (resp.equalsIgnoreCase("3"))
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_title_exists), 11, 0, false, "");
                        else if (resp.equalsIgnoreCase("4"))
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.file_extension_unsupported), 11, 0, false, "");
                        else if (resp.equalsIgnoreCase("5"))
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.contenttype_unsupported), 11, 0, false, "");
                        else if (resp.equalsIgnoreCase("6"))
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.conversion_failed), 11, 0, false, "");
                        else if (resp.equalsIgnoreCase("7"))
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_upload_failed), 11, 0, false, "");
                        else if (resp.equalsIgnoreCase("9"))
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_push_licence_expired), 11, 0, false, "");
                        else
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.unknown_error) + resp, 11, 0, false, "");
                    }
                } catch (JSONException e) {
                    // Replies that aren't JSON land here. Plain status words from the client,
                    // including the "offline" set by sendInBackground, each pick a message, and
                    // anything else is reported as a server exception before the error is logged.
                    if (responseString.equalsIgnoreCase("timedout"))
                        NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                    else if (responseString.equalsIgnoreCase("wrongsettings"))
                        NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.server_connection_error), activity.getResources().getString(R.string.wrongproxysettings), 16, 0, false, "");
                    else if (responseString.equalsIgnoreCase("offline"))
                        NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                    else if (responseString.equalsIgnoreCase("filedeleted"))
                        NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.content_deleted_by_user), 11, 0, false, "");
                    else
                        NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 11, 0, false, "");
                    Utils.logException(e,"","");
                }
            } else {
                // A null reply, as when sendRequest threw, is reported as no connectivity.
                NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
            }

            // Whatever the outcome, the upload is written back to the database under its new
            // category.
            if (status)
                DbManager.getInstance().saveSentDraft(upload, "sent");
            else
                DbManager.getInstance().saveSentDraft(upload, "sent_but_failed");

        }
    }
}
