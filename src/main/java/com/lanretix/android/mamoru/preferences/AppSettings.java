/*
 * Keeps the app's persistent settings in the private SharedPreferences file "app". These cover the
 * agreed and current versions of the terms and privacy policy, notices, update and option banners,
 * contact and calendar account data, and per-model support lists. Structured values are stored as
 * Gson JSON strings and string arrays as comma-joined strings, and each getter decodes them on
 * read, so a setter and its getter must agree on key and format. Server data arrives through the
 * save methods, which either store the new value or clear the key when the input is null or empty.
 * Subclasses supply the default document versions and receive the filtered notice list through
 * onInformationLoaded.
 */
package com.lanretix.android.mamoru.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.NoticeItem;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.connection.file.AccountInfoResponse;
import com.lanretix.android.mamoru.connection.file.CalendarSupportInfoResponse;
import com.lanretix.android.mamoru.connection.file.MamoruInfo.BaseItems;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AppSettings
{
    /**
     * Tag passed to AppLogger for this class's debug messages.
     */
    private static final String logTag = "c";
    /**
     * Maximum age of the stored contact account list before shouldRefreshContactAccount asks for a
     * reload: 1209600000 ms is 14 days (14 × 86400000).
     */
    private static long contactCacheDurationMs = 1209600000L;
    /**
     * The same 14-day limit, applied to the calendar support data by shouldRefreshCalendarSupport.
     */
    private static long calendarCacheDurationMs = 1209600000L;

    /**
     * Application context, used to read the bundled default app URL resource.
     */
    protected Context appContext;

    /**
     * Backing store for almost every setting here. All writes use apply(), so they are persisted
     * asynchronously but reads on the same preferences object see them at once.
     */
    protected SharedPreferences prefs;

    protected ProcessPreferences store;

    /**
     * Takes the application context rather than the caller's, so a long-lived settings object does
     * not keep an activity alive.
     */
    protected AppSettings(final Context context)
    {
        this.appContext = context.getApplicationContext();
        this.prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        this.store = ProcessPreferences.create(context);
    }

    /**
     * Reads a comma-joined list written by one of the set... methods below. Returns null for a
     * missing or empty value, so callers treat "" and an absent key alike. Example: "A,B" gives
     * ["A", "B"].
     */
    @Nullable
    private String[] getCommaSeparatedPref(@NonNull final String key)
    {
        final String valueString = this.prefs.getString(key, "");

        return ((valueString == null) || (valueString.length() == 0)) ?
                null : valueString.split(",");
    }

    /**
     * Exact, case-sensitive membership test used by every is... lookup. A target that
     * StringUtils.isNotEmpty rejects never matches, even when the list holds an empty item.
     */
    private static boolean containsItem(
            @Nullable final String targetItem,
            @NonNull final String[] orgItems
    )
    {
        if (!StringUtils.isNotEmpty(targetItem))
        {
            return false;
        }

        for (final String item : orgItems)
        {
            if (TextUtils.equals(targetItem, item))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Fallback current terms version, used by getTermsVersion until saveTerms stores one.
     */
    protected abstract String getDefaultTermsVersion();

    /**
     * Fallback terms minor version. It serves as the current minor version and also as the agreed
     * one until either is stored, so with nothing saved isTermsMinorVersionMatched compares this
     * default with itself.
     */
    protected abstract String getDefaultTermsMinorVersion();

    /**
     * Fallback current privacy policy version for getPrivacyPolicyVersion.
     */
    protected abstract String getDefaultPrivacyPolicyVersion();

    /**
     * Fallback privacy policy minor version, used in the same two ways as the terms minor default.
     */
    protected abstract String getDefaultPrivacyPolicyMinorVersion();

    /**
     * Returns true here; subclasses may override it.
     */
    public boolean isDefaultEnabled()
    {
        return true;
    }

    /**
     * Called by saveInformation with the list it just stored, or with an empty list when its input
     * was null or empty.
     */
    protected abstract void onInformationLoaded(@NonNull List infoList);

    /**
     * The agreed major version has no default, so isTermsVersionMatched stays false until this is
     * called.
     */
    public void setTermsAgreedVersion(@NonNull final String version)
    {
        this.prefs.edit().putString("termsAgreedVersion", version).apply();
    }

    public void setTermsAgreedMinorVersion(@NonNull final String minorVersion)
    {
        prefs.edit().putString("termsAgreedMinorVersion", minorVersion).apply();
    }

    public void setPrivacyPolicyAgreedVersion(@NonNull final String version)
    {
        this.prefs.edit().putString("privacyPolicyAgreedVersion", version).apply();
    }

    public void setPrivacyPolicyAgreedMinorVersion(@NonNull final String minorVersion)
    {
        this.prefs.edit().putString("privacyPolicyAgreedMinorVersion", minorVersion).apply();
    }

    /**
     * Skips empty input and writes only when the value differs from getAppUrl. Because that getter
     * falls back to a resource string, passing that same default while nothing is stored leaves
     * the key unset.
     */
    public void setAppUrl(@NonNull final String url)
    {
        if (StringUtils.isEmpty(url))
        {
            return;
        }

        if (!TextUtils.equals(url, getAppUrl()))
        {
            this.prefs.edit().putString("AppUrl", url).apply();
        }
    }

    /**
     * Filters server notices before storing them as JSON under "appInformation". A notice is
     * dropped when its date is missing or not a strict yyyy/MM/dd date, or when its importance is
     * null. Importance 0 is always kept, importance 1 is set aside, and any other value is
     * dropped. Example: notices with importance 0, 1, 1 store only the first, while 0, 1 store
     * both.
     */
    public void saveInformation(final List infoList)
    {
        // Null or empty input clears the stored list and still notifies the subclass, with an
        // empty list.
        if ((infoList == null) || infoList.isEmpty())
        {
            this.prefs.edit().putString("appInformation", null).apply();
            onInformationLoaded(new ArrayList());
            return;
        }

        final List dispList = new ArrayList();
        final List chkList = new ArrayList();

        // The unchecked cast requires every element to be a NoticeItem; any other element type
        // throws ClassCastException here.
        for (final NoticeItem info : ((List<NoticeItem>) infoList))
        {
            if ((isInvalidDate(info.getDate()))
                    || (info.getImportant() == null))
            {
                continue;
            }

            switch (info.getImportant())
            {
                case 0:
                    dispList.add(info);
                    break;

                case 1:
                    chkList.add(info);
            }
        }

        // An important notice is shown only when it is the only one
        if (chkList.size() == 1)
        {
            dispList.add(chkList.get(0));
        }

        // Kept items are serialized in list order, with the normal notices first and the single
        // important one last.
        final Gson gson = new Gson();
        final String infoContent = gson.toJson(dispList);
        this.prefs.edit().putString("appInformation", infoContent).apply();
        onInformationLoaded(dispList);
    }

    /**
     * Returns false only for a real calendar date written exactly as yyyy/MM/dd. Lenient parsing
     * is off, so a February 30 fails. Formatting the parsed date back and comparing the result
     * rejects input the parser accepts but would write differently, such as a month without its
     * leading zero or trailing extra text.
     */
    private boolean isInvalidDate(@Nullable final String date)
    {
        if (date == null)
        {
            return true;
        }

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setLenient(false);
        try
        {
            final Date formattedDate = sdf.parse(date);
            final String actualDate = sdf.format(formattedDate);
            return (!actualDate.equals(date));
        }
        catch (final Exception ignored)
        {
        }

        // Reached only when parsing threw, so unparseable text counts as invalid.
        return true;
    }

    /**
     * Reads back the JSON written by saveInformation as a list of BaseItems.Information, or
     * returns an empty list when nothing is stored. Each call decodes a fresh list, so edits to
     * the result are not saved.
     */
    public List getInformationList()
    {
        final String infoContent = this.prefs.getString("appInformation", null);

        if (StringUtils.isEmpty(infoContent))
        {
            return new ArrayList();
        }

        final java.lang.reflect.Type type = new TypeToken<List<BaseItems.Information>>(){}.getType();
        final Gson gson = new Gson();
        final List infoList = gson.fromJson(infoContent, type);

        return infoList;
    }

    /**
     * Stores the option banner as JSON under "appOptVerUp". The stored entry is cleared instead
     * when the new banner is null, cannot display, or has a version number of at most 80994.
     * Example: 80994 clears the entry and 80995 is stored.
     */
    public void saveAppliOpt(final BaseItems.AppliOpt info)
    {
        final BaseItems.AppliOpt orgInfo = getAppliOpt();

        if ((info == null)
                || (!info.canDisplay())
                || (80994L >= info.getVersionLongNum()))
        {
            // The old banner's display-time entry, kept under a key equal to its id, is removed
            // whenever the banner is cleared.
            if (orgInfo != null)
            {
                removeAppliOptDisplayTime(orgInfo.getId());
            }

            this.prefs.edit().putString("appOptVerUp", null).apply();
            return;
        }

        // Replacing the banner with one that has a different id drops the old display time. The
        // same id keeps it, so its timing carries over.
        if ((orgInfo != null) && (!TextUtils.equals(orgInfo.getId(), info.getId())))
        {
            removeAppliOptDisplayTime(orgInfo.getId());
        }

        final Gson gson = new Gson();
        final String infoContent = gson.toJson(info);

        this.prefs.edit().putString("appOptVerUp", infoContent).apply();
    }

    /**
     * Returns null when nothing is stored; otherwise returns a new object decoded from the JSON
     * saved by saveAppliOpt.
     */
    public BaseItems.AppliOpt getAppliOpt()
    {
        final String infoContent = this.prefs.getString("appOptVerUp", null);

        if (StringUtils.isEmpty(infoContent))
        {
            return null;
        }

        final java.lang.reflect.Type type = new TypeToken<BaseItems.AppliOpt>(){}.getType();
        final Gson gson = new Gson();
        final BaseItems.AppliOpt appliOpt = gson.fromJson(infoContent, type);

        return appliOpt;
    }

    /**
     * True only when a stored update version exceeds 80994. With nothing stored, the default
     * equals that constant and gives false. Example: "81000" gives true. saveAppUpdateInfo only
     * stores digit-only versions under this key.
     */
    public boolean hasNewerAppVersion()
    {
        final String versioncode = this.prefs.getString("AppVersion", String.valueOf(80994));
        if (StringUtils.isEmpty(versioncode))
        {
            return false;
        }

        return Integer.parseInt(versioncode) > 80994;
    }

    /**
     * Falls back to a bundled string resource when no URL has been stored, or after
     * saveAppUpdateInfo has removed it.
     */
    @NonNull
    public String getAppUrl()
    {
        return this.prefs.getString("AppUrl", this.appContext.getString(R.string.mamoru_git_url));
    }

    /**
     * All four values are written together, or all four keys are removed. Any empty field, or a
     * version containing a non-digit, removes the update info including AppUrl, which also resets
     * getAppUrl to its resource default.
     */
    public void saveAppUpdateInfo(final String version, final String url,
            final String message, final String choice)
    {
        if (!(StringUtils.isNotEmpty(version)
                && TextUtils.isDigitsOnly(version)
                && StringUtils.isNotEmpty(url)
                && StringUtils.isNotEmpty(message)
                && StringUtils.isNotEmpty(choice)))
        {
            this.prefs.edit().remove("AppVersion").remove("AppUrl")
                    .remove("AppUpdateMessage").remove("AppUpdateChoice")
                    .apply();
            return;
        }

        this.prefs.edit().putString("AppVersion", version).putString("AppUrl", url)
                .putString("AppUpdateMessage", message).putString("AppUpdateChoice", choice)
                .apply();
    }

    @Nullable
    public String getAppUpdateMessage()
    {
        return this.prefs.getString("AppUpdateMessage", null);
    }

    @Nullable
    public String getAppUpdateChoice()
    {
        return this.prefs.getString("AppUpdateChoice", null);
    }

    /**
     * Returns null when no timeout info is stored. Otherwise it decodes the whole saved object and
     * returns its upload or download part, depending on isUpload.
     */
    public BaseItems.AuMailErrorTimeElement getAuMailErrorTimeElement(final Boolean isUpload)
    {
        final String auMailErrorInfoContent = this.prefs.getString("appAuMailTimeout", null);

        if (StringUtils.isEmpty(auMailErrorInfoContent))
        {
            return null;
        }

        final java.lang.reflect.Type type = new TypeToken<BaseItems.AuMailErrorTimeInfo>(){}.getType();
        final Gson gson = new Gson();
        final BaseItems.AuMailErrorTimeInfo auMailErrorTimeInfo = gson.fromJson(auMailErrorInfoContent, type);

        if (isUpload.booleanValue())
        {
            return auMailErrorTimeInfo.getUploadTimeoutInfo();
        }
        return auMailErrorTimeInfo.getDownloadTimeoutInfo();
    }

    /**
     * Null clears the stored info, so later lookups return null.
     */
    public void saveAuMailErrorTimeInfo(final BaseItems.AuMailErrorTimeInfo auMailErrorTimeInfo)
    {
        if (auMailErrorTimeInfo == null)
        {
            this.prefs.edit().putString("appAuMailTimeout", null).apply();
            return;
        }

        final Gson gson = new Gson();
        final String auMailErrorInfoContent = gson.toJson(auMailErrorTimeInfo);

        this.prefs.edit().putString("appAuMailTimeout", auMailErrorInfoContent).apply();
    }

    /**
     * Picks one account from the JSON list saved by saveContactAccounts. The first pass returns
     * the first account, in list order, whose OS version code is at or below the running SDK
     * level. Only if none qualifies does the second pass return the first account with no code.
     * Example: with codes "33", "29" and none, SDK 30 yields the "29" entry and SDK 28 yields the
     * entry without a code.
     */
    public AccountInfoResponse.ContactAccount getContactAccount()
    {
        final String accountList = this.prefs.getString("appContactAccount", null);
        final java.lang.reflect.Type type = new TypeToken<List<AccountInfoResponse.ContactAccount>>(){}.getType();
        final Gson gson = new Gson();
        // Gson returns null for a null JSON string, which covers the never-saved case below.
        final List<AccountInfoResponse.ContactAccount> accounts = gson.fromJson(accountList, type);

        if (accounts == null)
        {
            return null;
        }

        for (final AccountInfoResponse.ContactAccount account : accounts)
        {
            if (account.getOSversionCode() == null)
            {
                continue;
            }

            if (Build.VERSION.SDK_INT >= Integer.parseInt(account.getOSversionCode()))
            {
                return account;
            }
        }

        for (final AccountInfoResponse.ContactAccount account : accounts)
        {
            if (account.getOSversionCode() == null)
            {
                return account;
            }
        }

        return null;
    }

    /**
     * The success time that shouldRefreshContactAccount measures from is recorded only when a
     * non-empty list is stored.
     */
    public void saveContactAccounts(final List accounts, final long lastSuccess)
    {
        if ((accounts == null) || accounts.isEmpty())
        {
            this.prefs.edit().putString("appContactAccount", null).apply();
        }
        else
        {
            final Gson gson = new Gson();
            final String accountList = gson.toJson(accounts);
            this.prefs.edit().putString("appContactAccount", accountList).apply();
            this.prefs.edit().putLong("appContactAccountLastSuccess", lastSuccess).apply();
        }
    }

    /**
     * Looks up the account name configured for a device model. Returns null when no list is
     * stored, and an empty string when the list has no entry for the model. Callers can tell these
     * two cases apart, unlike getCalendarAccountType, which returns null for both.
     */
    @Nullable
    public String getCalendarAccountName(@NonNull final String model)
    {
        final String accountList = this.prefs.getString("callendar_account", null);
        final java.lang.reflect.Type type = new TypeToken<List<CalendarSupportInfoResponse.Callendar.CallendarAccount>>(){}.getType();
        final Gson gson = new Gson();
        final List<CalendarSupportInfoResponse.Callendar.CallendarAccount> accounts = gson.fromJson(accountList, type);

        if (accounts == null)
        {
            return null;
        }

        for (final CalendarSupportInfoResponse.Callendar.CallendarAccount account : accounts)
        {
            if (account.getModel().equals(model))
            {
                return account.getName();
            }
        }

        return "";
    }

    @Nullable
    public String getCalendarAccountType(@NonNull final String model)
    {
        final String accountList = this.prefs.getString("callendar_account", null);
        final java.lang.reflect.Type type = new TypeToken<List<CalendarSupportInfoResponse.Callendar.CallendarAccount>>(){}.getType();
        final Gson gson = new Gson();
        final List<CalendarSupportInfoResponse.Callendar.CallendarAccount> accounts = gson.fromJson(accountList, type);

        if (accounts == null)
        {
            return null;
        }

        for (final CalendarSupportInfoResponse.Callendar.CallendarAccount account : accounts)
        {
            if (account.getModel().equals(model))
            {
                return account.getType();
            }
        }

        return null;
    }

    /**
     * Maps an account name to its owner account, using the list saved by setCalendarOwnerAccounts.
     * Returns null when nothing is stored or no name matches.
     */
    @Nullable
    public String getCalendarOwnerAccount(final String name)
    {
        final String ownerAccountList = this.prefs.getString("callendar_owner_account", null);
        final java.lang.reflect.Type type = new TypeToken<List<CalendarSupportInfoResponse.Callendar.CallendarOwnerAccount>>(){}.getType();
        final Gson gson = new Gson();
        List<CalendarSupportInfoResponse.Callendar.CallendarOwnerAccount> accounts = gson.fromJson(ownerAccountList, type);

        if (accounts == null)
        {
            return null;
        }

        for (final CalendarSupportInfoResponse.Callendar.CallendarOwnerAccount account : accounts)
        {
            if (account.getName().equals(name))
            {
                return account.getAccount();
            }
        }

        return null;
    }

    /**
     * Copies every calendar and support setting from a server response, with each setter storing
     * or clearing its own key. It then records lastSuccess, from which
     * shouldRefreshCalendarSupport measures its 14-day limit. Both mCallendar and mSupport must be
     * non-null.
     */
    public void save(
            final CalendarSupportInfoResponse response,
            final long lastSuccess
    )
    {
        setCalendarAccounts(response.mCallendar.getCallendarAccount());
        setBodyCalendarAccount(response.mCallendar.getBodyCallendarAccount());
        setCalendarOwnerAccounts(response.mCallendar.getCallendarOwnerAccount());
        setMultiAccount(response.mCallendar.getMultiAccount());
        setNoBackupCalendarDisplayName(response.mCallendar.getNoBackupCallendarDisplayName());
        setHolidayCalendarDisplay(response.mCallendar.getHolidayCallendarDisplay());
        setHolidayCalendarModels(response.mCallendar.getHolidayCallendarModels());
        setRestoreIgnore(response.mCallendar.getRestoreIgnore());
        setRestoreSearch(response.mCallendar.getRestoreSearch());
        setNoSdSlotRootSearch(response.mSupport.getNoSdSlotRootSearch());
        setNoSdSlotCardReader(response.mSupport.getNoSdSlotCardReader());
        setNoSupport(response.mSupport.getNoSupport());
        this.prefs.edit().putLong("appCalendarSupportLastSuccess", lastSuccess).apply();
    }

    /**
     * Stores the per-model account list as JSON for getCalendarAccountName and
     * getCalendarAccountType; a null or empty list clears it.
     */
    public void setCalendarAccounts(final List accounts)
    {
        if ((accounts == null) || accounts.isEmpty())
        {
            this.prefs.edit().putString("callendar_account", null).apply();
        }
        else
        {
            final Gson gson = new Gson();
            final String ownerAccountList = gson.toJson(accounts);
            this.prefs.edit().putString("callendar_account", ownerAccountList).apply();
        }
    }

    /**
     * Joins the names with commas and drops the final comma, so ["a", "b"] becomes "a,b". The
     * other comma-joined setters below work the same way. An empty array stores "", which their
     * is... lookups read as no list.
     */
    public void setBodyCalendarAccount(final String[] accounts)
    {
        if (accounts == null)
        {
            this.prefs.edit().putString("body_callendar_account", null).apply();
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for (final String account : accounts)
            {
                sb.append(account);
                sb.append(",");
            }

            String str = sb.toString();
            // The emptiness check covers an empty array, where there is no trailing comma to
            // remove.
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
            this.prefs.edit().putString("body_callendar_account", str).apply();
        }
    }

    /**
     * Stores the JSON list read by getCalendarOwnerAccount; a null or empty list clears it.
     */
    public void setCalendarOwnerAccounts(final List accounts)
    {
        if ((accounts == null) || accounts.isEmpty())
        {
            this.prefs.edit().putString("callendar_owner_account", null).apply();
        }
        else
        {
            Gson gson = new Gson();
            final String ownerAccountList = gson.toJson(accounts);
            this.prefs.edit().putString("callendar_owner_account", ownerAccountList).apply();
        }
    }

    /**
     * Models listed here make isNoSupport return true for them.
     */
    public void setNoSupport(final String[] models)
    {
        if (models == null)
        {
            this.prefs.edit().putString("no_support", null).apply();
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for (final String noSupportModel : models)
            {
                sb.append(noSupportModel);
                sb.append(",");
            }

            String str = sb.toString();
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
            this.prefs.edit().putString("no_support", str).apply();
        }
    }

    /**
     * True only when the model is in the stored list; false when the list is missing or empty.
     * Every is... lookup below follows the same rule for its own key.
     */
    public boolean isNoSupport(@NonNull final String model)
    {
        final String[] models = getCommaSeparatedPref("no_support");

        if ((models != null) && (containsItem(model, models)))
        {
            return true;
        }

        return false;
    }

    public void setNoSdSlotRootSearch(final String[] models)
    {
        if (models == null)
        {
            this.prefs.edit().putString("no_sdslot_rootsearch", null).apply();
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for (final String noSdSlotModel : models)
            {
                sb.append(noSdSlotModel);
                sb.append(",");
            }

            String str = sb.toString();
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
            this.prefs.edit().putString("no_sdslot_rootsearch", str).apply();
        }
    }

    public boolean isNoSdSlotRootSearch(@NonNull final String value)
    {
        final String[] models = getCommaSeparatedPref("no_sdslot_rootsearch");

        if ((models != null) && (containsItem(value, models)))
        {
            return true;
        }

        return false;
    }

    public void setNoSdSlotCardReader(final String[] models)
    {
        if (models == null)
        {
            this.prefs.edit().putString("no_sdslot_cardreader", null).apply();
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for (final String noSdSlotModel : models)
            {
                sb.append(noSdSlotModel);
                sb.append(",");
            }

            String str = sb.toString();
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
            this.prefs.edit().putString("no_sdslot_cardreader", str).apply();
        }
    }

    public boolean isNoSdSlotCardReader(@NonNull final String value)
    {
        final String[] models = getCommaSeparatedPref("no_sdslot_cardreader");

        if ((models != null) && (containsItem(value, models)))
        {
            return true;
        }

        return false;
    }

    /**
     * Stores the display names read by isHolidayCalendarDisplay. This list is kept separate from
     * the model list written by setHolidayCalendarModels.
     */
    public void setHolidayCalendarDisplay(final String[] names)
    {
        if (names == null)
        {
            this.prefs.edit().putString("holiday_callendars_display", null).apply();
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for (final String name : names)
            {
                sb.append(name);
                sb.append(",");
            }

            String str = sb.toString();
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
            this.prefs.edit().putString("holiday_callendars_display", str).apply();
        }
    }

    public void setHolidayCalendarModels(final String[] models)
    {
        if (models == null)
        {
            this.prefs.edit().putString("holiday_callendars_models", null).apply();
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for (final String model : models)
            {
                sb.append(model);
                sb.append(",");
            }

            String str = sb.toString();
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
            this.prefs.edit().putString("holiday_callendars_models", str).apply();
        }
    }

    public boolean isHolidayCalendarModel(@NonNull final String value)
    {
        final String[] models = getCommaSeparatedPref("holiday_callendars_models");

        if ((models != null) && (containsItem(value, models)))
        {
            return true;
        }

        return false;
    }

    public boolean isHolidayCalendarDisplay(@NonNull final String value)
    {
        final String[] names = getCommaSeparatedPref("holiday_callendars_display");

        if ((names != null) && (containsItem(value, names)))
        {
            return true;
        }

        return false;
    }

    /**
     * Stores the names checked by isNoBackupCalendarDisplayName.
     */
    public void setNoBackupCalendarDisplayName(final String[] names)
    {
        if (names == null)
        {
            this.prefs.edit().putString("no_backup_callendar_display_name", null).apply();
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for (final String name : names)
            {
                sb.append(name);
                sb.append(",");
            }

            String str = sb.toString();
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
            this.prefs.edit().putString("no_backup_callendar_display_name", str).apply();
        }
    }

    public boolean isNoBackupCalendarDisplayName(@NonNull final String value)
    {
        final String[] names = getCommaSeparatedPref("no_backup_callendar_display_name");

        if ((names != null) && (containsItem(value, names)))
        {
            return true;
        }

        return false;
    }

    /**
     * Matches against the names stored by setMultiAccount.
     */
    public boolean isMultiAccount(@NonNull final String name)
    {
        final String[] names = getCommaSeparatedPref("multi_account");

        if ((names != null) && (containsItem(name, names)))
        {
            return true;
        }

        return false;
    }
    public void setMultiAccount(final String[] names)
    {
        if (names == null)
        {
            this.prefs.edit().putString("multi_account", null).apply();
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for (final String name : names)
            {
                sb.append(name);
                sb.append(",");
            }

            String str = sb.toString();
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
            this.prefs.edit().putString("multi_account", str).apply();
        }
    }

    /**
     * Reads the list written by setBodyCalendarAccount.
     */
    public boolean isBodyCalendarAccount(@NonNull final String accountName)
    {
        final String[] names = getCommaSeparatedPref("body_callendar_account");

        if ((names != null) && (containsItem(accountName, names)))
        {
            return true;
        }

        return false;
    }

    public boolean isRestoreIgnore(@NonNull final String value)
    {
        final String[] names = getCommaSeparatedPref("restore_ignore");

        if ((names != null) && (containsItem(value, names)))
        {
            return true;
        }

        return false;
    }

    public void setRestoreIgnore(final String[] names)
    {
        if (names == null)
        {
            this.prefs.edit().putString("restore_ignore", null).apply();
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for (final String name : names)
            {
                sb.append(name);
                sb.append(",");
            }

            String str = sb.toString();
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
            this.prefs.edit().putString("restore_ignore", str).apply();
        }
    }

    public boolean isRestoreSearch(@NonNull final String value)
    {
        final String[] names = getCommaSeparatedPref("restore_search");

        if ((names != null) && (containsItem(value, names)))
        {
            return true;
        }

        return false;
    }

    public void setRestoreSearch(final String[] names)
    {
        if (names == null)
        {
            this.prefs.edit().putString("restore_search", null).apply();
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for (final String name : names)
            {
                sb.append(name);
                sb.append(",");
            }

            String str = sb.toString();
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
            this.prefs.edit().putString("restore_search", str).apply();
        }
    }

    /**
     * True only when neither an agreed terms version nor an agreed policy version is stored. A
     * single recorded agreement makes it false.
     */
    public boolean isNoAgreementRecorded()
    {
        return StringUtils.isEmpty(getTermsAgreedVersion())
                && StringUtils.isEmpty(getPrivacyPolicyAgreedVersion());
    }

    /**
     * Empty string until an agreement is recorded; the match checks treat that as not agreed.
     */
    public String getTermsAgreedVersion()
    {
        return this.prefs.getString("termsAgreedVersion", "");
    }

    public String getPrivacyPolicyAgreedVersion()
    {
        return this.prefs.getString("privacyPolicyAgreedVersion", "");
    }

    /**
     * Defaults to the subclass minor version rather than to an empty string, so a user with no
     * stored minor agreement matches the default minor version.
     */
    public String getTermsAgreedMinorVersion()
    {
        return this.prefs.getString("termsAgreedMinorVersion", getDefaultTermsMinorVersion());
    }

    public String getPrivacyPolicyAgreedMinorVersion()
    {
        return this.prefs.getString("privacyPolicyAgreedMinorVersion", getDefaultPrivacyPolicyMinorVersion());
    }

    /**
     * Both the major and the minor version must match, and the major check fails until an agreed
     * version exists.
     */
    public boolean isPrivacyPolicyUpToDate()
    {
        return isPrivacyPolicyVersionMatched() && isPrivacyPolicyMinorVersionMatched();
    }

    /**
     * False when either side is empty, so two empty values never count as a match.
     */
    public boolean isPrivacyPolicyVersionMatched()
    {
        final String current = getPrivacyPolicyVersion();
        final String agreed = getPrivacyPolicyAgreedVersion();

        if (StringUtils.isEmpty(current)
                || StringUtils.isEmpty(agreed))
        {
            return false;
        }

        return current.equals(agreed);
    }

    public boolean isPrivacyPolicyMinorVersionMatched()
    {
        final String current = getPrivacyPolicyMinorVersion();
        final String agreed = getPrivacyPolicyAgreedMinorVersion();

        if (StringUtils.isEmpty(current)
                || StringUtils.isEmpty(agreed))
        {
            return false;
        }

        return current.equals(agreed);
    }

    /**
     * Same rule as isPrivacyPolicyUpToDate, applied to the terms.
     */
    public boolean isTermsUpToDate()
    {
        return isTermsVersionMatched() && isTermsMinorVersionMatched();
    }

    public boolean isTermsVersionMatched()
    {
        final String current = getTermsVersion();
        final String agreed = getTermsAgreedVersion();

        if (StringUtils.isEmpty(current)
                || StringUtils.isEmpty(agreed))
        {
            return false;
        }

        return current.equals(agreed);
    }

    public boolean isTermsMinorVersionMatched()
    {
        final String current = getTermsMinorVersion();
        final String agreed = getTermsAgreedMinorVersion();

        if (StringUtils.isEmpty(current)
                || StringUtils.isEmpty(agreed))
        {
            return false;
        }

        return current.equals(agreed);
    }

    public void setFirstPermissionCheckDone()
    {
        this.prefs.edit().putBoolean("isFirstPermissionCheck", false).apply();
    }

    /**
     * Defaults to true until setFirstPermissionCheckDone stores false.
     */
    public boolean isFirstPermissionCheck()
    {
        return this.prefs.getBoolean("isFirstPermissionCheck", true);
    }

    public void setOptOut(final boolean value)
    {
        this.prefs.edit().putBoolean("isOptOut", value).apply();
    }

    public boolean isOptOut()
    {
        return this.prefs.getBoolean("isOptOut", false);
    }


    /**
     * True when no success time is stored, when the stored time lies in the future (negative
     * elapsed time, for example after the clock was set back), or when more than 14 days have
     * passed. Example: a save 15 days ago gives about 1296000000 ms elapsed, which is above the
     * limit, so the result is true.
     */
    public boolean shouldRefreshCalendarSupport()
    {
        final long lastSuccess = this.prefs.getLong("appCalendarSupportLastSuccess", 0);

        if (lastSuccess == 0)
        {
            return true;
        }

        final long timePast = System.currentTimeMillis() - lastSuccess;

        if ((timePast < 0)
                || (timePast > calendarCacheDurationMs))
        {
            AppLogger.debug(logTag, "[needRefreshCalendarSupport] need refresh ");
            return true;
        }

        return false;
    }

    /**
     * Same rule for contact accounts, timed from the value written by saveContactAccounts.
     */
    public boolean shouldRefreshContactAccount()
    {
        final long lastSuccess = this.prefs.getLong("appContactAccountLastSuccess", 0);

        if (lastSuccess == 0)
        {
            return true;
        }

        final long timePast = System.currentTimeMillis() - lastSuccess;

        if ((timePast < 0)
                || (timePast > contactCacheDurationMs))
        {
            AppLogger.debug(logTag, "[needRefreshContactAccount] need refresh ");
            return true;
        }

        return false;
    }

    /**
     * Returns 0 for a missing key.
     */
    public long getLongValue(@NonNull final String key)
    {
        return this.prefs.getLong(key, 0);
    }

    public void saveLongValue(@NonNull final String key, final long value)
    {
        this.prefs.edit().putLong(key, value).apply();
    }

    /**
     * The key is the banner id itself, matching how saveAppliOpt identifies the display-time
     * entry.
     */
    public void removeAppliOptDisplayTime(@NonNull final String id)
    {
        AppLogger.debug(logTag, "removeAppliOptDispTime is called. id = " + id);
        this.prefs.edit().remove(id).apply();
    }

    public int getDefaultLimit()
    {
        return 50;
    }

    public void setBatteryLimitConfirm(final boolean enable)
    {
        this.prefs.edit().putBoolean("battery_limit_confirm", enable).apply();
    }

    /**
     * Defaults to true until disableSendAccountsGaRestore stores false. After that the flag stays
     * off, because no method here sets it back to true.
     */
    public boolean isSendAccountsGaRestore()
    {
        return this.prefs.getBoolean("key_send_accounts_ga_restore", true);
    }

    public void disableSendAccountsGaRestore()
    {
        this.prefs.edit().putBoolean("key_send_accounts_ga_restore", false).apply();
    }

    public boolean isSendAccountsGaBackup()
    {
        return this.prefs.getBoolean("key_send_accounts_ga_backup", true);
    }

    public void disableSendAccountsGaBackup()
    {
        this.prefs.edit().putBoolean("key_send_accounts_ga_backup", false).apply();
    }

    /**
     * Current terms version as last saved by saveTerms, or the subclass default.
     */
    public String getTermsVersion()
    {
        return this.prefs.getString("termsVersion", getDefaultTermsVersion());
    }

    public String getTermsMinorVersion()
    {
        return this.prefs.getString("termsMinorVersion", getDefaultTermsMinorVersion());
    }

    public String getPrivacyPolicyVersion()
    {
        return this.prefs.getString("privacyPolicyVersion", getDefaultPrivacyPolicyVersion());
    }

    public String getPrivacyPolicyMinorVersion()
    {
        return this.prefs.getString
        (
            "privacyPolicyMinorVersion",
            getDefaultPrivacyPolicyMinorVersion()
        );
    }

    /**
     * Records a new terms version, minor version and document URL from the server. An empty
     * minorVersion becomes the subclass default. The method returns without writing when version
     * or doc is empty, or when all three already equal the stored values.
     */
    public void saveTerms(
            @NonNull final String version,
            @Nullable String minorVersion,
            @Nullable final String doc
    )
    {
        // Carries over a boolean agreement flag: if "isTermsAgreed" is set but no agreed version
        // exists, the current terms version is recorded as agreed. This must run before the new
        // version is written below, or the user would be marked as agreeing to the new terms.
        if (StringUtils.isEmpty(getTermsAgreedVersion())
                && this.prefs.getBoolean("isTermsAgreed", false))
        {
            setTermsAgreedVersion(getTermsVersion());
        }

        if (StringUtils.isEmpty(minorVersion))
        {
            minorVersion = getDefaultTermsMinorVersion();
        }

        // getTermsDocument declares MissingKeyException. Any throwable here is logged and
        // execution falls through to the write, so a save with no readable stored document still
        // stores the new values.
        try
        {
            if (StringUtils.isEmpty(version)
                    || StringUtils.isEmpty(doc))
            {
                return;
            }

            if (version.equals(getTermsVersion())
                    && doc.equals(getTermsDocument())
                    && minorVersion.equals(getTermsMinorVersion()))
            {
                return;
            }
        }
        catch (final Throwable tr)
        {
            AppLogger.warn(tr);
        }

        this.prefs.edit()
                .putString("termsVersion", version)
                .putString("termsMinorVersion", minorVersion)
                .apply();

        // The URL goes through UrlInfoManager under "terms", the key that getTermsDocument reads
        // back.
        UrlInfoManager.getInstance().setUrl("terms", doc);
    }

    public String getTermsDocument() throws UrlInfoPreferences.MissingKeyException
    {
        return UrlInfoManager.getInstance().getUrl("terms");
    }

    /**
     * Same flow as saveTerms, applied to the privacy policy. It uses the flag "isPolicyAgreed",
     * the policy version keys and the URL key "policy".
     */
    public void savePrivacyPolicy(@NonNull final String version,
                                  @Nullable String minorVersion,
                                  @Nullable final String doc)
    {
        if (StringUtils.isEmpty(getPrivacyPolicyAgreedVersion()) && this.prefs.getBoolean("isPolicyAgreed", false))
        {
            setPrivacyPolicyAgreedVersion(getPrivacyPolicyVersion());
        }

        if (StringUtils.isEmpty(minorVersion))
        {
            minorVersion = getDefaultPrivacyPolicyMinorVersion();
        }

        try
        {
            if (StringUtils.isEmpty(version)
                    || StringUtils.isEmpty(doc))
            {
                return;
            }

            if (version.equals(getPrivacyPolicyVersion())
                    && doc.equals(getPolicyDocument())
                    && minorVersion.equals(getPrivacyPolicyMinorVersion()))
            {
                return;
            }
        }
        catch (final Throwable tr)
        {
            AppLogger.warn(tr);
        }

        this.prefs.edit()
                .putString("privacyPolicyVersion", version)
                .putString("privacyPolicyMinorVersion", minorVersion)
                .apply();

        UrlInfoManager.getInstance().setUrl("policy", doc);
    }

    public String getPolicyDocument() throws UrlInfoPreferences.MissingKeyException
    {
        return UrlInfoManager.getInstance().getUrl("policy");
    }
}
