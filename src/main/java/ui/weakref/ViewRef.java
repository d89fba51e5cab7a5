/*
 * Weak reference to a View, so holding it does not keep the view from being garbage-collected.
 */
package ui.weakref;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewRef extends WeakReference<View> {
    public ViewRef(View referent) {
        super(referent);
    }
}
