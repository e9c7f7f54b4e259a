/*
 * Serves as the top screen of the SD card backup flow. It reports the storage permission state to
 * the base class, opens a progress dialog in store, restore or delete mode, shows notices from
 * settings, and opens the other-functions screen. It registers with ConfigHolder in onStart and
 * unregisters in onStop, and its @Subscribe method opens a tapped notice's link. When launched
 * with the finish_top extra it closes at once, which OtherFuncActivity relies on after opening the
 * app URL.
 */
package com.lanretix.android.mamoru.activities.top;

import app.contacts.query.FileUtils;
import app.contacts.query.StorageAccess;
import app.dialog.ProcessDialog;
import ui.storage.SdCardBackupActivity;

import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanretix.android.mamoru.activities.others.OtherFuncActivity;
import com.lanretix.android.mamoru.commons.ConfigHolder;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.NoticeItem;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.AppSettings;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.views.BaseInformationLayout;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;
import com.lanretix.android.mamoru.views.InformationLayout;

import java.util.ArrayList;
import java.util.List;

public class TopActivity extends SdCardBackupActivity {

    private void showInformation() {

        if (binding == null) {
            return;
        }

        AppSettings appSettings = DefaultAppSettings.create(this);
        List<NoticeItem> items = new ArrayList<>(appSettings.getInformationList()); // hold copy

        final InformationLayout informationLayout = binding.listSection.getRoot();

        // An empty list hides the whole section instead of showing an empty frame.
        if (items.isEmpty()) {
            informationLayout.setVisibility(View.GONE);
            return;
        }

        informationLayout.setVisibility(View.VISIBLE);
        informationLayout.setItems(items);
    }

    @Override
    protected CardState getCardPermissionState() {
        // Returns Next only when all-files access is granted, and PermissionR otherwise.
        return StorageAccess.hasAllFilesAccess() ? CardState.Next : CardState.PermissionR;
    }

    @Override
    protected void doStore() {

        // If isActivityAlive is false, no dialog is shown, so none is attached through a finishing
        // or destroyed activity's fragment manager; doRestore and doDelete use the same guard.
        if (!isActivityAlive()) {
            return;
        }

        ProcessDialog.show(ProcessDialog.Mode.STORE, getSupportFragmentManager(), 2);
    }

    @Override
    protected void doRestore() {

        if (!isActivityAlive()) {
            return;
        }

        ProcessDialog.show(ProcessDialog.Mode.RESTORE, getSupportFragmentManager(), 3);
    }

    @Override
    protected void doDelete() {

        if (!isActivityAlive()) {
            return;
        }

        ProcessDialog.show(ProcessDialog.Mode.DELETE, getSupportFragmentManager(), 4);
    }

    void openOtherFunctions() {
        AppLogger.logStart();
        OtherFuncActivity.start(this);
    }

    private void onOtherFunctionsClicked(View v) {
        openOtherFunctions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onClickInformationItem(BaseInformationLayout.ItemHolder itemHolder) {

        NoticeItem item = itemHolder.getItem();
        String title = item.getTitle();
        String url = item.getLink();

        AppLogger.debug("title=" + title + " url=" + url);

        // A notice without a link has been logged but does nothing on tap; only a non-empty link
        // is opened.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        FileUtils.openBrowser(this, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the presence of finish_top counts, whatever its value. A null binding also ends the
        // screen, since none of the setup below could run.
        if (getIntent().hasExtra("finish_top") || binding == null) {
            finish();
            return;
        }

        binding.rowTwo.setOnClickListener(this::onOtherFunctionsClicked);

        // Zero means no enter animation, while the outgoing screen fades out.
        overridePendingTransition(0, android.R.anim.fade_out);

        final DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }

        toolbar.setBackButtonVisible(false);

        showInformation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart and removal in onStop must stay paired, or a stopped activity
        // would remain registered with ConfigHolder.
        ConfigHolder.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        ConfigHolder.getInstance().unregister(this);
        super.onStop();
    }
}
