/*
 * Shows the child categories and action buttons of one parent category, picked by the catid extra,
 * as a three-column grid in a dialog-sized window. Each time the grid adapter is built, it reads
 * the stored meta data, copies the parent's non-hidden children into the shared categoryList and
 * sorts them. getView renders that list, and its click handler opens either an action screen or a
 * ListActivity. A tap clears the item's new flags and writes the parent back into the meta data,
 * and onStop clears the flags on all of the parent's children and saves again. A local broadcast
 * closes the screen when the app asks every screen to finish.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.drona5.R;

import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.images.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CategoryDialogThemeActivity extends AbstractAppPauseActivity implements View.OnClickListener, ImageLoader.BitmapCallback {
    /**
     * The adapter and the helpers share this list: collectVisibleCategories clears and refills it,
     * and the adapter reads its size and items directly, so any change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList categoryList = new ArrayList();
    /**
     * The grid's column count, which getView's border rule also depends on.
     */
    private int columnCount = 3;
    private RelativeLayout fullScreenLayout;
    private RelativeLayout closeSection;
    private TextView titleText;
    private TextView noCategoriesText;
    private GridView gridView;
    private String catName = "";
    private SharedPreferences prefs;
    private String catId = "";
    private Typeface typefaceLight;
    private Typeface typefaceLightAlt;
    private Typeface typefaceSemiBold;
    private int dialogHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * The parent whose children are shown. collectVisibleCategories sets it from the meta data,
     * and onCreate starts it as an empty CategoryVO, so when no id matches it keeps whatever it
     * held before.
     */
    private CategoryVO category;
    private CategoryDialogThemeActivity.FinishAllReceiver finishReceiver;

    public CategoryDialogThemeActivity() {
    }

    /**
     * Registers for the app-wide finish action through Utils.registerLocalReceiver with priority
     * 1; onDestroy unregisters it.
     */
    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1);
        filter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, filter, this.finishReceiver);
    }

    /**
     * Sizes the dialog from the current display. For a 1080x1920 screen, the container is 1080
     * pixels minus the density-scaled 20-unit margin wide and 1920 / 1.3 = 1476 pixels high,
     * because the cast truncates 1476.9. onConfigurationChanged calls this again so a rotated
     * tablet gets new sizes.
     */
    private void configureLayout() {
        this.screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        this.screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        // 80% of the screen height, for example 1536 for a 1920-pixel screen.
        this.dialogHeight = (int)((double)this.screenHeight * 0.8D);
        this.fullScreenLayout.getLayoutParams().width = this.screenWidth - Utils.scaleForDensity(this, 20);
        this.fullScreenLayout.getLayoutParams().height = (int)((double)this.screenHeight / 1.3D);
    }

    /**
     * Must run after init has found titleText and noCategoriesText, or the setTypeface calls would
     * reach null views.
     */
    private void loadTypefaces() {
        this.typefaceLight = Typeface.createFromAsset(this.getAssets(), "Montserrat_Light.ttf");
        this.typefaceLightAlt = Typeface.createFromAsset(this.getAssets(), "Montserrat_Light.ttf");
        this.typefaceSemiBold = Typeface.createFromAsset(this.getAssets(), "Montserrat_SemiBold.ttf");
        this.titleText.setTypeface(this.typefaceSemiBold);
        this.noCategoriesText.setTypeface(this.typefaceLight);
    }

    /**
     * Order matters. The views are found first, and the extras set catId before the adapter is
     * built, because the adapter's constructor filters by catId. The empty-state check comes only
     * after the adapter has filled categoryList.
     */
    private void init() {
        this.fullScreenLayout = (RelativeLayout)this.findViewById(R.id.fullScreen);
        this.closeSection = (RelativeLayout)this.findViewById(R.id.closeSection);
        this.titleText = (TextView)this.findViewById(R.id.menuTitle);
        this.noCategoriesText = (TextView)this.findViewById(R.id.txtNoCategories);
        this.gridView = (GridView)this.findViewById(R.id.gridView);
        // Without extras, catId stays empty, so no parent in the meta data matches and category
        // keeps its earlier value.
        if(this.getIntent() != null && this.getIntent().getExtras() != null) {
            this.catName = Utils.getJsonStringFromUTF8(this.getIntent().getExtras().getString("catname"));
            this.catId = Utils.getJsonStringFromUTF8(this.getIntent().getExtras().getString("catid"));
            this.titleText.setText(this.catName);
        }

        this.gridView.setNumColumns(this.columnCount);
        this.gridView.setAdapter(new CategoryDialogThemeActivity.CategoryGridAdapter(this));
        this.loadTypefaces();
        this.configureLayout();
        this.setupCloseButton();
        // Shows the empty-state message when the filtered list has no items.
        if(this.gridView.getAdapter().getCount() == 0) {
            this.noCategoriesText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs from onStop. Loads the stored meta data, finds the parent whose id equals catId
     * ignoring case, and turns every new child in both its category and action lists into a seen
     * one. The parent then keeps a new-content mark only if some child still reports new content.
     * A child cleared here no longer does, so only children with new content but no new flag keep
     * the parent marked. The whole meta object is saved, and any exception is logged instead of
     * saving.
     */
    private void markCategoriesSeen() {
        try {
            MetaVO meta = DbManager.getInstance().getMetaData();

            boolean hasNewContent;
            for(int i = 0; i < meta.getActionarray().size(); ++i) {
                if(((CategoryVO)meta.getActionarray().get(i)).getCategoryId().equalsIgnoreCase(this.catId)) {
                    hasNewContent = false;

                    int j;
                    for(j = 0; j < ((CategoryVO)meta.getActionarray().get(i)).getCategoryarray().size(); ++j) {
                        CategoryVO vo = (CategoryVO)((CategoryVO)meta.getActionarray().get(i)).getCategoryarray().get(j);
                        if(vo.isNewCategory()) {
                            vo.setNewCategory(false);
                            vo.setSeen(true);
                            vo.setNewCatContent(false);
                        }

                        if(vo.isNewCatContent()) {
                            hasNewContent = true;
                        }
                    }

                    for(j = 0; j < ((CategoryVO)meta.getActionarray().get(i)).getActionarray().size(); ++j) {
                        CategoryVO categoryvo = (CategoryVO)((CategoryVO)meta.getActionarray().get(i)).getActionarray().get(j);
                        if(categoryvo.isNewCategory()) {
                            categoryvo.setNewCategory(false);
                            categoryvo.setSeen(true);
                            categoryvo.setNewCatContent(false);
                        }

                        if(categoryvo.isNewCatContent()) {
                            hasNewContent = true;
                        }
                    }

                    // Example: with two children, one new (and so cleared) and one with only new
                    // content set, hasNewContent ends true, so the parent stays unseen with new
                    // content.
                    if(hasNewContent) {
                        ((CategoryVO)meta.getActionarray().get(i)).setNewCatContent(true);
                        ((CategoryVO)meta.getActionarray().get(i)).setSeen(false);
                    } else {
                        ((CategoryVO)meta.getActionarray().get(i)).setNewCatContent(false);
                        ((CategoryVO)meta.getActionarray().get(i)).setSeen(true);
                    }
                }
            }

            DbManager.getInstance().insertMetaData(meta);
        } catch (Exception e) {
            Utils.logException(e, "HideAllNewCategoryLables", CategoryDialogThemeActivity.class.getSimpleName());
        }

    }

    /**
     * Called after a grid tap with the clicked child. It works on this.category, the same parent
     * object whose children fill the grid, clearing new flags on every child and swapping in cate
     * wherever an id matches. It then removes the stored parent with id catId from freshly loaded
     * meta data, appends this.category and saves. When no stored parent matches, nothing is saved.
     */
    private void updateCategoryInMeta(CategoryVO cate) {
        try {
            MetaVO meta = DbManager.getInstance().getMetaData();

            int k;
            for(k = 0; k < this.category.getCategoryarray().size(); ++k) {
                if(((CategoryVO)this.category.getCategoryarray().get(k)).isNewCategory()) {
                    ((CategoryVO)this.category.getCategoryarray().get(k)).setNewCategory(false);
                    ((CategoryVO)this.category.getCategoryarray().get(k)).setSeen(true);
                    ((CategoryVO)this.category.getCategoryarray().get(k)).setNewCatContent(false);
                }

                if(((CategoryVO)this.category.getCategoryarray().get(k)).getCategoryId().equals(cate.getCategoryId())) {
                    // Removing and adding at the same index keeps the list size, so the loop index
                    // stays valid.
                    this.category.getCategoryarray().remove(k);
                    this.category.getCategoryarray().add(k, cate);
                }
            }

            for(k = 0; k < this.category.getActionarray().size(); ++k) {
                if(((CategoryVO)this.category.getActionarray().get(k)).isNewCategory()) {
                    ((CategoryVO)this.category.getActionarray().get(k)).setNewCategory(false);
                    ((CategoryVO)this.category.getActionarray().get(k)).setSeen(true);
                    ((CategoryVO)this.category.getActionarray().get(k)).setNewCatContent(false);
                }

                if(((CategoryVO)this.category.getActionarray().get(k)).getCategoryId().equals(cate.getCategoryId())) {
                    this.category.getActionarray().remove(k);
                    this.category.getActionarray().add(k, cate);
                }
            }

            for(k = 0; k < meta.getActionarray().size(); ++k) {
                if(((CategoryVO)meta.getActionarray().get(k)).getCategoryId().equalsIgnoreCase(this.catId)) {
                    // The parent is appended at the end of the list, not put back at index k; the
                    // break ends the loop right after the save.
                    meta.getActionarray().remove(k);
                    meta.getActionarray().add(this.category);
                    DbManager.getInstance().insertMetaData(meta);
                    break;
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "HideAllNewCategoryLables", CategoryDialogThemeActivity.class.getSimpleName());
        }

    }

    /**
     * Clears list, then fills it with the non-hidden children of the parent whose id equals catId
     * ignoring case, and stores that parent in category for later updates. Only children with
     * isHidden equal to 0 are added; any other value leaves the child out. Returns the same list
     * it was given.
     */
    private ArrayList collectVisibleCategories(ArrayList categories, ArrayList list) {
        float density = this.getResources().getDisplayMetrics().density;
        list.clear();
        int size;
        for(size = 0; size < categories.size(); ++size) {
            // If several parents match, the break keeps the first one.
            if((((CategoryVO)categories.get(size)).getCategoryId().equalsIgnoreCase(this.catId))) {
                category = ((CategoryVO)categories.get(size));
                break;
            }
        }

        for(size = 0; size < category.getCategoryarray().size(); ++size) {
            if(((CategoryVO)this.category.getCategoryarray().get(size)).getIsHidden() == 0) {
                list.add((CategoryVO)category.getCategoryarray().get(size));
            } else if(((CategoryVO)this.category.getCategoryarray().get(size)).getIsHidden() == 1) {

            }
        }

        // Action entries are added after the category entries; the display-index sort that follows
        // sets the final order.
        for(size = 0; size < category.getActionarray().size(); ++size) {
            if(((CategoryVO)this.category.getActionarray().get(size)).getIsHidden() == 0) {
                list.add((CategoryVO)category.getActionarray().get(size));
            } else if(((CategoryVO)this.category.getActionarray().get(size)).getIsHidden() == 1) {

            }
        }

        return list;
    }

    /**
     * Re-reads the meta data into categoryList, sorts it and redraws the grid; onResume uses it
     * after an ad was shown.
     */
    private void refreshCategories() {
        this.collectVisibleCategories(DbManager.getInstance().getMetaData().getActionarray(), this.categoryList);
        Utils.sortCategoriesByDisplayIndex(this.categoryList);
        ((BaseAdapter)this.gridView.getAdapter()).notifyDataSetChanged();
    }

    private void setupCloseButton() {
        this.closeSection.setOnClickListener(this);
        this.closeSection.setBackgroundResource(R.drawable.button_pressed);
    }

    /**
     * Back and the close area both finish with the zoom_out exit animation, matching the zoom_in
     * used on entry.
     */
    public void onBackPressed() {
        this.finish();
        this.overridePendingTransition(0, R.anim.zoom_out);
    }

    /**
     * The ImageLoader callbacks have empty bodies; getView loads grid images with Glide.
     */
    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, int width, int height, int index, boolean success, String key) {
    }

    public void onClick(View v) {
        if(v.getId() == R.id.closeSection) {
            this.finish();
            this.overridePendingTransition(0, R.anim.zoom_out);
        }

    }

    /**
     * Building a new adapter re-runs collectVisibleCategories and the sort, so the list is rebuilt
     * from stored meta data, and configureLayout resizes the window for the new orientation.
     */
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        this.gridView.setNumColumns(this.columnCount);
        this.gridView.setAdapter(new CategoryDialogThemeActivity.CategoryGridAdapter(this));
        this.configureLayout();
    }

    /**
     * setContentView must come before init so the findViewById calls see the layout.
     * finishReceiver and category are created first because init builds the adapter, which reads
     * category. Any exception is logged through Utils.logCrashToFile with code 9079.
     */
    public void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            // Called only for its effect; the returned instance is not kept.
            DatabaseHelper.getInstance(this);
            this.finishReceiver = new CategoryDialogThemeActivity.FinishAllReceiver();
            this.category = new CategoryVO();
            SessionState.getInstance().getMeta().getApplicationVO();
            this.setContentView(R.layout.category_dialog_activity);
            // Phones are locked to portrait. Tablets may
            // rotate and go through onConfigurationChanged.
            if(!this.getResources().getBoolean(R.bool.isTablet)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            this.init();
            this.overridePendingTransition(R.anim.zoom_in, 0);
        } catch (Exception e) {
            Utils.logCrashToFile(9079, "Error in CategoryDialogThemeActivity:" + e.toString(), SessionState.getInstance().getDeviceId(this), this, e);
        }

    }

    /**
     * Unregisters the finish receiver before the activity is torn down.
     */
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, this.finishReceiver);
        super.onDestroy();
    }

    public void onPause() {
        Utils.reportScreenSleep(this);
        super.onPause();
    }

    /**
     * Registers the finish receiver and uses the ad flag once: when SessionState reports an ad was
     * shown, the grid is refreshed and the flag is reset, so later resumes skip the reload.
     */
    public void onResume() {
        this.registerFinishReceiver();
        if(SessionState.getInstance().isAdShown()) {
            this.refreshCategories();
            SessionState.getInstance().setIsAdShown(false);
        }

        Utils.initSessionCallback();
        // Mode 0 is Context.MODE_PRIVATE for the pause/resume preferences passed to
        // Utils.handleAppResume.
        this.prefs = this.getSharedPreferences("pause_resume_info_Pref", 0);
        Utils.handleAppResume(this, this.prefs);
        super.onResume();
    }

    /**
     * Because flags are cleared on stop, they stay visible while the dialog is open and are saved
     * as seen once it leaves the screen.
     */
    public void onStop() {
        this.markCategoriesSeen();
        super.onStop();
    }

    /**
     * Finishes this screen when the finish_all_activities_close_app action arrives. A null action
     * throws inside the try and is logged instead of crashing.
     */
    class FinishAllReceiver extends BroadcastReceiver {
        private FinishAllReceiver() {
        }

        public void onReceive(Context c, Intent i) {
            try {
                if(i.getAction().equals("finish_all_activities_close_app")) {
                    CategoryDialogThemeActivity.this.finish();
                }
            } catch (Exception e) {
                Utils.logCrashToFile(9079, "Error in onReceive CategoryDialogThemeActivity:" + e.toString(), SessionState.getInstance().getDeviceId(CategoryDialogThemeActivity.this), CategoryDialogThemeActivity.this, e);
            }

        }
    }

    /**
     * Adapter over the activity's categoryList with no list of its own, so getCount, getItem and
     * getView always follow the shared list.
     */
    private class CategoryGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String layoutType = "grid";
        private ImageLoader imageLoader;
        int imageWidth = 0;
        int imageHeight = 0;

        /**
         * Building the adapter loads the meta data, refills and sorts categoryList, and reads the
         * layout type that decides whether grid borders are drawn. Thumbnails are 64 units square
         * after density scaling.
         */
        public CategoryGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = new ImageLoader(CategoryDialogThemeActivity.this);
            MetaVO meta = DbManager.getInstance().getMetaData();
            CategoryDialogThemeActivity.this.collectVisibleCategories(meta.getActionarray(), CategoryDialogThemeActivity.this.categoryList);
            Utils.sortCategoriesByDisplayIndex(CategoryDialogThemeActivity.this.categoryList);
            this.layoutType = meta.getApplicationVO().getCatListType();
            this.imageWidth = Utils.scaleForDensity(CategoryDialogThemeActivity.this, 64);
            this.imageHeight = Utils.scaleForDensity(CategoryDialogThemeActivity.this, 64);
        }

        /**
         * Clears the new flags on every listed item and redraws only if at least one changed. For
         * example, three items with one new give count 1 and a single notifyDataSetChanged.
         */
        public void refreshAdapter() {
            try {
                int count = 0;

                for (int i = 0; i < CategoryDialogThemeActivity.this.categoryList.size(); ++i) {
                    if (((CategoryVO) CategoryDialogThemeActivity.this.categoryList.get(i)).isNewCategory()) {
                        ((CategoryVO) CategoryDialogThemeActivity.this.categoryList.get(i)).setNewCategory(false);
                        ((CategoryVO) CategoryDialogThemeActivity.this.categoryList.get(i)).setSeen(true);
                        ((CategoryVO) CategoryDialogThemeActivity.this.categoryList.get(i)).setNewCatContent(false);
                        ++count;
                    }
                }

                if (count > 0) {
                    ((BaseAdapter) CategoryDialogThemeActivity.this.gridView.getAdapter()).notifyDataSetChanged();
                }
            } catch (Exception e) {
                Utils.logException(e, "refreshAdapter", CategoryDialogThemeActivity.class.getSimpleName());
            }

        }

        public int getCount() {
            return CategoryDialogThemeActivity.this.categoryList.size();
        }

        public Object getItem(int position) {
            return CategoryDialogThemeActivity.this.categoryList.get(position);
        }

        /**
         * Ids are positions, so they change when the list is reloaded.
         */
        public long getItemId(int position) {
            return (long)position;
        }

        /**
         * Reuses convertView when given. Rows are recycled, so the badge visibilities are set in
         * both branches, or a reused row would keep another item's state.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CategoryVO cate = (CategoryVO)this.getItem(position);
            if(convertView == null) {
                convertView = this.inflater.inflate(R.layout.category_dialog_griditem, parent, false);
            }

            RelativeLayout imglayout = (RelativeLayout)convertView.findViewById(R.id.imagelayout);
            RelativeLayout border = (RelativeLayout)convertView.findViewById(R.id.layoutWithBorder);
            RelativeLayout lblNew = (RelativeLayout)convertView.findViewById(R.id.newCategorySection);
            ImageView imgnew = (ImageView)convertView.findViewById(R.id.imgNewContent);
            ImageThumbLayout image = (ImageThumbLayout)convertView.findViewById(R.id.gridimage);
            TextView heading = (TextView)convertView.findViewById(R.id.catname);
            // Border rule with columnCount 3: lists under four items use bottomendopen_new on
            // every cell. Otherwise last-row cells get it: positions 3, 4 and 5 for 6 items, 6 and
            // 7 for 8 items, and only 6 for 7 items. Every other cell gets openendedstroke.
            if(this.layoutType.equalsIgnoreCase("grid")) {
                if(CategoryDialogThemeActivity.this.categoryList.size() < 4) {
                    border.setBackgroundResource(R.drawable.bottomendopen_new);
                } else if((position >= CategoryDialogThemeActivity.this.categoryList.size() - CategoryDialogThemeActivity.this.categoryList.size() % CategoryDialogThemeActivity.this.columnCount || position > CategoryDialogThemeActivity.this.categoryList.size() - CategoryDialogThemeActivity.this.columnCount && CategoryDialogThemeActivity.this.categoryList.size() % CategoryDialogThemeActivity.this.columnCount != 0) && (position + 1) % CategoryDialogThemeActivity.this.columnCount != 0 || position >= CategoryDialogThemeActivity.this.categoryList.size() - CategoryDialogThemeActivity.this.columnCount && CategoryDialogThemeActivity.this.categoryList.size() % CategoryDialogThemeActivity.this.columnCount == 0) {
                    border.setBackgroundResource(R.drawable.bottomendopen_new);
                } else {
                    border.setBackgroundResource(R.drawable.openendedstroke);
                }
            }

            imglayout.getLayoutParams().width = this.imageWidth;
            imglayout.getLayoutParams().height = this.imageHeight;
            if(cate != null) {
                // The New label needs an unseen item flagged as new, and the new-content icon
                // needs an unseen item flagged with new content; otherwise both are hidden.
                if(!cate.isSeen() && cate.isNewCategory()) {
                    lblNew.setVisibility(View.VISIBLE);
                } else {
                    lblNew.setVisibility(View.GONE);
                }

                if(!cate.isSeen() && cate.isNewCatContent()) {
                    imgnew.setVisibility(View.VISIBLE);
                } else {
                    imgnew.setVisibility(View.GONE);
                }

                // Glide shows the categoryimage drawable until the URL loads.
                Glide.with(CategoryDialogThemeActivity.this).load(cate.getImageUrl()).placeholder(R.drawable.categoryimage).into(image);
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                heading.setText(Utils.getJsonStringFromUTF8(cate.getName()));
            }

            heading.setTypeface(CategoryDialogThemeActivity.this.typefaceLightAlt);
            // A new listener is attached on each bind and captures this position's item as cate.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clicked) {
                    SessionState.getInstance().setIsLoaded(false);
                    SessionState.getInstance().setIsLocked(false);
                    if(cate != null) {
                        CategoryVO category = cate;
                        boolean isModified = false;
                        // The flags are cleared on the shared object, so the grid and
                        // updateCategoryInMeta see the same change; isModified records whether a
                        // redraw is needed.
                        if(category.isNewCategory() || category.isNewCatContent()) {
                            category.setNewCategory(false);
                            category.setNewCatContent(false);
                            category.setSeen(true);
                            isModified = true;
                        }

                        // Action buttons open ActionButtonWebview with the name as title and the
                        // designation as url, and the description adds options. localview adds
                        // isLocalView plus both ids, and webview adds both ids. nativeview
                        // replaces the whole intent with a NativeAppConnect one carrying the
                        // designation as schemeUrl, so the title and url extras are dropped.
                        if(category.getType().equals("action_button")) {
                            Intent i = new Intent(CategoryDialogThemeActivity.this, ActionButtonWebview.class);
                            i.putExtra("title", Utils.getJsonStringFromUTF8(category.getName()));
                            i.putExtra("url", category.getDesignation());
                            if(category.getDescription().equalsIgnoreCase("localview")) {
                                i.putExtra("isLocalView", true);
                                i.putExtra("catId", CategoryDialogThemeActivity.this.catId);
                                i.putExtra("folderCategoryId", category.getCategoryId());
                            }

                            if(category.getDescription().equalsIgnoreCase("webview")) {
                                i.putExtra("catId", CategoryDialogThemeActivity.this.catId);
                                i.putExtra("folderCategoryId", category.getCategoryId());
                            } else if(category.getDescription().equalsIgnoreCase("nativeview")) {
                                i = new Intent(CategoryDialogThemeActivity.this,NativeAppConnect.class);
                                i.putExtra("catId", category.getCategoryId());
                                i.putExtra("schemeUrl",category.getDesignation());
                                i.putExtra("dronaToNative",true);
                            }

                            // Added after the branches, so every action-button intent, native ones
                            // included, carries screen type 2.
                            i.putExtra("actionbuttonscreentype", 2);
                            Utils.startIntentActivity(CategoryDialogThemeActivity.this, i, false);
                            // Action buttons pass their id as the last argument with "0" before
                            // it; list categories below swap the two.
                            Utils.sendCategoryAccessed(CategoryDialogThemeActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, "0", category.getCategoryId());
                        } else {
                            // Any other type opens ListActivity with the name, id and description,
                            // and the raw name is also stored through SessionState.setErrorText.
                            SessionState.getInstance().setErrorText(category.getName());
                            Intent intent = new Intent(CategoryDialogThemeActivity.this,ListActivity.class);
                            intent.putExtra("categoryname", Utils.getJsonStringFromUTF8(category.getName()));
                            intent.putExtra("categoryid", category.getCategoryId());
                            intent.putExtra("categorydesc", Utils.getJsonStringFromUTF8(category.getDescription()));
                            Utils.startIntentActivity(CategoryDialogThemeActivity.this, intent, false);
                            Utils.sendCategoryAccessed(CategoryDialogThemeActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, category.getCategoryId(), "0");
                        }

                        // Putting the object back at its own index keeps the list order, and
                        // notifyDataSetChanged hides its badges at once.
                        if(isModified) {
                            for(int i1 = 0; i1 < CategoryDialogThemeActivity.this.categoryList.size(); ++i1) {
                                if(((CategoryVO)CategoryDialogThemeActivity.this.categoryList.get(i1)).getCategoryId().equals(category.getCategoryId())) {
                                    CategoryDialogThemeActivity.this.categoryList.remove(i1);
                                    CategoryDialogThemeActivity.this.categoryList.add(i1, category);
                                    CategoryDialogThemeActivity.CategoryGridAdapter.this.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }

                        // Saves the change through the parent in the meta data, then clears any
                        // remaining new flags across the grid.
                        CategoryDialogThemeActivity.this.updateCategoryInMeta(category);
                        CategoryDialogThemeActivity.CategoryGridAdapter.this.refreshAdapter();
                    }
                }
            });
            return convertView;
        }
    }
}
