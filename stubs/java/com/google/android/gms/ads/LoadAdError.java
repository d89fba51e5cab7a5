// Stand-in for Google Mobile Ads (no served version fits): the error of a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** What every load of this stand-in reports: there is no ad server here. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Reports the failure on the main thread, as the SDK calls its listeners. */
    public static void reportNoFill(java.util.function.Consumer<LoadAdError> onFailure) {
        new android.os.Handler(android.os.Looper.getMainLooper())
                .post(() -> onFailure.accept(new LoadAdError(ERROR_CODE_NO_FILL, "No ad config.")));
    }
}
