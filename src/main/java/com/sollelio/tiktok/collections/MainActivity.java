/*
 * Runs the app's main screen. On creation it records open timestamps and the system's default
 * ringtone URIs in AppSettings. It routes a launch-intent key to search, to the purchase screen or
 * to the sale-off countdown, then shows the home fragment and wires the bottom bar and drawer to
 * BaseAdsActivity's fragment switching. Billing LiveData drives the top-bar VIP button, and
 * checkSaleOff with startSaleOffCountdown decides whether the sale-off button and its per-second
 * countdown replace it. Back presses go through the drawer, the current fragment and finally the
 * rater or exit dialog, whose result returns through the overridden sendBroadcast. Two receivers
 * are registered in afterOnCreate and unregistered in onDestroy, which also clears caches and
 * releases the player and ads.
 */
package com.sollelio.tiktok.collections;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;
import com.sollelio.tiktok.collections.ads.AdHelper;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.api.HttpLoader;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.core.NetworkUtils;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.dialogs.DialogExitActivity;
import com.sollelio.tiktok.collections.fragment.CollectionFragment;
import com.sollelio.tiktok.collections.fragment.HomeFragment;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.notify.NotifyScheduler;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.sollelio.tiktok.collections.scheduler.NotificationScheduler;
import com.sollelio.tiktok.collections.service.NotifyService;
import com.sollelio.tiktok.collections.service.OriginStorageManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.prefs.BillingPreferences;
import com.tp.inappbilling.adjust.AdjustManager;
import com.tp.inappbilling.utils.CountdownUtils;
import com.tp.inappbilling.utils.ProSymbolSpan;
import com.tp.inappbilling.utils.UserType;
import org.pelvoria.apprater.AppRater;
import org.pelvoria.apprater.model.RaterConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseAdsActivity {
	private ShowDownloadedReceiver showDownloaded;
	private InviteAppCutReceiver inviteAppCutReceiver;
	/**
	 * Network state taken in afterOnCreate; onResume re-checks it only while it is false.
	 */
	private boolean isConnected;
	/**
	 * Set by ShowDownloadedReceiver and consumed once in onResumeFragments, so the tab switch
	 * happens after fragments have resumed rather than inside the receiver.
	 */
	private boolean goToMyDownload;
	/**
	 * Static, so it outlives this instance; the CLOSE_WAIT broadcast and setIsShowRater write it,
	 * and onDestroy resets it to true.
	 */
	private static boolean isShowRater = true;
	private ImageView btnVip;
	private TextView tvSaleOffCountdown;
	/**
	 * The running sale-off timer; onPause cancels it and onResume may start a new one through
	 * checkSaleOff.
	 */
	private CountDownTimer saleOffCountdown;
	private TextView tvSaleOffRate;
	private View btnVipSaleOff;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Reloads the subscription only when the last VIP check is more than 60000 ms old: a
			// check 30 s ago skips the reload, one 90 s ago triggers it. Any exception is printed
			// and creation continues.
			long getLastProcessUpdatePurStatusTs = BillingPreferences.getOrCreate(this).getLastCheckVipTime();
			if ((System.currentTimeMillis() - getLastProcessUpdatePurStatusTs) > 60000) {
				BillingManager.getInstance().loadUserSubscription();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		// AppSettings is initialized before persistOpenDate and the other setting reads below
		// depend on it.
		AppSettings.getInstance().initialize();
		persistOpenDate();
		// Called only to create the player singleton early; the result is discarded.
		RingtonePlayer.getInstance();
		setUpNotify();//Set up alarm notify app
		try {
			// A key from the launch intent: "noel1" and "noel3" open search for "#Christmas",
			// "noel2" does nothing, and "noel4" and "sale_off" both try the sale-off countdown and
			// the purchase screen. Any other non-empty key becomes the search text.
			String key = getIntent().getStringExtra("onSearchKey");
			RingtoneCache.logDebug("JaneD: Main " + key);
			if (key != null && !key.isEmpty()) {
				switch (key) {
					case "noel1":
						openSearchActivity("#Christmas");
						break;
					case "noel2":
						break;
					case "noel3":
						openSearchActivity("#Christmas");
						break;
					case "noel4":
						if (CountdownUtils.startSaleOffCountdown(this)) {
							startSaleOffCountdown();
						}

						// The event is logged only when openIapScreen reports that the screen
						// actually opened.
						if (BillingManager.getInstance().openIapScreen(this, false, true, 5)) {
							Analytics.getInstance().logEvent("e0_iap_view_vip_noti_sale_out_app");
						}
						break;
					case "sale_off":
						if (CountdownUtils.startSaleOffCountdown(this)) {
							startSaleOffCountdown();
						}

						if (BillingManager.getInstance().openIapScreen(this, false, true, 5)) {
							Analytics.getInstance().logEvent("e0_iap_view_vip_noti_sale_out_app");
						}
						break;
					default:
						openSearchActivity(key);
				}
			}
			isConnected = NetworkUtils.isNetworkAvailable(this, true);
			AdHelper.getInterstitialManager(this);
			AppSettings.getInstance().putSetting("showAppOpenAds", false);
		} catch (Exception e) {
			RingtoneCache.logError(e);
		}
		// The home fragment is shown first; currentFragmentId is set to the home tab so that
		// onBackPressed treats it as the start screen.
		changeFragment(HomeFragment.class, "key_to_home_fragment");
		btnVip = findViewById(R.id.btn_vip_label);
		btnVipSaleOff = findViewById(R.id.btn_vip_label_sale_off);
		tvSaleOffCountdown = findViewById(R.id.tv_saleoff_countdown);
		tvSaleOffRate = findViewById(R.id.tv_sale_off_rate);
		initBottomFooter(R.id.flooterHome);
		currentFragmentId = R.id.flooterHome;
		findViewById(R.id.trans_btn_format).setOnClickListener(this);
		findViewById(R.id.nav_collection).setOnClickListener(this);
		findViewById(R.id.nav_new).setOnClickListener(this);
		findViewById(R.id.nav_hot).setOnClickListener(this);
		findViewById(R.id.nav_home).setOnClickListener(this);
		findViewById(R.id.nav_favorite).setOnClickListener(this);

		// Both VIP buttons share one handler, so the sale-off variant opens the same purchase
		// screen.
		View.OnClickListener onClickListener = this::onVipButtonClick;
		btnVip.setOnClickListener(onClickListener);
		btnVipSaleOff.setOnClickListener(onClickListener);
		setUpUIBilling();

		// Two-minute one-shot timer; the one-minute ticks do nothing. On finish, below API 23 it
		// starts NotifyService unless it is already running; on newer versions it enables
		// NotifyScheduler and schedules its work instead.
		new CountDownTimer(2 * 60 * 1000, 60 * 1000) {
			@Override public void onTick(long millisUntilFinished) {

			}

			@Override public void onFinish() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					if (!RingtoneCache.isServiceRunning(MainActivity.this, NotifyService.class)) {
						startService(new Intent(MainActivity.this, NotifyService.class));
					}
				} else {
					NotifyScheduler.setEnabled(true);
					NotifyScheduler.scheduleWork(getApplicationContext());
				}
			}
		}.start();
		// Receivers are kept in fields so onDestroy can unregister them.
		registerReceiver(showDownloaded = new ShowDownloadedReceiver(), new IntentFilter("ShowDownloaded"));
		registerReceiver(inviteAppCutReceiver = new InviteAppCutReceiver(), new IntentFilter("confirmInviteCut"));
		MainApplication.getInstance().callOrRecordUseTimeHandler(true);
		countReopenApp();
		// Commits the settings written during this method, including showAppOpenAds and the reopen
		// counter.
		AppSettings.getInstance().commit();
	}

	/**
	 * Marks the VIP view active and logs it only when the purchase screen really opened.
	 */
	private void onVipButtonClick(View view) {
		if (BillingManager.getInstance().openIapScreen(this, true, false, 0)) {
			BillingPreferences.getOrCreate(this).setActiveViewVip(true);
			Analytics.getInstance().logEvent("e0_iap_view_vip_top_bar");
		}
	}

	private void setUpUIBilling() {
		// Observers are bound to this activity's lifecycle: subscription load status drives the
		// VIP button, and VIP data may open the purchase screen.
		BillingManager.getInstance().getSubscriptionLoadedLiveDataPublic().observe(this, this::onVipStatusChanged);
		BillingManager.getInstance().getVipLiveDataPublic().observe(this, this::trackVipUserView);
		// The user-type event is logged only on the first open; a type other than DT01–DT03 logs
		// nothing.
		if (AppSettings.getInstance().isFirstOpen()) {
			switch (RingtoneCache.getUserType(this)) {
				case DT01:
					Analytics.getInstance().logEvent("user_type_1");
					break;
				case DT02:
					Analytics.getInstance().logEvent("user_type_2");
					break;
				case DT03:
					Analytics.getInstance().logEvent("user_type_3");
					break;
				default:
					break;
			}
		}
		BillingManager.getInstance().getSkuDetailsLiveDataPublic().observe(this, this::updateSaleOffRate);
	}

	/**
	 * Re-evaluates the sale-off UI after the base class has shown its in-app notice.
	 */
	@Override
	protected void showSaleOffInAppNotify() {
		super.showSaleOffInAppNotify();
		checkSaleOff();
	}

	private void sendSaleOffInAppBroadcast() {
		// The pending flag is cleared before broadcasting, so a later checkPendingSaleOffAlert
		// does not post the same alert again.
		BillingPreferences.getOrCreate(this).setPendingSaleOffAlert(false);
		Intent intent = new Intent("sale_off_in_app");
		getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * A purchase stops the countdown; otherwise checkSaleOff decides whether one should run.
	 */
	private void onVipStatusChanged(Boolean isPurchased) {
		onOffBtnVipUI(isPurchased);
		if (isPurchased) {
			cancelSaleOffCountdown();
		} else {
			checkSaleOff();
		}
	}

	/**
	 * Opens the purchase screen only when every condition holds: the value is true, the user is
	 * not VIP, this is the second open, and the user type is DT01.
	 */
	private void trackVipUserView(Boolean show) {
		if (!show) {
			return;
		}
		if (BillingManager.getInstance().isVip()) {
			return;
		}
		if (!AppSettings.getInstance().isSecondOpen()) {
			return;
		}
		if (RingtoneCache.getUserType(this) != UserType.DT01) {
			return;
		}
		if (BillingManager.getInstance().openIapScreen(this, false, false, 0)) {
			Analytics.getInstance().logEvent("view_vip_user_1");
		}
	}

	@Override protected boolean isSupportGoogleLogin() {
		return true;
	}

	/**
	 * A null percent hides the sale-off button. Otherwise, for 30 the text is "-30%" (length 4),
	 * and both spans cover index 3 to 4, which is the percent sign alone.
	 */
	private void updateSaleOffRate(HashMap packagePriceInfo) {
		Integer saleOffRate = CountdownUtils.getSaleOffPercent(packagePriceInfo);
		if (saleOffRate == null) {
			showHideUISaleOff(false);
		} else {
			String rate = String.format("-%d", saleOffRate) + "%";
			SpannableString ss = new SpannableString(rate);
			ss.setSpan(new RelativeSizeSpan(0.8f), rate.length() - 1, rate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ProSymbolSpan(10.0f), rate.length() - 1, rate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvSaleOffRate.setText(ss);
		}
	}

	/**
	 * Order matters: an open drawer is closed first. On home, the exit flow starts only while
	 * isNotShowPopupExit() is true, and the flag is flipped before the dialog opens; the
	 * CLOSE_WAIT broadcast sets it again. In collections with a detail open, it returns to the
	 * collection list; any other tab goes home.
	 */
	@Override public void onBackPressed() {
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			if (currentFragmentId == R.id.flooterHome) {
				if (MainApplication.getInstance().isNotShowPopupExit()) {
					MainApplication.getInstance().setShowPopupExit(false);
					processExitDialog();
				}
			} else {
				if (currentFragmentId == R.id.flooterCollection && CollectionFragment.isShowDetailCollection) {
					changeFragment(CollectionFragment.class, "key_to_collection_fragment");
				} else {
					onClickChangeFragmentView(R.id.flooterHome);
				}
			}
		}
	}

	/**
	 * While the drawer is open, every click is handled as a menu item; otherwise trans_btn_format
	 * opens collections and other ids switch tabs.
	 */
	@Override public void onClick(View v) {
		int id = v.getId();
		DrawerLayout drawer = this.drawerLayout;
		if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
			onClickItemMenu(id);
		} else {
			if (id == R.id.trans_btn_format) {
				changeFragment(CollectionFragment.class, "key_to_collection_fragment");
			} else {
				onClickChangeFragmentView(v.getId());
			}
		}
	}

	/**
	 * Process exit dialog
	 */
	private void processExitDialog() {
		// The RaterConfig singleton is filled with context, server URLs and rater info before
		// AppRater.create reads it.
		AppSettings configureApp = AppSettings.getInstance();
		RaterConfig appConfig = RaterConfig.getInstance();
		appConfig.setContext(this);
		appConfig.setAppsUrl(ServerConfig.getInstance().newIdUrl().build());
		appConfig.setPingUrlFormat(ServerConfig.getInstance().newParamUrl("%s").build());
		appConfig.setRaterInfo(configureApp.getStringOrEmpty("rater_info"));
		appConfig.setIconBaseUrl(ServerConfig.getInstance().getDefaultStorage());

		//First open, show dialog rater
		if (configureApp.getBoolean("FirstOpen", true) || configureApp.getBooleanOrFalse("dontshowagain")) {
			findViewById(R.id.lnAppRater).setVisibility(View.VISIBLE);
			AppRater apprater = AppRater.create(appConfig);
			// The rater cannot be cancelled once rate_app_key is set.
			apprater.setCancelable(!AppSettings.getInstance().getBooleanOrFalse("rate_app_key"));
			apprater.show();
		} else {
			//Show-Dialog Exit Application
			startActivity(new Intent(this, DialogExitActivity.class));
		}
	}

	/**
	 * CLOSE_WAIT is handled here and never sent system-wide. It hides the rater container, reads
	 * showRater (default false), stores it in MainApplication, and hides or shows ads to match.
	 * Every other action goes through the normal broadcast.
	 */
	@Override public void sendBroadcast(Intent intent) {
		if ("CLOSE_WAIT".equals(intent.getAction())) {
			findViewById(R.id.lnAppRater).setVisibility(View.GONE);
			isShowRater = intent.getBooleanExtra("showRater", false);
			MainApplication.getInstance().setShowPopupExit(isShowRater);
			if (!isShowRater) {
				hideAds();
			} else {
				showAds();
			}
		} else {
			super.sendBroadcast(intent);
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Handles only request code 111 on API 23+, and only when permissionRequested is still
		// set. The flag is cleared, and if write-settings access exists the saved default URIs are
		// restored; otherwise a warning toast appears.
		if (requestCode == 111 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (!permissionRequested) {
					return;
				}
				permissionRequested = false;
				// allowed
				if (Settings.System.canWrite(this)) {
					resetRingtoneToDefault("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
					return;
				}
			}
			showToast(R.string.warning_permission_denied, Toast.LENGTH_LONG);
		}
	}

	@Override public void onResume() {
		super.onResume();
		// Runs on every resume because onPause cancels the countdown.
		checkSaleOff();
		// Re-checks the network only after a previous offline reading. Example: with toastCount 0
		// and still offline, toastCount becomes 1 and UpdateListView is broadcast; on a later
		// offline resume the flooterUser tab is shown instead. Coming back online also broadcasts
		// UpdateListView.
		if (!isConnected) {
			isConnected = NetworkUtils.isNetworkAvailable(getApplicationContext(), false);

			if (!isConnected && NetworkUtils.toastCount >= 1) {
				onClickChangeFragmentView(R.id.flooterUser);
			} else {
				NetworkUtils.toastCount = 1;
				Intent intent = new Intent("UpdateListView");
				getApplicationContext().sendBroadcast(intent);
			}
		}
		// Covers returning from the system write-settings screen: if access was granted, the
		// stored defaults are restored once and the flag is cleared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionRequested) {
			permissionRequested = false;
			if (Settings.System.canWrite(this)) {
				if (hasPermissions(getApplicationContext())) {
					resetRingtoneToDefault("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
				}
			}
		}
	}

	@Override protected void onResumeFragments() {
		super.onResumeFragments();
		try {
			// The flag is cleared before switching, so one broadcast causes one switch.
			if (goToMyDownload) {
				goToMyDownload = false;
				onClickChangeFragmentView(R.id.flooterUser);
			}
		} catch (Exception e) {
			RingtoneCache.logError(e);
		}
	}

	@Override public void onPause() {
		super.onPause();

		// Playback pauses and the countdown stops while the screen is hidden.
		RingtonePlayer.getInstance().pause();
		cancelSaleOffCountdown();
	}

	/**
	 * A VIP user always sees the plain button. When sale-off is disabled in config, the alerted
	 * flag is reset and the UI is left as is. An alerted user gets the countdown unless it has
	 * expired; otherwise the button is hidden and a pending alert may be posted. Null Booleans
	 * count as false.
	 */
	private void checkSaleOff() {
		if (BillingManager.getInstance().isVip()) {
			showHideUISaleOff(false);
			return;
		}
		BillingPreferences billingPreferences = BillingPreferences.getOrCreate(this);
		boolean isEnableSale = Boolean.TRUE.equals(billingPreferences.isActiveSaleOffFromConfig());
		Boolean isAlertedSaleOff = billingPreferences.isUserCareSaleOff();
		if (!isEnableSale) {
			//Reset status alerted sale-off
			billingPreferences.setUserCareSaleOff(false);
			return;
		}
		if (Boolean.TRUE.equals(isAlertedSaleOff)) {
			if (CountdownUtils.isCountdownExpired(this)) {
				//expire countdown -> no display ui saleoff
				showHideUISaleOff(false);
				return;
			}
			startSaleOffCountdown();
		} else {
			showHideUISaleOff(false);
			checkPendingSaleOffAlert();
		}
	}

	private void checkCurrentAppVersion() {
		// One-shot 5000 ms timer; remoteVersionCode is read when the timer finishes, not when it
		// is scheduled.
		new CountDownTimer(5000, 5000) {
			@Override public void onTick(long millisUntilFinished) {

			}

			@Override public void onFinish() {
				if(RingtoneCache.remoteVersionCode > 22) {
					showPopupWarningUpdateApp();
				}
			}
		}.start();
	}

	private void checkPendingSaleOffAlert() {
		// Only a pending alert posts the broadcast, 4000 ms later on the main looper;
		// sendSaleOffInAppBroadcast clears the flag.
		boolean isPendPushSaleOff = Boolean.TRUE.equals(BillingPreferences.getOrCreate(this).isPendingSaleOffAlert());
		if (!isPendPushSaleOff) {
			return;
		}

		int delaySaleOffInAppMs = 4000;
		new Handler(Looper.getMainLooper()).postDelayed(this::sendSaleOffInAppBroadcast, delaySaleOffInAppMs);
	}

	/**
	 * The counter starts at 0. The first launch logs nothing and stores 1; launches with stored
	 * values 1, 2 and 3 log events with that number and store the next one. Once 4 is stored, the
	 * block is skipped and the counter stops changing.
	 */
	private void countReopenApp() {
		int countReopenApp = AppSettings.getInstance().getInt("count_reopen_app", 0);
		if (countReopenApp <= 3) {
			if (countReopenApp != 0) {
				Analytics.getInstance().logEvent("e2_reopen_app_" + countReopenApp);
				AppMetrics.getInstance().logAppReopen(countReopenApp);
				if (countReopenApp == 1) {
					AdjustManager.getInstance().trackEvent("u9s2aq");
				} else if (countReopenApp == 2) {
					AdjustManager.getInstance().trackEvent("4axvar");
				} else if (countReopenApp == 3) {
					AdjustManager.getInstance().trackEvent("3f6qh9");
				}
			}
			countReopenApp++;
			AppSettings.getInstance().putSetting("count_reopen_app", countReopenApp);
		}
	}

	/**
	 * All cleanup runs in one try, so the first exception skips the remaining steps, but
	 * super.onDestroy still runs.
	 */
	@Override public void onDestroy() {
		isShowRater = true;
		try {
			getMainApplication().setShowRated(false);
			// Stored so the next processExitDialog reads FirstOpen as false.
			AppSettings.getInstance().putSetting("FirstOpen", false);
			//Clean caches
			HttpLoader.clearCache();
			RingtoneCache.clearCaches();
			RingtonePlayer.getInstance().releaseResources();
			String packageToOpen = AppSettings.getInstance().getStringOrEmpty("supportOpenWeb");
			// The stored value is opened only when, after trimming, it starts with "http" or
			// "com.".
			if (packageToOpen != null && ((packageToOpen.trim().startsWith("http"))
					|| packageToOpen.trim().startsWith("com."))) {
				AppRater.openAppPage(this, packageToOpen);
			}

			if (showDownloaded != null) {
				this.unregisterReceiver(showDownloaded);
			}

			if (inviteAppCutReceiver != null) {
				this.unregisterReceiver(inviteAppCutReceiver);
				inviteAppCutReceiver = null;
			}
			RingtoneRepository.updateAppCount();
			OriginStorageManager.getInstance().stop();
			getMainApplication().setActiveActivity(false);
			AdHelper.releaseAds();
			AppMetrics.getInstance().shutdown();
			MainApplication.getInstance().compositeDisposable.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

	/**
	 * Writes the shared static flag that onDestroy resets to true.
	 */
	public static void setIsShowRater(boolean isShowRater) {
		MainActivity.isShowRater = isShowRater;
	}

	/**
	 * Saves the system default ringtone, notification and alarm URIs only while FirstOpenTime is
	 * unset; null URIs are skipped. resetRingtoneToDefault later reads the same keys.
	 */
	private void persistDefaultRingtoneUri() {
		try {
			AppSettings configureApp = AppSettings.getInstance();
			long firstOpenTime = configureApp.getLong("FirstOpenTime", (long) 0);
			Uri defUri;
			if (firstOpenTime <= 0) {
				defUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
				if (defUri != null) {
					configureApp.putSetting("defaultRingtoneURI", defUri.toString());
				}
				defUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
				if (defUri != null) {
					configureApp.putSetting("defaultNotificationURI", defUri.toString());
				}
				defUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM);
				if (defUri != null) {
					configureApp.putSetting("defaultAlarmURI", defUri.toString());
				}
			}
		} catch (Exception e) {
			RingtoneCache.logError(e);
		}
	}

	private void persistOpenDate() {
		try {
			// Must run before FirstOpenTime is written below; otherwise the defaults would never
			// be saved.
			persistDefaultRingtoneUri();
			AppSettings configureApp = AppSettings.getInstance();
			long firstOpenTime = configureApp.getLong("FirstOpenTime", (long) 0);
			// FirstOpenTime is written once, while LastOpenTime changes on every launch.
			if (firstOpenTime <= 0) {
				configureApp.putSetting("FirstOpenTime", System.currentTimeMillis());
			}
			configureApp.putSetting("LastOpenTime", System.currentTimeMillis());

			Calendar c = Calendar.getInstance();
			String todayKey = RingtoneCache.dateKeyFormat.format(c.getTime());
			String todayDate = configureApp.getStringOrEmpty("TODAY");
			// TODAY is rewritten only when the date key changes.
			if (!todayKey.equals(todayDate)) {
				configureApp.putSetting("TODAY", todayKey);
			}
			checkCurrentAppVersion();
		} catch (Exception e) {
			RingtoneCache.logErrorWithMessage(e, "persistOpenDate error");
		}
	}

	private void setUpNotify() {
		// Schedules the app-open notification that launches StartActivity.
		NotificationScheduler.scheduleNotifyWhenOpenApp(this, StartActivity.class);
	}

	/**
	 * Records the left menu as the screen source; with no drawer, nothing opens and the more-apps
	 * list is not filled.
	 */
	public void clickOpenMenu(View view) {
		MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.LEFT_MENU);
		RingtoneCache.trackOpenScreen();
		DrawerLayout drawer = this.drawerLayout;
		if (drawer != null) {
			drawer.openDrawer(GravityCompat.START);
			loadMoreAppMenu();
		}
	}

	private void loadMoreAppMenu() {
		// With an empty cache the divider and list are left untouched.
		if (RingtoneRepository.getCachedMoreApps().isEmpty()) {
			return;
		}

		findViewById(R.id.divider_more_app).setVisibility(View.VISIBLE);
		RecyclerView recyclerView = findViewById(R.id.rc_more_app);
		// Shows a random pick from the cached apps, through an adapter used only for its more-app
		// list.
		List apps = RingtoneCache.pickRandom(RingtoneRepository.getCachedMoreApps());
		RecycleViewRingtoneAdapter adapter = new RecycleViewRingtoneAdapter(this, null, "", new ArrayList<>());
		adapter.setMoreAppList(apps, false);
		recyclerView.setAdapter(adapter);
	}

	public void showPopupWarningUpdateApp() {
		try {
			// RingtoneCache.updateDialogShown is set only after a successful show, so later calls
			// return early.
			if(RingtoneCache.updateDialogShown) {
				return;
			}
			String packageName = FirebaseRemoteConfig.getInstance().getString("update_pkg_name_key");

			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.dialog_warning_update);
			dialog.getWindow().setBackgroundDrawable(null);
			DisplayMetrics displayMetrics = dialog.getContext().getResources().getDisplayMetrics();
			// Dialog width is 70% of the screen: 1080 px gives 756 px.
			int screenWidth = (int) (displayMetrics.widthPixels * 0.7); // 70% of screen width

			dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT); // Set width and height

			if (dialog.findViewById(R.id.dialog_update) != null) {
				dialog.findViewById(R.id.dialog_update).setOnClickListener(v -> {
					onUpdateDialogConfirm(dialog, packageName, v);
				});
			}
			if (dialog.findViewById(R.id.dialog_cancel) != null) {
				dialog.findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
					dialog.dismiss();
				});
			}
			// When RingtoneCache.forceUpdate is set, the cancel button is hidden.
			if(RingtoneCache.forceUpdate) {
				dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
			}
			dialog.show();
			RingtoneCache.updateDialogShown = true;
		} catch (Exception e) {
			RingtoneCache.logError(e);
		}
	}

	private void onUpdateDialogConfirm(Dialog dialog, String packageName, View v) {
		dialog.dismiss();
		// An empty remote package name falls back to this app's own package.
		boolean useDefaultPkgName = TextUtils.isEmpty(packageName);
		AppRater.openAppPage(dialog.getContext(), useDefaultPkgName ? getPackageName() : packageName);
	}

	/**
	 * Show toast
	 *
	 * @param titleId  string id
	 * @param duration time show
	 */
	private void showToast(final int titleId, final int duration) {
		// Posted to the UI thread so callers on other threads can show a toast.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				try {
					Toast.makeText(getApplicationContext(), titleId, duration).show();
				} catch (Exception e) {
					RingtoneCache.logErrorWithMessage(e, getClass().getSimpleName() + ".showToast() had an error");
				}
			}
		});
	}

	/**
	 * Only sets a flag; onResumeFragments performs the tab switch.
	 */
	private class ShowDownloadedReceiver extends BroadcastReceiver {

		@Override public void onReceive(Context context, Intent intent) {
			goToMyDownload = true;
		}
	}

	private void cancelSaleOffCountdown() {
		if (saleOffCountdown != null) {
			saleOffCountdown.cancel();
		}
	}

	/**
	 * A VIP user, or a missing or past end time, hides the sale-off button. Otherwise it ticks
	 * each second: an end time 90 s ahead updates the text about 90 times, then the button hides.
	 */
	private void startSaleOffCountdown() {
		if (BillingManager.getInstance().isVip()) {
			showHideUISaleOff(false);
			return;
		}
		Long endTime = CountdownUtils.getNextSaleOffTime(this);
		if (endTime == null || endTime < System.currentTimeMillis()) {
			showHideUISaleOff(false);
			return;
		}
		showHideUISaleOff(true);
		saleOffCountdown = new CountDownTimer(endTime - System.currentTimeMillis(), 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				CountdownUtils.formatCountdown(tvSaleOffCountdown, millisUntilFinished);
			}

			@Override
			public void onFinish() {
				showHideUISaleOff(false);
			}
		}.start();
	}

	private void onOffBtnVipUI(boolean isPurchased) {
		// Returns when the views are not yet bound. A purchase also hides the sale-off button and
		// swaps in the status icon.
		if (btnVip == null) {
			return;
		}
		if (isPurchased) {
			showHideUISaleOff(false);
		}
		int btnBg = isPurchased ? R.drawable.ic_vip_status : R.drawable.ic_vip_promotion_new;
		btnVip.setImageResource(btnBg);
	}

	/**
	 * Keeps exactly one of the two VIP buttons visible.
	 */
	private void showHideUISaleOff(boolean isShow) {
		if (btnVip == null || btnVipSaleOff == null) {
			return;
		}
		if (isShow) {
			btnVip.setVisibility(View.GONE);
			btnVipSaleOff.setVisibility(View.VISIBLE);
		} else {
			btnVip.setVisibility(View.VISIBLE);
			btnVipSaleOff.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens search with the key as "keySearch", sliding in from the right.
	 */
	private void openSearchActivity(String key) {
		Intent intent = new Intent(MainActivity.this, SearchActivity.class);
		intent.putExtra("keySearch", key);
		startActivity(intent, ActivityOptions.makeCustomAnimation(MainActivity.this, R.anim.slide_in_right, R.anim.slide_out_left)
				.toBundle());
	}

	private void openCutRingtone(String ref) {
		try {
			// Opens the store listing with the given campaign reference appended to the referrer.
			Intent openPlayStore = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.techpro.cutringtone&referrer=utm_source%3Dtpcom%26utm_medium%3D=invitecut%26utm_campaign%3D" + ref));
			openPlayStore.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(openPlayStore);
		} catch (ActivityNotFoundException anfe) {
			RingtoneCache.logErrorWithMessage(anfe, "ActivityNotFoundException: ");
			Intent openWeb = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.techpro.cutringtone&referrer=utm_source%3Dtpcom%26utm_medium%3D=invitecut%26utm_campaign%3D" + ref));
			openWeb.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(openWeb);
		}
	}

	private class InviteAppCutReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			// Only an explicit approval opens the listing, with a fixed campaign reference.
			boolean approveInviteCut = intent.getBooleanExtra("isApproved", false);
			if (approveInviteCut) {
				openCutRingtone("R9_Tiktok");
			}
		}
	}
}
