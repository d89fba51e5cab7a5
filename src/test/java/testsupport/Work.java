package testsupport;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * WorkManager for tests (work-testing is not served for this work-runtime): initialised with
 * work-runtime's own Configuration; a worker is run as WorkManager runs it.
 */
public final class Work {
    private static final Executor DIRECT = Runnable::run;

    public static void init(Context context) {
        WorkManagerImpl.setDelegate(null);
        // WorkManager's database refuses the main thread: its tasks run on one background thread.
        java.util.concurrent.ExecutorService background = java.util.concurrent.Executors.newSingleThreadExecutor();
        WorkManagerImpl.initialize(context, new Configuration.Builder().setExecutor(background).setTaskExecutor(background).build());
        // The work database outlives a test in the test JVM: each test app starts, as a new
        // install does, with no work left from the last test.
        try {
            // get() blocks until the tables are cleared, so the app never starts with old work; a
            // failure fails the start.
            background.submit(
                    () -> WorkManagerImpl.getInstance(context).getWorkDatabase().clearAllTables()).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static ListenableWorker.Result run(Class<? extends ListenableWorker> type, Context context, Data input) throws Exception {
        // Every executor is DIRECT, so a plain Worker's doWork runs on the calling thread and
        // get() returns once it ends.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, DIRECT, new WorkManagerTaskExecutor(DIRECT),
                androidx.work.WorkerFactory.getDefaultWorkerFactory(), null, null);
        // The worker needs a public (Context, WorkerParameters) constructor, as WorkManager's
        // default factory uses.
        ListenableWorker worker = type.getConstructor(Context.class, WorkerParameters.class).newInstance(context, params);
        return worker.startWork().get();
    }
}
