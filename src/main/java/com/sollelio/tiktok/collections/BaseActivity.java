/*
 * Base class for the app's screens, covering the shared window, billing, sign-in, drawer, footer
 * navigation, permissions, rating dialogs, ringtone reset and app-open ad behaviour. In onCreate
 * the subclass's afterOnCreate runs before Google login, billing and the toolbar, drawer and
 * receivers are set up, so views looked up by id there must already be in the subclass layout.
 * Local broadcasts from dialog activities come back through inner receivers that read fields such
 * as isConfirm and the static typeFeedback. The rating flow is a chain of popups: each positive
 * click in onClickPositiveButton dismisses the current rateDialog and opens the next type through
 * showDialogInviteRate. Lifecycle callbacks pair up registration and teardown: onResume with
 * onPause for the sale-off receiver, onCreate with onDestroy for the other receivers, and onStop
 * with onRestart for the background flag that gates the app-open ad.
 */
package com.sollelio.tiktok.collections;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.sollelio.tiktok.collections.ads.AdHelper;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.player.RingtonePlayer;
import com.sollelio.tiktok.collections.dialogs.DialogConfirmResetRingtone;
import com.sollelio.tiktok.collections.dialogs.DialogContactPermissionConfirm;
import com.sollelio.tiktok.collections.dialogs.DialogPermissionConfirm;
import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.fragment.CollectionFragment;
import com.sollelio.tiktok.collections.fragment.HomeFragment;
import com.sollelio.tiktok.collections.fragment.UserFragment;
import com.sollelio.tiktok.collections.service.OriginStorageManager;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.ui.rate.FeedbackAppLayout;
import com.sollelio.tiktok.collections.ui.rate.FeedbackHardToUseLayout;
import com.sollelio.tiktok.collections.ui.rate.InviteRateAppLayout;
import com.sollelio.tiktok.collections.ui.rate.PopupFeedbackThankyou;
import com.sollelio.tiktok.collections.ui.rate.PopupToRequestOrSearch;
import com.sollelio.tiktok.collections.ui.rate.PopupToRequestRing;
import com.sollelio.tiktok.collections.ui.rate.RateAppLayout;
import com.sollelio.tiktok.collections.ui.rate.RateAppOnStoreLayout;
import com.sollelio.tiktok.collections.ui.rate.RateDialogCallback;
import com.sollelio.tiktok.collections.ui.rate.RatePopupLayout;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.billing.SubscriptionState;
import com.tp.inappbilling.prefs.BillingPreferences;
import com.tp.inappbilling.signin.GoogleSignInHelper;
import com.tp.inappbilling.signin.SignInCallback;
import com.tp.inappbilling.ui.IAPConfirmDialog;
import com.tp.inappbilling.ui.LoadingController;
import com.tp.inappbilling.ui.dialog.HeaderAlert;
import com.tp.inappbilling.ui.dialog.HeaderAlertBuilder;
import com.tp.inappbilling.ui.dialog.HeaderAlertData;
import com.tp.inappbilling.utils.CountdownUtils;
import org.pelvoria.apprater.AppRater;

import java.util.List;

/**
 * Subclasses must implement afterOnCreate, and may override isSupportGoogleLogin (false here) and
 * isEnableInvitePurchase (true here). The class is the RateDialogCallback passed to every rating
 * layout, so their buttons come back to onClickPositiveButton, onClickNegativeButton and
 * onClickTextSearch.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnClickListener,
        RateDialogCallback {
    /**
     * Static, so every activity instance sees the same value; in the no-content feedback branch it
     * picks popup 7 when true and popup 8 when false.
     */
    public static boolean isUseSearched = false;
    /**
     * Static and only read here, as the 1/0 argument of logFeedbackNoContent.
     */
    protected static boolean isUserRequested = false;
    /**
     * Static, shared across activities: set by ShowDialogInviteReceiver, required non-empty by
     * runShowDialogInvite, defaulted to "RateApp" before sending feedback, and cleared to null by
     * sendFeedbackToServer.
     */
    protected static String typeFeedback;
    /**
     * Bound to the looper of the thread that constructs the activity; it only posts
     * showDialogRunnable, and onDestroy removes that callback.
     */
    private final Handler handlerShowDialog = new Handler();
    protected DrawerLayout drawerLayout;
    /**
     * permissionRequested is set when a ringtone reset is blocked by the permission confirm screen
     * and cleared when the user denies; isConfirm is set when the reset confirm screen opens and
     * lets PermissionConfirmReceiver act only once afterwards.
     */
    protected boolean permissionRequested, isConfirm;
    protected ShowDialogInviteReceiver showDialogInviteReceiver;
    protected PermissionConfirmReceiver permissionConfirmReceiver;
    protected ProgressBar waitingProgress;
    /**
     * REQUEST_PERMISSION_ALL only selects branches in checkPermission; the runtime storage request
     * itself goes out under REQUEST_PERMISSION_READ_WRITE, so onRequestPermissionsResult only ever
     * sees 111 for it.
     */
    protected final int REQUEST_PERMISSION_ALL = 101;
    protected final int REQUEST_PERMISSION_READ_WRITE = 111;
    protected final int REQUEST_PERMISSION_WRITE_SETTING = 222;
    protected final int REQUEST_CONTACT_PERMISSION_CODE = 102;
    protected final int PICK_CONTACT = 103;
    /**
     * Checked only below Android 10, through hasPermissions(Context); a denied
     * MODIFY_AUDIO_SETTINGS is ignored by hasPermissions.
     */
    protected final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
    };
    /**
     * On Android 10 and up only the contact pair is needed, with no storage entries.
     */
    protected final String[] SET_RING_CONTACT_PERMISSIONS_ANDROID_Q = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
    };
    /**
     * Below Android 10 setting a contact ringtone also needs the storage pair.
     */
    protected final String[] SET_RING_CONTACT_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Reset to false on every resume and not read elsewhere in this class.
     */
    protected boolean tabOnSearch = false;
    /**
     * Footer item id of the tab last chosen, or -1 before any; onClickChangeFragmentView compares
     * against it to avoid reloading the tab already shown.
     */
    public int currentFragmentId = -1;
    /**
     * Registered in onCreate and unregistered and nulled in onDestroy, like the reset, permission
     * and invite receivers.
     */
    private BroadcastReceiver closeReceiver;
    /**
     * Only the most recently built rating popup is kept, so the callbacks dismiss that one.
     */
    private AlertDialog rateDialog;
    private ResetRingtoneReceiver resetRingtoneReceiver;
    /**
     * Created anew on each resume when isEnableInvitePurchase is true and unregistered in onPause.
     */
    private BroadcastReceiver saleOffNotifyReceiver;
    /**
     * Shown for an active sale, dismissed in onStop and destroyed in onDestroy.
     */
    private HeaderAlert headerAlert;
    /**
     * Stays null unless isSupportGoogleLogin returns true, so every use sits behind that check.
     */
    private GoogleSignInHelper googleLogin;
    /**
     * Null until setUpBilling runs in onCreate; showLoading and hideLoading depend on it.
     */
    private LoadingController loadingController;
    /**
     * One fixed Runnable instance, so the same object that is posted with a delay can be removed
     * in onDestroy.
     */
    private final Runnable showDialogRunnable = this::showInviteRateDialog;

    // ** Abstract method **//
    protected abstract void afterOnCreate(Bundle savedInstanceState);

    /** The app's own broadcasts reach only its receivers (required from a target SDK of 34). */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Opens the first popup (type 1) of the rating chain; this is what runShowDialogInvite posts
     * after its delay.
     */
    private void showInviteRateDialog() {
        showDialogInviteRate(1, null);
    }

    /**
     * Saves the new state in AppSettings, switches the label to the bold face when on and the
     * regular face when off, and then sets its on or off text.
     */
    private void onNotifySwitchChanged(TextView textNotifySetting, CompoundButton compoundButton, boolean isChecked) {
        AppSettings appSettings = AppSettings.getInstance();
        Typeface face;
        if (isChecked) {
            appSettings.setNotifyEnabled(true);
            face = RingtoneCache.getBoldTypeface(getApplicationContext());
        } else {
            appSettings.setNotifyEnabled(false);
            face = RingtoneCache.getRegularTypeface(getApplicationContext());
        }
        textNotifySetting.setTypeface(face);
        setTextShowNotify(getApplicationContext(), isChecked, textNotifySetting);
    }

    /**
     * Builds the recipient from the label text by trimming it and removing every "Email:"
     * occurrence, then opens a share chooser; if starting it throws, a toast says no email client
     * is installed.
     */
    private void sendRequestEmail(@NonNull TextView emailToTextView, View view) {
        Analytics.getInstance().logEvent("e2_send_email");
        AppMetrics.getInstance().logEvent("e2_send_email");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String email = emailToTextView.getText().toString().trim().replace("Email:", "");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Send request email");
        intent.putExtra(Intent.EXTRA_TEXT, "Hello, ");
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (Exception ignored) {
            Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when one running process has this app's uid at IMPORTANCE_FOREGROUND; any
     * exception, including iterating a null process list, leaves the result false.
     */
    private boolean isAppRunningForeground() {
        boolean isActivityFound = false;
        try {
            ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> services = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : services) {
                if (processInfo.uid == this.getApplicationInfo().uid && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isActivityFound = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return isActivityFound;
    }

    /**
     * Click handler for the drawer's close icon.
     */
    private void onMenuCloseClicked(View v) {
        closeLeftMenu();
    }

    /**
     * Maps the fragment tag to a screen name, with any tag that is not home, collection or user
     * logged as MoreAppScreen; only home also records HOME as the current screen source. Playback
     * is cancelled on every tab change.
     */
    private void logScreen(String viewTag) {
        // Log screen view
        if ("key_to_home_fragment".equals(viewTag)) {
            Analytics.getInstance().logScreen(this, "HomeScreen");
            MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.HOME);
        } else if ("key_to_collection_fragment".equals(viewTag)) {
            Analytics.getInstance().logScreen(this, "CollectionScreen");
        } else if ("key_to_user_fragment".equals(viewTag)) {
            Analytics.getInstance().logScreen(this, "ProfileScreen");
        } else {
            Analytics.getInstance().logScreen(this, "MoreAppScreen");
        }
        RingtonePlayer.getInstance().cancelPlayback();
    }

    /**
     * Reached through the 500 ms delayed post in onRestart; the ad call itself is run on the UI
     * thread.
     */
    private void showAdOnRestart() {
        runOnUiThread(AdHelper::showOpenAdIfAvailable);
    }

    /**
     * Observer of the billing event LiveData for the activity lifecycle; each state picks a
     * confirm dialog and a tag, and the dialog is shown at the end. Email, Failed and Done do
     * nothing unless isSupportGoogleLogin is true, because googleLogin only exists then.
     * Unsubscribed only hides the loader, and any other state is ignored.
     */
    private void handleBillingState(@NonNull SubscriptionState state) {
        DialogFragment fragment;
        String role;
        if (state instanceof SubscriptionState.Idle) {
            hideLoading();
            fragment = IAPConfirmDialog.newInstance(new IAPConfirmDialog.Callback() {
                @Override
                public void onConfirm(@NonNull DialogFragment dialog) {
                    dialog.dismiss();
                    // The event is logged only when openIapScreen reports that it opened the
                    // screen.
                    if (BillingManager.getInstance().openIapScreen(BaseActivity.this, true, false, 6)) {
                        Analytics.getInstance().logEvent("e0_iap_view_vip_invite_expire");
                    }
                }

                @Override
                public void onDecline(@NonNull DialogFragment dialog) {
                    dialog.dismiss();
                }
            });
            role = "vip_expired";
        } else if (state instanceof SubscriptionState.Email) {
            // Without Google login support googleLogin is null, so returning here keeps signOut
            // and signIn from being called on it.
            if (!isSupportGoogleLogin()) {
                return;
            }
            hideLoading();
            // The current Google session is ended before the prompt, so confirming starts a new
            // sign-in.
            googleLogin.signOut();
            fragment = IAPConfirmDialog.newInstance(new IAPConfirmDialog.Callback() {
                @Override
                public void onConfirm(@NonNull DialogFragment dialog) {
                    dialog.dismiss();
                    googleLogin.signIn();
                }

                @Override
                public void onDecline(@NonNull DialogFragment dialog) {
                    dialog.dismiss();
                }
            });
            // The email reaches the dialog as its "email" argument; this branch shows its own
            // dialog under "email_error" and returns, skipping the shared show below.
            Bundle bundle = new Bundle();
            bundle.putString("email", ((SubscriptionState.Email) state).getEmail());
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragment.show(fragmentManager, "email_error");
            return;
        } else if (state instanceof SubscriptionState.Loading) {
            // Unlike the other branches the loader is not hidden here; both buttons only dismiss
            // the "get_vip_error" dialog.
            fragment = IAPConfirmDialog.newInstance(new IAPConfirmDialog.Callback() {
                @Override
                public void onConfirm(@NonNull DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDecline(@NonNull DialogFragment dialog) {
                    dialog.dismiss();
                }
            });
            role = "get_vip_error";
        } else if (state instanceof SubscriptionState.Failed) {
            if (!isSupportGoogleLogin()) {
                return;
            }
            hideLoading();
            googleLogin.signOut();
            fragment = IAPConfirmDialog.newInstance(new IAPConfirmDialog.Callback() {
                @Override
                public void onConfirm(@NonNull DialogFragment dialog) {
                    dialog.dismiss();
                    googleLogin.signIn();
                }

                @Override
                public void onDecline(@NonNull DialogFragment dialog) {
                    dialog.dismiss();
                }
            });
            role = "login_error";
        } else if (state instanceof SubscriptionState.Done) {
            if (!isSupportGoogleLogin()) {
                return;
            }
            // The loader is left as it is; confirming this "invite_login" dialog starts Google
            // sign-in.
            fragment = IAPConfirmDialog.newInstance(new IAPConfirmDialog.Callback() {
                @Override
                public void onConfirm(@NonNull DialogFragment dialog) {
                    dialog.dismiss();
                    googleLogin.signIn();
                }

                @Override
                public void onDecline(@NonNull DialogFragment dialog) {
                    dialog.dismiss();
                }
            });
            role = "invite_login";
        } else if (state instanceof SubscriptionState.Unsubscribed) {
            // No dialog for this state; the loader is hidden only.
            hideLoading();
            return;
        } else {
            return;
        }
        // Shared show for the Idle, Loading, Failed and Done branches, which each set role as the
        // fragment tag.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment.show(fragmentManager, role);
    }

    /**
     * Playback stops before the request screen opens, so a preview does not keep playing behind
     * it.
     */
    private void openRequestRingtoneActivity() {
        RingtonePlayer.getInstance().cancelPlayback();
        startActivity(new Intent(getApplicationContext(), RequestRingtoneActivity.class));
    }

    /**
     * Observer of the account LiveData, registered only when a toolbar exists, since the header
     * views live in the navigation drawer. A non-null account fills name and email, sets the
     * log-out label and logs a sign-in event; null clears both texts and sets the log-in label.
     */
    private void updateAccountHeader(GoogleSignInAccount account) {
        NavigationView leftMenu = findViewById(R.id.navigation_view);
        TextView userName = leftMenu.findViewById(R.id.tvNav_tip);
        TextView email = leftMenu.findViewById(R.id.tvNav_email);
        TextView btnLogin = leftMenu.findViewById(R.id.tvLogin);
        if (account != null) {
            btnLogin.setText(R.string.ac_main_navigation_login_out);
            userName.setText(account.getDisplayName());
            email.setText(account.getEmail());
            Analytics.getInstance().logEvent("e2_sign_in_success");
        } else {
            btnLogin.setText(R.string.ac_main_navigation_login_now);
            userName.setText("");
            email.setText("");
        }
    }

    /**
     * Hides the loader once an account arrives; a null account (signed out) leaves it as it is.
     */
    private void hideLoadingOnAccountChange(GoogleSignInAccount account) {
        if (account != null) {
            loadingController.hide();
        }
    }

    /**
     * After sending, typeFeedback is cleared, so runShowDialogInvite will not post another invite
     * until a new type arrives by broadcast.
     */
    private void sendFeedbackToServer(String feedbackValue, int start) {
        RingtoneRepository.sendFeedback(feedbackValue, "", typeFeedback, start);
        typeFeedback = null;
    }

    /**
     * The menu button background is reset to the default pattern on each call and only the
     * collection tag overrides it; an unknown tag leaves the header icon unchanged.
     */
    private void setImageMenu(String viewTag) {
        ImageView iv = findViewById(R.id.ivHeaderIcon);
        ImageView ivBtnMenu = findViewById(R.id.ivBtnMenu);
        ivBtnMenu.setBackgroundResource(R.drawable.pattern_button_header);
        if (viewTag.equals("key_to_home_fragment")) {
            iv.setImageResource(R.drawable.ic_home_detector);
            iv.setBackgroundResource(R.drawable.shap_corner_3dp_gradient_y);
        } else if (viewTag.equals("key_to_collection_fragment")) {
            iv.setImageResource(R.drawable.ic_collection);
            iv.setBackgroundResource(R.drawable.shap_corner_3dp_gradient_b);
            ivBtnMenu.setBackgroundResource(R.drawable.shap_corner_3dp_gradient_b);
        } else if (viewTag.equals("key_to_user_fragment")) {
            iv.setImageResource(R.drawable.ic_user);
            iv.setBackgroundResource(R.drawable.shap_corner_3dp_gradient_g);
        } else if (viewTag.equals("key_to_moreapp_fragment")) {
            iv.setImageResource(R.drawable.ic_more_app);
            iv.setBackgroundResource(R.drawable.shap_corner_3dp_gradient_t);
        }
    }

    /**
     * Only the text depends on the state; the colour is white either way.
     */
    private void setTextShowNotify(@NonNull Context context, boolean isChecked, TextView textNotifySetting) {
        textNotifySetting.setText(isChecked ? R.string.ring_play_on : R.string.ring_play_off);
        textNotifySetting.setTextColor(context.getResources().getColor(R.color.colorWhite));
    }

    /**
     * Must run before showLoading or hideLoading, since it creates the LoadingController, which is
     * added as a lifecycle observer. The account header observer is registered only when the
     * layout has a toolbar, because updateAccountHeader looks up views in the navigation drawer.
     */
    private void setUpBilling() {
        BillingManager.getInstance().getEventLiveDataPublic().observe(this, this::handleBillingState);
        loadingController = new LoadingController(this);
        getLifecycle().addObserver(loadingController);
        if (findViewById(R.id.toolbar) != null) {
            BillingManager.getInstance().getAccountLiveDataPublic().observe(this, this::updateAccountHeader);
        }
    }

    /**
     * Returns early without support, leaving googleLogin null. Otherwise a successful sign-in logs
     * an event and logs in to the billing server, an error hides the loader and shows a toast, and
     * a second account observer hides the loader once an account is present.
     */
    private void setUpGoogleLogin() {
        if (!isSupportGoogleLogin()) {
            return;
        }
        googleLogin = new GoogleSignInHelper(this, RingtoneCache.appId);
        googleLogin.setCallback(new SignInCallback() {
            @Override
            public void onSuccess() throws InterruptedException {
                Analytics.getInstance().logEvent("e2_sign_in_success");
                BillingManager.getInstance().loginServer();
            }

            @Override
            public void onError(@Nullable Throwable tr) {
                loadingController.hide();
                Toast.makeText(BaseActivity.this, R.string.ac_main_navigation_login_error, Toast.LENGTH_SHORT).show();
            }
        });
        googleLogin.init();
        BillingManager.getInstance().getAccountLiveDataPublic().observe(this, this::hideLoadingOnAccountChange);
    }

    /**
     * The footer weight sum is set to 4 on every call, then only this item's weight changes; see
     * initBottomFooter for the 1.3 and 0.9 values.
     */
    private void setWidthInLinearLayout(RelativeLayout itemMenu, float weightItem) {
        LinearLayout llMenuFooter = findViewById(R.id.llfooter);
        llMenuFooter.setWeightSum(4);
        LinearLayout.LayoutParams lai = (LinearLayout.LayoutParams) itemMenu.getLayoutParams();
        lai.weight = weightItem;
        itemMenu.setLayoutParams(lai);
    }

    /**
     * Maps typeDialog to a layout: 1 invite, 2 rating, 3 store, 4 feedback with the rate status
     * from bundle, 5 hard-to-use, 6 thank-you, 7 request ringtone, 8 request or search. Each
     * layout receives this activity as callback. A number outside 1 to 8 leaves dialogView null.
     */
    private void showDialogInviteRate(int typeDialog, Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = null;
        if (typeDialog == 1) {
            dialogView = inflater.inflate(R.layout.rate_dialog, null);
            ((InviteRateAppLayout) dialogView).setCallback(this);
        } else if (typeDialog == 2) {
            dialogView = inflater.inflate(R.layout.rate_layout, null);
            ((RateAppLayout) dialogView).setCallback(this);
        } else if (typeDialog == 3) {
            dialogView = inflater.inflate(R.layout.rate_to_store_dialog, null);
            ((RateAppOnStoreLayout) dialogView).setCallback(this);
        } else if (typeDialog == 4) {
            dialogView = inflater.inflate(R.layout.feedback_app_layout, null);
            FeedbackAppLayout feedbackAppLayout = (FeedbackAppLayout) dialogView;
            feedbackAppLayout.setCallback(this);
            feedbackAppLayout.setRateStatus(bundle);
        } else if (typeDialog == 5) {
            dialogView = inflater.inflate(R.layout.feedback_hard_to_use_layout, null);
            FeedbackHardToUseLayout feedbackHardToUseLayout = (FeedbackHardToUseLayout) dialogView;
            feedbackHardToUseLayout.setCallback(this);
        } else if (typeDialog == 6) {
            dialogView = inflater.inflate(R.layout.popup_feedback_thank_you, null);
            RatePopupLayout ratePopupLayout = (PopupFeedbackThankyou) dialogView;
            ratePopupLayout.setCallback(this);
        } else if (typeDialog == 7) {
            dialogView = inflater.inflate(R.layout.popup_to_request_ringtone, null);
            RatePopupLayout ratePopupLayout = (PopupToRequestRing) dialogView;
            ratePopupLayout.setCallback(this);
        } else if (typeDialog == 8) {
            dialogView = inflater.inflate(R.layout.popup_to_request_or_search, null);
            RatePopupLayout ratePopupLayout = (PopupToRequestOrSearch) dialogView;
            ratePopupLayout.setCallback(this);
        }

        builder.setView(dialogView);
        // Overwrites the previous reference, so callbacks can only dismiss the newest popup.
        rateDialog = builder.create();
        // With outside taps ignored, the popup closes only through its own buttons or the back
        // key.
        rateDialog.setCanceledOnTouchOutside(false);
        // The enter and exit animation style is written into the window attributes before show so
        // it takes effect for type 1.
        if (typeDialog == 1) {
            WindowManager.LayoutParams wlmp = rateDialog.getWindow().getAttributes();
            wlmp.windowAnimations = R.style.AnimationFunc;
        }
        rateDialog.show();
        // The background is set after show: type 1 gets a transparent window so its layout draws
        // its own shape, and all other types get the rounded popup drawable.
        if (typeDialog == 1) {
            rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            rateDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.shap_corner_popup));
        }
        // Width is 85% of the screen, truncated: on a 1080 px wide screen that is 918 px, with
        // height wrapping the content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        rateDialog.getWindow().setLayout(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts to the UI thread, so broadcast receivers and other callers may use it from any thread;
     * a failure while showing is logged rather than thrown.
     */
    private void showToast(final int messageId, final int toastDuration) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(getApplicationContext(), messageId, toastDuration).show();
                } catch (Exception e) {
                    RingtoneCache.logError(e, getClass().getSimpleName() + ".showToast() had an error");
                }
            }
        });
    }

    /**
     * An empty collection id means changeFragment attaches no arguments.
     */
    protected void changeFragment(Class<? extends Fragment> fClass, String viewTag) {
        changeFragment(fClass, viewTag, "");
    }

    /**
     * Creates the fragment through its no-argument constructor, replaces flFragment and pushes the
     * change on the back stack under the class's canonical name. Only a non-empty collectionId is
     * passed, as "collection_id_key". Header title, icon and screen log follow the commit. Any
     * exception, such as a failed instantiation, is logged, and the header is then not updated.
     */
    public void changeFragment(Class<? extends Fragment> fClass, String viewTag, String collectionId) {
        Fragment fragment;
        try {
            fragment = fClass.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.flFragment, fragment);
            if (!TextUtils.isEmpty(collectionId)) {
                Bundle bundle = new Bundle();
                bundle.putString("collection_id_key", collectionId);
                fragment.setArguments(bundle);
            }
            fragmentTransaction.addToBackStack(fClass.getCanonicalName());
            fragmentTransaction.commit();
            setTitleTop(viewTag);
            setImageMenu(viewTag);
            logScreen(viewTag);
        } catch (Exception e) {
            RingtoneCache.logError(e, "Exception");
        }
    }

    /**
     * Uses REQUEST_PERMISSION_ALL, which covers storage and write settings below Android 10.
     */
    protected boolean checkPermission() {
        return checkPermission(REQUEST_PERMISSION_ALL);
    }

    /**
     * Returns false when a storage or write-settings request was started, true otherwise; contact
     * requests never change the result, and below Android 6 nothing is checked. On Android 10+
     * write settings come first, and contacts are asked only once writing is allowed. Example:
     * Android 9, code 102, contacts missing, write allowed: contacts are requested and true is
     * returned. Below Android 10 with code 101 both the storage dialog and the write-settings
     * screen can start in one call.
     */
    protected boolean checkPermission(int requestCode) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        boolean isRequesting = false;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (currentapiVersion >= Build.VERSION_CODES.Q) {
                if (!Settings.System.canWrite(this)) {
                    this.requestWriteSetting();
                    isRequesting = true;
                } else if (requestCode == REQUEST_CONTACT_PERMISSION_CODE && !hasContactPermissions(false, false)) {
                    ActivityCompat.requestPermissions(this
                            , SET_RING_CONTACT_PERMISSIONS_ANDROID_Q
                            , REQUEST_CONTACT_PERMISSION_CODE);
                }
            } else {
                // Below Android 10
                if (requestCode == REQUEST_PERMISSION_ALL || requestCode == REQUEST_PERMISSION_READ_WRITE) {
                    if (!hasPermissions(this)) {
                        // Sent with the READ_WRITE code, so onRequestPermissionsResult handles
                        // this request whether the caller passed 101 or 111.
                        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION_READ_WRITE);
                        isRequesting = true;
                    }
                }
                if (requestCode == REQUEST_CONTACT_PERMISSION_CODE && !hasContactPermissions(false, false)) {
                    ActivityCompat.requestPermissions(this
                            , SET_RING_CONTACT_PERMISSIONS
                            , REQUEST_CONTACT_PERMISSION_CODE);
                }

                if (requestCode == REQUEST_PERMISSION_ALL
                        || requestCode == REQUEST_PERMISSION_WRITE_SETTING
                        || requestCode == REQUEST_CONTACT_PERMISSION_CODE) {
                    if (!Settings.System.canWrite(this)) {
                        this.requestWriteSetting();
                        isRequesting = true;
                    }
                }
            }
        }
        if (isRequesting) {
            return false;
        }
        return true;
    }

    /**
     * Clears the flag only while the keep-screen-on setting is on, mirroring keepScreenOn.
     */
    public void clearScreenOn() {
        if (AppSettings.getInstance().getKeepScreenOn()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Returns true only when the drawer was open and is now closing; activities without a toolbar
     * have no drawerLayout and get false.
     */
    protected boolean closeLeftMenu() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Falls back to the application singleton when getApplication returns null.
     */
    protected MainApplication getMainApplication() {
        MainApplication application = (MainApplication) getApplication();
        return application == null ? MainApplication.getInstance() : application;
    }

    /**
     * Clears the collection detail flag, loads home and shows the header icon; currentFragmentId
     * and the footer styling are not changed here.
     */
    protected void goHomePage() {
        CollectionFragment.isShowDetailCollection = false;
        changeFragment(HomeFragment.class, "key_to_home_fragment");
        showOrHideIconMenu(true);
    }

    /**
     * currentFragmentId is set before the change, so a later tap on the collection footer reloads
     * only while a collection detail is shown; the chosen id reaches the fragment as its argument.
     */
    public void goToCollectionPage(String collectionIdSelected) {
        currentFragmentId = R.id.flooterCollection;
        changeFragment(CollectionFragment.class, "key_to_collection_fragment", collectionIdSelected);
        initBottomFooter(R.id.flooterCollection);
    }

    /**
     * This overload also requires the write-settings permission.
     */
    protected boolean hasContactPermissions(boolean isShowingDialogWhenNotPermitted) {
        return hasContactPermissions(isShowingDialogWhenNotPermitted, true);
    }

    /**
     * @return true: in case permitted or didn't request permission
     * <br/>
     * false: if not allow permission(s)
     */
    protected boolean hasContactPermissions(boolean isShowingDialogWhenNotPermitted
            , boolean isCheckWriteSettingPermission) {
        // Below Android 6 the result stays true with no check. Otherwise the contact set for the
        // Android version is checked, then write settings when asked. A false result with the
        // dialog flag starts the DialogContactPermissionConfirm activity.
        boolean result = true;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (currentapiVersion >= Build.VERSION_CODES.Q) {
                result = hasPermissions(this, SET_RING_CONTACT_PERMISSIONS_ANDROID_Q);
            } else {
                result = hasPermissions(this, SET_RING_CONTACT_PERMISSIONS);
            }
            if (result && isCheckWriteSettingPermission) {
                result = Settings.System.canWrite(this);
            }

            if (!result && isShowingDialogWhenNotPermitted) {
                Intent intent = new Intent(this, DialogContactPermissionConfirm.class);
                startActivity(intent);
            }
        }
        return result;
    }

    /**
     * From Android 10 storage is not checked and the result is true.
     */
    protected boolean hasPermissions(Context context) {
        // Skip to check permission for Android Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return hasPermissions(context, PERMISSIONS);
    }

    /**
     * Returns false at the first permission not granted, unless it is MODIFY_AUDIO_SETTINGS. Below
     * Android 6 or with a null context it returns true; with only MODIFY_AUDIO_SETTINGS denied it
     * also returns true.
     */
    protected boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (!permission.equals(Manifest.permission.MODIFY_AUDIO_SETTINGS))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Requires setUpBilling to have created loadingController.
     */
    protected void hideLoading() {
        loadingController.hide();
    }

    /**
     * waitingProgress is not assigned in this class; while it is null this and showWaitingBar do
     * nothing.
     */
    public void hideWaitingBar() {
        if (waitingProgress != null) {
            waitingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The six arrays are parallel and indexed by footer position (home, collection, user, search),
     * so a new item must go into every array at the same index. When the search item is chosen the
     * loop changes nothing, so the previous tab keeps its selected look while SearchActivity
     * opens. Otherwise every item gets this activity as click listener and the active or inactive
     * background, icon, width and scale animation.
     */
    protected void initBottomFooter(int btIdSelected) {
        boolean isFooterSelected;
        int[] layoutFooterMenu = {
                R.id.flooterHome,
                R.id.flooterCollection,
                R.id.flooterUser,
                R.id.flooterSearch
        };
        int[] imgFooterMenu = {
                R.id.imvFooterHome,
                R.id.imvFooterCollection,
                R.id.imvFooterUser,
                R.id.imvFooterSearch
        };
        // Background and icon resources of each footer item, unselected and selected
        int[] layoutFooterMenuBgr = {
                R.drawable.bg_footer_home,
                R.drawable.bg_footer_collection,
                R.drawable.bg_footer_user,
                R.color.footer_search
        };
        int[] layoutFooterMenuBgrActive = {
                R.color.footer_active_home,
                R.color.footer_active_collection,
                R.color.footer_active_user,
                R.color.footer_search,
        };

        int[] imgFooterMenuHomeActive = {
                R.drawable.ic_footer_home_active,
                R.drawable.ic_footer_collection_active,
                R.drawable.ic_footer_user_active,
                R.drawable.ic_footer_search,
        };
        int[] imgFooterMenuHome = {
                R.drawable.ic_footer_home,
                R.drawable.ic_footer_collection,
                R.drawable.ic_footer_user,
                R.drawable.ic_footer_search,
        };
        RelativeLayout itemMenu;
        ImageView imgItem;
        // The bound of 4 matches the length of every array above.
        for (int i = 0; i < 4; i++) {
            isFooterSelected = btIdSelected == layoutFooterMenu[i];
            itemMenu = findViewById(layoutFooterMenu[i]);
            imgItem = itemMenu.findViewById(imgFooterMenu[i]);
            // Items absent from the current layout are skipped.
            if (itemMenu != null) {
                if (btIdSelected != R.id.flooterSearch) {
                    itemMenu.setOnClickListener(this);
                    if (isFooterSelected) {
                        itemMenu.setBackgroundResource(layoutFooterMenuBgrActive[i]);
                        imgItem.setImageResource(imgFooterMenuHomeActive[i]);
                        // The selected item gets weight 1.3 and the others 0.9, for 1.3 + 3 × 0.9
                        // = 4, the weight sum set in setWidthInLinearLayout.
                        setWidthInLinearLayout(itemMenu, 1.3f);
                        itemMenu.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_open_button));
                    } else {
                        itemMenu.setBackgroundResource(layoutFooterMenuBgr[i]);
                        imgItem.setImageResource(imgFooterMenuHome[i]);
                        setWidthInLinearLayout(itemMenu, 0.9f);
                        itemMenu.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_close_button));
                    }
                }
            }
        }
    }

    /**
     * Override to return false to stop onResume from registering the sale-off receiver.
     */
    protected boolean isEnableInvitePurchase() {
        return true;
    }

    /**
     * Override to return true to create googleLogin in onCreate and enable sign-in, sign-out and
     * the login billing dialogs.
     */
    protected boolean isSupportGoogleLogin() {
        return false;
    }

    /**
     * Adds the flag only while the keep-screen-on setting is on; clearScreenOn undoes it.
     */
    public void keepScreenOn() {
        if (AppSettings.getInstance().getKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Does nothing without Google login support. With no current account it shows the loader,
     * starts sign-in and logs the click; with an account it asks for confirmation under "log_out",
     * and confirming signs out, resets the user's subscription and shows a toast.
     */
    protected void loginOrLogout() {
        if (!isSupportGoogleLogin()) {
            return;
        }
        GoogleSignInAccount currentAccount = BillingManager.getInstance().getAccountLiveDataPublic().getValue();
        if (currentAccount == null) {
            showLoading();
            googleLogin.signIn();
            Analytics.getInstance().logEvent("e2_sign_in_click");
        } else {
            DialogFragment dialog = IAPConfirmDialog.newInstance(new IAPConfirmDialog.Callback() {
                @Override
                public void onConfirm(@NonNull DialogFragment dialog) {
                    googleLogin.signOut();
                    BillingManager.getInstance().resetUserSubscription();
                    dialog.dismiss();
                    Analytics.getInstance().logEvent("e2_sign_out_success");
                    Toast.makeText(BaseActivity.this, R.string.ac_main_navigation_login_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDecline(@NonNull DialogFragment dialog) {
                    dialog.dismiss();
                }
            });
            FragmentManager fragmentManager = getSupportFragmentManager();
            dialog.show(fragmentManager, "log_out");
        }
    }

    /**
     * Stops and finishes playback and turns off the app-open ad flag, which onResume turns back
     * on. An IllegalStateException from any of these steps or from the default back handling is
     * logged instead of crashing.
     */
    @Override
    public void onBackPressed() {
        try {
            RingtonePlayer.getInstance().cancelPlayback();
            RingtonePlayer.getInstance().finishPlayback();
            getMainApplication().setShowAppOpenAds(false);
            super.onBackPressed();
        } catch (IllegalStateException ignore) {
            RingtoneCache.logDebug("Error when Back Press");
        }
    }

    /**
     * Empty here; footer items register this activity as their listener, so subclasses override
     * this to route clicks, for example to onClickChangeFragmentView.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Home and collection reload when another tab is current or a collection detail is shown; user
     * reloads only when another tab is current; search opens SearchActivity and leaves the
     * fragment as it is. In every case the header icon is shown, the footer is restyled and
     * currentFragmentId becomes id, even for search, so the next home tap after search reloads
     * home.
     */
    protected void onClickChangeFragmentView(int id) {
        if (id == R.id.flooterHome) {
            if (currentFragmentId != R.id.flooterHome || CollectionFragment.isShowDetailCollection) {
                CollectionFragment.isShowDetailCollection = false;
                MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.HOME);
                changeFragment(HomeFragment.class, "key_to_home_fragment");
            }
        } else if (id == R.id.flooterCollection) {
            if (currentFragmentId != R.id.flooterCollection || CollectionFragment.isShowDetailCollection) {
                changeFragment(CollectionFragment.class, "key_to_collection_fragment");
            }
        } else if (id == R.id.flooterUser) {
            if (currentFragmentId != id) {
                changeFragment(UserFragment.class, "key_to_user_fragment");
            }
        } else if (id == R.id.flooterSearch) {
            RingtonePlayer.getInstance().cancelPlayback();
            String screenSource = RingtoneCache.getScreenName(MainApplication.getInstance().getCurrFrom());
            Analytics.getInstance().logEvent("e2_search_open");
            AppMetrics.getInstance().logSearchOpen(screenSource);
            startActivity(new Intent(this, SearchActivity.class));
        }
        showOrHideIconMenu(true);
        initBottomFooter(id);
        currentFragmentId = id;
    }

    /**
     * Handles the drawer's items and closes the drawer afterwards, also for an id it does not
     * handle.
     */
    protected void onClickItemMenu(int id) {
        Intent intent;
        if (id == R.id.ivRequestRingtone) {
            openRequestRingtoneActivity();
        } else if (id == R.id.tvLogin) {
            loginOrLogout();
        } else if (id == R.id.llReset) {
            // Arms PermissionConfirmReceiver for the permission confirm screen that a reset may
            // open.
            isConfirm = true;
            intent = new Intent(this, DialogConfirmResetRingtone.class);
            startActivity(intent);
        } else if (id == R.id.tvPolicy) {
            MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.POLICY);
            RingtoneCache.onPolicyOpened();

            intent = new Intent(this, PolicyActivity.class);
            intent.putExtra("key_policy", "key_policy");
            startActivity(intent);
        } else if (id == R.id.tvFaqs) {
            intent = new Intent(this, PolicyActivity.class);
            intent.putExtra("key_policy", "key_faq");
            startActivity(intent);
        }
        closeLeftMenu();
    }

    /**
     * Any popup's negative button stores rate_app_key as false and dismisses; without a popup
     * nothing is saved.
     */
    @Override
    public void onClickNegativeButton(int typeDialog) {
        if (rateDialog != null) {
            AppSettings.getInstance().putSetting("rate_app_key", false);
            rateDialog.dismiss();
        }
    }

    /**
     * Moves the rating chain on by one step: 1 leads to 2; in 2, RateStarKey leads to 3, otherwise
     * 4 with the status and star count; 3 opens the store page; 4 sends feedback, then 5, 7 or 8,
     * or thank-you 6 when neither flag is set; 5 leads to 6; 7 and 8 open the request screen. Type
     * 6 and unknown types only dismiss.
     */
    @Override
    public void onClickPositiveButton(int typeDialog, Bundle bundle) {
        // The current popup is dismissed first, so at most one popup is open.
        if (rateDialog != null) rateDialog.dismiss();
        int typeDialogReal = -1;
        switch (typeDialog) {
            case 1:
                typeDialogReal = 2;
                break;
            case 2:
                boolean isRate = bundle.getBoolean("RateStarKey", false);
                Bundle data = new Bundle();
                typeDialogReal = 3;
                if (isRate) {
                    Analytics.getInstance().logEvent("e2_rate_popup_rate_5_star");
                    AppMetrics.getInstance().logEvent("e2_rate_popup_rate_5_star");
                } else {
                    data.putString("RateStatusKey", bundle.getString("RateStatusKey"));
                    data.putInt("StarCountKey", bundle.getInt("StarCountKey"));
                    // Stars below 4 store true, which stops runShowDialogInvite from inviting
                    // again: 3 stars store true and log "e2_rate_popup_rate_3_star", while 4 stars
                    // store false.
                    AppSettings.getInstance().putSetting("rate_app_key", bundle.getInt("StarCountKey") < 4);
                    typeDialogReal = 4;
                    String eventName = String.format("e2_rate_popup_rate_%s_star", bundle.getInt("StarCountKey"));
                    Analytics.getInstance().logEvent(eventName);
                    AppMetrics.getInstance().logRatePopup(bundle.getInt("StarCountKey"));
                }
                // Type 3 gets an empty bundle and type 4 the status and stars; returning skips the
                // shared show below.
                showDialogInviteRate(typeDialogReal, data);
                return;
            case 3:
                Analytics.getInstance().logEvent("e2_rate_app_play_store");
                AppMetrics.getInstance().logEvent("e2_rate_app_play_store");
                // Stored as true, so after a store visit runShowDialogInvite no longer invites.
                AppSettings.getInstance().putSetting("rate_app_key", true);
                AppRater.openAppPage(this, getPackageName());
                return;
            case 4:
                String feedbackContent = bundle.getString("FeedbackContentKey");
                int feedbackStar = bundle.getInt("FeedbackStarKey", 0);
                boolean isFeedbackHardToUse = bundle.getBoolean("ClickFeedbackHardToUseKey", false);
                boolean isDontFindContent = bundle.getBoolean("ClickFeedbackDontFindContentKey", false);

                // Feedback sent without a type from the invite broadcast is sent as "RateApp".
                if (TextUtils.isEmpty(typeFeedback))
                    typeFeedback = "RateApp";

                RingtoneCache.logDebug(">>>>> Feedback: " + feedbackContent);
                RingtoneCache.logDebug(">>>>> Type: " + typeFeedback);

                // Sent before the follow-up popup is chosen; this also clears typeFeedback.
                sendFeedbackToServer(feedbackContent, feedbackStar);
                // Show thank you pop up
                if (!isFeedbackHardToUse && !isDontFindContent) {
                    showDialogInviteRate(6, null);
                }
                // Show to request ringtone pop up
                if (isDontFindContent) {
                    MainApplication.getInstance().setCurrFrom(RingtoneCache.ScreenSource.NOCONTENT);
                    Analytics.getInstance().logEvent("e2_feedback_no_content");
                    AppMetrics.getInstance().logFeedbackNoContent(isUseSearched ? 1 : 0, isUserRequested ? 1 : 0);
                    // Example: with isUseSearched true the request-ringtone popup 7 follows; with
                    // false it is the request-or-search popup 8.
                    typeDialogReal = isUseSearched ? 7 : 8;
                } else if (isFeedbackHardToUse) {
                    typeDialogReal = 5;
                } else {
                    // Plain feedback ends with the thank-you popup shown above.
                    return;
                }
                break;
            case 5:
                showDialogInviteRate(6, null);
                return;
            case 7:
            case 8:
                // Open Request Ringtone Activity
                openRequestRingtoneActivity();
                return;
            default:
                return;
        }
        // Shared tail for case 1 (showing 2) and case 4 (showing 5, 7 or 8), always with a null
        // bundle.
        showDialogInviteRate(typeDialogReal, null);
    }

    /**
     * Only closes the current popup.
     */
    @Override
    public void onClickTextSearch(int eventId) {
        if (rateDialog != null) {
            rateDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Billing is initialised with the application singleton, the app id and the app name
        // before any billing observer is registered below.
        super.onCreate(savedInstanceState);

        BillingManager.init(MainApplication.getInstance(), RingtoneCache.appId, getString(R.string.app_name));

        // Lock portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Full screen mode
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        BillingManager.init(MainApplication.getInstance(), RingtoneCache.appId, getString(R.string.app_name));

        // Called before the setup steps below, which find views in the subclass layout.
        afterOnCreate(savedInstanceState);

        // Google login is set up before billing; both its callbacks and the loader observer rely
        // on loadingController, which setUpBilling creates next.
        setUpGoogleLogin();
        setUpBilling();

        // The sale-off header stays up for 10 seconds; its action opens the purchase screen and
        // records the user's interest in the sale only if the screen opened.
        HeaderAlertBuilder headerAlertBuilder = new HeaderAlertBuilder(this);
        headerAlertBuilder.setDuration(10000L);
        headerAlertBuilder.setListener(new HeaderAlertBuilder.HeaderAlertListener() {
            @Override
            public void onAction(@NonNull HeaderAlertData headerAlertData) {
                if (BillingManager.getInstance().openIapScreen(
                        BaseActivity.this, true, true, 4)) {
                    BillingPreferences.getOrCreate(BaseActivity.this).setUserCareSaleOff(true);
                    Analytics.getInstance().logEvent("e0_iap_view_vip_noti_sale_in_app");
                }
            }
        });
        headerAlert = headerAlertBuilder;

        // ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Only layouts with a toolbar get the drawer toggle and drawer controls; without one
        // drawerLayout stays null and closeLeftMenu returns false.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            drawerLayout = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            // The toggle keeps the drawer state in sync, but the indicator icon it would draw is
            // turned off.
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            actionBarDrawerToggle.syncState();

            NavigationView navigationView = findViewById(R.id.navigation_view);
            navigationView.setItemIconTintList(null); // disable Another color
            // init swith show notify
            SwitchCompat switchNotifySetting = navigationView.findViewById(R.id.scNotifySetting);
            TextView textNotifySetting = navigationView.findViewById(R.id.tvNotifySetting);
            // The switch is set from the saved value before its listener is attached, so the
            // initial state is not written back or logged as a change.
            switchNotifySetting.setChecked(AppSettings.getInstance().getNotifyEnabled());
            setTextShowNotify(getApplicationContext(), AppSettings.getInstance().getNotifyEnabled(), textNotifySetting);
            switchNotifySetting.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onNotifySwitchChanged(textNotifySetting, buttonView, isChecked));
            TextView emailToTextView = navigationView.findViewById(R.id.tvWriteMe);
            View llWriteMe = navigationView.findViewById(R.id.llWrite);
            llWriteMe.setOnClickListener(v -> sendRequestEmail(emailToTextView, v));
            // close left menu
            ImageView btnClose = navigationView.findViewById(R.id.ivMenuClose);
            btnClose.setOnClickListener(this::onMenuCloseClicked);
        }

        // closeReceiver and permissionConfirmReceiver both listen for "CloseDetailActivity"; they
        // tell senders apart by the "SendFrom" extra, "Dialog" versus the DialogPermissionConfirm
        // class name.
        closeReceiver = new CloseReceiver();
        registerLocalReceiver(closeReceiver, new IntentFilter("CloseDetailActivity"));

        // Listens for the reset confirm screen's answer on "confirmResetRingtone".
        resetRingtoneReceiver = new ResetRingtoneReceiver();
        registerLocalReceiver(resetRingtoneReceiver, new IntentFilter("confirmResetRingtone"));

        permissionConfirmReceiver = new PermissionConfirmReceiver();
        registerLocalReceiver(permissionConfirmReceiver, new IntentFilter("CloseDetailActivity"));

        // Check if Activity is Detail Activity => Not show dialog invite
        if (!(this instanceof DetailActivity)) {
            showDialogInviteReceiver = new ShowDialogInviteReceiver();
            registerLocalReceiver(showDialogInviteReceiver, new IntentFilter("ShowDialogInviteReceiver"));
        }

        // The instanceof check keeps a CrashHandler from wrapping another when later activities
        // run onCreate; the new handler receives the previous default.
        Thread.UncaughtExceptionHandler oldHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        if (!(oldHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(oldHandler)
            );
        }
        RingtoneCache.attachActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is unregistered and nulled here, and the pending
        // invite runnable is removed so it cannot open a popup on a destroyed activity.
        headerAlert.destroy();
        RingtonePlayer.getInstance().releaseResources();
        if (googleLogin != null) {
            googleLogin.release();
        }
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        if (resetRingtoneReceiver != null) {
            unregisterReceiver(resetRingtoneReceiver);
            resetRingtoneReceiver = null;
        }
        if (permissionConfirmReceiver != null) {
            unregisterReceiver(permissionConfirmReceiver);
            permissionConfirmReceiver = null;
        }
        if (showDialogInviteReceiver != null) {
            unregisterReceiver(showDialogInviteReceiver);
            showDialogInviteReceiver = null;
        }
        handlerShowDialog.removeCallbacks(showDialogRunnable);
        RingtonePlayer.getInstance().cancelPlayback();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; this receiver is only active between resume and
        // pause.
        if (saleOffNotifyReceiver != null) {
            unregisterReceiver(saleOffNotifyReceiver);
        }
        RingtonePlayer.getInstance().pause();
        OriginStorageManager.getInstance().pause();
        super.onPause();
        // Adjust is paused after super.onPause, and onResume resumes it right after
        // super.onResume.
        Adjust.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled, and only its first result, the
        // WRITE_EXTERNAL_STORAGE entry of PERMISSIONS; a denial is logged and shown as a toast.
        if (requestCode == REQUEST_PERMISSION_READ_WRITE) {
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AppMetrics.getInstance().logEvent("e2_permission_deny");
                    Analytics.getInstance().logEvent("e2_permission_deny");
                    Toast.makeText(getApplicationContext(), R.string.toast_deny_permission, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Use-time recording runs on every restart, before the ad checks can return.
        MainApplication.getInstance().callOrRecordUseTimeHandler(true);
        if (!AppSettings.getInstance().isAppOpenAdsSupported()) return;

        if (this instanceof StartActivity) {
            return;
        }
        boolean isShowAppOpenAd = getMainApplication().isShowAppOpenAds();
        // The ad is shown only when all hold: the app came from background (set in onStop),
        // app-open ads are enabled, no rating dialog is pending, the exit popup is not showing and
        // no reward or interstitial ad is active.
        if (!AppSettings.getInstance().isFromBackground() || !isShowAppOpenAd || getMainApplication().isShowDialogRate()
                || !MainApplication.getInstance().isNotShowPopupExit()
                || MainApplication.getInstance().isShowRewardOrInterAd()) {
            return;
        }
        // Posted with a 500 ms delay on the main looper.
        new Handler(Looper.getMainLooper())
                .postDelayed(this::showAdOnRestart, 500);

        // Cleared right after scheduling, so one trip to background yields at most one app-open
        // ad.
        AppSettings.getInstance().setFromBackground(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        // Turns on again what onBackPressed and resetRingtoneToDefault turn off.
        getMainApplication().setShowAppOpenAds(true);

        tabOnSearch = false;
        getMainApplication().setActiveActivity(true);
        OriginStorageManager.getInstance().resume();
        if (!(this instanceof DetailActivity)) {
            runShowDialogInvite();
        }
        if (isEnableInvitePurchase()) {
            // A new receiver is created on each resume because onPause unregisters the previous
            // one.
            saleOffNotifyReceiver = new SaleOffNotifyReceiver();
            registerLocalReceiver(saleOffNotifyReceiver, new IntentFilter("sale_off_in_app"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The sale-off header does not stay up while the activity is stopped.
        headerAlert.dismiss();
        // Runs only when no process of this app is in the foreground, so switching between the
        // app's own activities does not count as leaving.
        if (!isAppRunningForeground()) {
            MainApplication.getInstance().callOrRecordUseTimeHandler(false);
            // For VIP users the background flag is not set, so onRestart shows no app-open ad for
            // them.
            if (BillingManager.getInstance().isVip()) return;
            if (getMainApplication().isShowAppOpenAds()) AppSettings.getInstance().setFromBackground(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch with exactly four pointers sets a shared flag; the event is still passed on to
        // the default handling.
        if (event.getPointerCount() == 4) {
            RingtoneCache.fourFingerTouched = true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Opens the system screen where this package can be allowed to change system settings; the
     * result comes back under REQUEST_PERMISSION_WRITE_SETTING, and failure to start is logged.
     */
    protected void requestWriteSetting() {
        try {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            myIntent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(myIntent, REQUEST_PERMISSION_WRITE_SETTING);
        } catch (Exception ex) {
            RingtoneCache.logError(ex);
        }
    }

    /**
     * If the permission confirm screen is opened, it marks permissionRequested and stops.
     * Otherwise each key is reset: notification and alarm keys pick their type and system default
     * URI, and any other key is a ringtone. A non-empty backup stored under the same key replaces
     * that URI. A SecurityException stops the loop and switches the toast to the denial text;
     * other errors are logged and the loop goes on. Example: "defaultAlarmURI" with no backup sets
     * TYPE_ALARM to DEFAULT_ALARM_ALERT_URI.
     */
    protected void resetRingtoneToDefault(String... ringtoneKeys) {
        // The app-open ad flag is turned off before any system screen opens; onResume turns it on
        // again.
        getMainApplication().setShowAppOpenAds(false);
        // Check permission
        if (showPermissionConfirm()) {
            permissionRequested = true;
            return;
        }
        int messageId = R.string.reset_ring_sucessful;
        for (String ringtoneKey : ringtoneKeys) {
            try {
                int type = RingtoneManager.TYPE_RINGTONE;
                Uri uri = Settings.System.DEFAULT_RINGTONE_URI;
                if (ringtoneKey.equals("defaultNotificationURI")) {
                    type = RingtoneManager.TYPE_NOTIFICATION;
                    uri = Settings.System.DEFAULT_NOTIFICATION_URI;
                } else if (ringtoneKey.equals("defaultAlarmURI")) {
                    type = RingtoneManager.TYPE_ALARM;
                    uri = Settings.System.DEFAULT_ALARM_ALERT_URI;
                }
                String backupData = AppSettings.getInstance().getString(ringtoneKey, "");
                if (!TextUtils.isEmpty(backupData)) {
                    uri = Uri.parse(backupData);
                }
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), type, uri);
                Analytics.getInstance().logValueEvent("ResetRingtone", 1);
            } catch (Exception ex) {
                RingtoneCache.logError(ex);
                if (ex instanceof SecurityException) {
                    messageId = R.string.toast_deny_permission;
                    break;
                }
            }
        }
        showToast(messageId, Toast.LENGTH_LONG);
    }

    /**
     * Posts the invite only when rating is not dismissed (rate_app_key), not shown before,
     * requested by broadcast and typed. Both flags flip before posting, so a second resume within
     * the 500 ms delay schedules nothing more.
     */
    protected void runShowDialogInvite() {
        if (!AppSettings.getInstance().getBooleanOrFalse("rate_app_key") && !getMainApplication().isShowRated()
                && getMainApplication().isShowDialogRate()
                && !TextUtils.isEmpty(typeFeedback)) {
            getMainApplication().setShowDialogRate(false);
            getMainApplication().setShowRated(true);
            handlerShowDialog.postDelayed(showDialogRunnable, 500);
        }
    }

    /**
     * The animation is attached to the view rather than started directly.
     */
    public void setAnimAlarmRotate(View animView) {
        Animation animAlarmRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alarm_rotate);
        animView.setAnimation(animAlarmRotate);
    }

    public void setAnimScale(View animView) {
        Animation animMenu = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_button);
        animView.setAnimation(animMenu);
    }

    /**
     * Known tags map to title strings; any other non-null tag is shown as the title text itself,
     * for example a collection name.
     */
    public void setTitleTop(String viewTag) {
        int titleId;
        TextView tBar = findViewById(R.id.tvHeaderTitle);

        if (viewTag.equals("key_to_home_fragment"))
            titleId = R.string.app_name;
        else if (viewTag.equals("key_to_collection_fragment"))
            titleId = R.string.title_collection;
        else if (viewTag.equals("key_to_user_fragment"))
            titleId = R.string.title_user;
        else if (viewTag.equals("key_to_moreapp_fragment"))
            titleId = R.string.title_more_app;
        else {
            if (viewTag != null) {
                tBar.setText(viewTag);
            }
            return; // out of function
        }
        tBar.setText(titleId);
    }

    /**
     * Requires setUpBilling to have created loadingController.
     */
    protected void showLoading() {
        loadingController.show();
    }

    /**
     * Header icon and menu button swap places; the icon turns INVISIBLE, so it keeps its space,
     * while the search box is removed with GONE.
     */
    public void showOrHideIconMenu(boolean isShowMenu) {
        if (isShowMenu) {
            findViewById(R.id.ivHeaderIcon).setVisibility(View.VISIBLE);
            findViewById(R.id.llHeaderSearch).setVisibility(View.VISIBLE);
            findViewById(R.id.ivBtnMenu).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ivHeaderIcon).setVisibility(View.INVISIBLE);
            findViewById(R.id.llHeaderSearch).setVisibility(View.GONE);
            findViewById(R.id.ivBtnMenu).setVisibility(View.VISIBLE);
        }
    }

    /**
     * From Android 6, returns true and opens DialogPermissionConfirm when write settings or
     * storage (storage only below Android 10) are missing; otherwise returns false. The answer
     * comes back through PermissionConfirmReceiver.
     */
    protected boolean showPermissionConfirm() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        boolean isRequesting = false;
        if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!Settings.System.canWrite(this) || !hasPermissions(this))
                isRequesting = true;
            if (isRequesting) {
                Intent intent = new Intent(this, DialogPermissionConfirm.class);
                startActivity(intent);
            }
        }
        return isRequesting;
    }

    /**
     * Shows a cancelable full-access popup with a success or failure title picked by the flag,
     * closed by its hide icon; any error while building it is logged.
     */
    public void showPopupUnlockSuccess(boolean isTypeCollection) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.popup_full_access);
            TextView tvTitle = dialog.findViewById(R.id.tvTextTitle);
            if (isTypeCollection) {
                tvTitle.setText(R.string.popup_unlock_success_title);
            } else {
                tvTitle.setText(R.string.popup_unlock_fail_title);
            }
            dialog.findViewById(R.id.ivHide).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            RingtoneCache.logError(e);
        }
    }

    /**
     * Shows the header only for non-VIP users and only while the sale countdown is active; a
     * failure to show is logged.
     */
    protected void showSaleOffInAppNotify() {
        if (BillingManager.getInstance().isVip()) return;
        if (CountdownUtils.isSaleOffActive(this)) {
            try {
                headerAlert.show();
            } catch (Exception e) {
                RingtoneCache.logError(e);
            }
        }
    }

    public void showWaitingBar() {
        if (waitingProgress != null) {
            waitingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the pending sale-off alert flag before showing, so the same alert is not kept
     * pending.
     */
    private class SaleOffNotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BillingPreferences.getOrCreate(context).setPendingSaleOffAlert(false);
            showSaleOffInAppNotify();
        }
    }

    /**
     * Only stores the feedback type and sets the rating flag; the popup opens on the next
     * runShowDialogInvite, which onResume calls.
     */
    private class ShowDialogInviteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("TypeFeedbackKey");
            getMainApplication().setShowDialogRate(true);
            typeFeedback = message;
        }
    }

    /**
     * Acts only when isConfirm is set and the sender is DialogPermissionConfirm, then clears
     * isConfirm, so a repeated broadcast is ignored. Approval rechecks permissions; denial clears
     * permissionRequested and shows the denial toast.
     */
    private class PermissionConfirmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sendFrom = intent.getStringExtra("SendFrom");
            if (isConfirm && DialogPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                isConfirm = false;
                boolean status = intent.getBooleanExtra("isApproved", false);
                Analytics.getInstance().logEvent(status ? "e2_permission_allow" : "e2_permission_deny");
                AppMetrics.getInstance().logEvent(status ? "e2_permission_allow" : "e2_permission_deny");
                if (status) {
                    checkPermission();
                } else {
                    permissionRequested = false;
                    showToast(R.string.toast_deny_permission, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * On approval all three defaults are reset in one call and the event is logged; a refusal does
     * nothing.
     */
    private class ResetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getBooleanExtra("isApproved", false);
            if (status) {
                resetRingtoneToDefault("defaultRingtoneURI"
                        , "defaultNotificationURI"
                        , "defaultAlarmURI");
                Analytics.getInstance().logEvent("e2_reset_ringtone");
                AppMetrics.getInstance().logEvent("e2_reset_ringtone");
            }
        }
    }

    /**
     * Only a sender of "Dialog" (any case) with approval leads to a permission recheck; a missing
     * sender is ignored.
     */
    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("SendFrom");
            if (from != null) {
                if (from.equalsIgnoreCase("Dialog")) {
                    boolean status = intent.getBooleanExtra("isApproved", false);
                    if (status) {
                        checkPermission();
                    }
                }
            }
        }
    }

}
