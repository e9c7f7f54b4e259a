package com.lanretix.android.mamoru;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanretix.android.mamoru.activities.LaunchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.consent.BaseAgreeFragment;
import infoserver.InfoServer;
import testsupport.Device;
import testsupport.Screens;

/**
 * The README's start command (./start): starts the info server's stand-in, then the app as a device
 * starts it from its launcher icon (the Application from the manifest, then LaunchActivity), and
 * leaves what a person sees of the screen it reaches: its texts in screen.txt and its picture in
 * screen.png, in the folder of the system property start.out (default target/start).
 * The PNG is drawn only under Robolectric's native graphics (./start asks for them with
 * -Drobolectric.graphicsMode=NATIVE where they are built: not for Linux on Arm, where only the texts
 * are written). Not named *Test: the normal test run checks the first start's consent screen in
 * LaunchActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * This is a field so that stopServer can stop it even when an assertion fails first. It stays
     * null when the test fails before the server starts.
     */
    private InfoServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firstStartShowsTheConsentScreen() throws Exception {
        // The server starts before the launch screen is built, so the launch screen's fetch finds
        // it listening.
        server = Device.startInfoServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first matching activity's class name replaces the package-only target, so the intent
        // carries the manifest's launcher component. An empty result leaves null for the assertion
        // below.
        launcher = app.getPackageManager().queryIntentActivities(launcher, 0).isEmpty() ? null
                : launcher.setClassName(app, app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        assertTrue("the manifest names a launcher activity", launcher != null);
        Activity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // The cast holds because the activity is built from LaunchActivity.class, whatever the
        // manifest names.
        LaunchActivity launch = (LaunchActivity) activity;
        // Any of three outcomes ends the wait: the launch screen has handed over, the consent
        // fragment is attached, or a dialog is showing.
        Screens.waitUntil("the first screen after the start", () -> launch.isFinishing()
                || launch.getSupportFragmentManager().findFragmentByTag(BaseAgreeFragment.TAG) != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // Where the launch screen handed over to another screen, that screen is what the person sees.
        Intent next = launch.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
        if (next != null) {
            // The next screen is built from the started intent's own component, so the class the
            // launch screen chose is the one that gets captured.
            Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(nextClass, next).setup().get();
            Screens.waitUntil("the next screen", () -> true);
        }

        File folder = new File(System.getProperty("start.out", "target/start"));
        // The result of mkdirs is not checked, because it also returns false when the folder
        // already exists. A folder that cannot be made fails the write below.
        folder.mkdirs();
        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
        texts.append(Screens.visibleTexts(screen));
        // Only the latest dialog is captured. Its texts follow the screen's texts under a Dialog:
        // heading.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("Dialog:\n").append(Screens.visibleTexts(dialog.getWindow().getDecorView()));
        }
        Files.write(new File(folder, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));

        // Without native graphics only screen.txt is written. The same text check as the drawn
        // path still runs.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            assertTrue(texts.toString(), texts.toString().contains("Before you use this app, please read the Terms of Use"));
            return;
        }
        // The @Config qualifiers give a 360x640dp screen at xhdpi, which is twice mdpi. A decor
        // view filling that screen therefore gives a 720x1280 pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // A dialog has its own window, so it is drawn over the screen and centred. For
            // example, a 720px screen with a 600px dialog gives a shift of (720-600)/2 = 60px.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(new File(folder, "screen.png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // This assertion comes after both files are written, so a failed check still leaves the
        // screen behind to look at.
        assertTrue(texts.toString(), texts.toString().contains("Before you use this app, please read the Terms of Use"));
    }
}
