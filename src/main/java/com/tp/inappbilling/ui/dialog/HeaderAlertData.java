/*
 * show creates the container through createContainer on first use and adds it to the window. On
 * every show it then passes the container to onContainerReady, sets the swipe listener and starts
 * the in-animation, after which onShown runs. dismiss calls onDismissing and starts the
 * out-animation. The shown and dismissing flags clear only when that animation ends, and then one
 * queued show, if any, is replayed. An upward swipe of more than 50 pixels triggers dismiss.
 */
package com.tp.inappbilling.ui.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tp.inappbilling.R;
import com.tp.inappbilling.utils.ViewVisibilityUtils;

import java.util.Objects;

/**
 * Base for alerts that are added on top of an activity's content and shown and dismissed with animations.
 * Swiping up on the alert dismisses it; show requests made while it is visible are queued.
 */
public abstract class HeaderAlertData implements HeaderAlert {

    private final boolean swipeEnabled = true;
    /**
     * Y of the current gesture's down event and of its latest move or up event. touchDownY minus
     * touchY is how far the finger moved up.
     */
    private float touchDownY;
    private float touchY;
    /**
     * Count of show calls made while already shown; each is replayed after one out-animation ends,
     * so shows never overlap.
     */
    private int pendingShows;
    /**
     * True only while the out-animation runs, so a dismiss during it does nothing; shown stays
     * true until that animation ends.
     */
    private boolean dismissing;
    private boolean shown;
    private ViewGroup container;

    private Activity activity;

    public HeaderAlertData(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on every show, queued ones included, after the container exists and before its touch
     * listener and in-animation are set.
     */
    public abstract void onContainerReady(ViewGroup container);


    public void onDismissing() {
    }

    public void onShown() {
    }

    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * Y grows downward, so an upward swipe gives a positive difference: down at 300 and a move to
     * 240 gives 60, which dismisses. A downward swipe gives a negative value and never dismisses
     * here.
     */
    private final boolean dismissIfSwipedFar() {
        if (this.touchDownY - this.touchY > 50) {
            dismiss();
            return true;
        } else {
            return false;
        }
    }

    private final void animateOutContainer(final ViewGroup container) {
        container.clearAnimation();
        this.dismissing = true;
        final Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.header_alert_out);
        ViewVisibilityUtils.hideView(container);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                HeaderAlertData.this.dismissing = false;
                HeaderAlertData.this.shown = false;
                // Replays one queued show. The count is lowered first and shown is already false,
                // so show takes the display path instead of queuing again.
                if (HeaderAlertData.this.pendingShows > 0) {
                    int i = pendingShows;
                    HeaderAlertData.this.pendingShows = i - 1;
                    HeaderAlertData.this.show();
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        container.startAnimation(animation);
    }

    private final void animateInView(final View view) {
        view.clearAnimation();
        ViewVisibilityUtils.showView(view);
        final Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.header_alert_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // onShown runs when the in-animation ends, not when show returns.
                HeaderAlertData.this.onShown();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public void dismiss() {
        // Ignored before the first show, after the alert has gone and while the out-animation
        // runs, so repeated calls reach onDismissing once.
        if (this.shown && !this.dismissing) {
            this.onDismissing();
            final ViewGroup container = this.container;
            if (container != null) {
                this.animateOutContainer(container);
            }
        }
    }

    public void show() {
        // Both positions get the same value, so no swipe distance carries over from an earlier
        // gesture.
        this.touchDownY = 0.0f;
        this.touchY = 0.0f;
        if (this.shown) {
            this.pendingShows++;
            return;
        }
        this.shown = true;

        // The container is built and added only once, then reused by later shows. -1 and -2 are
        // MATCH_PARENT width and WRAP_CONTENT height.
        if (this.container == null) {
            this.container = this.createContainer();
            this.addContainerToWindow();
        }
        final ViewGroup container = this.container;
        Objects.requireNonNull(container);
        this.onContainerReady(container);

        container.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent event) {
                if (HeaderAlertData.this.swipeEnabled) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A new gesture starts with no distance swiped.
                            HeaderAlertData.this.touchDownY = event.getY();
                            HeaderAlertData.this.touchY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                        // The release position is also checked against the swipe distance.
                        case MotionEvent.ACTION_UP:
                            HeaderAlertData.this.touchY = event.getY();
                            break;
                        default:
                            // Actions other than down, move and up are consumed without a distance
                            // check.
                            return true;
                    }
                    return HeaderAlertData.this.dismissIfSwipedFar();
                }
                return false;
            }
        });
        this.animateInView(container);
    }

    private final void addContainerToWindow() {
        this.activity.getWindow().addContentView(this.container, new ViewGroup.LayoutParams(-1, -2));
    }

    public abstract ViewGroup createContainer();

}
