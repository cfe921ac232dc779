/*
 * Holds process-wide session state in one lazily created instance that getInstance returns. The
 * constructor seeds defaults such as empty strings, empty lists and fresh value objects. The
 * accessors read and write fields directly without locking; only getInstance and the weak cache
 * are synchronized. All fields are public, so callers may bypass the accessors. getDeviceId also
 * persists a device identifier in shared preferences.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import com.cysaro.dronalite.vo.UpgradeVo;

import app.download.DownloadRegistry;
import app.net.tasks.Stopwatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class SessionState
{
    /**
     * Null until the first getInstance call creates the shared object.
     */
    public static SessionState instance;
    public int level;

    public boolean isLoaded;
    public boolean isLocked;
    public DataVO data;
    public DataVO extraData;
    public String token;
    public String userId;

    /**
     * Starts at -1, outside any valid list index.
     */
    public int selectedIndex;

    public ArrayList items;
    public ArrayList history;
    public ArrayList favorites;
    public ArrayList banners;

    public ContentVO content;
    public MetaVO meta;

    public DataVO config;

    public String pageTitle;        // Set Page Title


    public String currentCid;
    public String sourceUrl;

    /**
     * Created in the constructor and returned by getSession; no setter replaces it.
     */
    public DownloadRegistry session;

    /**
     * Keeps a strong reference to whatever Activity setActivity last received, for as long as this
     * object lives.
     */
    public Activity activity;
    public boolean isActive;
    public String label;
    public int mode;

    /**
     * Null until setCallback is called; the constructor does not set it.
     */
    public Stopwatch callback;

    public PendingAccessVO pendingAccess;

    public boolean isChecked;
    public boolean isEnabled;
    /**
     * count, status, pageIndex, pageSize, retryCount and mode are not set in the constructor, so
     * they start at 0.
     */
    public int count;
    public int status;

    public int pageIndex;
    public int pageSize;
    public int retryCount;

    public String errorText;
    public String filterType;
    public String redirectUrl;


    public boolean isOffline;
    public boolean isVisible;
    public boolean isWaiting;
    public boolean isSyncing;
    public boolean isUploading;

    public boolean isDirty;
    public boolean isLoggedIn;

    // Flags
    public boolean isReady;
    public boolean isDebug;
    public boolean isAdShown;

    /**
     * Not created in the constructor, so getQueue returns null until setQueue runs.
     */
    public LinkedList queue;
    public UpgradeVo upgrade;

    public ShareToFeedVO shareToFeed;

    /**
     * No accessor reads or writes this flag; it is reached only through the field.
     */
    public boolean isInitialized;


    /**
     * Entries disappear once their keys are no longer strongly reachable, and the synchronized
     * wrapper serializes each single call.
     */
    public Map weakCache;
    public boolean isRefreshing;

    /**
     * Filled in as a side effect of getDeviceId; it stays null before that call.
     */
    public String deviceId;

    public boolean isLaunched;
    public boolean isNotified;

    public String shareUrl;
    public String shareTitle;
    public String footerText;

    public String headerText;
    public boolean isCompleted;
    public boolean isCancelled;

    public boolean isFromBanner;
    public boolean isFromGrid;
    public boolean isFromUniversalLink;
    public boolean isFromPush;

    public boolean isFromSearch;

    public ArrayList pendingList;

    public ArrayList menuItems;

    public String sessionKey;

    /**
     * Defaults set here keep most getters from returning null. isVisible starts true, while flags
     * not listed here keep Java's default of false.
     */
    public SessionState()
    {
        this.level = 1;

        this.isLoaded = false;
        this.isLocked = false;

        this.data = new DataVO();
        this.extraData = new DataVO();
        this.token = "";
        this.userId = "";

        this.selectedIndex = -1;

        this.items = new ArrayList();
        this.history = new ArrayList();
        this.favorites = new ArrayList();
        this.banners = new ArrayList();

        this.content = new ContentVO();
        this.meta = new MetaVO();

        this.config = new DataVO();

        this.pageTitle = "";     // Set Page Title

        this.currentCid = "";
        this.sourceUrl = "";
        this.session = new DownloadRegistry();

        this.errorText = "";
        this.filterType = "";
        this.redirectUrl = "";
        this.isOffline = false;
        this.isVisible = true;
        this.isWaiting = false;
        this.isSyncing = false;
        this.isUploading = false;

        this.isDirty = false;
        this.isLoggedIn = false;

        // Flags
        this.isDebug = false;
        this.isAdShown = false;

        this.upgrade = new UpgradeVo();
        this.shareToFeed = new ShareToFeedVO();

        this.isInitialized = false;

        // The WeakHashMap is wrapped because it is not thread-safe on its own.
        this.weakCache = Collections.synchronizedMap(new WeakHashMap());
        this.isRefreshing = false;

        this.isLaunched = false;
        this.isNotified = false;
        this.shareUrl = "";

        this.shareTitle = "";
        this.footerText = "";
        this.headerText = "";
        this.isCompleted = false;
        this.isCancelled = false;

        this.isFromBanner = false;
        this.isFromGrid = false;
        this.isFromUniversalLink = false;
        this.isFromPush = false;
        this.isFromSearch = false;

        pendingList = new ArrayList();
        menuItems = new ArrayList();
        sessionKey = "";
    }


    /**
     * Synchronized on the class, so two threads racing on the first call still share one instance.
     */
    public static synchronized SessionState getInstance()
    {
        if (instance == null)
            instance = new SessionState();
        return instance;
    }

    /**
     * No setter exists; the object made in the constructor is the one returned.
     */
    public ShareToFeedVO getShareToFeed()
    {
        return shareToFeed;
    }

    /**
     * There is no matching getter; the value is read through the public field.
     */
    public void setIsDebug(boolean isDebug)
    {
        this.isDebug = isDebug;
    }

    public void setCallback(Stopwatch callback)
    {
        this.callback = callback;
    }

    public Stopwatch getCallback()
    {
        return this.callback;
    }

    public boolean isActive()
    {
        return this.isActive;
    }

    public void setIsActive(boolean isActive)
    {
        this.isActive = isActive;
    }

    public String getLabel()
    {
        return this.label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getMode()
    {
        return this.mode;
    }

    /**
     * Stored as given; a later call overwrites the reference.
     */
    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }


    public void setPendingAccess(PendingAccessVO pendingAccess)
    {
        this.pendingAccess = pendingAccess;
    }

    public PendingAccessVO getPendingAccess()
    {
        return this.pendingAccess;
    }

    public boolean isChecked()
    {
        return this.isChecked;
    }

    public void setIsChecked(boolean checked)
    {
        isChecked = checked;
    }

    public boolean isEnabled()
    {
        return this.isEnabled;
    }

    public void setIsEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;
    }

    public int getCount()
    {
        // No setter exists for count in this class.
        return this.count;
    }


    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public boolean isLocked()
    {
        return this.isLocked;
    }

    public void setIsLocked(boolean locked)
    {
        isLocked = locked;
    }


    public int getPageIndex()
    {
        return this.pageIndex;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public int getPageSize()
    {
        return this.pageSize;
    }


    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public String getCurrentCid()
    {
        return this.currentCid;
    }


    public void setCurrentCid(String currentCid)
    {
        this.currentCid = currentCid;
    }

    public boolean isUploading()
    {
        return this.isUploading;
    }

    public String getSourceUrl()
    {
        return sourceUrl;
    }


    public void setSourceUrl(String sourceUrl)
    {
        this.sourceUrl = sourceUrl;
    }

    public void setIsSyncing(boolean isSyncing)
    {
        this.isSyncing = isSyncing;
    }


    public void setIsUploading(boolean isUploading)
    {
        this.isUploading = isUploading;
    }

    /**
     * Stores the caller's list itself, so later changes to it show through getQueue.
     */
    public void setQueue(LinkedList queue)
    {
        this.queue = queue;
    }


    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public boolean isWaiting()
    {
        return this.isWaiting;
    }

    public void setIsWaiting(boolean isWaiting)
    {
        this.isWaiting = isWaiting;
    }

    public boolean isVisible()
    {
        return isVisible;
    }

    public void setIsVisible(boolean visible)
    {
        isVisible = visible;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    /**
     * Returns the live list, so changes made by one caller are seen by every other holder.
     */
    public ArrayList getItems()
    {
        return this.items;
    }

    public ArrayList getHistory()
    {
        return this.history;
    }

    public ArrayList getFavorites()
    {
        return this.favorites;
    }


    public ContentVO getContent()
    {
        return this.content;
    }

    public void setContent(ContentVO content)
    {
        this.content = content;
    }

    /**
     * Non-null after construction and after resetMeta, but setMeta accepts null; HomeIntentFactory
     * guards against that case.
     */
    public MetaVO getMeta()
    {
        return this.meta;
    }

    public void setMeta(MetaVO meta)
    {
        this.meta = meta;
    }

    public DataVO getData()
    {
        return this.data;
    }

    public void setData(DataVO data)
    {
        this.data = data;
    }

    public DataVO getExtraData()
    {
        return this.extraData;
    }

    public void setExtraData(DataVO extraData)
    {
        this.extraData = extraData;
    }

    public DataVO getConfig()
    {
        return this.config;
    }

    public void setConfig(DataVO config)
    {
        this.config = config;
    }


    public boolean isSyncing()
    {
        return this.isSyncing;
    }


    public void setIsDirty(boolean isDirty)
    {
        this.isDirty = isDirty;
    }


    public boolean isDirty()
    {
        return this.isDirty;
    }

    public boolean isReady()
    {
        return this.isReady;
    }


    public void setIsReady(boolean isReady)
    {
        this.isReady = isReady;
    }

    public boolean isAdShown()
    {
        return isAdShown;
    }

    public void setIsAdShown(boolean isShown)
    {
        isAdShown = isShown;
    }


    public int getStatus()
    {
        // status has no setter here and defaults to 0.
        return this.status;
    }


    /**
     * May return null; see the queue field.
     */
    public LinkedList getQueue()
    {
        return this.queue;
    }

    /**
     * Returns "" until setToken stores a value.
     */
    public String getToken()
    {
        return this.token;
    }

    public boolean isLoaded()
    {
        return this.isLoaded;
    }

    public void setIsLoaded(boolean isLoaded)
    {
        this.isLoaded = isLoaded;
    }

    public DownloadRegistry getSession()
    {
        return this.session;
    }


    public void setUserId(String userId)
    {
        this.userId = userId;
    }


    public String getUserId()
    {
        return this.userId;
    }

    public String getPageTitle()
    {
        return this.pageTitle;
    }


    public void setPageTitle(String pageTitle)
    {
        this.pageTitle = pageTitle;
    }

    public String getFilterType()
    {
        return this.filterType;
    }


    public void setFilterType(String filterType)
    {
        this.filterType = filterType;
    }

    public String getErrorText()
    {
        return this.errorText;
    }

    public void setErrorText(String errorText)
    {
        this.errorText = errorText;
    }

    public String getRedirectUrl()
    {
        return this.redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }

    public boolean isOffline()
    {
        return isOffline;
    }

    public void setIsOffline(boolean offline)
    {
        isOffline = offline;
    }


    public boolean isLoggedIn()
    {
        return isLoggedIn;
    }


    public void setIsLoggedIn(boolean isLoggedIn)
    {
        this.isLoggedIn = isLoggedIn;
    }

    public UpgradeVo getUpgrade()
    {
        return this.upgrade;
    }


    public void setUpgrade(UpgradeVo upgrade)
    {
        this.upgrade = upgrade;
    }

    /**
     * Swaps in a fresh MetaVO, so getMeta stays non-null after a reset.
     */
    public void resetMeta()
    {
        this.meta = null;
        this.meta = new MetaVO();
    }


    public boolean isRefreshing()
    {
        return this.isRefreshing;
    }

    public void setIsRefreshing(boolean isRefreshing)
    {
        this.isRefreshing = isRefreshing;
    }

    /**
     * Gets a device identifier that is stable across launches. A stored value is returned if
     * present. Otherwise ANDROID_ID is used, and if that is null or blank, a random UUID string
     * followed by the current millisecond count. The chosen value is stored, so only the first
     * call writes.
     */
    public String getDeviceId(Context context)
    {

        try
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("device_id_share_pref", Context.MODE_PRIVATE);
            deviceId = sharedPreferences.getString("key_device_id", null);
            if (deviceId == null)
            {
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (deviceId == null || deviceId.isEmpty() || deviceId.trim().length() == 0)
                    deviceId = UUID.randomUUID().toString() + System.currentTimeMillis();
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("key_device_id", deviceId);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in this process already sees the id.
                edit.apply();
            }
            return deviceId;

        }
        catch (Exception ex)
        {
            // After logging, "" is returned, while the deviceId field may still hold a value read
            // before the failure.
            Utils.logException(ex, "getDid", "Model");
        }
        return "";
    }


    public boolean isLaunched()
    {
        return this.isLaunched;
    }

    public void setIsLaunched(boolean isLaunched)
    {
        this.isLaunched = isLaunched;
    }

    public boolean isNotified()
    {
        return this.isNotified;
    }


    public void setIsNotified(boolean isNotified)
    {
        this.isNotified = isNotified;
    }

    public String getShareUrl()
    {
        return this.shareUrl;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle()
    {
        return this.shareTitle;
    }

    public void setShareTitle(String shareTitle)
    {
        this.shareTitle = shareTitle;
    }

    public boolean isCompleted()
    {
        return this.isCompleted;
    }

    public void setIsCompleted(boolean isCompleted)
    {
        this.isCompleted = isCompleted;
    }

    public boolean isFromBanner()
    {
        return this.isFromBanner;
    }

    public void setIsFromBanner(boolean isFromBanner)
    {
        this.isFromBanner = isFromBanner;
    }

    public boolean isFromGrid()
    {
        return this.isFromGrid;
    }


    public void setIsFromGrid(boolean isFromGrid)
    {
        this.isFromGrid = isFromGrid;
    }

    public boolean isFromUniversalLink()
    {
        return this.isFromUniversalLink;
    }


    public void setIsFromUniversalLink(boolean isFromUniversalLink)
    {
        this.isFromUniversalLink = isFromUniversalLink;
    }

    public boolean isFromPush()
    {
        return this.isFromPush;
    }


    public void setIsFromPush(boolean isFromPush)
    {
        this.isFromPush = isFromPush;
    }

    public boolean isFromSearch()
    {
        return this.isFromSearch;
    }

    public void setIsFromSearch(boolean isFromSearch)
    {
        this.isFromSearch = isFromSearch;
    }

    public ArrayList getPendingList()
    {
        return pendingList;
    }

    public void setPendingList(ArrayList pendingList)
    {
        this.pendingList = pendingList;
    }

    public ArrayList getMenuItems()
    {
        return menuItems;
    }

    public void setMenuItems(ArrayList menuItems)
    {
        this.menuItems = menuItems;
    }


    public String getSessionKey()
    {
        return sessionKey;
    }


    public void setSessionKey(String sessionKey)
    {
        this.sessionKey = sessionKey;
    }


    // Session flags and the category id change (old id to new id) that screens read.
    public boolean isFromSplash;
    public boolean isAppRunning;
    public boolean isKnowledgeFeed;
    public boolean isCommunityEnabled;
    public boolean isOpenInBrowserEnabled;
    public boolean isSaveEnabled;
    public boolean canRefreshList;
    /**
     * Field initializers run before the constructor body, so both ids are "" rather than null from
     * the start.
     */
    public String oldCategoryId = "";
    public String newCategoryId = "";


    /**
     * Has no matching getter in this class.
     */
    public void setIsFromSplash(boolean isFromSplash)
    {
        this.isFromSplash = isFromSplash;
    }


    public boolean isAppRunning()
    {
        return isAppRunning;
    }


    public boolean isKnowledgeFeed()
    {
        return isKnowledgeFeed;
    }


    public boolean isCommunityEnabled()
    {
        return isCommunityEnabled;
    }


    public boolean isOpenInBrowserEnabled()
    {
        return isOpenInBrowserEnabled;
    }


    public boolean isSaveEnabled()
    {
        return isSaveEnabled;
    }


    /**
     * Returns false until the field is assigned directly, as no setter exists.
     */
    public boolean canRefreshList()
    {
        return canRefreshList;
    }


    /**
     * Returns "" until the field is written, since nothing in this class assigns it.
     */
    public String getOldCategoryId()
    {
        return oldCategoryId;
    }


    public String getNewCategoryId()
    {
        return newCategoryId;
    }

}
