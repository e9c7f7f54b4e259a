package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.activities.LaunchActivity;
import com.lanretix.android.mamoru.activities.top.TopActivity;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.contacts.query.PermissionMapper;
import testsupport.Screens;

/** The consent screen as the launch screen shows it, offline, on a device that agreed to terms 3.1 and policy 2.0 before. */
@RunWith(RobolectricTestRunner.class)
public class AgreeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DefaultAppSettings settings = DefaultAppSettings.create(app);
    private ActivityController<LaunchActivity> controller;

    @Before
    public void agreedBeforeAndPermitted() {
        // No active network, so the launch compares against the stored documents instead of
        // fetching new ones.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Saved and agreed at 3.1 and 2.0, so each test changes only the document it checks.
        settings.saveTerms("3", "1", "https://example.com/sdbackup/terms-3.html");
        settings.savePrivacyPolicy("2", "0", "https://example.com/sdbackup/policy-2.html");
        settings.setTermsAgreedVersion("3");
        settings.setTermsAgreedMinorVersion("1");
        settings.setPrivacyPolicyAgreedVersion("2");
        settings.setPrivacyPolicyAgreedMinorVersion("0");
        // All permissions granted, so no permission request comes between the launch and the
        // consent screen.
        shadowOf(app).grantPermissions(PermissionMapper.getAllPermissions());
    }

    @After
    public void tearDown() {
        // controller stays null if a test never launched.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private LaunchActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LaunchActivity.class);
        controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        LaunchActivity activity = controller.get();
        // The launch may skip consent when nothing changed, so either outcome ends the wait.
        Screens.waitUntil("the next screen", () -> consent(activity) != null || activity.isFinishing());
        return activity;
    }

    private static Fragment consent(LaunchActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(BaseAgreeFragment.TAG);
    }

    @Test
    public void newTermsAreAgreedAgainAndTheAppGoesOn() {
        // Major version 4 against the agreed 3, so the terms must be agreed again.
        settings.saveTerms("4", "0", "https://example.com/sdbackup/terms-4.html");
        LaunchActivity launch = launch();
        Fragment consent = consent(launch);
        assertTrue(Screens.visibleTexts(consent.getView()).contains("The Terms of Use have been updated."));

        // tertiarySecondLabel is the agree action; it stores the new major and minor versions.
        consent.getView().findViewById(R.id.tertiarySecondLabel).performClick();
        Screens.waitUntil("the launch screen to finish", launch::isFinishing);
        assertEquals("4", settings.getTermsAgreedVersion());
        assertEquals("0", settings.getTermsAgreedMinorVersion());
        assertEquals(TopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningThePhoneKeepsTheAgreementShown() {
        settings.saveTerms("4", "0", "https://example.com/sdbackup/terms-4.html");
        launch();
        // Recreation must bring the consent fragment back and keep it working.
        controller.recreate();
        LaunchActivity turned = controller.get();
        Fragment consent = consent(turned);
        assertTrue(Screens.visibleTexts(consent.getView()).contains("The Terms of Use have been updated."));

        consent.getView().findViewById(R.id.tertiarySecondLabel).performClick();
        Screens.waitUntil("the launch screen to finish", turned::isFinishing);
        assertEquals("4", settings.getTermsAgreedVersion());
    }

    @Test
    public void disagreeingClosesTheAppAndKeepsTheOldAgreement() {
        settings.saveTerms("4", "0", "https://example.com/sdbackup/terms-4.html");
        settings.savePrivacyPolicy("3", "0", "https://example.com/sdbackup/policy-3.html");
        LaunchActivity launch = launch();
        Fragment consent = consent(launch);
        assertTrue(Screens.visibleTexts(consent.getView()).contains("The Terms of Use and the Privacy Policy have been updated."));

        // thirdText is the disagree action; the agreed versions stay 3 and 2.
        consent.getView().findViewById(R.id.thirdText).performClick();
        assertTrue(launch.isFinishing());
        assertEquals("3", settings.getTermsAgreedVersion());
        assertEquals("2", settings.getPrivacyPolicyAgreedVersion());
        assertNull("nothing opens", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void optOutAgreementClearsTheOptOutAndStoresThePolicyVersion() {
        // Only the minor version changes, 2.0 to 2.1; with opt-out set, the opt-out message is
        // shown.
        settings.savePrivacyPolicy("2", "1", "https://example.com/sdbackup/policy-2.html");
        settings.setOptOut(true);
        LaunchActivity launch = launch();
        Fragment consent = consent(launch);
        assertTrue(Screens.visibleTexts(consent.getView()).contains(app.getString(R.string.consent_message_opt_out)));

        // second_text agrees; the opt-out is cleared and the full policy version is stored.
        consent.getView().findViewById(R.id.second_text).performClick();
        Screens.waitUntil("the launch screen to finish", launch::isFinishing);
        assertFalse(settings.isOptOut());
        assertTrue("the minor version is agreed too", settings.isPrivacyPolicyUpToDate());
    }

    @Test
    public void linkWordsOpenTheStoredDocuments() {
        settings.saveTerms("4", "0", "https://example.com/sdbackup/terms-4.html");
        settings.savePrivacyPolicy("3", "0", "https://example.com/sdbackup/policy-3.html");
        LaunchActivity launch = launch();
        TextView message = consent(launch).getView().findViewById(R.id.firstText);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Terms of Use and Privacy Policy each appear twice in the message.
        assertEquals("each Terms of Use and Privacy Policy in the text", 4, links.length);

        // The first link is Terms of Use and the last one, index 3, is the Privacy Policy.
        links[0].onClick(message);
        assertEquals("https://example.com/sdbackup/terms-4.html", shadowOf(app).getNextStartedActivity().getDataString());
        links[3].onClick(message);
        assertEquals("https://example.com/sdbackup/policy-3.html", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
