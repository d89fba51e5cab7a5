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

import i.c.b.e.f.i_2;

import r.y.d.l_2;

public final class GoogleSignInHelper extends i.b.a.a.a.a.a {

	private ActivityResultLauncher<Intent> signInLauncher;
	private com.google.android.gms.auth.api.signin.b signInClient;

	public GoogleSignInHelper(AppCompatActivity activity, String appId) {
		super(activity);
		// AndroidX requires registerForActivityResult before the activity reaches STARTED, so this
		// helper must be built during activity creation.
		this.signInLauncher = activity.registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
					@Override
					public final void onActivityResult(ActivityResult result) {
						l_2.d(result, "result");
						// -1 is Activity.RESULT_OK. Any other result, including a cancelled
						// picker, reports onError(null), so callbacks must accept a null error.
						if (result.getResultCode() == -1) {
							i_2<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a.d(result.getData());

							GoogleSignInHelper helper = GoogleSignInHelper.this;
							l_2.d(task, "task");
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
	public static final void handleSignInResult(GoogleSignInHelper helper, i_2<GoogleSignInAccount> task) {
		helper.processSignInTask(task);
	}

	// Builds the sign-in client
	@Override
	public void g() {
		AppCompatActivity activity = a();
		// With no activity, signInClient stays null and a later h() or i() throws a
		// NullPointerException.
		if (activity != null) {
			GoogleSignInOptions.a builder = new GoogleSignInOptions.a(GoogleSignInOptions.l);
			builder.b();
			builder.d(BillingConstants.INSTANCE.getClientId());
			com.google.android.gms.auth.api.signin.b client =
					com.google.android.gms.auth.api.signin.a.a(activity, builder.a());
			l_2.d(client, "GoogleSignIn.getClient(it, gso)");
			this.signInClient = client;
		}
	}

	// Launches the sign-in flow, signing out a previously signed-in account first
	@Override
	public void h() {
		AppCompatActivity activity = a();
		if (activity != null) {
			// i() needs the client built by g(), so g() must run before h().
			if (com.google.android.gms.auth.api.signin.a.c(activity) != null) {
				i();
			}
			com.google.android.gms.auth.api.signin.b signInClient = this.signInClient;
			if (signInClient == null) {
				l_2.t("mGoogleSignInClient");
				throw null;
			}
			Intent intent = signInClient.s();
			l_2.d(intent, "mGoogleSignInClient.signInIntent");
			this.signInLauncher.launch(intent);
		}
	}

	// Signs the current account out of the client
	@Override
	public void i() {
		com.google.android.gms.auth.api.signin.b client = this.signInClient;
		if (client == null) {
			l_2.t("mGoogleSignInClient");
			throw null;
		}
		client.u();
	}

	private void processSignInTask(i_2<GoogleSignInAccount> task) {
		try {
			GoogleSignInAccount account =
					task.n(com.google.android.gms.common.api.b.class);
			if (task.q() && account != null) {
				SignInCallback callback = b();
				if (callback != null) {
					callback.onSuccess();
				}
			} else {
				// The error is reported before signing out.
				SignInCallback signInCallback1 = b();
				if (signInCallback1 != null) {
					signInCallback1.onError(task.l());
				}
				i();
			}
		} catch (Exception exception) {
			SignInCallback signInCallback1 = b();
			if (signInCallback1 != null) {
				signInCallback1.onError(exception);
			}
			w.a.a.c(exception);
		}
	}
}
