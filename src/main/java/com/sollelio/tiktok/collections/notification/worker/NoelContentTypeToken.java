/*
 * Gives Gson the generic list-of-NotifyContent type, so a JSON array can be parsed into notify
 * contents.
 */
package com.sollelio.tiktok.collections.notification.worker;

import com.sollelio.tiktok.collections.scheduler.notification.NotifyContent;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class NoelContentTypeToken extends TypeToken<List<? extends NotifyContent>> {
	NoelContentTypeToken() {}
}
