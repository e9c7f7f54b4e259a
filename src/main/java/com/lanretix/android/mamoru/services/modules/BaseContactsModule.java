/*
 * Reports contacts backup data as a ContactsBRInfo and manages which contacts account is used.
 * getPrimaryInfo and getSecondaryInfo follow the same permission and no-data checks as the
 * calendar module, and the primary path, when data exists, also attaches the restore target
 * accounts and adds a state from getStateAccounts, which reconciles the stored account choice in
 * ContactAccountStore with that list. The static researchContactsAccount counts non-deleted raw
 * contacts per account, sends one analytics event with the summary and then turns off further
 * sending for the backup or restore side. ContactsBRInfo appends the account list to BRInfo's
 * parcel data.
 */
package com.lanretix.android.mamoru.services.modules;

import app.contacts.query.AccountHelper;
import app.contacts.query.FileUtils;
import app.contacts.query.PermissionChecker;
import app.backup.ipc.BackupTaskConfig;
import app.backup.modules.BackupModule;
import listener.BackupOption;
import backup.process.ProcessContract;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.lanretix.android.ausdbackup.process.sdbackup.BaseBRContacts;
import com.lanretix.android.ausdbackup.process.sdbackup.SdBackupContacts;
import com.lanretix.android.mamoru.commons.DummyAnalytics;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.preferences.ContactAccountStore;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseContactsModule extends SdBackupContacts implements BackupModule {

    private static final String TAG = BaseContactsModule.class.getSimpleName();

    public BaseContactsModule(Context context, BackupOption opt, BackupTaskConfig config) {
        super(context, opt, config.getProcessMode(), config.isEnabled(), config.getDataId());
    }

    public BaseContactsModule(Context context, ProcessContract.BackupCallback callback, boolean isBootupScanPass) {
        super(context, null, callback, isBootupScanPass, null);
    }

    /**
     * Decides the account state and may update the stored choice. A stored account found in the
     * list by equal name and type is kept; otherwise the choice is cleared and the first list
     * entry decides: a phone account is stored, a non-phone first entry among several needs a user
     * choice and nothing is stored, and a single account is stored. A kept or stored account gives
     * ACCOUNT_CHANGE when the list has more than one entry, else NORMAL. Example: [phone, other]
     * with no stored choice stores phone and returns ACCOUNT_CHANGE; [other1, other2] returns
     * NEED_ADDRESS_ACCOUNT_CHOOSE.
     */
    private BRInfo.BRState getStateAccounts(List listAccount) {
        int listSize = listAccount.size();
        AppLogger.debug(TAG, "[getStateAccounts] listSize = " + listSize);

        ContactAccountStore settings = ContactAccountStore.create(context);
        BaseBRContacts.AccountInfo selectAccount = settings.getSelectedContactAccount();
        if (selectAccount != null) {
            String name = selectAccount.getAccountName();
            String type = selectAccount.getAccountType();
            AppLogger.debug(TAG, "[getStateAccounts] selected account name = " + name);
            AppLogger.debug(TAG, "[getStateAccounts] selected account type = " + type);

            Iterator itr = listAccount.iterator();
            while (itr.hasNext()) {
                BaseBRContacts.AccountInfo iAccount = (BaseBRContacts.AccountInfo) itr.next();
                if (TextUtils.equals(name, iAccount.getAccountName()) &&
                        TextUtils.equals(type, iAccount.getAccountType())
                        ) {
                    return listSize > 1 ?
                            BRInfo.BRState.STATE_ADDRESS_ACCOUNT_CHANGE :
                            BRInfo.BRState.STATE_NORMAL;
                }
            }
            AppLogger.debug(TAG, "[getStateAccounts] selected account not found");
            // Reached only when the stored account has no match, so the choice is dropped before
            // falling back to the first entry.
            settings.clearSelectedContactAccount();
        }

        AppLogger.debug(TAG, "[getStateAccounts] not select account");
        // Expects a non-empty list: on an empty one get(0) throws IndexOutOfBoundsException.
        BaseBRContacts.AccountInfo account = (BaseBRContacts.AccountInfo) listAccount.get(0);
        if (account.isPhoneAccount()) {
            AppLogger.debug(TAG, "[getStateAccounts] exist phone account");

            settings.setSelectedContactAccount(account);
            return listSize > 1 ?
                    BRInfo.BRState.STATE_ADDRESS_ACCOUNT_CHANGE :
                    BRInfo.BRState.STATE_NORMAL;

        } else if (listSize > 1) {
            AppLogger.debug(TAG, "[getStateAccounts] exist multiple account");
            return BRInfo.BRState.STATE_NEED_ADDRESS_ACCOUNT_CHOOSE;

        } else {
            AppLogger.debug(TAG, "[getStateAccounts] exist one account");
            settings.setSelectedContactAccount(account);
            return BRInfo.BRState.STATE_NORMAL;
        }
    }

    /**
     * Builds a per-account contact count and reports it once. The list starts with the subscriber
     * account followed by the other accounts, then each non-deleted raw contact row adds one to
     * the first account matching its name and type. A null cursor returns before anything is sent
     * or disabled, and any exception is logged and swallowed, with the cursor closed in every
     * case.
     */
    public static void researchContactsAccount(Context context, boolean isBackup,
                                               boolean isCloud) {
        AppLogger.debug(TAG, "[researchContactsAccount] isBackup : " + isBackup);

        Cursor c = null;
        try {
            ArrayList<BaseBRContacts.AccountInfo> listAccountArray = new ArrayList<BaseBRContacts.AccountInfo>();
            String subscribersAccountName = AccountHelper.getAccountName(context);
            String subscribersAccountType = AccountHelper.getAccountType(context);

            listAccountArray.add(new BaseBRContacts.AccountInfo(subscribersAccountName, subscribersAccountType, 0, true));
            listAccountArray.addAll(BaseBRContacts.getOtherAccounts(context));

            String[] requiredColumns = new String[]{
                    ContactsContract.RawContacts.ACCOUNT_NAME,
                    ContactsContract.RawContacts.ACCOUNT_TYPE
            };
            ContentResolver cr = context.getContentResolver();

            int indexName;
            int indexType;
            String selection = new StringBuilder()
                    .append(ContactsContract.RawContacts.DELETED).append("=0")
                    .toString();

            String sortOrder =
                    ContactsContract.RawContacts.ACCOUNT_NAME +
                            "," + ContactsContract.RawContacts.ACCOUNT_TYPE;

            c = cr.query(ContactsContract.RawContacts.CONTENT_URI, requiredColumns, selection, null, sortOrder);

            if (c != null) {
                indexName = c.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME);
                indexType = c.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE);
            } else {
                AppLogger.warn(TAG, "[researchContactsAccount] cursor is null");
                return;
            }

            String type;
            String name;
            boolean loop = false;
            while (c.moveToNext()) {
                type = c.getString(indexType);
                name = c.getString(indexName);
                // Rows with no account name or type are counted under the subscriber account.
                if (name == null || type == null) {
                    name = subscribersAccountName;
                    type = subscribersAccountType;
                    AppLogger.debug(TAG, "[researchContactsAccount] null account");
                }

                // loop records whether a matching account was found for this row.
                loop = false;
                Iterator<BaseBRContacts.AccountInfo> itr = listAccountArray.iterator();
                while (itr.hasNext()) {
                    BaseBRContacts.AccountInfo account = itr.next();
                    if (account.matchesAccount(name, type)) {
                        account.incrementContactCount();
                        loop = true;
                        break;
                    }
                }
                // An account not yet listed is added as a new entry for this row, so later rows
                // with the same name and type match it instead.
                if (!loop) {
                    BaseBRContacts.AccountInfo tmp =
                            new BaseBRContacts.AccountInfo(name, type, 1);
                    AppLogger.debug(TAG, "[researchContactsAccount] add list"
                            + ", name : " + name
                            + " type : " + type);
                    listAccountArray.add(tmp);
                }
            }

            // The summary joins entries with |, each as label:count, where a phone account gets
            // the fixed label and others their account type; e.g. three entries give
            // label:4|typeA:2|typeB:1.
            StringBuilder sb = new StringBuilder();
            Iterator<BaseBRContacts.AccountInfo> itr2 = listAccountArray.iterator();
            while (itr2.hasNext()) {
                BaseBRContacts.AccountInfo tmp = itr2.next();
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(
                        tmp.isPhoneAccount() ?
                                "本体" :
                                tmp.getAccountType());
                sb.append(":");
                sb.append(tmp.getContactCount());
            }

            String gaMsg = sb.toString();
            AppLogger.debug(TAG, "[researchContactsAccount] GA : " + gaMsg);

            // isCloud picks only the suffix of the second event argument; isBackup picks its
            // prefix and which setting is disabled. Disabling happens only after sendEvent
            // returns, so an exception there leaves the setting as it was.
            String title = isCloud ? "Cloud" : "SD";
            if (isBackup) {
                DummyAnalytics.sendEvent("【調査】アドレス帳アカウント種別ログ送付", "【預ける】" + title, gaMsg);
                DefaultAppSettings.create(context).disableSendAccountsGaBackup();
            } else {
                DummyAnalytics.sendEvent("【調査】アドレス帳アカウント種別ログ送付", "【戻す】" + title, gaMsg);
                DefaultAppSettings.create(context).disableSendAccountsGaRestore();
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "[researchContactsAccount]", e);
        } finally {
            FileUtils.closeCursor(c);
        }
    }

    /**
     * Same rule as the calendar check with lookup argument 2: any non-null denied result flags
     * STATE_NEED_CONTACTS_PERMISSION and returns false.
     */
    protected boolean checkContactsPermission(BRInfo info) {
        if (PermissionChecker.getDeniedPermissions(context, 2) != null) {
            info.addState(BRInfo.BRState.STATE_NEED_CONTACTS_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * getPrimaryInfo and getSecondaryInfo cast these results to ContactsBRInfo, so overrides must
     * return that type or a subclass.
     */
    public BRInfo createInfo(long contactsSize, int contactsCount) {
        return new ContactsBRInfo(contactsSize, contactsCount);
    }

    public BRInfo createEmptyInfo() {
        return new ContactsBRInfo();
    }

    /**
     * Stores the target account list in the info and derives the state from that same list. A
     * NORMAL result resets the info's whole state to 0 through addState; on the getPrimaryInfo
     * path no flag is set before this call.
     */
    protected void applyAccountState(ContactsBRInfo info) {
        List listAccount = createRestoreTargetAccounts();
        info.setContactsInfoList(listAccount);
        info.addState(
                getStateAccounts(ContactsBRInfo.contactsOf(info))
        );
    }

    @Override
    public BRInfo getPrimaryInfo() {
        int contactsBackupCount = getRestoreState();//count
        long contactsbackupSize = getRestoreTotalBytes();//size
        ContactsBRInfo info =
                (ContactsBRInfo) createInfo(contactsbackupSize, contactsBackupCount);
        // Permission is checked after the info is built, so a denied result still carries the
        // count and size.
        if (!checkContactsPermission(info)) {
            return info;
        }

        // Account state is computed only when data exists; with no data the account list stays
        // empty.
        if (contactsBackupCount <= 0 || contactsbackupSize <= 0) {
            info.addState(BRInfo.BRState.STATE_DATA_NONE);
        } else {
            applyAccountState(info);
        }

        return info;
    }


    @Override
    public BRInfo getSecondaryInfo() {
        // Unlike the primary path, this never attaches accounts, and counts are read only after
        // the permission passes.
        ContactsBRInfo info = (ContactsBRInfo) createEmptyInfo();

        if (!checkContactsPermission(info)) {
            return info;
        }

        int contactsCount = getModeId();
        long contactsSize = getBackupBytes();
        info = (ContactsBRInfo) createInfo(contactsSize, contactsCount);
        if (contactsCount <= 0 || contactsSize <= 0) {
            info.addState(BRInfo.BRState.STATE_DATA_NONE);
        }
        return info;
    }

    /**
     * Extends BRInfo with a list of account entries, parceled after BRInfo's five values.
     */
    public static class ContactsBRInfo extends BRInfo {

        private List contactsInfoList;
        public static final Creator<ContactsBRInfo> CREATOR = new Creator<ContactsBRInfo>() {
            @Override
            public ContactsBRInfo createFromParcel(Parcel source) {
                return new ContactsBRInfo(source);
            }

            @Override
            public ContactsBRInfo[] newArray(int size) {
                return new ContactsBRInfo[size];
            }
        };

        public ContactsBRInfo() {
            super();
            contactsInfoList = new ArrayList();
        }

        public ContactsBRInfo(long mSize, int mCount) {
            super(mSize, mCount);
            contactsInfoList = new ArrayList();
        }

        /**
         * Reads BRInfo's values first, then the account list, in the order writeToParcel writes
         * them.
         */
        public ContactsBRInfo(Parcel source) {
            super(source);
            contactsInfoList = new ArrayList();
            source.readList(contactsInfoList, BaseBRContacts.AccountInfo.class.getClassLoader());
        }

        /**
         * Package-level access to the list, used by applyAccountState to pass on the list it has
         * just set.
         */
        static List contactsOf(ContactsBRInfo me) {
            return me.contactsInfoList;
        }

        public List getContactsInfoList() {
            return contactsInfoList;
        }

        /**
         * Stores the given list itself; getContactsInfoList returns it and writeToParcel writes
         * it.
         */
        public void setContactsInfoList(List list) {
            contactsInfoList = list;
        }

        @Override
        public String toString() {
            return "ContactsBRInfo"
                    + "{"
                    + ", mContactsInfoList=" + contactsInfoList
                    + "}\n"
                    + "parent=" + super.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeList(contactsInfoList);
        }
    }
}
