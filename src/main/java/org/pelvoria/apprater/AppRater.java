/*
 * Builds and shows a dialog that promotes other apps: it downloads an app list from a configured
 * URL on a background thread, then shows up to four shuffled entries in a grid, or a no-more-apps
 * message when offline or when the list is empty. Tapping an entry opens its store page with
 * referrer parameters, optionally sends a tracking ping, then closes the dialog and finishes the
 * host activity along with those below it sharing its affinity. After the first layout pass a
 * native ad is requested only if the screen has room for its slot. Call the setters before show().
 */
package org.pelvoria.apprater;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.pelvoria.apprater.model.AppInfo;
import org.pelvoria.apprater.model.RaterConfig;
import org.pelvoria.apprater.net.HttpHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AppRater {
    private static final String logTag = "AppRater";
    /**
     * Set to null by dismissAndExit and by the never button.
     */
    private RaterConfig config;
    /**
     * Assigned only in showGrid and filled by AppListTask once the list arrives.
     */
    private GridView gridView;
    private boolean adsEnabled = true;
    private boolean cancelable;

    static String getLogTag() {
        return logTag;
    }

    private AppRater(RaterConfig config) {
        this.config = config;
    }

    /**
     * Each call returns a new instance with default settings; nothing carries over between calls.
     */
    public static synchronized AppRater create(RaterConfig config) {
        return new AppRater(config);
    }

    /**
     * Accepts either a package name, which opens the store details page, or a string starting with
     * http, which is opened as a URL by whatever handles ACTION_VIEW.
     */
    public static void openAppPage(Context target, String packageOrUrl) {
        openUrl(target, packageOrUrl, null);
    }

    /**
     * When given a stream, reads and discards its first line and closes it in all cases before
     * opening the page; a null stream skips this step.
     */
    private static void openUrl(Context target, String packageOrUrl, InputStream savedInputStream) {
        if (savedInputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(savedInputStream));
            try {
                reader.readLine();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    savedInputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        try {
            // Appends referrer parameters unless the string already contains referrer or policy;
            // the host package's dots become underscores, so com.foo.bar becomes com_foo_bar. The
            // leading & joins it to the id parameter added below for package names.
            if (packageOrUrl.indexOf("referrer") < 0 && packageOrUrl.indexOf("policy") < 0) {
                packageOrUrl += "&referrer=utm_source%3Dexampleco%26utm_medium%3D" + target.getPackageName().replace(".", "_") + "%26utm_campaign%3Dmoreapp";
            }
            // Anything starting with http, https included, is treated as a full URL.
            if (packageOrUrl.startsWith("http")) {
                target.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageOrUrl)));
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageOrUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    target.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageOrUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    target.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any failure, including no handler for the web URL, is logged and not rethrown, so a
            // tap cannot crash the host through this path.
            Log.e("Error: ", "tag", e);
        }
    }

    /** Whether back closes the dialog; it does not unless this is set. */
    public AppRater setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Defaults to true; when false, loadNativeAd returns at once and the ad slot keeps whatever
     * visibility the layout gives it.
     */
    public AppRater setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
        return this;
    }

    /**
     * Requests the given URL and discards the result; failures are only logged.
     */
    private static class PingTask extends AsyncTask<String, Void, Void> {
        public static void startPing(String format) {
            // Runs on THREAD_POOL_EXECUTOR so a ping does not wait behind other tasks on
            // AsyncTask's default serial executor.
            new PingTask().executeOnExecutor(THREAD_POOL_EXECUTOR, format);
        }

        @Override
        protected Void doInBackground(String... p) {
            try {
                HttpHelper.download(p[0]);
            } catch (Exception e) {
                Log.e("Error: ", logTag, e);
            }
            return null;
        }
    }

    /**
     * Downloads and parses the app list off the UI thread, then fills the owner's grid and serves
     * as its item click listener.
     */
    private static class AppListTask extends AsyncTask<String, Void, List<AppInfo>> implements AdapterView.OnItemClickListener {
        private AppRater owner;
        private RateDialog dialog;

        public AppListTask(AppRater owner, RateDialog dialog) {
            this.owner = owner;
            this.dialog = dialog;
        }

        public static void start(AppRater owner, String url, RateDialog dialog) {
            new AppListTask(owner, dialog).executeOnExecutor(THREAD_POOL_EXECUTOR, url);
        }

        @Override
        protected List<AppInfo> doInBackground(String... p) {
            String jsonStr;
            try {
                // On any download or decode failure a null string is passed on to parseApps.
                jsonStr = HttpHelper.decode(HttpHelper.download(p[0]));
            } catch (Exception e) {
                Log.e("Error: ", logTag, e);
                jsonStr = null;
            }
            return HttpHelper.parseApps(jsonStr);
        }

        @Override
        protected void onPostExecute(List<AppInfo> data) {
            super.onPostExecute(data);
            // The result must be non-null here; an empty list shows the fallback instead of the
            // grid.
            if (data.isEmpty()) {
                showFallback(dialog);
            } else {
                //对数据进行shuffle，以免每次都是同样的应用名单给用户带来厌烦
                Collections.shuffle(data);
                // Keeps at most four after shuffling: seven apps give four random ones, three give
                // all three in random order.
                data = data.subList(0, Math.min(data.size(), 4));

                owner.gridView.setAdapter(new AppAdapter(owner.config, data, owner.config.getIconBaseUrl()));
                owner.gridView.setOnItemClickListener(this);
                owner.applyTitleColor(dialog);
                owner.applyBodyColor(dialog);
            }
            // The dialog is shown only now, so on the network path nothing appears until the
            // download succeeds or fails.
            dialog.show();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the item from the tag AppAdapter.getView sets on the cell, not from position.
            AppInfo appInfo = (AppInfo) view.getTag(R.id.app_data);

            String packageOrUrl = appInfo.getPackageName();
            // A blank package name skips opening a page but still pings and closes.
            if (!AppUtils.isBlank(packageOrUrl)) {
                openAppPage(owner.config.getContext(), packageOrUrl);
            }
            //如果设置了监测路径，则进行监测
            if (!AppUtils.isBlank(owner.config.getPingUrlFormat())) {
                // The format receives the app id as its one argument; a format ending in id=%s
                // with id 42 gives id=42.
                PingTask.startPing(String.format(owner.config.getPingUrlFormat(), appInfo.getId()));
            }
            // Closes the dialog and finishes the activity whether or not a page was opened.
            dialog.dismissAndExit();
        }
    }

    /**
     * Requests one native ad using the ad unit id from R.string.ad, with video starting muted; the
     * slot is made visible only in onAdLoaded.
     */
    private void loadNativeAd(Context context, RateDialog dialog) {
        if (!adsEnabled) return;
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.ad));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                // Looked up when the ad arrives, so the dialog's content view must already be set.
                NativeAdView adView = dialog.findViewById(R.id.my_native_ad);
                populateAdView(nativeAd, adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                dialog.findViewById(R.id.my_native_ad).setVisibility(View.VISIBLE);
            }
        }).build();

        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }

    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        // Registers each child view with the NativeAdView before content is bound, so setNativeAd
        // at the end can tie the ad to them.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());

        // A missing body is hidden with INVISIBLE, keeping its space, while the other optional
        // fields use GONE and collapse.
        if (nativeAd.getBody() == null) {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.GONE);
        } else {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());

            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.GONE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView())).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.GONE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last so the ad is attached to views already filled in.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Static so AppListTask can call it; sets the no-more-apps text on the fallback's title and
     * hides the grid inside it.
     */
    private static void showFallback(RateDialog dialog) {
        LinearLayout fb = dialog.findViewById(R.id.fallback);
        ((TextView) fb.findViewById(R.id.title)).setText(R.string.text_no_more_apps);
        fb.findViewById(R.id.app_list).setVisibility(View.GONE);
    }

    /**
     * NO_COLOR keeps the layout's colour; any other value is applied as a colour int.
     */
    private void applyTitleColor(RateDialog dialog) {
        if (config.getTitleColor() != RaterConfig.NO_COLOR) {
            ((TextView) dialog.findViewById(R.id.title)).setTextColor(config.getTitleColor());
        }
    }

    private void applyBodyColor(RateDialog dialog) {
        if (config.getBodyColor() != RaterConfig.NO_COLOR) {
            ((TextView) dialog.findViewById(R.id.body)).setTextColor(config.getBodyColor());
        }
    }

    private void showGrid(RateDialog dialog) {
        // Must be set before the task starts, since onPostExecute writes through owner.gridView.
        gridView = dialog.findViewById(R.id.app_list);
        AppListTask.start(this, config.getAppsUrl(), dialog);
    }

    public void show() {
        // The dialog is tied to the configured activity, which dismissAndExit later finishes.
        RateDialog dialog = new RateDialog(config.getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unless setCancelable allowed it, back cannot close it: only the buttons, or a failed show.
        dialog.setCancelable(cancelable);
        dialog.setContentView(R.layout.rater);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics metrics = dialog.activity.getResources().getDisplayMetrics();
        // Eighty percent of screen width, so a 1080 px wide screen gives 864 px; height wraps
        // content.
        int width = (int) (metrics.widthPixels * 0.8);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAndExit();
            }
        });

        // Set on the shared static field before showGrid starts the list download; dots in the
        // package name become underscores as in the referrer.
        HttpHelper.userAgent = "ExampleCo/3.0 " + config.getActivity().getPackageName().replace(".", "_");
        dialog.findViewById(R.id.never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the cancel button, this only closes the dialog and leaves the activity
                // running; cancel goes through the overridden dismiss, which broadcasts CLOSE_WAIT
                // with showRater set.
                config = null;
                dialog.cancel();
            }
        });
        // Offline, the fallback is coloured and shown at once; online, showing waits for
        // AppListTask.
        if (!AppUtils.isNetworkAvailable(config.getContext())) {
            showFallback(dialog);
            applyTitleColor(dialog);
            applyBodyColor(dialog);
            dialog.show();
        } else {
            showGrid(dialog);
        }
        // Runs once, after the first layout, when real heights are known.
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Free space is screen height minus dialog height: 2000 minus 1400 leaves 600 px,
                // so a slot under 600 px tall gets an ad.
                int rootViewHeight = dialog.getWindow().getDecorView().getHeight();
                int nativeAdViewHeight = dialog.findViewById(R.id.my_native_ad).getHeight();
                // Check if there is enough space to display the native ad.
                if (metrics.heightPixels - rootViewHeight > nativeAdViewHeight) {
                    loadNativeAd(config.getContext(), dialog);
                } else {
                    // Hide the native ad view if there is not enough space.
                    dialog.findViewById(R.id.my_native_ad).setVisibility(View.GONE);
                }
                // Remove the global layout listener to avoid its continuous execution.
                dialog.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * An inner class rather than static so dismissAndExit can clear the outer config.
     */
    private class RateDialog extends Dialog {
        private Activity activity;

        public RateDialog(Activity activity) {
            super(activity);
            this.activity = activity;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        /**
         * Shows a thanks toast, closes the dialog and finishes the activity plus those below it
         * with the same affinity; with no activity the whole process exits.
         */
        public void dismissAndExit() {
            if (activity != null) {
                Toast.makeText(activity, R.string.text_thanks_for_using, Toast.LENGTH_LONG).show();
                cancel();
                activity.finishAffinity();
                config = null;
                System.gc();
            } else {
                System.exit(0);
            }
        }

        @Override
        public void dismiss() {
            if (activity != null) {
                // Every dismissal, cancel and back included, broadcasts CLOSE_WAIT with showRater
                // set to true.
                Intent i = new Intent("CLOSE_WAIT");
                i.putExtra("showRater", true);
                activity.sendBroadcast(i);
            }
            super.dismiss();
        }

        @Override
        public void show() {
            try {
                super.show();
                // The broadcast without extras is sent only after a successful show; if showing
                // throws, the dialog exits through dismissAndExit instead.
                activity.sendBroadcast(new Intent("CLOSE_WAIT"));
            } catch (Exception e) {
                dismissAndExit();
            }
        }
    }
}
