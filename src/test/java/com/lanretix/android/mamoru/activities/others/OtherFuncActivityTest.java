package com.lanretix.android.mamoru.activities.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.activities.top.TopActivity;
import com.lanretix.android.mamoru.connection.file.MamoruInfo.BaseItems;
import com.lanretix.android.mamoru.connection.file.MamoruInfoResponse;
import com.lanretix.android.mamoru.preferences.AppSettings;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import org.simpleframework.xml.core.Persister;

import java.io.File;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class OtherFuncActivityTest {

    /** Stores the info server's terms and policy documents the way the launch screen does. */
    private static void storeServerDocuments() throws Exception {
        // The false argument makes the read non-strict, so elements of the stub file that
        // MamoruInfoResponse does not map are skipped instead of failing the read. The path is
        // relative to the working directory of the test run.
        BaseItems items = new Persister().read(MamoruInfoResponse.class,
                new File("stubs/infoserver/files/mamoru_info.xml"), false).items;
        AppSettings settings = DefaultAppSettings.create(RuntimeEnvironment.getApplication());
        settings.saveTerms(items.getTerms().getVersion(), items.getTerms().getMinorVersion(), items.getTerms().getUrl());
        settings.savePrivacyPolicy(items.getPolicy().getVersion(), items.getPolicy().getMinorVersion(), items.getPolicy().getUrl());
    }

    /**
     * Pops the intent that the tap started. It is null when the tap started nothing, so each click
     * must be checked before the next one.
     */
    private static Intent click(OtherFuncActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachItemOpensItsPage() throws Exception {
        Device.insertSdCard();
        // The documents are saved before either screen is built, so they are already in the
        // settings when the rows are tapped.
        storeServerDocuments();
        // Opened from the top screen's other-functions row.
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.row_two).performClick();
        Intent open = shadowOf(top).getNextStartedActivity();
        // The screen is started with the top screen's own intent, so it gets the same extras that
        // the real navigation passes.
        OtherFuncActivity activity = Robolectric.buildActivity(OtherFuncActivity.class, open).setup().get();

        // Each click() takes its intent off the queue, so every assert below sees only the intent
        // started by its own row.
        Intent licence = click(activity, R.id.item_layout3);
        assertEquals(Intent.ACTION_VIEW, licence.getAction());
        assertEquals(Uri.parse("https://example.com/sdbackup/license.html"), licence.getData());
        assertEquals(Uri.parse("https://example.com/sdbackup/terms.html"), click(activity, R.id.item_layout1).getData());
        assertEquals(Uri.parse("https://example.com/sdbackup/policy.html"), click(activity, R.id.item_layout2).getData());

        assertEquals(VersionInformationActivity.class.getName(),
                click(activity, R.id.item_layout4).getComponent().getClassName());
    }

    @Test
    public void theAppsPageOpensAndTheTopScreenCloses() {
        Device.insertSdCard();
        OtherFuncActivity activity = Robolectric.buildActivity(OtherFuncActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);

        activity.findViewById(R.id.item_layout5).performClick();
        // Robolectric hands the started activities back newest first.
        Intent finishTop = screen.getNextStartedActivity();
        // Popped second, so it was started first.
        Intent page = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.mamoru_git_url)), page.getData());
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertEquals(TopActivity.class.getName(), finishTop.getComponent().getClassName());
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class, finishTop).setup();
        // Built from the intent the apps row sent, the top screen finishes itself as soon as it
        // starts.
        assertTrue("the top screen stays", top.get().isFinishing());
    }

    @Test
    public void withoutABrowserTheAppsPageLeavesTheTopScreen() {
        Device.insertSdCard();
        OtherFuncActivity activity = Robolectric.buildActivity(OtherFuncActivity.class).setup().get();
        // Starting an activity that nothing resolves now throws ActivityNotFoundException, which
        // is how a device without a browser behaves.
        shadowOf(activity.getApplication()).checkActivities(true);

        activity.findViewById(R.id.item_layout5).performClick();
        // Nothing is started, not even the intent that closes the top screen, when the page cannot
        // open.
        assertNull("the top screen was closed", shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.common_browser_not_found), ShadowToast.getTextOfLatestToast());
    }
}
