package com.sollelio.tiktok.collections;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app outside a test: runs {@link AppLauncher} under Robolectric (its host here) with
 * the stand-in server of stubs/. Usage: RunApp [screenshot.png]
 */
public class RunApp {
    public static void main(String[] args) {
        // Robolectric loads the plain android-all jars instead of the preinstrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) System.setProperty("app.screenshot", args[0]);
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exits with 0 only when every test passed, so a calling script can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
