package i.b.a.a.a.a;

import androidx.appcompat.app.AppCompatActivity;

import com.tp.inappbilling.signin.SignInCallback;

import java.lang.ref.WeakReference;

/**
 * Base of a sign-in helper bound to one activity: the activity (held weakly, a()) and the
 * callback (b()) it reports to. init() builds the client (g), signIn() starts the flow (h),
 * signOut() signs the account out (i); release() drops the activity and the callback.
 */
public abstract class a {
    private WeakReference<AppCompatActivity> activity;
    private SignInCallback callback;

    public a(AppCompatActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public AppCompatActivity a() {
        return activity == null ? null : activity.get();
    }

    public SignInCallback b() {
        return callback;
    }

    public abstract void g();

    public abstract void h();

    public abstract void i();

    public void setCallback(SignInCallback callback) {
        this.callback = callback;
    }

    public void init() {
        g();
    }

    public void signIn() {
        h();
    }

    public void signOut() {
        i();
    }

    public void release() {
        callback = null;
        activity = null;
    }
}
