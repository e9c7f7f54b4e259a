package app.ui.binding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Every view binding inflates its layout and finds each view it binds, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {
    @Test
    public void everyBindingInflatesItsLayout() {
        Application app = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(app, com.lanretix.android.mamoru.R.style.AppTheme));
        List<String> failures = new ArrayList<>();
        // The path is relative to the working directory, so the test has to run from the module
        // root.
        File[] sources = new File("src/main/java/app/ui/binding").listFiles();
        for (File source : sources) {
            // Any file in the folder becomes a class name. One that does not load is recorded as a
            // failure.
            String name = source.getName().replace(".java", "");
            try {
                Class<?> binding = Class.forName("app.ui.binding." + name);
                Object bound;
                try {
                    // A binding that has inflate(LayoutInflater, ViewGroup, boolean) builds its
                    // own views. Null as the receiver means the method is static.
                    Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                    bound = inflate.invoke(null, inflater, new FrameLayout(app), false);
                } catch (NoSuchMethodException bindOnly) {
                    // Bound to a layout that another view inflates: the layout named after the binding.
                    String layout = name.replace("Binding", "").replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
                    // The lookup gives 0 when no layout has that name. The inflate then throws,
                    // and the throw is recorded below.
                    int id = app.getResources().getIdentifier(layout, "layout", app.getPackageName());
                    View root = inflater.inflate(id, new FrameLayout(app), false);
                    bound = binding.getMethod("bind", View.class).invoke(null, root);
                }
                if (bound == null) {
                    failures.add(name);
                }
            } catch (Throwable e) {
                // Reflection wraps what the binding throws, so the innermost cause is the one
                // reported.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(name + ": " + cause);
            }
        }
        // Comparing with "[]" puts every failing binding in the assertion message at once.
        assertEquals("[]", failures.toString());
    }
}
