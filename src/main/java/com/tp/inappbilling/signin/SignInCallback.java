/*
 * Receives a sign-in outcome. onSuccess may throw InterruptedException, and onError's argument may
 * be null.
 */
package com.tp.inappbilling.signin;

public interface SignInCallback {
	public void onSuccess() throws InterruptedException;

	public void onError(Throwable error);
}
