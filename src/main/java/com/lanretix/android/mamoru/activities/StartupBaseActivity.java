/*
 * Runs the startup sequence of a launch screen. Fonts and assets load on a background task, then
 * the subclass hook onAssetsReady runs. The shared chain fetches base info, then contact accounts,
 * then calendar support data. Each step first uses a response the request already holds, and
 * otherwise makes a network call on a plain Thread whose result comes back through runOnUiThread.
 * Base info can stop the chain with a forced or optional update dialog; otherwise the chain ends
 * in showNextScreen, which shows an agreement fragment or defers to the subclass. The dialog type
 * and received intent are kept in the saved-state bundle so they survive recreation.
 */
package com.lanretix.android.mamoru.activities;

import app.consent.AgreeFragment;
import app.consent.BaseAgreeFragment;
import app.contacts.query.FileUtils;
import app.dialog.BaseActivity;
import app.ui.binding.ScrollContentBinding;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.ConfigHolder;
import com.lanretix.android.mamoru.commons.DummyAnalytics;
import com.lanretix.android.mamoru.commons.FontStyle;
import com.lanretix.android.mamoru.commons.FragmentHost;
import com.lanretix.android.mamoru.commons.NetworkUtils;
import com.lanretix.android.mamoru.commons.NotificationBuilder;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.connection.file.AccountInfoRequest;
import com.lanretix.android.mamoru.connection.file.AccountInfoResponse;
import com.lanretix.android.mamoru.connection.file.CalendarSupportInfoRequest;
import com.lanretix.android.mamoru.connection.file.CalendarSupportInfoResponse;
import com.lanretix.android.mamoru.connection.file.DeviceInfoRequest;
import com.lanretix.android.mamoru.connection.file.MamoruInfo.BaseItems;
import com.lanretix.android.mamoru.connection.file.MamoruInfoRequest;
import com.lanretix.android.mamoru.connection.file.MamoruInfoResponse;
import com.lanretix.android.mamoru.connection.okhttp.HttpRequestException;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.preferences.UrlInfoManager;

/**
 * Subclasses supply handleStartupIntent, onAssetsReady and handlePendingScreen, and may override
 * onBaseInfoReady and continueAfterMamoruInfo to change what follows the base-info step.
 */
public abstract class StartupBaseActivity extends BaseActivity {
    private static final String TAG = "c";

    /** Loads fonts and assets off the UI thread, then notifies the hosting activity. */
    protected static class AssetInitTask extends AsyncTask<Void, Void, Void> {
        /**
         * The activity is fetched through getSafeActivity at each step rather than stored, and the
         * instanceof checks below skip the work when that lookup yields null or an activity of
         * another type.
         */
        final FragmentHost contextProvider;

        AssetInitTask(FragmentHost fragmentHost) {
            this.contextProvider = fragmentHost;
        }

        /**
         * Runs on the AsyncTask worker thread through doInBackground, so initFontAndAssets must
         * not touch views.
         */
        protected Void initInBackground(Void... voidArr) {
            Context contextProvider = this.contextProvider.getSafeActivity();
            if (contextProvider instanceof StartupBaseActivity) {
                ((StartupBaseActivity) contextProvider).initFontAndAssets(contextProvider.getApplicationContext());
            }
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute once the background loading has returned.
         */
        protected void onInitFinished(Void r2) {
            FragmentActivity contextProvider = this.contextProvider.getSafeActivity();
            if (contextProvider instanceof StartupBaseActivity) {
                ((StartupBaseActivity) contextProvider).onAssetsReady();
            }
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            return initInBackground(voidArr);
        }

        @Override
        protected void onPostExecute(Void result) {
            onInitFinished(result);
        }
    }

    /**
     * Kept in the saved-state bundle so onCreate can bring back the matching dialog or step after
     * recreation; NONE means no dialog is open.
     */
    protected enum DialogType {
        FORCE_UPDATE,
        OPT_UPDATE,
        AU_CLOUD_SERVER_SELECT,
        NONE
    }

    protected ScrollContentBinding binding = null;
    protected DefaultAppSettings prefs;
    /**
     * Comes from getIntent on a fresh start, is replaced by onNewIntent, and is restored from the
     * bundle after recreation; showNextScreen reads it.
     */
    protected Intent receivedIntent;
    // Set when the user leaves the app; the next screen transition then finishes instead.
    private boolean inBackground;
    /**
     * Holds the open alert so onDestroy can dismiss it and the optional-update OK handler can
     * close it by hand.
     */
    protected android.app.AlertDialog dialog;

    protected DialogType dialogType = DialogType.NONE;

    /**
     * Second calendar attempt: requestCalendarSupportInfo gives up on failure and goes straight to
     * showNextScreen, so the fetch is tried at most twice.
     */
    private void retryCalendarSupportInfo() {
        if (isActivityAlive()) {
            new Thread(() -> requestCalendarSupportInfo()).start();
        }
    }

    /**
     * Called off the UI thread by AssetInitTask.
     */
    protected void initFontAndAssets(Context context) {
        FontStyle.initFont(context);
        DeviceInfoRequest.assetsInit(context);
    }

    /**
     * Last data step of the chain: stores the response with the current time, then picks the next
     * screen.
     */
    private void saveCalendarSupportInfo(CalendarSupportInfoResponse response) {
        if (isActivityAlive()) {
            this.prefs.save(response, System.currentTimeMillis());
            showNextScreen();
        }
    }

    /**
     * A response with no URL list leaves UrlInfoManager untouched.
     */
    protected void saveUrlList(MamoruInfoResponse response) {
        if (response.items.getUrlList() != null) {
            UrlInfoManager.getInstance().loadUrls(response.items);
        }
    }

    /**
     * Second account attempt: requestAccountInfoWithRetry moves on to the calendar step if it
     * fails too.
     */
    private void retryAccountInfo() {
        if (isActivityAlive()) {
            new Thread(() -> requestAccountInfoWithRetry()).start();
        }
    }

    /**
     * Stores the contact accounts with the current time and then starts the calendar step, whether
     * the response came from the request's cached copy or the network.
     */
    private void saveAccountInfo(AccountInfoResponse response) {
        if (!isDestroyed()) {
            this.prefs.saveContactAccounts(response.getContactAccount(), System.currentTimeMillis());
            loadCalendarSupportInfo();
        }
    }

    /**
     * Failure path of the base-info fetch: it falls back to update data saved by earlier runs, and
     * with no dialog to show it continues exactly as a successful fetch would.
     */
    private void handleXmlRequestError() {
        if (!isDestroyed()) {
            if (this.prefs.hasNewerAppVersion()) {
                AppLogger.debug(TAG, "[requestXmlError] バージョンアップ判定 = true");
                showStoredForceUpdate();
            } else if (!showOptionalUpdateIfNeeded()) {
                onBaseInfoReady();
                continueAfterMamoruInfo();
            }
        }
    }

    /**
     * The account step only runs when processMamoruInfo returns true, meaning no update dialog
     * took over the screen.
     */
    private void handleMamoruInfo(MamoruInfoResponse response) {
        if (processMamoruInfo(response)) {
            onBaseInfoReady();
            continueAfterMamoruInfo();
        }
    }

    /**
     * Returns true when the optional-update dialog is shown, which pauses the chain until a button
     * is pressed. It returns false when no entry is stored, the entry cannot display, or the
     * interval since its last display has not passed.
     */
    private boolean showOptionalUpdateIfNeeded() {
        BaseItems.AppliOpt optionalVersionUpdate = this.prefs.getAppliOpt();
        AppLogger.debug(TAG, "showAppOptVerUp appliOpt : " + optionalVersionUpdate);

        if (optionalVersionUpdate == null || !optionalVersionUpdate.canDisplay()) {
            return false;
        }
        // The screen view is sent as soon as the entry can display, before the interval check, so
        // it is also sent when the dialog stays hidden.
        DummyAnalytics.sendScreenView("半強制バージョンアップ");
        long lastDisplayMillis = this.prefs.getLongValue(optionalVersionUpdate.getId());
        long intervalMillis = optionalVersionUpdate.getIntervalMillis();
        long currentTimeMillis = System.currentTimeMillis();
        // Next allowed display time: last shown at 1,000,000 with an interval of 3,600,000 gives
        // 4,600,000, so at now = 2,000,000 the dialog is skipped.
        long j = lastDisplayMillis + intervalMillis;

        AppLogger.debug(TAG, "showAppOptVerUp next : " + j + " now : " + currentTimeMillis);
        if (j > currentTimeMillis) {
            return false;
        }

        // Records the display time before showing, so the next display waits a full interval.
        this.prefs.saveLongValue(optionalVersionUpdate.getId(), currentTimeMillis);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this).setMessage(optionalVersionUpdate.getMessage());
        String optButton = optionalVersionUpdate.getRightChoice();
        String optCancelButton = optionalVersionUpdate.getLeftChoice();
        String optUrl = optionalVersionUpdate.getUrl();
        DialogInterface.OnClickListener cancelListener = (dialogInterface, i) -> onOptUpdateCancel(dialogInterface, i);
        // When a right-hand choice text exists, the positive button is given a null listener and
        // its own click handler is set after show(); that handler then decides whether the dialog
        // closes.
        if (StringUtils.isNotEmpty(optButton)) {
            builder.setPositiveButton(optButton, null);
            builder.setNegativeButton(optCancelButton, cancelListener);
            this.dialog = builder.setCancelable(false).show();
            this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> onOptUpdateConfirm(optUrl, view));
        } else {
            builder.setPositiveButton(optCancelButton, cancelListener);
            DummyAnalytics.sendClick("【Click】半強制バージョンアップ", "【NO】", null);
            this.dialog = builder.setCancelable(false).show();
        }
        this.dialogType = DialogType.OPT_UPDATE;
        return true;
    }

    /**
     * Shows a non-cancelable dialog whose only button opens the store URL and finishes the
     * activity, so the startup chain does not continue past it.
     */
    private void showForceUpdateDialog(String message, String confirmText) {
        DummyAnalytics.sendScreenView("強制バージョンアップ");
        this.dialog = new android.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(confirmText, (dialogInterface, i) -> onForceUpdateConfirm(dialogInterface, i)).setCancelable(false).show();
        this.dialogType = DialogType.FORCE_UPDATE;

        // Notification id 700 is posted only when NotificationBuilder reports that notifications
        // are enabled.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (NotificationBuilder.isNotificationEnabled(notificationManager)) {
            notificationManager.notify(700, NotificationBuilder.createServiceNotification(getApplicationContext()));
        }
    }

    /**
     * Uses the message and button text saved by saveAppUpdateInfo, so it works offline and after
     * recreation.
     */
    private void showStoredForceUpdate() {
        showForceUpdateDialog(this.prefs.getAppUpdateMessage(), this.prefs.getAppUpdateChoice());
    }

    /**
     * Saves every base-info section to prefs, then returns true only if the chain may continue. It
     * returns false when the activity is destroyed, when the saved app version counts as newer
     * (forced update), or when the optional-update dialog appears.
     */
    protected boolean processMamoruInfo(MamoruInfoResponse response) {
        if (isDestroyed()) {
            return false;
        }

        BaseItems.Terms termsInfo = response.items.getTerms();
        if (termsInfo != null) {
            // Terms and policy versions saved here are what isTermsUpToDate and
            // isPrivacyPolicyUpToDate compare against in showNextScreen.
            this.prefs.saveTerms(termsInfo.getVersion(), termsInfo.getMinorVersion(), termsInfo.getUrl());
        }
        BaseItems.Policy policyInfo = response.items.getPolicy();
        if (policyInfo != null) {
            this.prefs.savePrivacyPolicy(policyInfo.getVersion(), policyInfo.getMinorVersion(), policyInfo.getUrl());
        }
        this.prefs.saveInformation(response.items.getInformationList());
        BaseItems.AppliOpt appliOpt = response.items.getAppliOpt();
        // Saved before the check at the end, which reads the optional-update entry back through
        // prefs.getAppliOpt.
        this.prefs.saveAppliOpt(appliOpt);
        this.prefs.saveAuMailErrorTimeInfo(response.items.getAuMailErrorTime());
        saveUrlList(response);

        BaseItems.Appli appliInfo = response.items.getAppli();
        if (appliInfo != null) {
            // The update info must be saved first because hasNewerAppVersion and
            // showStoredForceUpdate read it back from prefs.
            this.prefs.saveAppUpdateInfo(appliInfo.getVersion(), appliInfo.getUrl(), appliInfo.getMessage(), appliInfo.getChoice());
            if (this.prefs.hasNewerAppVersion()) {
                AppLogger.debug(TAG, "[requestXml] バージョンアップ判定 = true");
                showStoredForceUpdate();
                return false;
            }
            AppLogger.debug(TAG, "[requestXml] バージョンアップ判定 = false");
            // This stored URL is the one onForceUpdateConfirm opens.
            this.prefs.setAppUrl(appliInfo.getUrl());
        }
        return !showOptionalUpdateIfNeeded();
    }

    /**
     * Returns true when it finished the activity or showed a screen; false when the activity is no
     * longer alive or nothing here applied.
     */
    protected boolean showNextScreen() {
        if (!isActivityAlive()) {
            return false;
        }
        // When the user left the app during startup, the activity finishes instead of showing
        // another screen.
        if (this.inBackground) {
            AppLogger.debug(TAG, "[showNextDisplay] enter background. finish");
            finish();
            return true;
        } else if (handlePendingScreen()) {
            return true;
        } else {
            // Order matters: missing agreement first, then both documents stale, terms only,
            // opt-out, and only then a stale policy alone.
            if (this.prefs.isNoAgreementRecorded()) {
                showAgreementFragment(BaseAgreeFragment.AgreeType.FIRST_AGREE);
                return true;
            }
            if (!this.prefs.isTermsUpToDate() && !this.prefs.isPrivacyPolicyUpToDate()) {
                showAgreementFragment(BaseAgreeFragment.AgreeType.TERMS_AND_POLICY);
                return true;
            } else if (!this.prefs.isTermsUpToDate()) {
                showAgreementFragment(BaseAgreeFragment.AgreeType.TERMS);
                return true;
            } else if (this.prefs.isOptOut()) {
                showAgreementFragment(BaseAgreeFragment.AgreeType.OPT_OUT);
                return true;
            } else if (!this.prefs.isPrivacyPolicyUpToDate()) {
                showAgreementFragment(BaseAgreeFragment.AgreeType.POLICY);
                return true;
            } else {
                // Falling through here returns false, meaning this class chose no screen.
                this.receivedIntent.getStringExtra("debug_launch_class");
                return false;
            }
        }
    }

    private void onCalendarSupportResponseUi(CalendarSupportInfoResponse response) {
        if (isActivityAlive()) {
            saveCalendarSupportInfo(response);
        }
    }

    /**
     * First network attempt for calendar support data; on failure it hands over to
     * retryCalendarSupportInfo for one more try.
     */
    private void requestCalendarSupportInfoWithRetry() {
        if (isActivityAlive()) {
            try {
                CalendarSupportInfoRequest request = new CalendarSupportInfoRequest(this.prefs.getDefaultLimit());
                CalendarSupportInfoResponse response = request.run();
                // Checked again after the blocking call because the activity may have been
                // destroyed while waiting.
                if (isActivityAlive()) {
                    if (response != null && response.isSuccess()) {
                        runOnUiThread(() -> onCalendarSupportResponseUi(response));
                        AppLogger.debug(TAG, "[requestCalendarSupportInfoJson] success");
                        return;
                    }
                } else {
                    return;
                }
            } catch (CalendarSupportInfoRequest.CalendarSupportInfoException e2) {
                AppLogger.error(TAG, "[requestCalendarSupportInfoJson]", e2);
            }
            AppLogger.debug(TAG, "[requestCalendarSupportInfoJson] fail");
            // Posted to the UI thread because retryCalendarSupportInfo checks the activity state
            // and starts the next thread from there.
            runOnUiThread(() -> retryCalendarSupportInfo());
        }
    }

    private void onCalendarSupportResponse(CalendarSupportInfoResponse response) {
        if (isActivityAlive()) {
            saveCalendarSupportInfo(response);
        }
    }

    /**
     * Second and final calendar attempt; on failure the chain skips this data and picks the next
     * screen.
     */
    private void requestCalendarSupportInfo() {
        if (isActivityAlive()) {
            try {
                CalendarSupportInfoRequest calendarSupportInfoRequest = new CalendarSupportInfoRequest(this.prefs.getDefaultLimit());
                CalendarSupportInfoResponse response = calendarSupportInfoRequest.run();
                if (isActivityAlive()) {
                    if (response != null && response.isSuccess()) {
                        runOnUiThread(() -> onCalendarSupportResponse(response));
                        AppLogger.debug(TAG, "[requestCalendarSupportInfoJson] success");
                        return;
                    }
                } else {
                    return;
                }
            } catch (CalendarSupportInfoRequest.CalendarSupportInfoException e2) {
                AppLogger.error(TAG, "[requestCalendarSupportInfoJson]", e2);
            }
            AppLogger.debug(TAG, "[requestCalendarSupportInfoJson] fail");
            // Moving on without the data keeps startup from stalling when the network is down.
            runOnUiThread(this::showNextScreen);
        }
    }

    private void onAccountInfoResponseUi(AccountInfoResponse response) {
        saveAccountInfo(response);
    }

    /**
     * The request's held response is used first; without one, a network fetch runs only when prefs
     * says the stored data is due for refresh, otherwise stored data is used as is.
     */
    protected void loadCalendarSupportInfo() {
        if (!isActivityAlive()) {
            return;
        }

        // Limit 0 is passed because only getResponse is called on this request and run() is never
        // invoked.
        CalendarSupportInfoRequest request = new CalendarSupportInfoRequest(0);
        CalendarSupportInfoResponse response = request.getResponse();
        if (response != null) {
            saveCalendarSupportInfo(response);
        } else if (this.prefs.shouldRefreshCalendarSupport()) {
            new Thread(() -> requestCalendarSupportInfoWithRetry()).start();
        } else {
            showNextScreen();
        }
    }

    /**
     * First account attempt; failure leads to retryAccountInfo.
     */
    private void requestAccountInfo() {
        if (isActivityAlive()) {
            try {
                AccountInfoResponse response = new AccountInfoRequest(this.prefs.getDefaultLimit()).run();
                if (response != null && response.isSuccess()) {
                    runOnUiThread(() -> onAccountInfoResponseUi(response));
                    AppLogger.debug(TAG, "[requestContactXml] success");
                    return;
                }
            } catch (HttpRequestException e2) {
                AppLogger.error(TAG, "[requestContactXml]", e2);
            }
            AppLogger.debug(TAG, "[requestContactXml] fail");
            // The retry is posted to the UI thread so its alive check and new Thread start happen
            // there.
            runOnUiThread(() -> retryAccountInfo());
        }
    }

    private void onAccountInfoResponse(AccountInfoResponse response) {
        saveAccountInfo(response);
    }

    /**
     * Second and final account attempt; if it also fails, the chain moves on to the calendar step.
     */
    private void requestAccountInfoWithRetry() {
        if (isActivityAlive()) {
            try {
                AccountInfoResponse response = new AccountInfoRequest(this.prefs.getDefaultLimit()).run();
                if (isActivityAlive()) {
                    if (response != null && response.isSuccess()) {
                        runOnUiThread(() -> onAccountInfoResponse(response));
                        AppLogger.debug(TAG, "[requestContactXml] success");
                        return;
                    }
                } else {
                    return;
                }
            } catch (HttpRequestException e2) {
                AppLogger.error(TAG, "[requestContactXml]", e2);
            }
            AppLogger.debug(TAG, "[requestContactXml] fail");
            // Continues to the calendar step without fresh account data.
            runOnUiThread(() -> loadCalendarSupportInfo());
        }
    }

    /**
     * Same order as the calendar step: held response first, a network fetch only when the stored
     * accounts need refresh, otherwise go straight to the calendar step.
     */
    protected void loadAccountInfo() {
        AccountInfoRequest request = new AccountInfoRequest(0);
        AccountInfoResponse response = request.getResponse();
        if (response != null) {
            saveAccountInfo(response);
        } else if (this.prefs.shouldRefreshContactAccount()) {
            new Thread(() -> requestAccountInfo()).start();
        } else {
            loadCalendarSupportInfo();
        }
    }

    private void onMamoruInfoResponseUi(MamoruInfoResponse response) {
        handleMamoruInfo(response);
    }

    /**
     * Runs on a background thread; success and failure are both passed to the UI thread, and the
     * result is dropped if the activity died during the call.
     */
    private void requestMamoruInfo() {
        if (isActivityAlive()) {
            try {
                MamoruInfoResponse response = new MamoruInfoRequest(this.prefs.getDefaultLimit()).run();
                if (!isActivityAlive()) {
                    return;
                }
                if (response != null && response.isSuccess()) {
                    runOnUiThread(() -> onMamoruInfoResponseUi(response));
                    AppLogger.debug(TAG, "[requestXml] success");
                    return;
                }
            } catch (HttpRequestException e) {
                AppLogger.error(TAG, "[requestXml]", e);
            }
            AppLogger.debug(TAG, "[requestXml] fail");
            runOnUiThread(() -> handleXmlRequestError());
        }
    }

    /**
     * Entry point of the data chain. Offline, it skips the fetch and decides the update dialogs
     * from values saved by earlier runs.
     */
    protected void loadMamoruInfo() {
        MamoruInfoRequest request = new MamoruInfoRequest(0);
        MamoruInfoResponse response = request.getResponse();
        if (response != null) {
            handleMamoruInfo(response);
        } else if (!NetworkUtils.isOnline(this)) {
            if (this.prefs.hasNewerAppVersion()) {
                AppLogger.debug(TAG, "[requestXml] バージョンアップ判定 = true");
                showStoredForceUpdate();
            } else if (!showOptionalUpdateIfNeeded()) {
                showNextScreen();
            }
        } else {
            new Thread(() -> requestMamoruInfo()).start();
        }
    }

    /**
     * Clears the dialog state so a later save does not bring it back, then continues the chain.
     */
    private void onOptUpdateCancel(DialogInterface dialogInterface, int i) {
        DummyAnalytics.sendClick("【Click】半強制バージョンアップ", "【NO】", null);
        this.dialogType = DialogType.NONE;
        this.dialog = null;
        showNextScreen();
    }

    /**
     * With a URL, the browser opens and the dialog stays up, because this button's handler does
     * not dismiss it. Without a URL, the dialog closes and the chain continues.
     */
    private void onOptUpdateConfirm(String url, View view) {
        DummyAnalytics.sendClick("【Click】半強制バージョンアップ", "【OK】", null);
        if (StringUtils.isNotEmpty(url)) {
            FileUtils.openBrowser(this, url);
            return;
        }
        this.dialogType = DialogType.NONE;
        this.dialog.dismiss();
        this.dialog = null;
        showNextScreen();
    }

    /**
     * Always ends with finish(), even when no activity can open the URL, so a forced update never
     * lets startup continue.
     */
    private void onForceUpdateConfirm(DialogInterface dialogInterface, int i) {
        DummyAnalytics.sendClick("【Click】強制バージョンアップ", "【OK】", null);
        this.dialogType = DialogType.NONE;
        this.dialog = null;
        Uri parse = Uri.parse(this.prefs.getAppUrl());
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        // 268435456 is the value of Intent.FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(268435456);
        try {
            startActivity(intent);
        } catch (Exception unused) {
            // ActivityNotFoundException and any other launch failure show a short toast instead of
            // crashing.
            Toast.makeText(this, R.string.common_browser_not_found, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Returns true when the launch intent has been handled; on a fresh create, true also means
     * AssetInitTask is not started.
     */
    protected abstract boolean handleStartupIntent();

    /**
     * Hides the list and header, then replaces the whole content area with the agreement fragment;
     * nothing happens before binding is set in onCreate.
     */
    private void showAgreementFragment(BaseAgreeFragment.AgreeType agreeType) {
        if (this.binding != null) {
            this.binding.listLayout.setVisibility(View.GONE);
            this.binding.headerLayout.setVisibility(View.GONE);
            AgreeFragment newInstance = AgreeFragment.newInstance(agreeType);
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(android.R.id.content, newInstance, BaseAgreeFragment.TAG);
            beginTransaction.commit();
        }
    }

    /**
     * Called on the UI thread once fonts and assets are loaded.
     */
    protected abstract void onAssetsReady();

    /**
     * Hook run after base info is accepted and before the account step; empty here.
     */
    protected void onBaseInfoReady() {
    }

    /**
     * Subclasses may override this to replace or skip the account and calendar steps.
     */
    protected void continueAfterMamoruInfo() {
        loadAccountInfo();
    }

    /**
     * Lets the subclass show its own screen first; true stops showNextScreen from checking
     * agreements.
     */
    protected abstract boolean handlePendingScreen();

    /**
     * prefs is created here, before the startup task or any restored dialog can read it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppLogger.debug(TAG, "[onCreate]");

        this.binding = ScrollContentBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        setupLayout(new LayoutViews(this.binding.includedLayout.getRootView(), null));
        setupToolbar();

        this.prefs = DefaultAppSettings.create(this);

        // A null bundle means a fresh start rather than recreation.
        if (bundle == null) {
            this.receivedIntent = getIntent();
            if (!handleStartupIntent()) {
                new AssetInitTask(this).execute();
            }
        } else {
            // The list is hidden at once on recreation, so it does not appear before the restored
            // step decides the screen.
            this.binding.listLayout.setVisibility(View.GONE);

            try {
                // A failed read is only logged and leaves dialogType at NONE, which restarts the
                // asset task below.
                this.dialogType = (DialogType) bundle.getSerializable("key_dialog_type");
            } catch (Exception e) {
                AppLogger.error(TAG, "Get DialogType from savedInstanceState", e);
            }
            // Restored before the dialog handling, which may already move on to the next screen.
            this.receivedIntent = (Intent) bundle.getParcelable("key_received_intent");
            // A null dialogType, from a bundle without this key, leaves the screen as it is and
            // starts nothing.
            if (this.dialogType != null) {
                switch (this.dialogType) {
                    case FORCE_UPDATE:
                        showStoredForceUpdate();
                        break;
                    case OPT_UPDATE:
                        // Display time was saved when the dialog first showed, so within the
                        // interval the dialog is not shown again: shown at 10,000 with interval
                        // 60,000, restored at 20,000, next is 70,000 > 20,000, so the chain goes
                        // to showNextScreen instead.
                        if (!showOptionalUpdateIfNeeded()) {
                            this.dialogType = DialogType.NONE;
                            showNextScreen();
                        }
                        break;
                    // Lets the subclass rebuild the server-selection step from the restored
                    // intent.
                    case AU_CLOUD_SERVER_SELECT:
                        handleStartupIntent();
                        break;
                    default:
                        // No dialog: the destroyed instance's start chain stopped with it (a turn
                        // mid-fetch), so it runs again here.
                        new AssetInitTask(this).execute();
                        break;
                }
            }
        }
    }

    /**
     * Dismisses a dialog that is still showing before the window goes away.
     */
    @Override
    protected void onDestroy() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Only stores the new intent; showNextScreen uses it the next time it runs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.receivedIntent = intent;
    }

    /**
     * Request code 9999 restarts startup from asset loading; every other code goes to the default
     * handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strArr, int[] grantResults) {
        if (requestCode != 9999) {
            super.onRequestPermissionsResult(requestCode, strArr, grantResults);
        } else {
            new AssetInitTask(this).execute();
        }
    }

    /**
     * Returning to the foreground lets showNextScreen show screens again instead of finishing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.inBackground = false;
    }

    /**
     * These two keys are the ones onCreate reads back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable("key_dialog_type", this.dialogType);
        bundle.putParcelable("key_received_intent", this.receivedIntent);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Registered only while the activity is started; onStop removes the same registration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ConfigHolder.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        ConfigHolder.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Raised when the user leaves by choice, such as pressing Home, and read by showNextScreen to
     * finish instead of navigating.
     */
    @Override
    protected void onUserLeaveHint() {
        this.inBackground = true;
        super.onUserLeaveHint();
    }
}
