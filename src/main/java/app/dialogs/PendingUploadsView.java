/*
 * Shows the uploads that are still pending as a list screen and lets the user act on each one.
 * inflateLayout must run first: it loads the font, inflates the layout and, through initViews,
 * fills pendingCids from the database and attaches a PendingUploadAdapter. The adapter reads each
 * row's record again by cid every time it draws, so refreshList only needs to trigger a redraw.
 * Clicking a row opens a TransferActionDialog that is given this object. The public methods either
 * update the stored record's uploading flag, start an upload through UploadManager, or send a
 * "paused" or "stop" message to the observer registered for a cid through Observable.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.UploadedVO;
import com.drona5.R;

import app.download.UploadManager;
import app.db.DbManager;
import app.core.SessionState;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so pauseUploadById and stopUploadById can push a string message to the
 * observer for one cid. It implements OnClickListener only for the back button.
 */
public class PendingUploadsView extends Observable implements OnClickListener {

    private View rootView;
    private Activity activity;
    /**
     * Set in inflateLayout and applied to the title, the empty label and every row title drawn by
     * getView.
     */
    private Typeface typeface;
    private ImageView backButton;
    /**
     * This holds cid strings, not UploadedVO objects. Rows that getView drops are removed from it
     * after the layout that drew them.
     */
    private ArrayList pendingCids = new ArrayList();
    private ListView uploadList;
    /**
     * Shown or hidden by the adapter's getCount, not by this class directly.
     */
    private TextView emptyText;

    public PendingUploadsView(Activity activity) {
        this.activity = activity;

    }

    /**
     * Must be called before getRootView or any list method, because rootView, uploadList and
     * emptyText stay null until it runs. The inflated root is cast to RelativeLayout, so the
     * layout's top element must be one.
     */
    public void inflateLayout(int layout) {
        typeface = Typeface.createFromAsset(activity.getAssets(),
                "Montserrat_Regular.ttf");
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (RelativeLayout) inflater.inflate(layout, null, false);
        initViews();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Order matters here: loadPendingUploads fills pendingCids before the adapter is attached, so
     * the first getCount already sees the pending cids and sets the empty label correctly.
     */
    private void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.back);
        uploadList = (ListView) rootView.findViewById(R.id.listView);
        TextView textView = (TextView) rootView.findViewById(R.id.categoryname);
        emptyText = (TextView) rootView.findViewById(R.id.notfound);
        RelativeLayout topbar = (RelativeLayout) rootView
                .findViewById(R.id.topBar);
        backButton.setScaleType(ScaleType.FIT_START);
        Utils.setLayoutHeightFromDisplay((RelativeLayout) topbar, activity);
        textView.setTypeface(typeface);
        emptyText.setTypeface(typeface);
        // Both text sizes are taken from SessionState as raw pixel values, so they are not scaled
        // again for screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SessionState.getInstance().getStatus());
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SessionState.getInstance().getCount());
        backButton.setOnClickListener(this);
        emptyText.setText(activity.getResources().getString(R.string.no_uploads));
        textView.setText(activity.getResources().getString(R.string.upload_manager));
        loadPendingUploads();
        uploadList.setAdapter(new PendingUploadAdapter(activity));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeScreen();
                break;
        }
    }

    /**
     * Builds a dialog without a title whose content is a TransferActionDialog given this view, the
     * dialog and the record, with null for the type. requestWindowFeature runs before
     * setContentView, which Android requires.
     */
    private void showActionDialog(UploadedVO uploadVO) {

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                0xFF000000);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TransferActionDialog download = new TransferActionDialog(activity, this,
                dialog, null, uploadVO, null);
        download.setupView(R.layout.videopauseresume);
        dialog.setContentView(download.getRootView());
        dialog.show();
    }

    private void closeScreen() {
        activity.finish();
    }

    /**
     * This only redraws. pendingCids is not reloaded from the database, so a newly pending upload
     * appears only after initViews runs again. Because getView reads each record again, changed
     * progress or flags do show up.
     */
    public void refreshList() {

        ((BaseAdapter) (uploadList.getAdapter())).notifyDataSetChanged();
    }

    public class PendingUploadAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Shared by all rows and overwritten on each getView call, so it only holds the value for
         * the row drawn last.
         */
        private boolean uploading;

        public PendingUploadAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // Because getCount toggles the empty label, the label is updated on every layout pass;
            // an empty pendingCids shows it.
            if (pendingCids.size() == 0)
                emptyText.setVisibility(View.VISIBLE);
            else
                emptyText.setVisibility(View.GONE);
            return pendingCids.size();

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The position indexes pendingCids. The record comes from the database on every draw,
            // not from a cached object.
            String videolistcid = (String) pendingCids.get(position);
            final UploadedVO vo = DbManager.getInstance().getUploadedFile(
                    videolistcid);
            int progress = vo.getPercentage();

            // Rows are always inflated anew and convertView is ignored, so no recycled view
            // carries state from another row.
            convertView = inflater.inflate(R.layout.videodownloadinflator,
                    parent, false);
            TextView downloadproperty = (TextView) convertView
                    .findViewById(R.id.title);
            ImageThumbLayout imageicon = (ImageThumbLayout) convertView
                    .findViewById(R.id.imageicon);
            ImageThumbLayout downloadicon = (ImageThumbLayout) convertView
                    .findViewById(R.id.downloadicon);
            TextView txtProgressPercentage = (TextView) convertView
                    .findViewById(R.id.txtProgressPercentage);
            ProgressBar downloadprogress = (ProgressBar) convertView
                    .findViewById(R.id.progressBar1);
            downloadprogress.setMax(100);
            downloadprogress.setProgress(progress);

            // A row that comes back with an empty cid (its record is gone, e.g. the upload
            // finished) is dropped from the list once it is drawn, and the list is redrawn.
            if(vo.getCid().equals("")) {
                removeAfterLayout(parent, videolistcid);
                return convertView;
            }

            try {
                // The title is read from the stored JSON under data.title. On malformed JSON the
                // title stays as the layout left it and the error is only logged.
                downloadproperty.setText(new JSONObject(vo
                        .getJsonObject()).getJSONObject("data").getString(
                        "title"));
            } catch (JSONException e) {
                Utils.logException(e, "", "");
            }
            downloadproperty.setTypeface(typeface);

            // A cid in the session's task map means an upload for it is running now. A cid in the
            // paused map selects the queued branch below.
            uploading= SessionState.getInstance().getSession().getTasks().containsKey(vo.getCid());
            final boolean paused=SessionState.getInstance().getSession().getPaused().containsKey(vo.getCid());

            if (vo.getType().equalsIgnoreCase("video")) {

            } else if (vo.getType().equalsIgnoreCase("audio")) {

            }

            // A percentage of -1 skips the size text entirely, leaving the label as inflated.
            if (progress != -1) {
                File file = new File(vo.getFilePath());
                // Sizes use 1,000,000 bytes per MB. The uploaded amount comes from the record,
                // while the total comes from the local file.
                float downloadedinmb = vo.getBytes() / (float) 1000000;

                // File.length returns 0 when the file does not exist, which then shows as 0.0MB.
                float length = file.length() / (float) 1000000;

                // Worked example for the cut below: 1234567 bytes prints as "1.234567". The dot is
                // at index 1, so the end is min(8, 1+3) = 4, which keeps "1.23" and gives
                // "1.23MB".
                String downloadfill = downloadedinmb + "";

                String filesize = length + "";

                // keep at most two decimals
                downloadfill = downloadfill.substring(0,
                        Math.min(downloadfill.length(), downloadfill.lastIndexOf(".") + 3))
                        + "MB";
                filesize = filesize.substring(0,
                        Math.min(filesize.length(), filesize.lastIndexOf(".") + 3))
                        + "MB";

                txtProgressPercentage.setText(downloadfill + "/" + filesize);
                // Finished uploads leave the pending list once they are drawn at 100 percent.
                if (progress == 100) {
                    removeAfterLayout(parent, vo.getCid());
                }
            }

            // When no task runs for this cid, the primary bar sits one below the percentage and
            // the secondary bar shows the percentage, so 40 gives 39 and 40. A record flagged
            // uploading but not paused shows 0 instead, and a paused one also gets the queued
            // label. A running task shows the plain percentage with no secondary bar.
            if(!uploading){
                 if(!vo.isUploading()){
                    downloadprogress.setProgress(progress-1);
                  }
                else if(!paused){
                    downloadprogress.setProgress(0);
                }
                else{
                    downloadprogress.setProgress(progress-1);
                    txtProgressPercentage.setText(txtProgressPercentage.getText()+" "+activity.getResources().getString(R.string.queued));
                 }
                downloadprogress.setSecondaryProgress(progress);
             }

            else{
                downloadprogress.setProgress(progress);
                downloadprogress.setSecondaryProgress(0);
                }

            // The listener captures vo as read during this draw, so the dialog gets that snapshot
            // of the record.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {


                    showActionDialog(vo);

                }
            });
            return convertView;
        }

        // Removes a row after the current layout, so the list does not shrink while it lays out.
        private void removeAfterLayout(ViewGroup parent, final String cid) {
            parent.post(new Runnable() {
                @Override
                public void run() {
                    // ArrayList.remove(Object) drops only the first equal cid, and does nothing if
                    // cancelUpload already removed it.
                    pendingCids.remove(cid);
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * deleteObservers runs first so that only the observer looked up for this cid gets the
     * message. setChanged is required because notifyObservers does nothing while the changed flag
     * is clear.
     */
    public void pauseUploadById(String cid) {
        this.deleteObservers();
        Utils.addObserverFromRegistry(this, cid);
        setChanged();
        if (this.hasChanged())
            notifyObservers("paused");
    }

    /**
     * The record is read again by cid, so the argument's own flag is left as it was and only the
     * stored row changes.
     */
    public void markUploadPaused(UploadedVO vo) {
        vo = DbManager.getInstance().getUploadedFile(vo.getCid());
        vo.setUploading(false);
        DbManager.getInstance().saveFileUploading(vo);
        this.refreshList();

    }

    /**
     * Marks the stored record active before enqueueing, so the refreshed list already draws it as
     * uploading. It then passes the cid, the record's percentage and the multipart endpoint under
     * the app's base URL to UploadManager.enqueue.
     */
    public void startUpload(UploadedVO vo) {
        markUploadActive(vo);
        UploadManager manager = new UploadManager(activity);
        if (DbManager.getInstance().isSecurityEnabled(
                SessionState.getInstance().getDeviceId(activity))) {
            manager.enqueue(null, vo.getCid(), vo.getPercentage(), (Utils
                            .getBaseUrl(activity) + "interface/MultipartUpload.aspx"),
                    vo);
        } else {
            manager.enqueue(null, vo.getCid(), vo.getPercentage(), (Utils
                            .getBaseUrl(activity) + "interface/MultipartUpload.aspx"),
                    vo);
        }

    }

    public void markUploadActive(UploadedVO vo) {
        vo = DbManager.getInstance().getUploadedFile(vo.getCid());
        vo.setUploading(true);
        DbManager.getInstance().saveFileUploading(vo);
        this.refreshList();
    }

    /**
     * The stored row and the in-memory cid go first, a fresh adapter then rebuilds the list, and
     * only after that is "stop" sent to the cid's observer.
     */
    public void cancelUpload(UploadedVO vo) {

        DbManager.getInstance().deleteRecord(vo.getCid(),
                "file_uploading_table", "_cid");
        pendingCids.remove(vo.getCid());
        // Setting a new adapter, rather than notifying the old one, redraws the list from
        // pendingCids as it now stands.
        uploadList.setAdapter(new PendingUploadAdapter(activity));
        stopUploadById(vo.getCid());
    }

    public void stopUploadById(String cid) {
        this.deleteObservers();
        Utils.addObserverFromRegistry(this, cid);
        setChanged();
        if (this.hasChanged())
            notifyObservers("stop");
    }

    /**
     * Only records under 100 percent with a non-empty cid are listed, so a record at 100 percent
     * or with an empty cid is skipped. The method appends without clearing pendingCids first.
     */
    private void loadPendingUploads() {
        ArrayList pendingFiles = DbManager.getInstance().getUploadingFiles();

        for (int i = 0; i < pendingFiles.size(); i++) {
            UploadedVO vo = (UploadedVO) pendingFiles.get(i);
            if (vo.getPercentage() < 100 && !vo.getCid().equals("")) {
                pendingCids.add(vo.getCid());
            }
        }
    }

}
