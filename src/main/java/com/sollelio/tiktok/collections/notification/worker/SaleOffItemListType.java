/*
 * Captures the generic type List<? extends NotifyContent> so that Gson can deserialize the
 * sale-off notification list.
 */
package com.sollelio.tiktok.collections.notification.worker;

import com.sollelio.tiktok.collections.scheduler.notification.NotifyContent;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class SaleOffItemListType extends TypeToken<List<? extends NotifyContent>> {
    SaleOffItemListType() {}
}
