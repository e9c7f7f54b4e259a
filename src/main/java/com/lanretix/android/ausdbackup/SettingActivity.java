/*
 * Overrides only the header button, which opens the FAQ address from UrlConfig in a browser.
 */
package com.lanretix.android.ausdbackup;

import android.view.View;

import config.UrlConfig;

import app.contacts.query.FileUtils;

import com.lanretix.android.mamoru.commons.AppLogger;

/**
 * 動作設定アクティビティ
 */

public class SettingActivity extends BackupRestoreActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    void onHeaderButtonClick(final View view) {
        // Any failure to open the browser is logged and swallowed, so the click cannot crash the
        // screen.
        try {
            FileUtils
                    .openBrowser(this, UrlConfig.getFaqUrl());
        } catch (Throwable e) {
            AppLogger.error(e);
        }
    }

}
