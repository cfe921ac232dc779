/*
 * Shows the user's uploads in three tabs: in progress, sent and failed. Each tab is a ListView
 * backed by an UploadListAdapter over one of three lists loaded from the database. inflateLayout
 * must run first. Within it, initViews loads the lists through loadTabTitles before building the
 * adapters, because each adapter keeps a reference to its list, and reloadData later refills those
 * same lists in place. A tab button shows one list and sets selectedTab, which decides which
 * adapter drives the shared empty label. Row clicks open a TransferActionDialog with a type string
 * per tab, and handleItemAction and confirmDelete act by that string.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.UploadedVO;
import com.drona5.R;

import app.download.UploadManager;
import app.net.tasks.UploadTask;
import app.db.DbManager;
import app.core.SessionState;
import app.widgets.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so pauseUploadById and stopUploadById can send "paused" or "stop" to the
 * observer registered for one cid.
 */
public class UploadManagerView extends Observable implements OnClickListener {

    private View rootView;
    private Activity activity;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    /**
     * These three lists must keep their identity once the adapters exist, since each adapter holds
     * one of them. That is why reloadData clears and refills them instead of assigning new lists.
     */
    private ArrayList inProgressItems = new ArrayList();
    private ArrayList sentItems = new ArrayList();
    private ArrayList failedItems = new ArrayList();
    private String[] tabTitles;
    private ListView inProgressList;
    private ListView sentList;
    private ListView failedList;
    /**
     * One label is shared by all three tabs. Only the adapter whose tabType equals selectedTab may
     * change it.
     */
    public TextView emptyText;
    private Button inProgressButton;
    private Button sentButton;
    private Button failedButton;
    /**
     * Uses the same values as the adapters' tabType: 0 for in progress, 1 for sent, 2 for failed.
     */
    private int selectedTab = 0;
    /**
     * When true, initViews forces the in-progress list visible and selects tab 0.
     */
    private Boolean firstTabOnly = false;

    private UploadListAdapter inProgressAdapter;
    private UploadListAdapter sentAdapter;
    private UploadListAdapter failedAdapter;

    public UploadManagerView(Activity activity) {
        this.activity = activity;

    }

    public void inflateLayout(int layout) {
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (RelativeLayout) inflater.inflate(layout, null, false);
        initViews();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Both typefaces are loaded from assets each time the views are set up.
     */
    private void initViews() {

        regularTypeface = Typeface.createFromAsset(activity.getAssets(),
                "Montserrat_Regular.ttf");
        boldTypeface = Typeface
                .createFromAsset(activity.getAssets(), "Montserrat_Bold.ttf");

        ImageView backButton = (ImageView) rootView.findViewById(R.id.back);
        inProgressList = (ListView) rootView.findViewById(R.id.listView);
        sentList = (ListView) rootView.findViewById(R.id.listView1);
        failedList = (ListView) rootView.findViewById(R.id.listView2);
        TextView textView = (TextView) rootView.findViewById(R.id.categoryname);
        emptyText = (TextView) rootView.findViewById(R.id.notfound);
        RelativeLayout topbar = (RelativeLayout) rootView
                .findViewById(R.id.topBar);
        RelativeLayout tabLayout = (RelativeLayout) rootView
                .findViewById(R.id.tabRelativeLayout);
        inProgressButton = (Button) rootView.findViewById(R.id.inprogress);
        sentButton = (Button) rootView.findViewById(R.id.sent);
        failedButton = (Button) rootView.findViewById(R.id.failed);

        tabLayout.setVisibility(View.VISIBLE);

        backButton.setScaleType(ScaleType.FIT_START);
        Utils.setLayoutHeightFromDisplay((RelativeLayout) topbar,
                this.activity);
        textView.setTypeface(regularTypeface);
        emptyText.setTypeface(regularTypeface);
        inProgressButton.setTypeface(regularTypeface);
        sentButton.setTypeface(regularTypeface);
        failedButton.setTypeface(regularTypeface);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SessionState.getInstance().getStatus());
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SessionState.getInstance().getCount());

        inProgressButton.setOnClickListener(this);
        sentButton.setOnClickListener(this);
        failedButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        emptyText.setText(this.activity.getResources().getString(
                R.string.no_uploads));
        textView.setText(this.activity.getResources().getString(
                R.string.my_shared_contents));

        // Must come before the adapters are created, because it assigns the three list fields that
        // the adapters capture.
        loadTabTitles();

        // The numbers 0, 1 and 2 choose the in-progress, sent and failed lists and match the
        // values of selectedTab.
        inProgressAdapter = new UploadListAdapter(activity,0);
        sentAdapter = new UploadListAdapter(activity,1);
        failedAdapter = new UploadListAdapter(activity,2);

        inProgressList.setAdapter(inProgressAdapter);
        sentList.setAdapter(sentAdapter);
        failedList.setAdapter(failedAdapter);

        if (firstTabOnly) {
            inProgressList.setVisibility(View.VISIBLE);
            sentList.setVisibility(View.GONE);
            failedList.setVisibility(View.GONE);
            selectedTab = 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Switching tabs only changes visibility and selectedTab. The empty label follows once the
        // shown list asks its adapter for getCount.
        switch (v.getId()) {
            case R.id.back:
                closeScreen();
                break;
            case R.id.inprogress:
                inProgressList.setVisibility(View.VISIBLE);
                sentList.setVisibility(View.GONE);
                failedList.setVisibility(View.GONE);
                selectedTab = 0;
                break;
            case R.id.sent:
                sentList.setVisibility(View.VISIBLE);
                inProgressList.setVisibility(View.GONE);
                failedList.setVisibility(View.GONE);
                selectedTab = 1;
                break;
            case R.id.failed:
                failedList.setVisibility(View.VISIBLE);
                inProgressList.setVisibility(View.GONE);
                sentList.setVisibility(View.GONE);
                selectedTab = 2;
                break;

        }
    }

    /**
     * Refills the three lists in place from the database: uploading files, sent drafts with status
     * "sent", and those with "sent_but_failed". All three reads finish before any list is cleared,
     * so a read that throws leaves the old rows in place.
     */
    public void reloadData() {

        ArrayList inProgressItemsTemp = DbManager.getInstance()
                .getUploadingFiles();
        ArrayList sentItemstemp = DbManager.getInstance().getSentDrafts(
                "sent", null);
        ArrayList failedItemsTemp = DbManager.getInstance().getSentDrafts(
                "sent_but_failed", null);

        inProgressItems.clear();
        sentItems.clear();
        failedItems.clear();

        for (int i = 0; i < inProgressItemsTemp.size(); i++) {
            inProgressItems.add((UploadedVO) inProgressItemsTemp.get(i));
        }
        for (int i = 0; i < sentItemstemp.size(); i++) {
            sentItems.add((UploadedVO) sentItemstemp.get(i));
        }
        for (int i = 0; i < failedItemsTemp.size(); i++) {
            failedItems.add((UploadedVO) failedItemsTemp.get(i));
        }

        // All three adapters are notified, but only the adapter of the selected tab toggles the
        // single shared emptyText.
        inProgressAdapter.notifyDataSetChanged();
        sentAdapter.notifyDataSetChanged();
        failedAdapter.notifyDataSetChanged();

    }





    /**
     * The types "sent", "draft" and "sent_but_failed" delete the row from sent_draft_table by
     * _cid, while "uploading" cancels the upload instead. Any other string only reloads. The
     * in-memory remove uses UploadedVO.equals, and reloadData then rebuilds every list from the
     * database anyway. Any exception is only printed, which can leave the lists without a reload.
     */
    private void removeUpload(UploadedVO uploadedVO, String sentOrdraft) {

        try {
            if (sentOrdraft.equalsIgnoreCase("sent")
                    || sentOrdraft.equalsIgnoreCase("draft")||sentOrdraft.equalsIgnoreCase("sent_but_failed")) {
                DbManager.getInstance().deleteRowByColumn(uploadedVO.getCid(), "sent_draft_table", "_cid");
                   if(sentOrdraft.equalsIgnoreCase("sent")){
                       sentItems.remove(uploadedVO);
                   }
                else if(sentOrdraft.equalsIgnoreCase("sent_but_failed")){
                  failedItems.remove(uploadedVO);
                   }
            }

            else if (sentOrdraft.equalsIgnoreCase("uploading")) {

                cancelUpload(uploadedVO);
            }

            reloadData();

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    private void closeScreen() {
        activity.finish();
    }

    /**
     * Asks before deleting. All texts come from string resources, and the record and type are
     * passed on to removeUpload if the user confirms.
     */
    public void confirmDelete(UploadedVO uploadedVO, String sentorDraft) {

        this.showConfirmDialog(
                activity.getResources().getString(R.string.delete_confirmation),
                activity.getResources().getString(R.string.systemmessage),
                activity.getResources().getString(R.string.delete), activity.getResources().getString(R.string.ignore),
                uploadedVO, sentorDraft);

    }

    /**
     * Acts on the same type strings the rows pass to the dialog. For "uploading" there are three
     * outcomes: a cid in the session's task map gets a "paused" message, a record flagged
     * uploading without a task is only marked paused in the database, and anything else is
     * started.
     */
    public void handleItemAction(final UploadedVO uploadedVO, final String sentOrdraft) {
        if (sentOrdraft.equalsIgnoreCase("sent")) {
            Intent intent = new Intent(activity, RecommendActivity.class);
            // RecommendActivity receives the content cid, not the upload cid.
            intent.putExtra("cid", uploadedVO.getContentcid());
            activity.startActivity(intent);

        } else if (sentOrdraft.equalsIgnoreCase("draft")) {
            // drafts have no action here
        } else if (sentOrdraft.equalsIgnoreCase("sent_but_failed")) {
            // A failed item is sent again by running a new UploadTask on this record.
            new UploadTask(activity, uploadedVO).execute();
        }

        else if (sentOrdraft.equalsIgnoreCase("uploading")) {
            if (SessionState.getInstance().getSession().getTasks().containsKey(uploadedVO.getCid())) {
                pauseUploadById(uploadedVO.getCid());
            } else if (uploadedVO.isUploading()) {
                markUploadPaused(uploadedVO);
            } else {
                startUpload(uploadedVO);
            }
        }

    }

    /**
     * Marks the record active before enqueueing it, so the reloaded tabs already show it as
     * uploading.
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

    /**
     * The record is read again by cid, so only the stored row changes. reloadData then redraws all
     * three tabs, not just this row.
     */
    public void markUploadActive(UploadedVO vo) {
        vo = DbManager.getInstance().getUploadedFile(vo.getCid());
        vo.setUploading(true);
        DbManager.getInstance().saveFileUploading(vo);
        reloadData();
    }

    public void markUploadPaused(UploadedVO vo) {
        vo = DbManager.getInstance().getUploadedFile(vo.getCid());
        vo.setUploading(false);
        DbManager.getInstance().saveFileUploading(vo);
        reloadData();

    }

    public void pauseUploadById(String cid) {
        this.deleteObservers();
        Utils.addObserverFromRegistry(this, cid);
        setChanged();
        if (this.hasChanged())
            notifyObservers("paused");
    }

    /**
     * Besides filling tabTitles with the three tab captions, it assigns the three list fields from
     * the database; initViews relies on this to give the adapters their lists.
     */
    private void loadTabTitles() {
        tabTitles = new String[3];
        tabTitles[0] = activity.getResources().getString(R.string.upload_manager);
        tabTitles[1] = activity.getResources().getString(R.string.sent_contents);
        tabTitles[2] = activity.getResources().getString(R.string.upload_failed_contents);
        inProgressItems = DbManager.getInstance().getUploadingFiles();
        sentItems = DbManager.getInstance().getSentDrafts("sent", null);
        failedItems = DbManager.getInstance().getSentDrafts("sent_but_failed", null);

    }

    /**
     * The arguments are copied into final locals because the anonymous listeners below may only
     * capture final variables. The primary button runs removeUpload before dismissing, and the
     * secondary one only dismisses.
     */
    public void showConfirmDialog(String message, String title,
                                  String submitButton, String backButton, UploadedVO uploadedVO,
                                  String sentOrdraft) {
        final MessageDialog dialog = new MessageDialog(this.activity,
                android.R.style.Theme_Dialog);
        // The dialog is sized from the display's width and height in pixels.
        dialog.displayDialog(submitButton, backButton, message, title, false,
                this.activity.getWindowManager().getDefaultDisplay().getWidth(),
                this.activity.getWindowManager().getDefaultDisplay().getHeight());

        final UploadedVO vo = uploadedVO;
        final String type = sentOrdraft;

        dialog.getPrimaryButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                removeUpload(vo, type);
                dialog.dismiss();
            }
        });
        dialog.getSecondaryButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }





    /**
     * Like the pending view's dialog, but the tab's type string is forwarded so the dialog knows
     * which kind of item it holds.
     */
    private void showUploadDialog(UploadedVO uploadVO, String type) {

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                0xFF000000);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TransferActionDialog download = new TransferActionDialog(activity, this,
                dialog, null, uploadVO, type);
        download.setupView(R.layout.videopauseresume);
        dialog.setContentView(download.getRootView());
        dialog.show();
    }

    public class UploadListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList items;
        private int tabType;

        /**
         * type must be 0, 1 or 2. It selects which of the three shared lists the adapter reads,
         * and any other value leaves items null.
         */
        public UploadListAdapter(Context context,int type) {
            this.inflater = LayoutInflater.from(context);
            tabType=type;
            if(type==0){
                items=inProgressItems;
            }
            else if(type==1){
                items=sentItems;
            }

            else if(type==2){
                items=failedItems;
            }

        }

        @Override
        public int getCount() {
            // getCount also sets the shared empty label when this adapter belongs to the selected
            // tab, so the label changes whenever that list measures itself.
            if (tabType == selectedTab) {
                if (items.size() == 0)
                    emptyText.setVisibility(View.VISIBLE);
                else
                    emptyText.setVisibility(View.GONE);
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the record itself, which getView casts back to UploadedVO.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows draw from the in-memory list, so a change in the database shows only after
            // reloadData refills it.
            final UploadedVO vo = (UploadedVO) getItem(position);
            int progress = vo.getPercentage();
            // convertView is ignored and every row is inflated anew.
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


            try {
                downloadproperty.setText(new JSONObject(vo
                        .getJsonObject()).getJSONObject("data").getString(
                        "title"));
            } catch (JSONException e) {
                Utils.logException(e, "", "");
            }
            downloadproperty.setTypeface(regularTypeface);

            // Membership in the session's task map or paused map decides the bar state below,
            // independently of the record's own uploading flag.
            final boolean uploading= SessionState.getInstance().getSession().getTasks().containsKey(vo.getCid());
            final boolean paused=SessionState.getInstance().getSession().getPaused().containsKey(vo.getCid());

            if (vo.getType().equalsIgnoreCase("video")) {

            } else if (vo.getType().equalsIgnoreCase("audio")) {

            }

            // Worked example: 2500000 bytes prints as "2.5". The end is min(3, 1+3) = 3, so
            // nothing is cut and the text is "2.5MB". The min keeps the end inside short strings.
            if (progress != -1) {
                File file = new File(vo.getFilePath());
                float downloadedinmb = vo.getBytes() / (float) 1000000;

                float length = file.length() / (float) 1000000;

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
            }

            // Uses the same bar rules as the pending list. Outside a running task the primary bar
            // sits one below the percentage.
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
                    // At 100 the primary bar is raised back to full, so a finished upload shows
                    // complete instead of 99.
                    if(progress==100){
                        downloadprogress.setProgress(progress);
                    }

              }

            else{
                downloadprogress.setProgress(progress);
                downloadprogress.setSecondaryProgress(0);
            }


            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tab passes the type string that removeUpload and handleItemAction match
                    // on.
                    switch (tabType){

                          case 0:
                               showUploadDialog(vo, "uploading");
                              break;
                        case 1:
                            showUploadDialog(vo, "sent");
                            break;
                        case 2:
                            showUploadDialog(vo, "sent_but_failed");
                            break;

                    }

                }
            });

            return convertView;
        }
    }

    /**
     * Deletes the uploading row by _cid, reloads the tabs, then sends "stop" to the cid's
     * observer. The in-memory remove is followed by reloadData, which rebuilds the list from the
     * database.
     */
    public void cancelUpload(UploadedVO uploadedVO) {

        DbManager.getInstance().deleteRowByColumn(uploadedVO.getCid(),
                "file_uploading_table", "_cid");
        inProgressItems.remove(uploadedVO);
        reloadData();
        stopUploadById(uploadedVO.getCid());
    }

    /**
     * Clears all observers first so only the one registered for this cid is told to stop.
     * setChanged must precede notifyObservers, or no observer is called.
     */
    public void stopUploadById(String cid) {
        this.deleteObservers();
        Utils.addObserverFromRegistry(this, cid);
        setChanged();
        if (this.hasChanged())
            notifyObservers("stop");
    }

}
