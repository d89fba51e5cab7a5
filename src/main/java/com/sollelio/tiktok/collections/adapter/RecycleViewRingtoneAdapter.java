/*
 * Feeds a RecyclerView one flat list built from three stacked sections: ringtone rows first, then
 * collections, then promoted apps. The collection and app lists can carry a blank leading entry
 * that serves as a section header, and all three lists can carry native-ad placeholder entries
 * marked by NATIVE_ID. The cached counts RING_SIZE, COLLECTION_SIZE and MOREAPP_SIZE split an
 * adapter position into a section and an index, and getItemViewType, the get* lookups and
 * onBindViewHolder all rely on them matching the list sizes. The constructor and the setters build
 * the lists and notify the view. onBindViewHolder fills rows from ringtone data, RingtonePlayer
 * and RingtoneCache, and loads native ads through AdLoader. A broadcast receiver registered in the
 * constructor toggles ad containers and stays registered until unregisterAdsStateReceiver is
 * called.
 */
package com.sollelio.tiktok.collections.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.ads.AdHelper;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.api.UrlRequest;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.core.RingtonePage;
import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.listener.OnItemSelectedListener;
import com.sollelio.tiktok.collections.listener.OnViewClickListener;
import com.sollelio.tiktok.collections.model.App;
import com.sollelio.tiktok.collections.model.Collection;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.tp.inappbilling.adjust.AdjustManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pelvoria.apprater.AppRater;
import org.pelvoria.apprater.net.IconLoadTask;
import org.pelvoria.apprater.net.IconLoader;

public class RecycleViewRingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Id given to placeholder entries in all three lists; a row whose entry has this id is bound
     * as a native ad instead of content.
     */
    private static final String NATIVE_ID = "nativeAd";
    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates a header row for 5 and
     * for any value other than 0 to 4.
     */
    private static final int VIEW_TYPE_RINGTONE = 0;
    private static final int VIEW_TYPE_COLLECTION = 1;
    private static final int VIEW_TYPE_NATIVE = 2;
    private static final int VIEW_TYPE_MORE_APP_NATIVE = 3;
    private static final int VIEW_TYPE_MORE_APP = 4;
    private static final int VIEW_TYPE_SEPARATOR = 5;
    /**
     * Static, so every adapter instance shares it; addUpdateEventListener keeps at most one entry
     * in it.
     */
    private static List<OnItemSelectedListener<Ringtone>> listenerList = new ArrayList<>();
    /**
     * Hash code of the status icon view of the row last bound as playing; processRowState compares
     * against it to tell when that recycled view now shows another ringtone. Static, so adapters
     * share it.
     */
    public static int currentViewId = 0;
    private final RecyclerView recyclerView;
    private final AdStateReceiver adStateOpenAdReceiver;
    private List<Collection> collectionList = new ArrayList<>();
    private Context context;
    /**
     * Screen key from the caller; "home_ringtone", "collection_ringtone" and "profile_collection"
     * select row layouts and backgrounds.
     */
    private String KEY_RINGTONE = "";
    private RingtonePage<Ringtone> listLoadPage;
    private OnViewClickListener ringtoneListener, collectionListener;
    private List<Ringtone> ringtoneList;
    /**
     * Cached sizes of the three lists: positions 0 to RING_SIZE-1 are ringtones, the next
     * COLLECTION_SIZE positions are collections, and the rest are apps. Each setter must update
     * its count together with its list, or getItemCount and the position math drift from the data.
     */
    private int COLLECTION_SIZE, RING_SIZE, MOREAPP_SIZE;
    private boolean removeAd;
    /**
     * Spacing of the placeholders spliced into the ringtone and collection lists; the constructor
     * replaces the default of 15 with the "native_ad_count" setting.
     */
    private int nativeAdCount = 15;
    private boolean isSupportNative;
    private List<App> moreAppList = new ArrayList<>();
    /**
     * One click handler shared by all four views of an app row; each of them carries the App as
     * its plain tag, set by MoreAppHolder.bindApp.
     */
    private final View.OnClickListener onClickApp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final App app = (App) view.getTag();
            if (app.getUrl() != null && !app.getUrl().isEmpty()) {
                AppRater.openAppPage(view.getContext(), app.getUrl());
            }

            // After logging, the click record is sent from a worker thread. When
            // RingtoneCache.bubbleNotifyCount is positive, an "UpdateBubbleNotify" action is also
            // broadcast under "common_action_key".
            Analytics.getInstance().logEvent("e2_click_more_app");
            AppMetrics.getInstance().logEvent("e2_click_more_app");
            new ClickRecordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServerConfig.getInstance().newParamUrl(app.getId()));
            if (context != null && RingtoneCache.bubbleNotifyCount > 0) {
                Intent intent = new Intent("common_action_key");
                intent.putExtra("action_name", "UpdateBubbleNotify");
                context.sendBroadcast(intent);
            }
        }
    };

    /**
     * Last ad loaded for ringtone and collection native rows, and for the app-section native row;
     * each one is destroyed when bindNativeAd or bindMoreAppNativeAd replaces it.
     */
    private NativeAd nativeAd;
    private NativeAd moreAppNativeAd;

    /**
     * Counts native binds and successful loads; loadNativeAd reads it to choose between reusing
     * nativeAd and requesting a new ad.
     */
    private int nativeAdDisplay = 0;
    /**
     * Ringtone ids already tracked on bind. The set is static, so each id triggers the tracking
     * event once per process across all adapters.
     */
    private static final Set<String> listId = new HashSet<>();

    /**
     * Settings are read before buildRingtoneList because that method uses removeAd,
     * isSupportNative and nativeAdCount to place placeholders. The receiver is registered on con,
     * which is the same context unregisterAdsStateReceiver later uses.
     */
    public RecycleViewRingtoneAdapter(Context con, RecyclerView recyclerView, String KEY, List<Ringtone> list) {
        context = con;
        this.recyclerView = recyclerView;
        this.KEY_RINGTONE = KEY;
        isSupportNative = AppSettings.getInstance().getNativeEnabled();
        removeAd = AppSettings.getInstance().getRemoveAds();
        nativeAdCount = AppSettings.getInstance().getInt("native_ad_count",nativeAdCount);
        buildRingtoneList(list);

        //regis receiver
        adStateOpenAdReceiver = new AdStateReceiver();
        con.registerReceiver(adStateOpenAdReceiver, new IntentFilter("changeAdsStateshowOpenAds"));
    }

    /**
     * Handles the "changeAdsStateshowOpenAds" broadcast. It acts only when the detail extra is
     * false, which is also its default. It then walks every position and, for native placeholders
     * with an attached native holder, sets the ad container to INVISIBLE (keeping its space) when
     * the open-ads extra is true (its default) or to VISIBLE when it is false. Positions without
     * an attached holder get null from findViewHolderForAdapterPosition and are skipped.
     */
    private class AdStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean showAdsState = intent.getBooleanExtra("changeAdsStateshowOpenAdsDetail", false);
            boolean showOpenAdsState = intent.getBooleanExtra("changeAdsStateshowOpenAds", true);

            if (!showAdsState && recyclerView != null && getItemCount() > 0) {
                for (int i = 0; i < getItemCount(); i++) {
                    // getRingtone, getCollection and getMoreApp each clamp or fall back for
                    // positions outside their own section, so all three checks run at every
                    // position; the holder type check decides which one acts.
                    Ringtone ringDetail = getRingtone(i);
                    if (ringDetail != null && NATIVE_ID.equals(ringDetail.getId())) {
                        RecyclerView.ViewHolder uncheckedViewHolder1 = recyclerView.findViewHolderForAdapterPosition(i);
                        if (uncheckedViewHolder1 instanceof NativeAdHolder) {
                            NativeAdHolder nativeAdHolder = (NativeAdHolder) uncheckedViewHolder1;
                            nativeAdHolder.adContainer.setVisibility(showOpenAdsState ? View.INVISIBLE : View.VISIBLE);
                        }
                    }

                    Collection collection = getCollection(i);
                    if (collection != null && NATIVE_ID.equals(collection.getId())) {
                        RecyclerView.ViewHolder uncheckedViewHolder1 = recyclerView.findViewHolderForAdapterPosition(i);
                        if (uncheckedViewHolder1 instanceof NativeAdHolder) {
                            NativeAdHolder nativeAdHolder = (NativeAdHolder) uncheckedViewHolder1;
                            nativeAdHolder.adContainer.setVisibility(showOpenAdsState ? View.INVISIBLE : View.VISIBLE);
                        }
                    }

                    App moreApp = getMoreApp(i);
                    if (moreApp != null && NATIVE_ID.equals(moreApp.getId())) {
                        RecyclerView.ViewHolder uncheckedViewHolder1 = recyclerView.findViewHolderForAdapterPosition(i);
                        if (uncheckedViewHolder1 instanceof MoreAppNativeHolder) {
                            MoreAppNativeHolder nativeAdHolder = (MoreAppNativeHolder) uncheckedViewHolder1;
                            nativeAdHolder.adContainer.setVisibility(showOpenAdsState ? View.INVISIBLE : View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    public static List<OnItemSelectedListener<Ringtone>> getUpdateEventListeners() {
        return listenerList;
    }

    /**
     * Because the list is static, this replaces whatever listener any adapter registered before;
     * afterwards the list holds exactly this one listener.
     */
    public void addUpdateEventListener(OnItemSelectedListener<Ringtone> listener) {
        if (listenerList.size() > 0) {
            listenerList.clear();
        }
        listenerList.add(listener);
    }

    /**
     * Maps an adapter position into the collection list and never returns null. A position in the
     * ringtone section gives index -1, and an empty Collection comes back.
     */
    public Collection getCollection(int position) {
        //get position collection
        int newPos = getCollectionPosition(position);
        //quay lui check collection rong
        for (; newPos >= COLLECTION_SIZE; newPos--) {
            // Pulls an index past the section end back to the last entry, stopping at 0. For
            // example, with COLLECTION_SIZE 5 an index of 7 becomes 4; with COLLECTION_SIZE 0 any
            // index falls to 0, and the empty-list check then returns an empty Collection.
            if (newPos <= 0) {
                break;
            }
        }

        if (collectionList != null && !collectionList.isEmpty() && newPos >= 0) {
            return collectionList.get(newPos);
        }
        return new Collection();
    }

    /**
     * Sum of the three cached sizes, so it reflects the lists only once each setter has updated
     * its count.
     */
    @Override
    public int getItemCount() {
        return RING_SIZE + COLLECTION_SIZE + MOREAPP_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions are checked in section order: ringtones, then the two section boundaries, then
        // collections, then apps. Within a section, an entry with id NATIVE_ID selects the native
        // type.
        if (RING_SIZE > 0 && position < ringtoneList.size()) {
            if (ringtoneList.get(position).getId().equals(NATIVE_ID)) {
                return VIEW_TYPE_NATIVE;
            }
            return VIEW_TYPE_RINGTONE;
        }
        // separator view ringtone / collection
        if (position > 0 && (position == RING_SIZE || position == RING_SIZE + COLLECTION_SIZE)) {
            // The first position of the collection section and the first position after it are
            // headers, and they hold the blank entries that setCollectionList and setMoreAppList
            // insert at index 0. The position > 0 test stops position 0 from being a header when
            // there are no ringtones.
            return VIEW_TYPE_SEPARATOR;
        }
        if (COLLECTION_SIZE > 0 && position < RING_SIZE + COLLECTION_SIZE) {
            // native at home
            int pos = getCollectionPosition(position);
            if (collectionList.get(pos).getId().equals(NATIVE_ID)) {
                return VIEW_TYPE_NATIVE;
            }
            // collection at home
            return VIEW_TYPE_COLLECTION;
        }
        if (MOREAPP_SIZE > 0 && position < RING_SIZE + COLLECTION_SIZE + MOREAPP_SIZE) {
            // native more app banner
            int pos = getMoreAppPosition(position);
            if (NATIVE_ID.equals(moreAppList.get(pos).getId())) {
                return VIEW_TYPE_MORE_APP_NATIVE;
            }
            // more app at home
            return VIEW_TYPE_MORE_APP;
        }
        // Positions past every section fall back to a header.
        return VIEW_TYPE_SEPARATOR;
    }

    /**
     * Turns an adapter position into a collection index, or -1 for a ringtone position; the upper
     * bound is not checked. For example, with 20 ringtones, position 23 gives 3.
     */
    private int getCollectionPosition(int position) {
        if (position >= RING_SIZE) {
            return position - RING_SIZE;
        }
        return -1;
    }

    /**
     * Same offset for the app section. For example, with 20 ringtones and 24 collection entries,
     * position 46 gives index 2.
     */
    private int getMoreAppPosition(int position) {
        if (position >= RING_SIZE + COLLECTION_SIZE) {
            return position - (RING_SIZE + COLLECTION_SIZE);
        }
        return -1;
    }

    public RingtonePage<Ringtone> getListLoadPage() {
        return listLoadPage;
    }

    /**
     * Returns a copy that includes native placeholders, so callers can iterate it while the
     * adapter appends pages.
     */
    public List<Ringtone> getListRingtone() {
        ArrayList<Ringtone> renewList = new ArrayList<>(ringtoneList);
        return renewList;
    }

    /**
     * Unlike getCollection, this returns null when the position lies before the app section or the
     * list is empty.
     */
    public App getMoreApp(int pos) {
        //get position more app
        int newPos = getMoreAppPosition(pos);
        //quay lui check more app rong
        for (; newPos >= MOREAPP_SIZE; newPos--) {
            // Same clamp as in getCollection: an index past MOREAPP_SIZE is pulled back to the
            // last entry, never below 0.
            if (newPos <= 0) {
                break;
            }
        }

        if (moreAppList != null && !moreAppList.isEmpty() && newPos >= 0) {
            return moreAppList.get(newPos);
        }
        return null;
    }

    /**
     * Takes the adapter position directly, since ringtones start at 0. Positions past RING_SIZE
     * resolve to the last ringtone, and an empty or unset list yields a new empty Ringtone.
     */
    public Ringtone getRingtone(int pos) {
        //quay lui check ringtone rong
        for (; pos >= RING_SIZE; pos--) {
            if (pos <= 0) {
                break;
            }
        }

        if (ringtoneList != null && !ringtoneList.isEmpty() && pos >= 0) {
            return ringtoneList.get(pos);
        }
        return new Ringtone();
    }

    public boolean isRemoveAd() {
        return removeAd;
    }

    /**
     * Pulls the next page from listLoadPage on the calling thread and appends it through
     * updateData. Returns false when no page loader was set or it has no further page, and true
     * otherwise, even when the page was empty.
     */
    public boolean loadNextOffline() {
        if (listLoadPage != null && listLoadPage.hasNextPage()) {
            final List<Ringtone> list = listLoadPage.loadNextPage();
            updateData(list);
            return true;
        }
        return false;
    }

    /**
     * Dispatches on the holder class created in onCreateViewHolder. All branches share one try, so
     * a failure while binding, such as a null hashtag or a missing header view, is logged and
     * leaves the row partly bound instead of crashing the list.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof RingtoneViewHolder) {
                RingtoneViewHolder ringtoneVH = (RingtoneViewHolder) holder;
                final Ringtone detail = getRingtone(position);
                int imgBg;
                ringtoneVH.nameRingtone.setText(detail.getName());

                // The Ringtone goes under the R.id.data_tag_1 key and the position under the plain
                // tag, so a click handler on any of these four views can read either one.
                ringtoneVH.nameRingtone.setTag(R.id.data_tag_1, detail);
                ringtoneVH.imgStatus.setTag(R.id.data_tag_1, detail);
                ringtoneVH.layout.setTag(R.id.data_tag_1, detail);
                ringtoneVH.btnFavorite.setTag(R.id.data_tag_1, detail);

                ringtoneVH.nameRingtone.setTag(position);
                ringtoneVH.imgStatus.setTag(position);
                ringtoneVH.layout.setTag(position);
                ringtoneVH.btnFavorite.setTag(position);


                // Status background is chosen by screen key; any key other than the two named here
                // gets the profile background, whereas processRowState falls back to home for row
                // backgrounds.
                if ("home_ringtone".equals(KEY_RINGTONE)) {
                    imgBg = R.drawable.bg_status_home;
                } else if ("collection_ringtone".equals(KEY_RINGTONE)) {
                    imgBg = R.drawable.bg_status_collection;
                } else {
                    imgBg = R.drawable.bg_status_profile;
                }
                ringtoneVH.imgStatus.setBackgroundResource(imgBg);

                // Default status icon; processRowState replaces it when this ringtone is the one
                // loaded in the player.
                if (detail.isOnline()) {
                    ringtoneVH.imgStatus.setImageResource(R.drawable.ic_row_online);
                } else {
                    ringtoneVH.imgStatus.setImageResource(R.drawable.ic_row_downloaded);
                }

                // Favorite state is read from RingtoneCache at every bind, so a change appears
                // once the row is rebound.
                if (RingtoneCache.getFavoriteRingtones(context).contains(detail)) {
                    ringtoneVH.btnFavorite.setImageResource(R.drawable.ic_favorite_on);
                } else {
                    ringtoneVH.btnFavorite.setImageResource(R.drawable.ic_favorite_off);
                }
                processRowState(ringtoneVH, detail);

                // Set.add returns false for an id already seen, so the event goes out once per id.
                if (listId.add(detail.getId()))
                    AdjustManager.getInstance().trackEvent("YOUR_ADJUST_EVENT_TOKEN");
            } else if (holder instanceof CollectionHolder) {
                Collection collection = getCollection(position);
                CollectionHolder collectionVH = (CollectionHolder) holder;
                // The background and the fallback image are picked by position, so the same
                // collection can look different if its position shifts.
                RingtoneCache.setRandomBackground(collectionVH.layout, position);
                // Image order: a server image when the collection has one, then the bundled
                // trending image for the trending entry added by setCollectionList, otherwise an
                // image chosen by position.
                if (collection.getUrlImg() != null) {
                    String img = collection.getUrlImg();
                    loadImageCollection(collectionVH.imgCollection, img);
                } else if (collection.getHashtag().equals(RingtoneCache.trendingKey)) {
                    collectionVH.imgCollection.setImageResource(R.drawable.img_collection_trending);
                } else {
                    RingtoneCache.setImageBackgroundByIndex(collectionVH.imgCollection, position);
                }
                collectionVH.nameCollection.setText(collection.getName());

                // The layout carries the Collection as its plain tag for whichever click handler
                // reads it.
                collectionVH.layout.setTag(collection);
            } else if (holder instanceof NativeAdHolder) {
                // With ads removed, an existing placeholder row keeps its slot but collapses to
                // GONE.
                if (isRemoveAd()) {
                    RingtoneCache.logDebug("Remove Ads native ");
                    ((NativeAdHolder) holder).adContainer.setVisibility(View.GONE);
                } else {
                    loadNativeAd((NativeAdHolder) holder);
                }
            } else if (holder instanceof MoreAppNativeHolder) {
                if (isRemoveAd()) {
                    RingtoneCache.logDebug("Remove Ads native ");
                    ((MoreAppNativeHolder) holder).adContainer.setVisibility(View.GONE);
                } else {
                    loadMoreAppNativeAd((MoreAppNativeHolder) holder);
                }
            } else if (holder instanceof MoreAppHolder) {
                final MoreAppHolder appHolder = (MoreAppHolder) holder;
                final App app = getMoreApp(position);
                // bindApp sets the text and tags before bindListener attaches onClickApp, which
                // reads the App back from the clicked view's tag.
                appHolder.bindApp(app).bindListener(onClickApp);
                // The icon download runs on the shared thread pool, one task per bind, and its
                // result goes to this holder's image view.
                IconLoader newConfigInfo = IconLoader.forView(context, appHolder.imageView);
                newConfigInfo.setSourcePackage(context.getPackageName());
                IconLoadTask newConfigApiTask = IconLoadTask.create(newConfigInfo);
                newConfigApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app.getUrlImg());
            } else if (holder instanceof HeaderHolder) {
                HeaderHolder moreAppHolder = (HeaderHolder) holder;
                // The collection title goes at the collection boundary when collections exist, and
                // the app title at the app boundary. With no collections both boundaries are the
                // same position, so the app title is shown.
                if (position == RING_SIZE && COLLECTION_SIZE > 0) {
                    moreAppHolder.titleView.setText(R.string.title_collection);
                } else if (position == RING_SIZE + COLLECTION_SIZE) {
                    moreAppHolder.titleView.setText(R.string.title_more_app);
                }
            }
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Builds the image URL through ServerConfig; Glide shows a placeholder while loading and an
     * error image on failure, and caches on disk.
     */
    private void loadImageCollection(ImageView view, String img) {
        String url = ServerConfig.getInstance().newCollectionFactory().create(img).build();
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.img_collection_placeholder)
                .error(R.drawable.img_collection_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    /**
     * Styles a ringtone row as playing or idle by comparing its numeric id with RingtonePlayer's
     * current id. The playing row hands its progress bar and status icon to the player through
     * bindViews and records its icon's hash in currentViewId. A non-numeric id makes parseInt
     * throw; the catch logs it and leaves the background and progress bars as the recycled view
     * had them.
     */
    private void processRowState(RingtoneViewHolder ringtoneVH, final Ringtone data) {
        try {
            int ringId = Integer.parseInt(data.getId());
            if (RingtonePlayer.getInstance().getRingtoneId() == ringId) {
                RingtonePlayer.getInstance().setPreviewFlags(false, data.isOnline());
                // This is false only when the row's own id is -1, the value setRingtoneList resets
                // the player id to; such a row keeps the icon set in onBindViewHolder.
                if (RingtonePlayer.getInstance().getRingtoneId() != -1) {
                    ringtoneVH.imgStatus.setImageResource(RingtonePlayer.getInstance().isPlayerPlaying() ? R.drawable.ic_row_pause : R.drawable.ic_row_play);
                }
                ringtoneVH.proBarTime.setVisibility(View.VISIBLE);

                // For any key other than these two, the row background falls back to home, unlike
                // the status background in onBindViewHolder.
                if (KEY_RINGTONE.equals("collection_ringtone")) {
                    ringtoneVH.layout.setBackgroundResource(R.drawable.bg_row_playing_collection);
                } else if (KEY_RINGTONE.equals("profile_collection")) {
                    ringtoneVH.layout.setBackgroundResource(R.drawable.bg_row_playing_profile);
                } else {
                    ringtoneVH.layout.setBackgroundResource(R.drawable.bg_row_playing_home);
                }

                currentViewId = ringtoneVH.imgStatus.hashCode();

                RingtonePlayer.getInstance().bindViews(ringtoneVH.proBarTime, ringtoneVH.imgStatus);
            } else {
                // This view was last bound as the playing row but now shows a different ringtone,
                // so the player's preview flags are set again with true.
                if (ringtoneVH.imgStatus.hashCode() == currentViewId) {
                    RingtonePlayer.getInstance().setPreviewFlags(true, data.isOnline());
                }
                if (KEY_RINGTONE.equals("collection_ringtone")) {
                    ringtoneVH.layout.setBackgroundResource(R.drawable.bg_row_collection);
                } else if (KEY_RINGTONE.equals("profile_collection")) {
                    ringtoneVH.layout.setBackgroundResource(R.drawable.bg_row_profile);
                } else {
                    ringtoneVH.layout.setBackgroundResource(R.drawable.bg_row_home);
                }

                ringtoneVH.proBarTime.setVisibility(View.GONE);
                ringtoneVH.proBarWaiting.setVisibility(View.GONE);
                if (data.isOnline()) {
                    ringtoneVH.imgStatus.setImageResource(R.drawable.ic_row_online);
                } else {
                    ringtoneVH.imgStatus.setImageResource(R.drawable.ic_row_downloaded);
                }
            }
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * The ringtone layout depends on KEY_RINGTONE. Both native types share item_native, and
     * separators and unknown types get a header row.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_RINGTONE) {
            View layout;
            if (KEY_RINGTONE.equals("collection_ringtone")) {
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone_collection, parent, false);
            } else if (KEY_RINGTONE.equals("profile_collection")) {
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone_profile, parent, false);
            } else {
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone, parent, false);
            }
            return new RingtoneViewHolder(layout, this);
        } else if (viewType == VIEW_TYPE_COLLECTION) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
            return new CollectionHolder(layout, this);
        } else if (viewType == VIEW_TYPE_NATIVE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native, parent, false);
            return new NativeAdHolder(view);
        } else if (viewType == VIEW_TYPE_MORE_APP_NATIVE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native, parent, false);
            return new MoreAppNativeHolder(view);
        } else if (viewType == VIEW_TYPE_MORE_APP) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false);
            return new MoreAppHolder(layout);
        } else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            return new HeaderHolder(layout);
        }
    }

    /**
     * Rebinds every row through notifyDataSetChanged. RecyclerView throws IllegalStateException
     * when notified during layout or scrolling, and such exceptions are logged here instead of
     * thrown.
     */
    public void ringNotifyItemRangeChanged() {
        try {
            this.notifyDataSetChanged();
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Range form of the same guarded notify; it rebinds positions position through
     * position+itemCount-1.
     */
    public void ringNotifyItemRangeChanged(int position, int itemCount) {
        try {
            this.notifyItemRangeChanged(position, itemCount);
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Acts only when the section is still empty and the new list has entries; otherwise the call
     * changes nothing, so a collection section, once set, keeps its entries.
     */
    public void setCollectionList(List<Collection> list) {
        int oldSize = getItemCount();
        if (collectionList.size() == 0 && list.size() > 0) {
            List<Collection> renewList = new ArrayList<>();

            // insert native
            if (!removeAd && isSupportNative) {
                for (int i = 0; i < list.size(); i++) {
                    // A placeholder goes before input index i when i + nativeAdCount - 2 is a
                    // multiple of nativeAdCount. With 15 that means i = 2, 17, 32, so 20
                    // collections gain two placeholders and become 22 entries, then 23 with
                    // trending and 24 with the separator.
                    if (i > 1 && (i + nativeAdCount - 2) % nativeAdCount == 0) {
                        renewList.add(new Collection().setId(NATIVE_ID));
                    }
                    renewList.add(list.get(i));
                }
            } else {
                renewList.addAll(list);
            }

            // insert trending collection at 0
            renewList.add(0, new Collection()
                    .setId(RingtoneCache.trendingKey)
                    .setHashtag(RingtoneCache.trendingKey)
                    .setName(context.getString(R.string.title_trending)));

            // insert separator to view list ringtone & collection
            if (RING_SIZE > 0) {
                // This blank entry lands on adapter position RING_SIZE, which getItemViewType
                // turns into the collection header.
                renewList.add(0, new Collection());
            }

            collectionList = renewList;
            COLLECTION_SIZE = collectionList.size();
            // The insertion is reported at the old item count with the final section size,
            // separator and trending entry included.
            notifyItemRangeInserted(oldSize, COLLECTION_SIZE);
        }
    }

    public void setCollectionListener(OnViewClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    public void setListLoadPage(RingtonePage<Ringtone> listLoadPage) {
        this.listLoadPage = listLoadPage;
    }

    /**
     * Follows the same one-time rule as setCollectionList. The native row is added only on a first
     * load with ads allowed.
     */
    public void setMoreAppList(List<App> list, final boolean isFirstLoad) {
        int oldSize = getItemCount();
        if (moreAppList.size() == 0 && list.size() > 0) {
            List<App> newList = new ArrayList<>(list);
            int nativePos = 0;
            // The blank App at index 0 lands on position RING_SIZE + COLLECTION_SIZE, the app
            // header, and is added only when a section comes before it; the native row then
            // follows the header. For example, 5 apps after ringtones on a first load give a blank
            // entry, a native entry and the 5 apps, so MOREAPP_SIZE is 7.
            if (RING_SIZE > 0 || COLLECTION_SIZE > 0) {
                newList.add(0, new App());
                nativePos = 1;
            }
            // insert native
            if (!removeAd && isSupportNative && isFirstLoad) {
                newList.add(nativePos, new App().setId(NATIVE_ID));
            }
            moreAppList = newList;
            MOREAPP_SIZE = newList.size();
            notifyItemRangeInserted(oldSize, MOREAPP_SIZE);
        }
    }

    public void setRemoveAd(boolean removeAd) {
        this.removeAd = removeAd;
    }

    /**
     * Rebuilds the ringtone section and redraws everything; a null list is ignored. Unlike
     * setRingtoneList, it leaves RingtonePlayer's current id alone, so a playing ringtone that is
     * still in the new list stays marked.
     */
    public void setRingtoneDetailList(List<Ringtone> list) {
        if (list != null) {
            // Clearing the field makes buildRingtoneList start a new list instead of appending to
            // the old one.
            ringtoneList = null;
            buildRingtoneList(list);

            setCollectionList(new ArrayList<>());
            setMoreAppList(new ArrayList<>(), false);
            ringNotifyItemRangeChanged();
        }
    }

    public void setRingtoneList(List<Ringtone> list) {
        if (list != null) {
            // The id is reset to -1 first, so no row of the new list is drawn as playing.
            RingtonePlayer.getInstance().setRingtoneId(-1);
            ringtoneList = null;
            buildRingtoneList(list);

            setCollectionList(new ArrayList<>());
            setMoreAppList(new ArrayList<>(), false);
            ringNotifyItemRangeChanged();
        }
    }

    /**
     * Appends list to ringtoneList, creating it when unset, and refreshes RING_SIZE. Placeholder
     * slots are counted from 0 on each call, so every appended page gets its own placeholders at
     * the same offsets.
     */
    private void buildRingtoneList(List<Ringtone> list) {
        if (ringtoneList == null) {
            ringtoneList = new ArrayList<>();
        }
        // insert a native ad placeholder every nativeAdCount items, starting after the third
        if (!removeAd && isSupportNative) {
            for (int i = 0; i < list.size(); i++) {
                // With nativeAdCount 15 the test holds for i = 3, 18, 33, so a 15-item page adds
                // 16 entries and a 20-item page adds 22.
                if (i > 1 && (i + (nativeAdCount-3)) % (nativeAdCount) == 0) {
                    ringtoneList.add(Ringtone.newRingtone(NATIVE_ID, "", ""));
                }
                ringtoneList.add(list.get(i));
            }
        } else {
            if (ringtoneList.size() > 0) {
                ringtoneList.addAll(list);
            } else {
                // Without ads, and when the current list is empty, the caller's list object is
                // kept instead of copied, so later appends in this method go into that same list.
                ringtoneList = list;
            }
        }

        // RING_SIZE includes the placeholders, matching the rows the adapter shows.
        RING_SIZE = ringtoneList.size();
    }

    public void setRingtoneListener(OnViewClickListener ringtoneListener) {
        this.ringtoneListener = ringtoneListener;
    }


    /**
     * Pairs with the registration in the constructor; each adapter stays registered with its
     * context until this runs.
     */
    public void unregisterAdsStateReceiver() {
        if (adStateOpenAdReceiver != null) {
            try {
                // Unregistering twice, or without a prior registration, throws
                // IllegalArgumentException; that case is logged rather than rethrown.
                context.unregisterReceiver(adStateOpenAdReceiver);
            } catch (NullPointerException | IllegalArgumentException e) {
                RingtoneCache.logError(e,"Error unregisterAdsStateReceiver");
            }
        }
    }

    /**
     * Appends a page of ringtones and reports only the new rows, so existing rows keep their bound
     * state; null or empty input does nothing.
     */
    public void updateData(List<Ringtone> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Sizes are taken before and after the build, so the reported count includes the
        // placeholders added for this page.
        int oldSize = RING_SIZE;
        buildRingtoneList(list);
        int newSize = RING_SIZE;

        // The new rows are inserted after the old ringtones, before the sections that follow them.
        // For example, going from 20 to 35 ringtones inserts positions 20 to 34.
        try {
            notifyItemRangeInserted(oldSize, newSize - oldSize);
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Fills a native row either with the ad already held in nativeAd or by requesting a new one.
     * nativeAdDisplay goes up on every call and again on every successful load. A bind at 0 loads
     * (1), the load succeeds (2), the binds at 2 and 3 reuse the ad, a bind at 4 loads again, and
     * so on; from 41 on the held ad is always reused. Without a context nothing happens and the
     * container stays GONE.
     */
    private void loadNativeAd(NativeAdHolder nativeAdHolder) {
        if (context != null) {
            // reuse the loaded ad, except on the first display and on every fourth one up to 40
            if (nativeAd != null && this.nativeAdDisplay != 0 && (this.nativeAdDisplay <= 0 || this.nativeAdDisplay % 4 != 0 || this.nativeAdDisplay >= 41)) {
                this.nativeAdDisplay++;
                // The large layout is used when AdHelper.isFacebookMediated returns true, the
                // small one otherwise.
                NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                        .inflate(AdHelper.isFacebookMediated(nativeAd)
                                ? R.layout.ad_unified_large : R.layout.ad_unified_small, null);

                AdHelper.attachNativeAd(nativeAd, adView, nativeAdHolder.adContainer);
            } else {
                ++this.nativeAdDisplay;
                AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.native_ad_list));
                // The callback binds into the holder captured here; its nativeAd parameter shadows
                // the field, which bindNativeAd updates.
                builder.forNativeAd(nativeAd -> bindNativeAd(nativeAdHolder, nativeAd));
                builder.withNativeAdOptions(AdHelper.createNativeAdOptions());
                builder.withAdListener(new AdListener() {
                    // There is one counter per listener, and each retry rebuilds from the same
                    // builder with this same listener, so a row gets at most three load attempts.
                    int retryCount = 0;

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        RingtoneCache.logDebug("load native failed: " + loadAdError.getMessage());
                        // The container is hidden on every failure, including ones that are
                        // retried; onAdLoaded shows it again.
                        nativeAdHolder.adContainer.setVisibility(View.GONE);
                        AppMetrics.getInstance().logAds("native", "fail", loadAdError.getCode());
                        if (this.retryCount < 2) {
                            this.retryCount++;
                            builder.build().loadAd(AdHelper.createAdRequest());
                        } else {
                            // After the last retry the native state in AdHelper is reset, as it
                            // also is after a successful load.
                            AdHelper.resetNativeState();
                            Analytics.getInstance().logEvent("e1_native_fail_to_show");
                            AppMetrics.getInstance().logAds("native", "fail", 9999);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Analytics.getInstance().logEvent("e1_native_showed");
                        AppMetrics.getInstance().logAds("native", "success", 9999);
                        // The second increment of the cycle, which moves the counter to an even
                        // value after a success.
                        ++nativeAdDisplay;

                        RingtoneCache.logDebug("load native ad success");
                        nativeAdHolder.adContainer.setVisibility(View.VISIBLE);
                        AdHelper.resetNativeState();
                    }
                }).build().loadAd(AdHelper.createAdRequest());
            }
        }
    }

    /**
     * Requests a fresh ad on every bind of the app-section native row, with no reuse counter.
     * Failure handling matches loadNativeAd except that AdHelper's state is not reset.
     */
    private void loadMoreAppNativeAd(MoreAppNativeHolder nativeAdHolder) {
        if (context != null) {
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.native_ad_list));
            builder.forNativeAd(nativeAd -> bindMoreAppNativeAd(nativeAdHolder, nativeAd));
            builder.withNativeAdOptions(AdHelper.createNativeAdOptions());
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                int retryCount = 0;

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    RingtoneCache.logDebug("load native failed: " + loadAdError.getMessage());
                    nativeAdHolder.adContainer.setVisibility(View.GONE);
                    AppMetrics.getInstance().logAds("native", "fail", loadAdError.getCode());
                    if (this.retryCount < 2) {
                        this.retryCount++;
                        builder.build().loadAd(AdHelper.createAdRequest());
                    } else {
                        Analytics.getInstance().logEvent("e1_native_fail_to_show");
                        AppMetrics.getInstance().logAds("native", "fail", 9999);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    RingtoneCache.logDebug("load native ad success");
                    Analytics.getInstance().logEvent("e1_native_showed");
                    AppMetrics.getInstance().logAds("native", "success", 9999);
                    nativeAdHolder.adContainer.setVisibility(View.VISIBLE);
                }
            }).build();
            RingtoneCache.logDebug("load more app native ad !!!!!!");
            adLoader.loadAd(AdHelper.createAdRequest());
        }
    }

    /**
     * Destroys the previously held ad before keeping the new one, so one ad serves every ringtone
     * and collection native row of this adapter.
     */
    private void bindNativeAd(NativeAdHolder viewHolder, NativeAd ad) {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = ad;
        final boolean isLargeAd = AdHelper.isFacebookMediated(nativeAd);
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(isLargeAd
                ? R.layout.ad_unified_large : R.layout.ad_unified_small, null);
        AdHelper.attachNativeAd(nativeAd, adView, viewHolder.adContainer);
    }

    private void bindMoreAppNativeAd(MoreAppNativeHolder viewHolder, NativeAd ad) {
        if (moreAppNativeAd != null) {
            moreAppNativeAd.destroy();
        }
        moreAppNativeAd = ad;
        // The app-section ad always uses the small layout.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_unified_small, null);
        AdHelper.attachNativeAd(moreAppNativeAd, adView, viewHolder.adContainer);
    }

    /**
     * Looks up the collection row views and tags the item view with this holder. If a collection
     * listener was set before creation, it receives the new item view once here; holders created
     * earlier never see a listener set later.
     */
    public static class CollectionHolder extends RecyclerView.ViewHolder {
        public TextView nameCollection;
        public View layout;
        public ImageView imgCollection;

        public CollectionHolder(@NonNull View itemView, RecycleViewRingtoneAdapter adapter) {
            super(itemView);
            nameCollection = itemView.findViewById(R.id.txt_name_collection);
            layout = itemView.findViewById(R.id.layout_item_collection);
            imgCollection = itemView.findViewById(R.id.img_collection);
            itemView.setTag(this);
            if (adapter.collectionListener != null) {
                adapter.collectionListener.onViewClicked(itemView);
            }
        }
    }

    /**
     * Follows the same pattern as CollectionHolder: views are looked up once, the item view is
     * tagged with the holder, and ringtoneListener, if already set, is handed the item view at
     * creation.
     */
    public static class RingtoneViewHolder extends RecyclerView.ViewHolder {
        public ImageView btnClick;
        public RelativeLayout layout;
        public ImageView imgStatus;
        public ProgressBar proBarTime;
        public TextView nameRingtone;
        public ProgressBar proBarWaiting;
        public ImageView btnFavorite;

        public RingtoneViewHolder(@NonNull View itemView, RecycleViewRingtoneAdapter adapter) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout_click);
            imgStatus = itemView.findViewById(R.id.button_download_or_play);
            proBarTime = itemView.findViewById(R.id.progress_bar);
            nameRingtone = itemView.findViewById(R.id.txt_name_ring);
            proBarWaiting = itemView.findViewById(R.id.progress_bar_waiting);
            btnFavorite = itemView.findViewById(R.id.btn_favorite);
            itemView.setTag(this);
            if (adapter.ringtoneListener != null) {
                adapter.ringtoneListener.onViewClicked(itemView);
            }
        }
    }

    /**
     * The container starts GONE; onAdLoaded and the ad-state receiver are what make it visible.
     */
    private static class NativeAdHolder extends RecyclerView.ViewHolder {
        public FrameLayout adContainer;

        public NativeAdHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.nativeView);
            adContainer.setVisibility(View.GONE);
        }
    }

    private class MoreAppNativeHolder extends RecyclerView.ViewHolder {
        public FrameLayout adContainer;

        public MoreAppNativeHolder(@NonNull View view) {
            super(view);
            adContainer = view.findViewById(R.id.nativeView);
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the four views of an app row; bindApp and bindListener return the holder so the calls
     * can be chained.
     */
    private static class MoreAppHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView imageView;
        private View clickableLayout;
        private View secondLayout;

        public MoreAppHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.more_app_title);
            imageView = itemView.findViewById(R.id.more_app_icon);
            clickableLayout = itemView.findViewById(R.id.more_app_click);
            secondLayout = itemView.findViewById(R.id.layout_item_ring_b);
        }

        private MoreAppHolder bindListener(View.OnClickListener listener) {
            checkRequiredViews();
            imageView.setOnClickListener(listener);
            titleView.setOnClickListener(listener);
            clickableLayout.setOnClickListener(listener);
            secondLayout.setOnClickListener(listener);
            return this;
        }

        /**
         * Checks only the title and icon views. Both bind methods call it first, so a row layout
         * lacking them fails with this message, which the catch in onBindViewHolder logs.
         */
        private void checkRequiredViews() {
            if (titleView == null || imageView == null) {
                throw new NullPointerException("Need set value for title and urlImage");
            }
        }

        public MoreAppHolder bindApp(App app) {
            checkRequiredViews();
            titleView.setText(app.getName());
            imageView.setTag(app);

            titleView.setTag(app);
            clickableLayout.setTag(app);
            secondLayout.setTag(app);
            return this;
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            // The title is looked up by an id from the androidx.media resources, so item_header
            // must use that id; otherwise titleView is null, and the setText in onBindViewHolder
            // throws and is logged.
            titleView = itemView.findViewById(androidx.media.R.id.title);
        }
    }

    /**
     * Sends the click record built by ServerConfig.newParamUrl off the main thread; only the first
     * request is used, and the response is ignored.
     */
    private static class ClickRecordTask extends AsyncTask<UrlRequest, Integer, Void> {

        @Override
        protected Void doInBackground(UrlRequest... objects) {
            RingtoneRepository.fetchText(objects[0], false);
            return null;
        }
    }

}
