/*
 * A LiveData that delivers each value set through setValue at most once. setValue raises the
 * pending flag, and each observer is wrapped so it forwards a change only if it can clear that
 * flag. Once a value has been taken, an observer that attaches later does not receive it again.
 */
package com.tp.inappbilling.utils;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;


public final class SingleLiveEvent<T> extends MutableLiveData<T> {

    public static final Companion Companion = new Companion(null);

    private static final String TAG = "SingleLiveEvent";

    public static final class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

     private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {

        // With several observers, the first wrapper to run takes the value and the others find the
        // flag already cleared.
        if (hasActiveObservers()) {
            Log.w(SingleLiveEvent.TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        // Observe the internal MutableLiveData
        super.observe(owner, new Observer() {
            @Override
            public final void onChanged(final Object it) {
                if (SingleLiveEvent.this.pending.compareAndSet(true, false)) {
                    observer.onChanged((T) it);
                }
            }
        });
    }

    @MainThread
    public void setValue(final T t) {
        this.pending.set(true);
        super.setValue(t);
    }

    /**
     * Emits a null value.
     */
    @MainThread
    public final void call() {
        this.setValue(null);
    }
}
