/*
 * A wrapper around Toast: makeText only stores the text, and show posts the real Toast.makeText to
 * a handler on the main looper. The application context is read when the posted task runs, not
 * when show is called.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tordanix.mytasklist.MyApplication;

/**
 * A short toast that may be made on any thread: show() posts it to the main thread.
 */
public class Toaster {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String text;

    private Toaster(String text) {
        this.text = text;
    }

    public static Toaster makeText(String text) {
        return new Toaster(text);
    }

    public void show() {
        // Because the toast is always posted, it appears only after the current main-thread
        // message finishes, even when show is called on the main thread.
        MAIN.post(() -> Toast.makeText(MyApplication.appContext, text, Toast.LENGTH_SHORT).show());
    }
}
