/*
 * Drives Google sign-in from an AppCompatActivity and reports the outcome to the SignInCallback
 * held by SignInHelper. The constructor registers an activity-result launcher. buildClient makes a
 * client that requests email and an ID token. launchSignIn signs out any earlier account and
 * starts the picker. The returned intent passes through processSignInTask to onSuccess or onError.
 * buildClient must run before launchSignIn or signOutAccount.
 */
package com.tp.inappbilling.signin;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import com.tp.inappbilling.utils.BillingConstants;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import kotlin.UninitializedPropertyAccessException;
import timber.log.Timber;

public final class GoogleSignInHelper extends SignInHelper {

	private ActivityResultLauncher<Intent> signInLauncher;
	private GoogleSignInClient signInClient;

	public GoogleSignInHelper(AppCompatActivity activity, String appId) {
		super(activity);
		// AndroidX requires registerForActivityResult before the activity reaches STARTED, so this
		// helper has to be constructed early, such as in onCreate.
		this.signInLauncher = activity.registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
					@Override
					public final void onActivityResult(ActivityResult result) {
						// Any other result, including a cancelled picker, reports onError(null),
						// so callbacks must accept a null error.
						if (result.getResultCode() == Activity.RESULT_OK) {
							Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());

							GoogleSignInHelper helper = GoogleSignInHelper.this;
							GoogleSignInHelper.handleSignInResult(helper, task);
						} else {
							SignInCallback callback = GoogleSignInHelper.this.getCallback();
							if (callback != null) {
								callback.onError(null);
							}
						}
					}
				});
	}

	// Static entry point used by the activity result callback
	public static final void handleSignInResult(GoogleSignInHelper helper, Task<GoogleSignInAccount> task) {
		helper.processSignInTask(task);
	}

	// Builds the sign-in client
	@Override
	public void buildClient() {
		AppCompatActivity activity = getActivity();
		// With no activity, signInClient stays null and a later launchSignIn() or signOutAccount()
		// throws.
		if (activity != null) {
			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			builder.requestEmail();
			// The ID token is requested for the client id held in BillingConstants.
			builder.requestIdToken(BillingConstants.INSTANCE.getClientId());
			GoogleSignInClient client =
					GoogleSignIn.getClient(activity, builder.build());
			this.signInClient = client;
		}
	}

	// Launches the sign-in flow, signing out a previously signed-in account first
	@Override
	public void launchSignIn() {
		AppCompatActivity activity = getActivity();
		if (activity != null) {
			// signOutAccount() needs the client built by buildClient(), so that must run first.
			if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
				signOutAccount();
			}
			GoogleSignInClient signInClient = this.signInClient;
			if (signInClient == null) {
				throw new UninitializedPropertyAccessException("signInClient has not been built");
			}
			Intent intent = signInClient.getSignInIntent();
			this.signInLauncher.launch(intent);
		}
	}

	// Signs the current account out of the client
	@Override
	public void signOutAccount() {
		GoogleSignInClient client = this.signInClient;
		if (client == null) {
			throw new UninitializedPropertyAccessException("signInClient has not been built");
		}
		client.signOut();
	}

	private void processSignInTask(Task<GoogleSignInAccount> task) {
		try {
			// getResult throws ApiException when sign-in failed. The catch below then reports the
			// error without signing out.
			GoogleSignInAccount account =
					task.getResult(ApiException.class);
			// A null account reports the task's exception, which may be null, and then signs the
			// client out.
			if (task.isSuccessful() && account != null) {
				SignInCallback callback = getCallback();
				if (callback != null) {
					callback.onSuccess();
				}
			} else {
				SignInCallback callback = getCallback();
				if (callback != null) {
					callback.onError(task.getException());
				}
				signOutAccount();
			}
		} catch (Exception exception) {
			SignInCallback callback = getCallback();
			if (callback != null) {
				callback.onError(exception);
			}
			Timber.e(exception);
		}
	}
}
