package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Waits for what the app does on its own threads, and reads what a screen shows. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds; the app's worker threads post back to it. Fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is checked only between polls, so a condition call that blocks is not cut
        // short.
        long end = System.currentTimeMillis() + 10_000;
        // Idle once first, so work already posted to the main looper runs before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A short sleep gives the worker threads time to post before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restore the interrupt flag before failing, so the runner still sees it.
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the shown text views under the view, one a line, in layout order. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so it returns before looking at
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty text gives no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
