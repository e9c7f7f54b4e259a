/*
 * Startup screen that decides where to go after launch. Once assets are ready, it loads info when
 * online and goes straight to the next screen when offline. showNextScreen lets the base class act
 * first, and otherwise opens TopActivity, routing through the permission check when permissions
 * are missing. An agree event from the consent fragment also calls showNextScreen.
 */
package com.lanretix.android.mamoru.activities;

import app.contacts.query.PermissionChecker;

import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.view.View;

import app.consent.BaseAgreeFragment;

import com.lanretix.android.mamoru.activities.commons.PermissionCheckActivity;
import com.lanretix.android.mamoru.activities.top.TopActivity;
import com.lanretix.android.mamoru.commons.DummyAnalytics;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.NetworkUtils;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;

public class LaunchActivity extends StartupBaseActivity {
	private int startCount = 0;

	@Override
	protected boolean handleStartupIntent() {
		return false;
	}

	@Override
	protected boolean showNextScreen() {
		if (super.showNextScreen()) {
			return true;
		}
		Intent intent = new Intent(this, TopActivity.class);
		boolean isPermitOK = PermissionChecker.isAllPermissionsGranted(this);
		// startPermissionCheck runs only when some permission is missing, and if it returns false
		// the code falls through to a normal launch of TopActivity.
		if (!isPermitOK && PermissionCheckActivity.startPermissionCheck(this, intent)) {
			AppLogger.debug("Permission agree start");
		} else {
			AppLogger.debug("通常起動");
			DummyAnalytics.sendImpWithCustomDimension("【Imp】起動契機", "【通常起動】", null, 104, "通常起動");
			startActivity(intent);
		}
		// Both branches finish this activity and return true, so the launch screen does not stay
		// behind the screen it started.
		finish();
		return true;
	}

	@Override
	protected void onAssetsReady() {
		// When offline, loadMamoruInfo is skipped and the next screen is shown at once.
		if (NetworkUtils.isOnline(this)) {
			loadMamoruInfo();
		} else {
			showNextScreen();
		}
	}

	@Override
	protected boolean handlePendingScreen() {
		// Set up the toolbar
		DataDefenderToolbar mainBar = binding.includedLayout.getRootView();
		mainBar.setBackButtonVisible(false);
		mainBar.setRefreshButtonVisible(false);
		mainBar.setTitle("");

		{
			binding.contentLayout.setVisibility(View.VISIBLE);
		}

		return false;
	}

	@Subscribe public void onReceiveTutorialEvent(BaseAgreeFragment.AgreeEvent event) {
		showNextScreen();
	}
}
