/*
 * Concrete settings class that supplies fixed default document versions and ignores the
 * notice-list callback. The terms default to version "1" with minor version "0", and the privacy
 * policy defaults to "1" and "1". These defaults apply until saveTerms or savePrivacyPolicy stores
 * values from the server.
 */
package com.lanretix.android.mamoru.preferences;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

public class DefaultAppSettings extends AppSettings
{
    private DefaultAppSettings(@NonNull final Context context)
    {
        super(context);
    }

    public static DefaultAppSettings create(@NonNull final Context context)
    {
        DefaultAppSettings settings = new DefaultAppSettings(context);
        return settings;
    }

    @Override
    protected void onInformationLoaded(final List list)
    {
    }

    @Override
    protected String getDefaultPrivacyPolicyMinorVersion()
    {
        return "1";
    }

    @Override
    protected String getDefaultPrivacyPolicyVersion()
    {
        return "1";
    }

    @Override
    protected String getDefaultTermsMinorVersion()
    {
        return "0";
    }

    @Override
    protected String getDefaultTermsVersion()
    {
        return "1";
    }

}
