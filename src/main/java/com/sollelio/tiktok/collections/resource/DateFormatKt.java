package com.sollelio.tiktok.collections.resource;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatKt {

    /**
     * Format date with [format]
     */
    public static final String formatDate(Date $this$format, String format){
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat formater = new SimpleDateFormat(format);
        return formater.format($this$format);
    }
}
