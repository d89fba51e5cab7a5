package com.tp.inappbilling.signin;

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

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class GoogleSignInHelper extends i.b.a.a.a.a.a {

	private ActivityResultLauncher<Intent> signInLauncher;
	private GoogleSignInClient signInClient;

	public GoogleSignInHelper(AppCompatActivity activity, String appId) {
		super(activity);
		// AndroidX requires registerForActivityResult before the activity reaches STARTED, so this
		// helper must be built during activity creation.
		this.signInLauncher = activity.registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
					@Override
					public final void onActivityResult(ActivityResult result) {
						Intrinsics.checkNotNullExpressionValue(result, "result");
						// -1 is Activity.RESULT_OK. Any other result, including a cancelled
						// picker, reports onError(null), so callbacks must accept a null error.
						if (result.getResultCode() == -1) {
							Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());

							GoogleSignInHelper helper = GoogleSignInHelper.this;
							Intrinsics.checkNotNullExpressionValue(task, "task");
							GoogleSignInHelper.handleSignInResult(helper, task);
						} else {
							SignInCallback callback = GoogleSignInHelper.this.b();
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
	public void g() {
		AppCompatActivity activity = a();
		// With no activity, signInClient stays null and a later h() or i() throws a
		// NullPointerException.
		if (activity != null) {
			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			builder.requestEmail();
			builder.requestIdToken(BillingConstants.INSTANCE.getClientId());
			GoogleSignInClient client =
					GoogleSignIn.getClient(activity, builder.build());
			Intrinsics.checkNotNullExpressionValue(client, "GoogleSignIn.getClient(it, gso)");
			this.signInClient = client;
		}
	}

	// Launches the sign-in flow, signing out a previously signed-in account first
	@Override
	public void h() {
		AppCompatActivity activity = a();
		if (activity != null) {
			// i() needs the client built by g(), so g() must run before h().
			if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
				i();
			}
			GoogleSignInClient signInClient = this.signInClient;
			if (signInClient == null) {
				Intrinsics.throwUninitializedPropertyAccessException("mGoogleSignInClient");
				throw null;
			}
			Intent intent = signInClient.getSignInIntent();
			Intrinsics.checkNotNullExpressionValue(intent, "mGoogleSignInClient.signInIntent");
			this.signInLauncher.launch(intent);
		}
	}

	// Signs the current account out of the client
	@Override
	public void i() {
		GoogleSignInClient client = this.signInClient;
		if (client == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mGoogleSignInClient");
			throw null;
		}
		client.signOut();
	}

	private void processSignInTask(Task<GoogleSignInAccount> task) {
		try {
			GoogleSignInAccount account =
					task.getResult(ApiException.class);
			if (task.isSuccessful() && account != null) {
				SignInCallback callback = b();
				if (callback != null) {
					callback.onSuccess();
				}
			} else {
				// The error is reported before signing out.
				SignInCallback signInCallback1 = b();
				if (signInCallback1 != null) {
					signInCallback1.onError(task.getException());
				}
				i();
			}
		} catch (Exception exception) {
			SignInCallback signInCallback1 = b();
			if (signInCallback1 != null) {
				signInCallback1.onError(exception);
			}
			Timber.e(exception);
		}
	}
}
