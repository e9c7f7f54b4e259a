/*
 * Adds a footer radio group to the backup screen that lists the environments from
 * EnvironmentSettings and switches the active one. Each switch saves the choice and calls
 * showAppVersion, and getVersionSuffix appends the current environment name and logs it.
 */
package com.lanretix.android.mamoru.activities.others;

import ui.storage.DataBackupActivity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.preferences.EnvironmentSettings;

public class VersionInformationActivity extends DataBackupActivity {

    @Override
    protected void initContent() {

        if (binding == null) {
            return;
        }

        binding.footer.getRootView().setVisibility(View.VISIBLE);

        RadioGroup group = binding.footer.radioGroup;

        // Names and codes are paired by position, so the i-th name's button gets ids[i] as its
        // view id; both arrays must have the same length and order, because these codes are also
        // the ids that check and the listener use.
        int[] ids = EnvironmentSettings.getEnvironmentCodes();

        int i = 0;
        for (String name : EnvironmentSettings.getEnvironmentNames()) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(name);
            radioButton.setId(ids[i]);
            binding.footer.radioGroup.addView(radioButton);
            ++i;
        }

        // Checking before attaching the listener keeps the initial selection from calling
        // setEnvironment or showAppVersion.
        binding.footer.radioGroup.check(EnvironmentSettings.getEnvironment());
        binding.footer.radioGroup.setOnCheckedChangeListener(this::onVersionSelected);
    }

    private void onVersionSelected(RadioGroup group, int checkedId) {
        EnvironmentSettings.setEnvironment(checkedId);
        showAppVersion();
    }

    @Override
    protected String getBackupKind() {
        return "SdBackup_";
    }

    @Override
    protected String getVersionSuffix() {

        AppLogger.info("Server"
                + "\n\tApp setting server:" + EnvironmentSettings.getEnvironmentName());

        return "\nApp setting server:" + EnvironmentSettings.getEnvironmentName();
    }
}
