/*
 * Shows a menu of five grid items, and each click handler forwards to one action: opening the
 * license, terms or privacy URL in a browser, opening the version screen, or viewing the app URL
 * from settings. onCreate must set preferences before any of the three settings-based actions can
 * run. After the app URL opens, a TopActivity intent carrying finish_top is sent, and TopActivity
 * finishes itself in onCreate when it sees that extra.
 */
package com.lanretix.android.mamoru.activities.others;

import app.contacts.query.FileUtils;
import app.dialog.BaseActivity;
import app.links.LinkSettings;
import app.ui.binding.GridItemBinding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.activities.top.TopActivity;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;

public class OtherFuncActivity extends BaseActivity {

    /**
     * Set in onCreate only after a toolbar is found; if getToolbar returns null it stays null and
     * no item listeners are attached, so no action can be reached from the grid.
     */
    protected DefaultAppSettings preferences;

    // 利用規約
    void openLinkA() {
        // Every Throwable from reading the URL or opening the browser is logged and swallowed, so
        // a failed open leaves the user on this screen with no message; openLinkB and openLinkC
        // behave the same way.
        try {
            FileUtils.openBrowser(this, preferences.getTermsDocument());
        } catch (Throwable e) {
            AppLogger.error(e);
        }
    }

    // プライバシーポリシー
    void openLinkB() {
        try {
            FileUtils.openBrowser(this, preferences.getPolicyDocument());
        } catch (Throwable e) {
            AppLogger.error(e);
        }
    }

    // オープンソースライセンス
    void openLinkC() {
        try {
            FileUtils.openBrowser(this, LinkSettings.getLicenseUrl());
        } catch (Throwable e) {
            AppLogger.error(e);
        }
    }

    // アプリ バージョン情報
    void openVersionInformation() {
        startActivity(new Intent(this, VersionInformationActivity.class));
    }

    // アプリ 説明
    void openConfiguredLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(preferences.getAppUrl()));
        // NEW_TASK starts the viewer in its own task, apart from this app's back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With no app to handle ACTION_VIEW, startActivity throws; the toast takes the place of a
        // crash, and the early return keeps TopActivity open when nothing was shown.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.common_browser_not_found, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Reached only after the viewer started. CLEAR_TOP removes this screen and any others
        // above an existing TopActivity, and the finish_top extra makes TopActivity finish as
        // well, so the app's own screens close behind the browser.
        Intent topIntent = new Intent(getApplicationContext(), TopActivity.class);
        topIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        topIntent.putExtra("finish_top", true);
        startActivity(topIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GridItemBinding binding = GridItemBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        setupLayout(new BaseActivity.LayoutViews(binding.view00.getRootView(), null));

        setupToolbar();

        final DataDefenderToolbar toolbar = getToolbar();
        // Returning here also skips loading preferences and wiring the items, so the screen
        // appears but does nothing on tap.
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(R.string.other_functions);
        toolbar.setRefreshButtonVisible(false);

        preferences = DefaultAppSettings.create(this);

        // Binding names and actions do not line up by number: itemLayout3 opens the license page
        // while itemLayout1 and itemLayout2 open terms and privacy, so keep this mapping when the
        // layout changes.
        binding.itemLayout3.setOnClickListener(this::onFirstItemClicked);
        binding.itemLayout1.setOnClickListener(this::onSecondItemClicked);
        binding.itemLayout2.setOnClickListener(this::onThirdItemClicked);
        binding.itemLayout4.setOnClickListener(this::onFourthItemClicked);
        binding.itemLayout5.setOnClickListener(this::onFifthItemClicked);
    }

    private void onFirstItemClicked(View view) {
        openLinkC();
    }

    private void onSecondItemClicked(View view) {
        openLinkA();
    }

    private void onThirdItemClicked(View view) {
        openLinkB();
    }

    private void onFourthItemClicked(View view) {
        openVersionInformation();
    }

    private void onFifthItemClicked(View view) {
        openConfiguredLink();
    }

    /**
     * Called from TopActivity.openOtherFunctions with the activity itself as the context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, OtherFuncActivity.class));
    }
}
