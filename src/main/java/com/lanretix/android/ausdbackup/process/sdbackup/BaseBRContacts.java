/*
 * Backs up the device's contact groups and contacts to JSON files on removable storage, and
 * restores them from those files into one chosen account. Backup first writes Groups.json from the
 * Groups provider. It then walks the non-deleted raw contacts, reads each non-empty one into a
 * Contact, and writes them in chunks of 50 to Contacts1.json, Contacts2.json and so on; the target
 * folder is deleted when either step fails. Restore reads Groups.json first, filling groupIdMap
 * from backed-up group ids to device group ids. It then reads each Contacts file and inserts every
 * contact that has no matching device contact, as one batch per contact. The counters backupCount,
 * restoreCount and restoreBytes start at -1 and are filled on first use.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup.modules.ModuleType;
import app.contacts.query.AccountHelper;
import app.contacts.query.StorageUtils;
import app.contacts.query.ContactDataReader;
import app.contacts.query.FileUtils;
import app.contacts.query.PermissionChecker;
import backup.process.ProcessContract.BackupCallback;
import backup.process.ProcessEnums.ProcessType;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.annotations.SerializedName;
import errors.StorageSpaceException;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseLongArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lanretix.android.ausdbackup.data.Contact;
import com.lanretix.android.ausdbackup.data.contact.BaseData;
import com.lanretix.android.ausdbackup.data.contact.EmailData;
import com.lanretix.android.ausdbackup.data.contact.GroupData;
import com.lanretix.android.ausdbackup.data.contact.ImData;
import com.lanretix.android.ausdbackup.data.contact.OrganizationData;
import com.lanretix.android.ausdbackup.data.contact.PhoneData;
import com.lanretix.android.ausdbackup.data.contact.PhotoData;
import com.lanretix.android.ausdbackup.data.contact.StructuredNameData;
import com.lanretix.android.ausdbackup.data.contact.StructuredPostalData;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.preferences.ContactAccountStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import listener.BackupOption;
import config.PathConstants;

/**
 * Holds both the backup and the restore paths for contacts. isCloudRestore and isRingtoneOverwrite
 * return false here, so the matching code always uses the first email, phone and organization and
 * may fall back to the display name. Restore state lives in the instance: groupIdMap must be
 * filled by restoreGroup before restoreContact can recreate group memberships.
 */
public abstract class BaseBRContacts extends SdBackupBase {

    /**
     * Receives contact backup events from backupContactsFile. onProgress gets a running estimate
     * of 1024 bytes per contact written. onChunk is called once per closed file with its item
     * count. onFinish is called on write failures, with true when the failure was a
     * StorageSpaceException and false otherwise.
     */
    protected interface BackupListener {
        void onFinish(boolean result);
        void onProgress(long size);
        /**
         * pos is the cursor position of the last contact written into the file, and itemCount is
         * how many contacts that file holds. The return value becomes the return of
         * ContactListener.onEnd, so false stops the contact walk.
         */
        boolean onChunk(boolean result, File file, int pos, int itemCount);
    }

    /**
     * Called by forEachGroup once per group row. Returning false stops the walk, and forEachGroup
     * then returns false.
     */
    protected interface GroupListener {
        boolean onGroup(GroupData data);
    }

    /**
     * restoreContact calls onStart once per contact, before duplicate matching, when a listener is
     * given. The SD restore path passes null.
     */
    protected interface ProgressListener {
        void onStart();
    }

    /**
     * backupGroupsFile passes true here only when free space ran out and false for any other
     * failure. backupGroupsToSd finishes the process only on true.
     */
    protected interface ResultListener {
        void onResult(boolean result);
    }

    /**
     * forEachBackupContact calls onContact for each non-empty raw contact, with its cursor
     * position. onEnd runs once: with true after the last row, when its result becomes the walk's
     * result, or with false on cancellation or when onContact returned false.
     */
    protected interface ContactListener {
        boolean onEnd(boolean result);
        boolean onContact(int index, Contact contact);
    }

    /**
     * The fields that hasMatchingContact compares on each candidate raw contact.
     * queryMatchingCursor lists every kind except the one already used as the query key.
     */
    private enum MatchItem {
        Name, Phone, Email, Organization;
    }

    /**
     * A WHERE clause with its ? arguments, built by buildGroupSelection. selectionArgs is null
     * when the clause has no placeholders.
     */
    private static class SelectionQuery {
        String selection;
        String[] selectionArgs;
    }

    /**
     * One account (name and type) offered as a restore target, serialized by Gson under the given
     * field names. contactCount is the number of non-deleted raw contacts seen for it by
     * createRestoreTargetAccounts. phoneAccount marks the device's own account, and the
     * null-account fallback, which compareAccounts sorts first. runRestore reads the selected
     * entry back through ContactAccountStore.
     */
    public static class AccountInfo implements Serializable {
        @SerializedName("accountName")
        private String accountName;
        @SerializedName("accountType")
        private String accountType;
        @SerializedName("contactCount")
        private int contactCount;
        @SerializedName("isPhoneAccount")
        private boolean phoneAccount;

        /**
         * Leaves phoneAccount false, so entries built here sort among the other accounts.
         */
        public AccountInfo(String accountName, String accountType, int contactCount) {
            this.accountName = accountName;
            this.accountType = accountType;
            this.contactCount = contactCount;
        }

        public AccountInfo(String accountName, String accountType, int contactCount, boolean phoneAccount) {
            this.accountName = accountName;
            this.accountType = accountType;
            this.contactCount = contactCount;
            this.phoneAccount = phoneAccount;
        }

        public String getAccountName() {
            return this.accountName;
        }

        public String getAccountType() {
            return this.accountType;
        }

        public int getContactCount() {
            return this.contactCount;
        }

        /**
         * createRestoreTargetAccounts calls this once for each further raw contact row of an
         * account already in the list.
         */
        public void incrementContactCount() {
            this.contactCount++;
        }

        /**
         * TextUtils.equals treats two nulls as equal, so an entry with a null name and type
         * matches a null pair.
         */
        public boolean matchesAccount(String accountName, String accountType) {
            return TextUtils.equals(accountName, this.accountName) && TextUtils.equals(accountType, this.accountType);
        }

        public boolean isPhoneAccount() {
            return this.phoneAccount;
        }
    }

    private static final String logTag = BaseBRContacts.class.getName();
    /**
     * When true, restoreContact and restoreGroup log extra detail, including a ringtone lookup
     * made only for the log line.
     */
    private static boolean debugLog = false;

    /**
     * When true, readContact skips the photo query, so backed-up contacts carry an empty photo.
     */
    private boolean excludePhoto;
    /**
     * Maps a group _id read from Groups.json to the _id of the matching or newly inserted group on
     * this device. restoreGroup fills it and restoreContact reads it. A backed-up id with no entry
     * returns -1 and its membership row is dropped.
     */
    private SparseLongArray groupIdMap = new SparseLongArray();

    /**
     * Projection for the raw contact walks. readContact looks these columns up by name, so each
     * one it reads must stay in this list.
     */
    private static final String[] rawContactColumns = {
        ContactsContract.RawContacts.CUSTOM_RINGTONE,
        ContactsContract.RawContacts.SEND_TO_VOICEMAIL,
        ContactsContract.RawContacts.STARRED,
        ContactsContract.RawContacts._ID,
        ContactsContract.RawContacts.ACCOUNT_TYPE,
        ContactsContract.RawContacts.ACCOUNT_NAME,
        ContactsContract.RawContacts.DELETED
    };

    /**
     * Only the group _id is needed; restoreGroup reads it at index 0.
     */
    private static final String[] idColumns = { ContactsContract.RawContacts._ID };

    /**
     * RAW_CONTACT_ID must stay first: hasMatchingContact reads the candidate id with getLong(0)
     * from whichever match cursor was returned. The same holds for the three arrays below.
     */
    private static final String[] nameMatchColumns = {
        ContactsContract.Data.RAW_CONTACT_ID,
        ContactsContract.RawContacts.ACCOUNT_NAME,
        ContactsContract.RawContacts.ACCOUNT_TYPE,
        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
        ContactsContract.CommonDataKinds.StructuredName.PREFIX,
        ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
        ContactsContract.CommonDataKinds.StructuredName.SUFFIX
    };

    private static final String[] phoneMatchColumns = {
        ContactsContract.Data.RAW_CONTACT_ID,
        ContactsContract.RawContacts.ACCOUNT_NAME,
        ContactsContract.RawContacts.ACCOUNT_TYPE,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    private static final String[] emailMatchColumns = {
        ContactsContract.Data.RAW_CONTACT_ID,
        ContactsContract.RawContacts.ACCOUNT_NAME,
        ContactsContract.RawContacts.ACCOUNT_TYPE,
        ContactsContract.CommonDataKinds.Email.ADDRESS
    };

    private static final String[] organizationMatchColumns = {
        ContactsContract.Data.RAW_CONTACT_ID,
        ContactsContract.RawContacts.ACCOUNT_NAME,
        ContactsContract.RawContacts.ACCOUNT_TYPE,
        ContactsContract.CommonDataKinds.Organization.COMPANY
    };

    /**
     * Columns handed to ContactDataReader.isEmptyData by isEmptyContact for the email kind. The
     * arrays below play the same role for phone, name, postal and organization rows. "data4" is a
     * raw data column name.
     */
    private static final String[] emailCheckColumns = {
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.TYPE,
            ContactsContract.CommonDataKinds.Email.LABEL,
            "data4"
    };

    private static final String[] phoneCheckColumns = {
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL
    };

    private static final String[] nameCheckColumns = {
            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.PREFIX,
            ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
            ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
            ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
            ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
            ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME
    };

    private static final String[] postalCheckColumns = {
            ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
            ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
            ContactsContract.CommonDataKinds.StructuredPostal.STREET,
            ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
            ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
            ContactsContract.CommonDataKinds.StructuredPostal.REGION,
            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
            ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY
    };

    private static final String[] organizationCheckColumns = {
            ContactsContract.CommonDataKinds.Organization.COMPANY,
            ContactsContract.CommonDataKinds.Organization.TYPE,
            ContactsContract.CommonDataKinds.Organization.LABEL,
            ContactsContract.CommonDataKinds.Organization.TITLE,
            ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
            ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION,
            ContactsContract.CommonDataKinds.Organization.SYMBOL,
            ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME,
            ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION
    };

    /**
     * Projection for getOtherAccounts, which reads account pairs from the Groups table.
     */
    private static final String[] accountColumns = {
            ContactsContract.Groups.ACCOUNT_NAME,
            ContactsContract.Groups.ACCOUNT_TYPE
    };

    /**
     * Number of non-empty raw contacts, or -1 until getModeId counts them. forEachBackupContact
     * reports it as the item total, and getBackupBytes multiplies it by 1024.
     */
    private int backupCount = -1;

    /**
     * Total of contacts across the Contacts files, or -1 until getRestoreState parses them.
     */
    private int restoreCount = -1;

    /**
     * Total byte length of the Contacts files, or -1 until getRestoreState sums them. It is filled
     * together with restoreCount.
     */
    private long restoreBytes = -1;

    public BaseBRContacts(Context context, BackupOption backupOption, BackupCallback callback, boolean excludePhoto, String targetPath) {
        super(context, backupOption, callback, targetPath);
        this.excludePhoto = excludePhoto;
    }

    static String getLogTag() {
        return logTag;
    }

    /**
     * Adds one equality test to a query's WHERE clause, joined with " AND " when the buffer
     * already holds text, and adds its argument. An empty or null value becomes "(name IS NULL OR
     * name=?)" with an empty-string argument, so a missing column and a blank column both match.
     * Example: buffer "mimetype=?" with name X and value null gives "mimetype=? AND (X IS NULL OR
     * X=?)" and appends "" to the arguments.
     */
    private void appendSelection(String name, String str, StringBuffer selectionBuf, ArrayList argsList) {
        if (selectionBuf.length() > 0) {
            selectionBuf.append(" AND ");
        }
        if (StringUtils.isEmpty(str)) {
            selectionBuf.append("(");
            selectionBuf.append(name);
            selectionBuf.append(" IS NULL OR ");
            selectionBuf.append(name);
            selectionBuf.append("=?)");
            if (StringUtils.isEmpty(str)) {
                str = "";
            }
        } else {
            selectionBuf.append(name);
            selectionBuf.append("=?");
        }
        argsList.add(str);
    }

    /**
     * Writes the contact files into the backup target path. The listener records one result per
     * contact in each finished file, adds 1024 bytes per success, and ends the process only when a
     * write failed for lack of space.
     */
    private boolean backupContactsToSd() {
        return backupContactsFile(new File(getTargetPath()), new BackupListener() {

            public void onFinish(boolean result) {
                if (result) {
                    finishProcess(ProcessType.SD_BACKUP);
                }
            }

            public boolean onChunk(boolean result, File file, int pos, int itemCount) {
                // A chunk's result counts for each of its itemCount contacts. Each pass reports
                // the same pos, the cursor position of the file's last contact.
                for (int i = 0; i < itemCount; i++) {
                    recordResult(result);
                    if (result) {
                        addSuccessSize(1024L);
                    }
                    updateProgress(pos);
                    // The 10 ms pause runs only while the process has neither succeeded nor
                    // errored. A full file of 50 contacts therefore adds about 500 ms.
                    if (!isSuccess() && !isErrorState()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                return result;
            }

            public void onProgress(long size) {
            }
        });
    }

    /**
     * Writes Groups.json into the backup target path, creating the folder first. If the write
     * fails or throws, the whole folder is removed, so no partial backup is left behind.
     */
    private boolean backupGroupsToSd() {
        File backupDir = new File(getTargetPath());
        String logTag = BaseBRContacts.logTag;
        AppLogger.debug(logTag, "[backupGroupsSD] " + backupDir + "\n\tmkdirs result=" + backupDir.mkdirs());
        File file = new File(backupDir, "Groups.json");
        AppLogger.debug(logTag, "[backupGroupsSD] file=" + file);
        boolean backup_result;
        try {
            // notifySdBackup finishes the process only when the failure was lack of space (true);
            // other failures leave finishing to the caller.
            backup_result = backupGroupsFile(file, result -> BaseBRContacts.this.notifySdBackup(result));
        } catch (Throwable th) {
            SdBackupTask.deleteRecursively(backupDir);
            throw th;
        }
        if (!backup_result) {
            SdBackupTask.deleteRecursively(backupDir);
        }
        return backup_result;
    }

    /**
     * Reports whether a ringtone URI still resolves, by querying it and checking for at least one
     * row. An empty string, a null cursor or any exception (such as an unparsable or unknown URI)
     * gives false.
     */
    private boolean hasRingtone(String str) {

        if (StringUtils.isEmpty(str)) {
            return false;
        }
        try {
            Cursor query = context.getContentResolver().query(Uri.parse(str), null, null, null, null);
            if (query == null) {
                return false;
            }
            boolean exist;
            try {
                exist = query.moveToFirst();
            } finally {
                if (query != null) {
                    query.close();
                }
            }
            return exist;
        } catch (Exception e) {
            AppLogger.warn(logTag, "[existRingtone]", e);
            return false;
        }
    }

    /**
     * Collects the distinct account pairs that own non-deleted groups, each with a contact count
     * of 0. The device's own account and pairs with an empty name or type are excluded. Failures
     * are logged, and the pairs gathered so far are returned, so the result may be empty but never
     * null.
     */
    protected static ArrayList getOtherAccounts(Context context) {
        String phoneAccountType;
        String phoneAccountName;
        ArrayList<AccountInfo> accounts = new ArrayList<>();
        phoneAccountName = AccountHelper.getAccountName(context);
        phoneAccountType = AccountHelper.getAccountType(context);
        ContentResolver cr = context.getContentResolver();
        String accountName;

        try {
            Cursor cursor = cr.query(ContactsContract.Groups.CONTENT_URI, accountColumns,
                    ContactsContract.Groups.DELETED + "=0", null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int accountNameIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_NAME);
                        int accountTypeIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_TYPE);
                        do {
                            accountName = cursor.getString(accountNameIndex);
                            String accountType = cursor.getString(accountTypeIndex);
                            if (StringUtils.isNotEmpty(accountName)
                                    && StringUtils.isNotEmpty(accountType)
                                    && !AccountHelper.isSameAccountPair(phoneAccountName, phoneAccountType, accountName, accountType)) {
                                // A linear scan keeps one entry per name and type pair; the Groups
                                // table usually has many rows per account.
                                boolean found = false;
                                for (AccountInfo accountInfo : accounts) {
                                    if (accountInfo.matchesAccount(accountName, accountType)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    accounts.add(new AccountInfo(accountName, accountType, 0));
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Throwable th) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.warn(logTag, "[getOtherAccountInformation]", e);
        }
        return accounts;
    }

    /**
     * Builds the lookup for a group with the same title in the target account. An empty title,
     * type or name becomes "is NULL" with no argument, so unlike appendSelection a stored empty
     * string does not match. Example: title "Friends", empty type, name "a" gives "TITLE=? AND
     * ACCOUNT_TYPE is NULL AND ACCOUNT_NAME=?" with arguments ["Friends", "a"].
     */
    private SelectionQuery buildGroupSelection(String accountType, String accountName, String title) {
        SelectionQuery selection = new SelectionQuery();
        StringBuilder sb = new StringBuilder();
        ArrayList argList = new ArrayList();

        sb.append(ContactsContract.Groups.TITLE);
        if (StringUtils.isEmpty(title)) {
            sb.append(" is NULL AND ");
        } else {
            sb.append("=? AND ");
            argList.add(title);
        }

        sb.append(ContactsContract.Groups.ACCOUNT_TYPE);
        if (StringUtils.isEmpty(accountType)) {
            sb.append(" is NULL AND ");
        } else {
            sb.append("=? AND ");
            argList.add(accountType);
        }

        sb.append(ContactsContract.Groups.ACCOUNT_NAME);
        if (StringUtils.isEmpty(accountName)) {
            sb.append(" is NULL");
        } else {
            sb.append("=?");
            argList.add(accountName);
        }

        selection.selection = sb.toString();
        // With all three values empty the clause has no placeholders, so null is passed instead of
        // an empty array.
        selection.selectionArgs = !argList.isEmpty() ? (String[]) argList.toArray(new String[0]) : null;
        return selection;
    }

    /**
     * Builds the Gson used for contact files. ByteArrayAdapter writes byte[] fields as Base64
     * strings instead of arrays of numbers. Groups use a plain Gson because they hold no byte
     * arrays.
     */
    protected static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        ByteArrayAdapter byteArrayAdapter = new ByteArrayAdapter();
        return gsonBuilder.registerTypeAdapter(byte[].class, byteArrayAdapter).create();
    }

    /**
     * The restore directory and the file name are joined with no separator added here, so the
     * directory string must supply any trailing separator.
     */
    private String getGroupsFilePath() {
        return getBackupDirectory() + "Groups.json";
    }

    /**
     * i is 1-based, matching the Contacts1.json, Contacts2.json names that backupContactsFile
     * writes.
     */
    private String getContactsFilePath(int i) {
        return getBackupDirectory() + getContactsFileName(i);
    }

    /**
     * Decides whether the device already holds this contact, so restoreContact can skip it.
     * queryMatchingCursor queries one key field and lists the other kinds in items. Each distinct
     * candidate raw contact is then checked on every listed kind, and the first candidate that
     * passes all of them gives true. Example: name rows for raw ids 7, 7, 9; id 7 fails on phone,
     * its second row is skipped, and id 9 is checked. A null cursor or any exception gives false,
     * so the contact is inserted.
     */
    private boolean hasMatchingContact(ContentResolver resolver, Contact contact, ProcessType processKind) {
        boolean matchFound = false;
        ArrayList items = new ArrayList();
        try {
            Cursor match_cursor = queryMatchingCursor(resolver, contact, processKind, items);
            try {
                if (match_cursor == null || !match_cursor.moveToFirst()) {
                    AppLogger.debug(logTag, "[hasMatch] RawContact\nNot found:cannot query");
                } else {
                    AppLogger.debug(logTag, "[hasMatch] Contact\nquery count=" + match_cursor.getCount());
                    Long lastId = null;
                    do {
                        // Column 0 is RAW_CONTACT_ID in every match projection. The
                        // "raw_contact_id ASC" sort keeps rows of one raw contact together, which
                        // the lastId test depends on.
                        long match_contact_id = match_cursor.getLong(0);
                        if (lastId == null || !lastId.equals(match_contact_id)) {
                            String[] id_selectionArgs = {String.valueOf(match_contact_id)};

                            Iterator iterator = items.iterator();
                            while (iterator.hasNext()) {
                                switch (((MatchItem) iterator.next())) {
                                    case Name:
                                        matchFound = matchesName(resolver, contact, id_selectionArgs);
                                        break;
                                    case Phone:
                                        matchFound = matchesPhone(resolver, contact, id_selectionArgs, processKind);
                                        break;
                                    case Email:
                                        matchFound = matchesEmail(resolver, contact, id_selectionArgs, processKind);
                                        break;
                                    case Organization:
                                        matchFound = matchesOrganization(resolver, contact, id_selectionArgs, processKind);
                                        break;
                                }
                                // The first kind that differs rejects this candidate, and the
                                // remaining kinds are not queried.
                                if (!matchFound) {
                                    break;
                                }
                            }
                            if (matchFound) {
                                AppLogger.debug(logTag, "[hasMatch] Contact\n\tFound:Match");
                                break;
                            }
                        }
                        lastId = match_contact_id;
                    } while (match_cursor.moveToNext());
                    if (!matchFound) {
                        AppLogger.debug(logTag, "[hasMatch] RawContact\n\tNot found:query");
                    }
                }
            } catch (Throwable th) {
                if (match_cursor != null) {
                    try {
                        match_cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            if (match_cursor != null) {
                match_cursor.close();
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[hasMatch] ", e);
        }
        return matchFound;
    }

    /**
     * Compares one email of the contact with one email row of a candidate raw contact: the first
     * of each here, or the last of each when isCloudRestore is true. Having none on both sides
     * counts as a match. Having one on only one side does not. Otherwise the addresses must be
     * exactly equal strings. Exceptions are logged and give false.
     */
    private boolean matchesEmail(ContentResolver resolver, Contact contact, String[] idFilter, ProcessType checkType) {
        boolean result = false;
        boolean cloudRestore = isCloudRestore(checkType);
        try {
            Cursor query = resolver.query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id=? AND mimetype='vnd.android.cursor.item/email_v2'", idFilter, null);
            try {
                ArrayList<EmailData> emails = contact.getEmail();
                if (query == null || !query.moveToFirst()) {
                    logMatch("[hasMatchEmail] ", "Contacts\n\t\t\tdevice email:null");
                    if (emails == null || emails.size() <= 0) {
                        logMatch("[hasMatchEmail] ", "Contacts\n\t\t\trestore email:null");
                        result = true;
                    } else {
                        logMatch("[hasMatchEmail] ", "Contacts\n\t\t\trestore email:" + emails.get(0).getData1());
                    }
                } else {
                    if (cloudRestore) {
                        // The device rows have no ORDER BY, so "last" is whatever order the
                        // provider returns.
                        query.moveToLast();
                    }

                    String device_email_address = query.getString(query.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS));
                    logMatch("[hasMatchEmail] ", "Contacts\n\t\t\tdevice email:" + device_email_address);
                    if (emails == null || emails.size() <= 0) {
                        logMatch("[hasMatchEmail] ", "Contacts\n\t\t\trestore email:null");
                    } else {
                        int email_index = 0;
                        if (cloudRestore) {
                            email_index = emails.size() - 1;
                        }
                        logMatch("[hasMatchEmail] ", "Contacts\n\t\t\trestore email:" + (emails.get(0)).getData1());
                        if (device_email_address.equals((emails.get(email_index)).getData1())) {
                            result = true;
                        }
                    }
                }
            } catch (Throwable th) {
                if (query != null) {
                    try {
                        query.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[hasMatchEmail] ", e);
        }
        if (result) {
            logMatch("[hasMatchEmail] ", "email\n\t\tMatch email");
        } else {
            logMatch("[hasMatchEmail] ", "email\n\t\tNot match email");
        }
        return result;
    }

    /**
     * Compares the given, family, prefix, middle and suffix parts of the contact's name with the
     * candidate's name row; the display name is logged but not compared. A side whose five parts
     * are all empty, or which has no name, becomes null. Two nulls match and a single null does
     * not. Otherwise each position must be equal, except that a position empty on both sides is
     * skipped. Example: ["Ann","Lee",null,"",null] against ["Ann","Lee",null,null,null] matches,
     * because "" and null are both empty.
     */
    private boolean matchesName(ContentResolver resolver, Contact contact, String[] idFilter) {
        boolean match_result;
        boolean matched;
        match_result = false;

        try {
            Cursor query = resolver.query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id=? AND mimetype='vnd.android.cursor.item/name'", idFilter, null);
            try {
                StructuredNameData structuredNameData = contact.getStructuredName();
                String[] restoreNameArray;
                if (structuredNameData == null) {
                    logMatch("[hasMatchName] ", "Contacts\n\t\t\trestore name:null");
                    restoreNameArray = null;
                } else {
                    String restoreDisplayName = structuredNameData.getData1();
                    String restoreGivenName = structuredNameData.getData2();
                    String restoreFamilyName = structuredNameData.getData3();
                    String restorePrefix = structuredNameData.getData4();
                    String restoreMiddleName = structuredNameData.getData5();
                    String restoreSuffix = structuredNameData.getData6();
                    logMatch("[hasMatchName] ", "Contacts\n\t\t\trestore name:" + restoreDisplayName + ", " + restoreGivenName + ", " + restoreFamilyName + ", " + restorePrefix + ", " + restoreMiddleName + ", " + restoreSuffix);
                    if (!StringUtils.isEmpty(restoreGivenName) || !StringUtils.isEmpty(restoreFamilyName) || !StringUtils.isEmpty(restorePrefix) || !StringUtils.isEmpty(restoreMiddleName) || !StringUtils.isEmpty(restoreSuffix)) {
                        restoreNameArray = new String[]{restoreGivenName, restoreFamilyName, restorePrefix, restoreMiddleName, restoreSuffix};
                    } else {
                        logMatch("[hasMatchName] ", "Contacts\n\t\t\trestore name:empty");
                        restoreNameArray = null;
                    }
                }

                String[] deviceNameArray = null;
                if (query != null && query.moveToFirst()) {
                    String deviceDisplayName = query.getString(query.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                    String deviceGivenName = query.getString(query.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    String deviceFamilyName = query.getString(query.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    String devicePrefix = query.getString(query.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
                    String deviceMiddleName = query.getString(query.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                    String deviceSuffix = query.getString(query.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
                    logMatch("[hasMatchName] ", "Contacts\n\t\t\tdevice name:" + deviceDisplayName + ", " + deviceGivenName + ", " + deviceFamilyName + ", " + devicePrefix + ", " + deviceMiddleName + ", " + deviceSuffix);
                    if (StringUtils.isEmpty(deviceGivenName) && StringUtils.isEmpty(deviceFamilyName) && StringUtils.isEmpty(devicePrefix) && StringUtils.isEmpty(deviceMiddleName) && StringUtils.isEmpty(deviceSuffix)) {
                        logMatch("[hasMatchName] ", "Contacts\n\t\t\tdevice name:empty");
                    } else {
                        String[] strArr = new String[5];
                        strArr[0] = deviceGivenName;
                        strArr[1] = deviceFamilyName;
                        strArr[2] = devicePrefix;
                        strArr[3] = deviceMiddleName;
                        strArr[4] = deviceSuffix;
                        deviceNameArray = strArr;
                    }

                } else {
                    logMatch("[hasMatchName] ", "Contacts\n\t\t\tdevice name:null");
                }

                // Compare names
                if (restoreNameArray == null && deviceNameArray == null) {
                    match_result = true;
                } else {
                    if (restoreNameArray != null && deviceNameArray != null) {
                        int i = 0;
                        while (true) {
                            matched = true;
                            // A position empty on both sides counts as equal, so "" and null do
                            // not break a match; any other difference ends the loop with matched
                            // false.
                            if (i < restoreNameArray.length) {
                                // Compare one name field at a time
                                if (!StringUtils.isEmpty(restoreNameArray[i]) || !StringUtils.isEmpty(deviceNameArray[i])) {
                                    if (!TextUtils.equals(restoreNameArray[i], deviceNameArray[i])) {
                                        matched = false;
                                        break;
                                    }
                                }
                                i++;
                            } else {
                                break;
                            }
                        }
                    } else {
                        matched = false;
                    }
                    if (!matched) {
                        match_result = false;
                    } else {
                        match_result = true;
                    }
                }
            } catch (Throwable th) {
                if (query != null) {
                    try {
                        query.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }

            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[hasMatchName] ", e);
        }
        if (match_result) {
            logMatch("[hasMatchName] ", "name\n\t\tMatch name");
            return true;
        }
        logMatch("[hasMatchName] ", "name\n\t\tNot match name");
        return false;
    }

    /**
     * Same rules as matchesEmail, applied to the company of the first organization on each side,
     * or the last when isCloudRestore is true. Only the company is compared; title, department and
     * the rest are ignored.
     */
    private boolean matchesOrganization(ContentResolver resolver, Contact contact, String[] idFilter, ProcessType checkType) {
        boolean matched = false;
        boolean cloudRestore = isCloudRestore(checkType);
        try {
            Cursor query = resolver.query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id=? AND mimetype='vnd.android.cursor.item/organization'", idFilter, null);
            try {
                ArrayList<OrganizationData> organizations = contact.getOrganization();
                if (query == null || !query.moveToFirst()) {
                    logMatch("[hasMatchOrganization] ", "Contacts\n\t\t\tdevice organization_company:null");
                    if (organizations == null || organizations.size() <= 0) {
                        logMatch("[hasMatchOrganization] ", "Contacts\n\t\t\trestore organization_company:null");
                        matched = true;
                    } else {
                        logMatch("[hasMatchOrganization] ", "Contacts\n\t\t\trestore organization_company:" + organizations.get(0).getData1());
                    }
                } else {
                    if (cloudRestore) {
                        query.moveToLast();
                    }

                    String deviceOrganizationCompany = query.getString(query.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY));
                    logMatch("[hasMatchOrganization] ", "Contacts\n\t\t\tdevice organization_company:" + deviceOrganizationCompany);
                    if (organizations == null || organizations.size() <= 0) {
                        logMatch("[hasMatchOrganization] ", "Contacts\n\t\t\trestore organization_company:null");
                    } else {
                        int i = 0;
                        if (cloudRestore) {
                            i = organizations.size() - 1;
                        }
                        logMatch("[hasMatchOrganization] ", "Contacts\n\t\t\trestore organization_company:" + (organizations.get(0)).getData1());
                        if (deviceOrganizationCompany.equals((organizations.get(i)).getData1())) {
                            matched = true;
                        }
                    }
                }
            } catch (Throwable th) {
                if (query != null) {
                    try {
                        query.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[hasMatchOrganization] ", e);
        }
        if (matched) {
            logMatch("[hasMatchOrganization] ", "organization_company\n\t\tMatch organization_company");
            return true;
        }
        logMatch("[hasMatchOrganization] ", "organization_company\n\t\tNot match organization_company");
        return false;
    }

    /**
     * Same rules as matchesEmail, applied to phone numbers. The comparison is exact string
     * equality, so "090 1234" and "0901234" do not match.
     */
    private boolean matchesPhone(ContentResolver resolver, Contact contact, String[] idFilter, ProcessType checkType) {
        boolean matched = false;

        boolean cloudRestore = isCloudRestore(checkType);
        try {
            Cursor query = resolver.query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id=? AND mimetype='vnd.android.cursor.item/phone_v2'", idFilter, null);
            try {
                ArrayList<PhoneData> phones = contact.getPhone();
                if (query == null || !query.moveToFirst()) {
                    logMatch("[hasMatchPhone] ", "Contacts\n\t\t\tdevice phone:null");
                    if (phones == null || phones.size() <= 0) {
                        logMatch("[hasMatchPhone] ", "Contacts\n\t\t\trestore phone:null");
                        matched = true;
                    } else {
                        logMatch("[hasMatchPhone] ", "Contacts\n\t\t\trestore phone:" + phones.get(0).getData1());
                    }
                } else {
                    if (cloudRestore) {
                        query.moveToLast();
                    }
                    String devicePhoneNumber = query.getString(query.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    logMatch("[hasMatchPhone] ", "Contacts\n\t\t\tdevice phone:" + devicePhoneNumber);
                    if (phones == null || phones.size() <= 0) {
                        logMatch("[hasMatchPhone] ", "Contacts\n\t\t\trestore phone:null");
                    } else {
                        int i = 0;
                        if (cloudRestore) {
                            i = phones.size() - 1;
                        }
                        logMatch("[hasMatchPhone] ", "Contacts\n\t\t\trestore phone:" + (phones.get(0)).getData1());
                        if (devicePhoneNumber.equals((phones.get(i)).getData1())) {
                            matched = true;
                        }
                    }
                }
            } catch (Throwable th) {
                if (query != null) {
                    try {
                        query.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[hasMatchPhone] ", e);
        }
        if (matched) {
            logMatch("[hasMatchPhone] ", "phone\n\t\tMatch phone");
            return true;
        }
        logMatch("[hasMatchPhone] ", "phone\n\t\tNot match phone");
        return false;
    }

    /**
     * True only when ContactDataReader.isEmptyData reports all five kinds (email, phone, name,
     * postal and organization) empty for this raw contact. The && chain stops at the first kind
     * found non-empty and skips the remaining queries. Both getModeId and forEachBackupContact use
     * it, so the counted total and the contacts written stay in step.
     */
    private boolean isEmptyContact(ContentResolver resolver, long rawId) {

        return ContactDataReader.isEmptyData(resolver, rawId, emailCheckColumns, "vnd.android.cursor.item/email_v2", true)
        && ContactDataReader.isEmptyData(resolver, rawId, phoneCheckColumns, "vnd.android.cursor.item/phone_v2", true)
        && ContactDataReader.isEmptyData(resolver, rawId, nameCheckColumns, "vnd.android.cursor.item/name", true)
        && ContactDataReader.isEmptyData(resolver, rawId, postalCheckColumns, "vnd.android.cursor.item/postal-address_v2", true)
        && ContactDataReader.isEmptyData(resolver, rawId, organizationCheckColumns, "vnd.android.cursor.item/organization", true);
    }

    /**
     * Only a lack-of-space failure (true) finishes the process here.
     */
    private void notifySdBackup(boolean result) {
        if (result) {
            finishProcess(ProcessType.SD_BACKUP);
        }
    }

    /**
     * Orders restore targets: a phone account first, then for one account type more contacts
     * first, with ties broken by name; across types, accounts that AccountHelper.isGoogleAccount
     * accepts come first, then types in ascending order. Example: two entries of one type with
     * counts 3 and 5 give Integer.compare(5, 3) = 1, so the one with 5 sorts first. The null-name
     * fallback entry is a phone account, so it returns before its null type is read.
     */
    private static int compareAccounts(AccountInfo info1, AccountInfo info2) {
        if (info1.isPhoneAccount()) {
            return -1;
        }
        if (info2.isPhoneAccount()) {
            return 1;
        }

        String accountType1 = info1.getAccountType();
        String accountType2 = info2.getAccountType();

        if (accountType1.equals(accountType2)) {
            int count1 = info1.getContactCount();
            int count2 = info2.getContactCount();
            if (count1 == count2) {
                return info1.getAccountName().compareTo(info2.getAccountName());
            }
            return Integer.compare(count2, count1);
        }
        if (AccountHelper.isGoogleAccount(info1)) {
            return -1;
        }
        if (AccountHelper.isGoogleAccount(info2)) {
            return 1;
        }
        return accountType1.compareTo(accountType2);
    }

    /**
     * Builds the email key query: data rows of the email type whose address equals the contact's
     * first email, or its last when isCloudRestore is true, ordered by raw contact id. An empty
     * list or empty address throws an Exception with the message "Cannot query", which
     * queryMatchingCursor takes as a signal to try the next key.
     */
    private Cursor queryEmailMatch(ContentResolver resolver, Contact contact, ProcessType checkType) throws Exception {
        StringBuffer selectionBuf = new StringBuffer();
        ArrayList args = new ArrayList();

        ArrayList<EmailData> emails = contact.getEmail();
        if (emails == null || emails.isEmpty()) {
            AppLogger.debug(logTag, "[matchEmail] Cannot query empty email list.");
            throw new Exception("Cannot query");
        }

        boolean cloudRestore = isCloudRestore(checkType);
        int emailIndex = cloudRestore ? emails.size() - 1 : 0;
        String address = emails.get(emailIndex).getData1();
        logMatch("[matchEmail] ", "Contacts\n\temail address=" + address);
        if (StringUtils.isEmpty(address)) {
            AppLogger.debug(logTag, "[matchEmail] Cannot query empty email address");
            throw new Exception("Cannot query");
        } else {
            // selection and argument
            selectionBuf.append(ContactsContract.Data.MIMETYPE);
            selectionBuf.append("=?");
            args.add(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);

            appendSelection(ContactsContract.CommonDataKinds.Email.ADDRESS, address, selectionBuf, args);
            String selection = selectionBuf.toString();
            String[] selectionArgs = (String[]) args.toArray(new String[0]);
            logMatch("[matchEmail] ", "query\n\tselect=" + selection + "\n\targ=" + args);
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, emailMatchColumns, selection, selectionArgs, "raw_contact_id ASC");
            return cursor;
        }
    }

    /**
     * Tries name, phone, email and organization as the query key, in that order. It returns the
     * first cursor that can be built and puts the other three kinds into items for
     * hasMatchingContact. Only exceptions with the message "Cannot query" move on to the next key;
     * any other exception propagates. When all four keys are unusable it returns null and items
     * stays empty, so the contact is treated as new.
     */
    private Cursor queryMatchingCursor(ContentResolver resolver, Contact contact, ProcessType checkType, ArrayList items) throws Exception {
        // queryNameMatch, if fail, then queryPhoneMatch
        // if that fails, then queryEmailMatch
        // if that fails then queryOrganizationMatch
        try {
            Cursor cursor = queryNameMatch(resolver, contact, checkType);
            // items is filled only after the query succeeds, so an exception from the query leaves
            // it untouched for the next attempt.
            items.addAll(Arrays.asList(MatchItem.Phone, MatchItem.Email, MatchItem.Organization));
            AppLogger.debug(logTag, "[matchItemCheck] name");
            return cursor;
        } catch (Exception e1) {
            if (TextUtils.equals("Cannot query", e1.getMessage())) {
                // queryNameMatch failed
                AppLogger.debug(logTag, "[matchItemCheck] Cannot query name");
                try {
                    Cursor cursor;

                    cursor = queryPhoneMatch(resolver, contact, checkType);
                    items.addAll(Arrays.asList(MatchItem.Name, MatchItem.Email, MatchItem.Organization));
                    AppLogger.debug(logTag, "[matchItemCheck] phone");
                    return cursor;
                } catch (Exception e2) {
                    if (TextUtils.equals("Cannot query", e2.getMessage())) {
                        // queryPhoneMatch failed
                        AppLogger.debug(logTag, "[matchItemCheck] Cannot query phone");

                        try {
                            Cursor cursor2;

                            cursor2 = queryEmailMatch(resolver, contact, checkType);
                            items.addAll(Arrays.asList(MatchItem.Name, MatchItem.Phone, MatchItem.Organization));
                            AppLogger.debug(logTag, "[matchItemCheck] email");
                            return cursor2;
                        } catch (Exception e3) {
                            if (TextUtils.equals("Cannot query", e3.getMessage())) {
                                // queryEmailMatch failed
                                AppLogger.debug(logTag, "[matchItemCheck] Cannot query email");
                                try {
                                    Cursor cursor3;
                                    cursor3 = queryOrganizationMatch(resolver, contact, checkType);
                                    items.addAll(Arrays.asList(MatchItem.Name, MatchItem.Phone, MatchItem.Email));
                                    AppLogger.debug(logTag, "[matchItemCheck] organization");
                                    return cursor3;
                                } catch (Exception e4) {
                                    if (TextUtils.equals("Cannot query", e4.getMessage())) {
                                        // queryOrganizationMatch failed
                                        AppLogger.debug(logTag, "[matchItemCheck] Cannot query organization");
                                        return null;
                                    }
                                    throw e4; // Other exception type
                                }
                            }
                            throw e3; // Other exception type
                        }
                    }
                    throw e2; // Other exception type
                }
            }
            throw e1; // Other exception type
        }
    }

    private void logMatch(String str, String str2) {
    }

    /**
     * Builds the name key query. When any of the five name parts is set, all five are matched,
     * with empty parts allowed to be NULL or "". Otherwise the display name alone is matched,
     * unless isCloudRestore is true or the display name is empty, which throws "Cannot query".
     * Example: only given "Ann" set gives six arguments: the name type, "Ann" and four empty
     * strings. A null structured name throws NullPointerException, which is not the "Cannot query"
     * signal.
     */
    private Cursor queryNameMatch(ContentResolver resolver, Contact contact, ProcessType checkType) throws Exception {
        boolean appendEmptyName = false;
        StringBuffer selectionBuf = new StringBuffer();
        ArrayList args = new ArrayList();

        StructuredNameData structuredNameData = contact.getStructuredName();
        String display = structuredNameData.getData1();
        String given = structuredNameData.getData2();
        String family = structuredNameData.getData3();
        String prefix = structuredNameData.getData4();
        String middle = structuredNameData.getData5();
        String suffix = structuredNameData.getData6();
        logMatch("[matchName] ", "Contacts\n\tdisplay=" + display + "\n\tgiven=" + given + "\n\tfamily=" + family + "\n\tprefix=" + prefix + "\n\tmiddle=" + middle + "\n\tsuffix=" + suffix);
        selectionBuf.append(ContactsContract.Data.MIMETYPE);
        selectionBuf.append("=?");
        args.add(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

        // Match on the name parts when any of them is set, otherwise on the display name
        if (!StringUtils.isEmpty(given) || !StringUtils.isEmpty(family) || !StringUtils.isEmpty(prefix) || !StringUtils.isEmpty(middle) || !StringUtils.isEmpty(suffix)) {
            appendSelection(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, given, selectionBuf, args);
            appendSelection(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, family, selectionBuf, args);
            appendSelection(ContactsContract.CommonDataKinds.StructuredName.PREFIX, prefix, selectionBuf, args);
            appendSelection(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middle, selectionBuf, args);
            appendSelection(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffix, selectionBuf, args);
        } else if (isCloudRestore(checkType) || !StringUtils.isNotEmpty(display)) {
            appendEmptyName = true;
        } else {
            appendSelection(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, display, selectionBuf, args);
        }

        if (appendEmptyName) {
            AppLogger.debug(logTag, "[matchName] Cannot query Cloud restore or empty display name.");
            throw new Exception("Cannot query");
        }

        // Query
        String selection = selectionBuf.toString();
        String[] selectionArgs = (String[]) args.toArray(new String[0]);
        logMatch("[matchName] ", "query\n\tselect=" + selection + "\n\targ=" + args);
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, nameMatchColumns, selection, selectionArgs, "raw_contact_id ASC");
        return cursor;
    }

    /**
     * Like queryEmailMatch, keyed on the company of the first organization, or the last when
     * isCloudRestore is true. An empty list or empty company throws "Cannot query".
     */
    private Cursor queryOrganizationMatch(ContentResolver resolver, Contact contact, ProcessType checkType) throws Exception {
        StringBuffer selectionBuf = new StringBuffer();
        ArrayList args = new ArrayList();

        ArrayList<OrganizationData> organizations = contact.getOrganization();
        if (organizations == null || organizations.isEmpty()) {
            AppLogger.debug(logTag, "[matchOrganization] Cannot query empty organization list.");
            throw new Exception("Cannot query");
        }

        boolean cloudRestore = isCloudRestore(checkType);
        int orgIndex = cloudRestore ? organizations.size() - 1 : 0;
        String company = organizations.get(orgIndex).getData1();
        logMatch("[matchOrganization] ", "Contacts\n\torganization company=" + company);
        if (StringUtils.isEmpty(company)) {
            AppLogger.debug(logTag, "[matchOrganization] Cannot query empty organization company");
            throw new Exception("Cannot query");
        } else {
            selectionBuf.append(ContactsContract.Data.MIMETYPE);
            selectionBuf.append("=?");
            args.add(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

            appendSelection(ContactsContract.CommonDataKinds.Organization.COMPANY, company, selectionBuf, args);
            String selection = selectionBuf.toString();
            String[] selectionArgs = (String[]) args.toArray(new String[0]);
            logMatch("[matchOrganization] ", "query\n\tselect=" + selection + "\n\targ=" + args);
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, organizationMatchColumns, selection, selectionArgs, "raw_contact_id ASC");
            return cursor;
        }
    }

    /**
     * Like queryEmailMatch, keyed on the first phone number, or the last when isCloudRestore is
     * true, compared as an exact string.
     */
    private Cursor queryPhoneMatch(ContentResolver resolver, Contact contact, ProcessType checkType) throws Exception {
        StringBuffer selectionBuf = new StringBuffer();
        ArrayList args = new ArrayList();

        ArrayList<PhoneData> phones = contact.getPhone();
        if (phones == null || phones.isEmpty()) {
            AppLogger.debug(logTag, "[matchPhone] Cannot query empty phone list.");
            throw new Exception("Cannot query");
        }

        boolean cloudRestore = isCloudRestore(checkType);
        int phoneIndex = cloudRestore ? phones.size() - 1 : 0;
        String number = phones.get(phoneIndex).getData1();
        logMatch("[matchPhone] ", "Contacts\n\tphone number=" + number);
        if (StringUtils.isEmpty(number)) {
            AppLogger.debug(logTag, "[matchPhone] Cannot query empty phone number");
            throw new Exception("Cannot query");
        } else {
            selectionBuf.append(ContactsContract.Data.MIMETYPE);
            selectionBuf.append("=?");
            args.add(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

            appendSelection(ContactsContract.CommonDataKinds.Phone.NUMBER, number, selectionBuf, args);
            String selection = selectionBuf.toString();
            String[] selectionArgs = (String[]) args.toArray(new String[0]);
            logMatch("[matchPhone] ", "query\n\tselect=" + selection + "\n\targ=" + args);
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, phoneMatchColumns, selection, selectionArgs, "raw_contact_id ASC");
            return cursor;
        }
    }

    /**
     * Walks the non-deleted raw contacts, reports the totals, and passes each non-empty contact to
     * the listener. The item total is backupCount once getModeId has run, otherwise the raw row
     * count; bytes always use the raw row count. Example: 120 raw rows with 100 non-empty gives
     * 100 items and 122880 bytes. A null cursor returns false without calling the listener.
     */
    private boolean forEachBackupContact(final ContactListener contactListener) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, rawContactColumns,
                ContactsContract.Groups.DELETED + "=0", null, null);
        if (cursor != null) {
            boolean endResult;
            try {
                int count = cursor.getCount();
                int maxCount = backupCount;
                if (maxCount == -1) {
                    maxCount = count;
                }
                long totalBytes = count * 1024L;
                reportResult(ModuleType.ADDRESS_BOOK, maxCount, totalBytes, totalBytes);

                int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID);
                if (cursor.moveToFirst()) {
                    do {
                        // Checked before every row, so finishing or failing elsewhere stops the
                        // walk. onEnd(false) still closes the file in progress.
                        if (isSuccess() || isErrorState()) {
                            onCancelled();
                            contactListener.onEnd(false);
                            cursor.close();
                            return false;
                        }
                        // Skipped contacts still advance the cursor, so the positions passed to
                        // onContact can have gaps.
                        if (!isEmptyContact(resolver, cursor.getLong(columnIndex))) {
                            Contact readContact = readContact(cursor, excludePhoto);
                            if (!contactListener.onContact(cursor.getPosition(), readContact)) {
                                contactListener.onEnd(false);
                                cursor.close();
                                return false;
                            }
                        }
                    } while (cursor.moveToNext());
                }

                // Notify end of contacts.
                endResult = contactListener.onEnd(true);
            } catch (Throwable th) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            cursor.close();
            return endResult;
        }
        return false;
    }

    /**
     * Reports the restore totals, then restores Contacts1.json, Contacts2.json and so on in order.
     * It stops at the first missing file, when the process finishes or errors, or after 100 files;
     * at 50 contacts per file that is 5000 contacts. An exception in one file is logged, and the
     * next file is still tried.
     */
    private void restoreContacts(String accountType, String accountName) {
        long fileSize = getRestoreTotalBytes();
        reportResult(ModuleType.ADDRESS_BOOK, getRestoreState(), fileSize, fileSize);
        Gson gson = createGson();

        for (int i = 0; i < 100 && !isSuccess() && !isErrorState(); i++) {
            File file = new File(getContactsFilePath(i + 1));
            if (!file.exists()) {
                AppLogger.debug(logTag, "[restoreContacts] Not exists file=" + file);
                return;
            }

            try (InputStream openFileInputStream = StorageUtils.openFileInputStream(file);
                 JsonReader reader = openFileInputStream == null ? null : new JsonReader(new InputStreamReader(openFileInputStream))) {
                // A null stream from StorageUtils skips the file and moves on to the next index.
                if (reader != null) {
                    // Restore contacts from single file
                    restoreContactsFromReader(reader, gson, ProcessType.SD_RESTORE, accountType, accountName, null);
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[restoreContacts] file=" + file, e);
            }
        }
    }

    /**
     * Restores groups from Groups.json into the chosen account. A missing file returns at once and
     * leaves groupIdMap empty, so no group memberships are recreated. The reader and the stream
     * are closed on both the normal and the failing path, and failures are logged rather than
     * thrown.
     */
    private void restoreGroupsSd(String accountType, String accountName) {
        String groupsFilePath = getGroupsFilePath();
        File file = new File(groupsFilePath);
        if (!file.exists()) {
            AppLogger.debug(logTag, "[restoreGroupsSD] Not exists file=" + file);
            return;
        }
        try {
            InputStream openFileInputStream = StorageUtils.openFileInputStream(file);
            try {
                JsonReader reader = openFileInputStream == null ? null : new JsonReader(new InputStreamReader(openFileInputStream));
                try {
                    if (reader != null) {
                        restoreGroupsFromReader(reader, accountType, accountName);
                    }
                    if (reader != null) {
                        reader.close();
                    }
                    if (openFileInputStream != null) {
                        openFileInputStream.close();
                    }
                } catch (Throwable th) {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
            } catch (Throwable th3) {
                if (openFileInputStream != null) {
                    try {
                        openFileInputStream.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[restoreGroupsSD]", e);
        }
    }

    /**
     * Sorts in place with compareAccounts and returns the same list. Lists of zero or one entry
     * are returned unchanged.
     */
    private ArrayList sortAccounts(ArrayList accounts) {
        if (1 >= accounts.size()) {
            return accounts;
        }
        Collections.sort(accounts, (obj, obj2) -> BaseBRContacts.compareAccounts((AccountInfo) obj, (AccountInfo) obj2));
        return accounts;
    }

    /**
     * Counts the backed-up contacts by parsing each Contacts file completely, and sums the file
     * lengths into restoreBytes. Results are cached after the first call. The scan stops at the
     * first missing file or after 100 files. A file that fails to parse keeps the contacts counted
     * before the error, and its length is still added.
     */
    @Override
    public int getRestoreState() {
        if (restoreCount == -1 || restoreBytes == -1) {
            restoreCount = 0;
            restoreBytes = 0;
            Gson gson = createGson();

            for (int i = 0; i < 100; i++) {
                File file = new File(getContactsFilePath(i + 1));
                if (!file.exists()) {
                    AppLogger.debug(logTag, "[getRestoreCount] Not exists file=" + file);
                    break;
                }
                long length = file.length();
                // An empty file is not opened, and adds 0 to restoreBytes.
                if (length > 0) {
                    try (InputStream openFileInputStream = StorageUtils.openFileInputStream(file);
                         JsonReader reader = openFileInputStream == null ? null : new JsonReader(new InputStreamReader(openFileInputStream))) {
                        if (reader != null) {
                            reader.beginArray();

                            // Count each contact in the list
                            while (reader.hasNext()) {
                                // A null from Gson, such as a JSON null element, is not counted.
                                if (((Contact) gson.fromJson(reader, Contact.class)) != null) {
                                    restoreCount++;
                                }
                            }
                            reader.endArray();
                        }
                    } catch (Exception e) {
                        AppLogger.error(logTag, "[getRestoreCount] file=" + file, e);
                    }
                }
                restoreBytes += length;
            }
        }
        return restoreCount;
    }

    /**
     * Starts the address book step and returns at once if the process is already finished. Denied
     * contact permissions (group 2 for PermissionChecker) return without writing or finishing. The
     * groups file is written before any contact file.
     */
    public void runBackup() {
        if (isSuccess() || isErrorState()) {
            return;
        }
        BackupOption moduleManager = this.listener;
        String backupOption = getTitle(BackupTarget.ADDRESS_BOOK.getName());
        moduleManager.onStart(backupOption);
        if (PermissionChecker.getDeniedPermissions(context, 2) != null) {
            return;
        }

        // Contacts are backed up only when the groups file succeeded. moveBackupToSd runs only when
        // scoped storage can be used for SD, so on other paths finishing is left to the listeners.
        boolean saveSuccess = backupGroupsToSd();
        // When the groups backup failed, its folder is already gone, so contacts are not written
        // and nothing is moved.
        if (saveSuccess && !backupContactsToSd()) {
            return;
        }

        if (saveSuccess && FileUtils.canUseScopedStorageForSd()) {
            moveBackupToSd();
        }
    }

    /**
     * Writes contacts as JSON arrays of at most 50 objects per file in folder, through
     * forEachBackupContact and an anonymous ContactListener. When the walk returns false or
     * throws, the whole folder is deleted. Because the groups file is written into the same target
     * path, a backup with zero contacts also removes Groups.json.
     */
    protected boolean backupContactsFile(final File folder, final BackupListener listener) {
        AppLogger.debug(logTag, "[backupContacts] " + folder + "\n\tmkdirs result=" + folder.mkdirs());

        try {
            // Will call the methods of the ContactListener interface
            boolean result = forEachBackupContact(new ContactListener() {
                // State for the file being written. writer and writer2 are non-null only while a
                // file is open, itemsInChunk counts its contacts, pos is the last cursor position,
                // and count is the total written so far.
                public File currentFile = null;
                private int count = 0;
                public final Gson gson = BaseBRContacts.createGson();
                public FileWriter writer = null;
                private int pos = -1;
                private int fileIndex = 0;
                private int itemsInChunk = 0;
                JsonWriter writer2 = null;

                public boolean onContact(int pos, Contact contact) {

                    this.pos = pos;
                    this.count++;
                    long totalWritten = count * 1024L;
                    listener.onProgress(totalWritten);
                    try {
                        // itemsInChunk of 0 means no file is open, so the next contact opens
                        // Contacts<fileIndex>.json. The name is built here and must match
                        // getContactsFileName, which restore uses. Free space is checked before
                        // the file is created and before the opening bracket.
                        if (this.itemsInChunk <= 0) {
                            this.fileIndex++;
                            this.currentFile = new File(folder, "Contacts" + this.fileIndex + ".json");
                            FileUtils.checkFreeSpace(this.currentFile, 0L);
                            this.writer = new FileWriter(this.currentFile);
                            this.writer2 = new JsonWriter(this.writer);
                            FileUtils.checkFreeSpace(this.currentFile, 1L);
                            this.writer2.beginArray();
                        } else {
                            FileUtils.checkFreeSpace(this.currentFile, 1L);
                            // Separators and contact objects go straight to the FileWriter, and
                            // only the brackets go through JsonWriter. The result is still one
                            // JSON array per file.
                            this.writer.write(",");
                        }

                        String json = this.gson.toJson(contact);
                        FileUtils.checkFreeSpace(this.currentFile, json.length());
                        this.writer.write(json);
                        this.itemsInChunk++;

                        // Maximum contacts in a file
                        if (this.itemsInChunk >= 50) {
                            if (!onEnd(true)) {
                                return false;
                            }
                            this.itemsInChunk = 0;
                        }
                        return true;
                    } catch (StorageSpaceException e) {
                        AppLogger.error(BaseBRContacts.getLogTag(), "[backupContacts] QueryBackupContactsListener#contact", e);
                        listener.onFinish(true);
                        return false;
                    } catch (Throwable th) {
                        AppLogger.error(BaseBRContacts.getLogTag(), "[backupContacts] QueryBackupContactsListener#contact", th);
                        listener.onFinish(false);
                        return false;
                    }
                }

                // Closes the open file and returns onChunk's answer. The finally block always
                // closes and nulls the writers, so a later onContact starts a new file. With no
                // file open it returns true if any contact was written, because the last file was
                // closed at exactly 50. Example: 100 contacts give pos 99 and true. With no
                // contacts, pos stays -1 and the backup counts as failed.
                public boolean onEnd(boolean z) {
                    if (this.writer != null) {
                        try {
                            FileUtils.checkFreeSpace(this.currentFile, 1L);
                            this.writer2.endArray();
                            this.writer2.flush();
                            return listener.onChunk(z, this.currentFile, this.pos, this.itemsInChunk);
                        } catch (StorageSpaceException e) {
                            AppLogger.error(getLogTag(), "[backupContacts] QueryBackupContactsListener#end", e);
                            listener.onChunk(false, this.currentFile, this.pos, this.itemsInChunk);
                            listener.onFinish(true);
                            return false;
                        } catch (Exception e2) {
                            AppLogger.error(getLogTag(), "[backupContacts] QueryBackupContactsListener#end", e2);
                            listener.onChunk(false, this.currentFile, this.pos, this.itemsInChunk);
                            listener.onFinish(false);
                            return false;
                        } finally {
                            FileUtils.closeQuietly(this.writer2);
                            FileUtils.closeQuietly(this.writer);
                            this.writer2 = null;
                            this.writer = null;
                        }
                    } else if (this.pos >= 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            if (!result) {
                SdBackupTask.deleteRecursively(folder);
            }
            return result;

        } catch (Throwable th) {
            AppLogger.error(logTag, "[backupContacts]", th);
            SdBackupTask.deleteRecursively(folder);
            return false;
        }
    }

    /**
     * Writes every group as one JSON array to groupsFile through forEachGroup. Lack of space is
     * reported as onResult(true) and other errors as onResult(false). When the walk stops early
     * the array is still closed, but false is returned, so the caller deletes the folder.
     */
    protected boolean backupGroupsFile(File groupsFile, ResultListener listener) {
        final Gson gson = new Gson();
        try {
            FileUtils.checkFreeSpace(groupsFile, 0L);
        } catch (StorageSpaceException th5) {
            AppLogger.error(logTag, "[backupGroups]", th5);
            listener.onResult(true);
            return false;
        }
        try (FileWriter writer = new FileWriter(groupsFile);
             JsonWriter writer3 = new JsonWriter(writer)) {
            FileUtils.checkFreeSpace(groupsFile, 1L);
            writer3.beginArray();
            // Write each group into the array
            boolean result = forEachGroup(new GroupListener() {
                private int count = 0;

                @Override
                public boolean onGroup(GroupData groupData) {
                    try {
                        // Groups are written raw to the FileWriter, with a comma before each one
                        // except the first, inside the brackets that writer3 writes.
                        if (count > 0) {
                            writer.write(",");
                        }
                        String json = gson.toJson(groupData);
                        FileUtils.checkFreeSpace(groupsFile, json.length());
                        writer.write(json);
                        this.count++;
                        return true;

                    } catch (StorageSpaceException e) {
                        AppLogger.error(getLogTag(), "[backupGroups] GroupBackupListener#doGroupData", e);
                        listener.onResult(true);

                    } catch (Exception e) {
                        AppLogger.error(getLogTag(), "[backupGroups] GroupBackupListener#doGroupData", e);
                        listener.onResult(false);
                    }
                    return false;
                }
            });
            // Closing the try-with-resources writers after endArray pushes the final bracket to
            // the file on both return paths.
            if (!result) {
                FileUtils.checkFreeSpace(groupsFile, 1L);
                writer3.endArray();
                return false;
            }
            FileUtils.checkFreeSpace(groupsFile, 1L);
            writer3.endArray();
            writer3.flush();
            return true;
        } catch (Exception th6) {
            AppLogger.error(logTag, "[backupGroups]", th6);
            listener.onResult(false);
            return false;
        }
    }

    /**
     * Builds a Contact from the raw contact row the cursor points at. The ringtone, voicemail,
     * starred and account columns come from that row. Each data kind is filled by a
     * ContactDataReader query keyed on the raw _id passed as a string argument. The cursor must
     * carry the rawContactColumns, and it is not moved.
     */
    protected Contact readContact(Cursor cursor, boolean excludePhoto) {

        int custom_ringtone_column_index = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.CUSTOM_RINGTONE);
        int send_to_voicemail_column_index = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.SEND_TO_VOICEMAIL);
        int starred_column_index = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.STARRED);

        String[] rawId_selectionArgs = new String[1];
        int rawId_column_index = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID);
        int account_type_column_index = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE);
        int account_name_column_index = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME);
        ContentResolver resolver = context.getContentResolver();
        rawId_selectionArgs[0] = cursor.getString(rawId_column_index);
        Contact contact = new Contact(cursor.getLong(rawId_column_index));
        contact.setCustomRington(cursor.getString(custom_ringtone_column_index));
        contact.setSendToVoicemail(cursor.getInt(send_to_voicemail_column_index));
        contact.setStarred(cursor.getInt(starred_column_index));
        contact.setAccountType(cursor.getString(account_type_column_index));
        contact.setAccountName(cursor.getString(account_name_column_index));

        ContactDataReader.setEmailData(resolver, rawId_selectionArgs, contact.getEmail(), false);
        ContactDataReader.setEventData(resolver, rawId_selectionArgs, contact.getEvent());
        ContactDataReader.setGroupMembershipData(resolver, rawId_selectionArgs, contact.getGroupMembership());
        ContactDataReader.setImData(resolver, rawId_selectionArgs, contact.getIm());
        ContactDataReader.setNicknameData(resolver, rawId_selectionArgs, contact.getNickname());
        ContactDataReader.setNoteData(resolver, rawId_selectionArgs, contact.getNote());
        ContactDataReader.setOrganizationData(resolver, rawId_selectionArgs, contact.getOrganization());
        ContactDataReader.setPhoneData(resolver, rawId_selectionArgs, contact.getPhone(), false);
        ContactDataReader.setRelationData(resolver, rawId_selectionArgs, contact.getRelation());
        ContactDataReader.setSipAddressData(resolver, rawId_selectionArgs, contact.getSipAddress());
        ContactDataReader.setStructuredNameData(resolver, rawId_selectionArgs, contact.getStructuredName());
        ContactDataReader.setStructuredPostalData(resolver, rawId_selectionArgs, contact.getStructuredPostal());
        ContactDataReader.setWebsiteData(resolver, rawId_selectionArgs, contact.getWebsite());

        // Photo data is read only when excludePhoto is false.
        if (!excludePhoto) {
            ContactDataReader.setPhotoData(resolver, rawId_selectionArgs, contact.getPhoto());
        }
        return contact;
    }

    /**
     * Builds the list of restore targets. Accounts that own groups come in with count 0, then the
     * device's own account when both its name and type are known. Every non-deleted raw contact
     * adds 1 to its account, or adds a new entry. Example: group account A and raw rows A, A, B
     * give A=2 and B=1. When nothing was found, a null-account entry is added. Failures are
     * logged, and the partial list is still sorted and returned.
     */
    public ArrayList createRestoreTargetAccounts() {

        // Get list of accounts
        ArrayList accountList = getOtherAccounts(context);

        // Log list of accounts
        String str = logTag;
        AppLogger.debug(str, "[createRestoreTargetContactsList] accountList = " + accountList);

        Cursor cursor = null;
        try {
            // Add in phone account information
            String phoneAccountName = AccountHelper.getAccountName(context);
            String phoneAccountType = AccountHelper.getAccountType(context);

            AppLogger.debug(str, "[createRestoreTargetContactsList] phoneAccountName = " + phoneAccountName);
            AppLogger.debug(str, "[createRestoreTargetContactsList] phoneAccountType = " + phoneAccountType);

            boolean workingAccount = false;
            if (StringUtils.isNotEmpty(phoneAccountName) && StringUtils.isNotEmpty(phoneAccountType)) {
                workingAccount = true;
            }
            if (workingAccount) {
                AppLogger.debug(str, "[createRestoreTargetContactsList] added phone account");
                // Added with phoneAccount true, so compareAccounts puts it first. Its own raw
                // contacts are then skipped by isSameAccountPair, so its count stays 0.
                accountList.add(new AccountInfo(phoneAccountName, phoneAccountType, 0, true));
            }

            // Build list of account names and types
            String[] accountColumns = {ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE};
            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, accountColumns,
                    ContactsContract.RawContacts.DELETED + "=0", null,
                    ContactsContract.RawContacts.ACCOUNT_NAME + "," + ContactsContract.RawContacts.ACCOUNT_TYPE);

            if (cursor != null && cursor.moveToFirst()) {
                int accountNameIndex = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME);
                int accountTypeIndex = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE);
                do {
                    String accountName = cursor.getString(accountNameIndex);
                    String accountType = cursor.getString(accountTypeIndex);
                    if (!StringUtils.isEmpty(accountName) && !StringUtils.isEmpty(accountType)
                            && !AccountHelper.isSameAccountPair(phoneAccountName, phoneAccountType, accountName, accountType)) {
                        AccountInfo matchingAccount = null;
                        Iterator it = accountList.iterator();
                        while (it.hasNext()) {
                            AccountInfo existingAccount = (AccountInfo) it.next();
                            if (existingAccount.matchesAccount(accountName, accountType)) {
                                matchingAccount = existingAccount;
                                break;
                            }
                        }

                        if (matchingAccount != null) {
                            matchingAccount.incrementContactCount();
                        } else {
                            AccountInfo newAccount = new AccountInfo(accountName, accountType, 1);
                            AppLogger.debug(logTag, "[createRestoreTargetContactsList] add list\n\tname=" + accountName + "\n\ttype=" + accountType);
                            accountList.add(newAccount);
                        }
                    }
                } while (cursor.moveToNext());
                // The null name and type entry gives restore a target when no account exists;
                // runRestore then passes nulls to restoreGroup and restoreContact.
                if (!workingAccount && accountList.size() == 0) {
                    AppLogger.debug(logTag, "[createRestoreTargetContactsList] added null account");
                    accountList.add(new AccountInfo(null, null, 0, true));
                }

            } else {
                if (!workingAccount && accountList.size() == 0) {
                    AppLogger.debug(str, "[createRestoreTargetContactsList] added null account");
                    accountList.add(new AccountInfo(null, null, 0, true));
                }
                AppLogger.warn(str, "[createRestoreTargetContactsList] cursor is null or fail moveToFirst");
            }

            // The finally block still closes the cursor after this return.
            return sortAccounts(accountList);
        } catch (Exception e) {
            AppLogger.error(logTag, "[createRestoreTargetContactsList]", e);
        } finally {
            FileUtils.closeCursor(cursor);
        }

        return sortAccounts(accountList);
    }

    /**
     * Estimates 1024 bytes per non-empty contact, counting them first if needed. Example: 100
     * contacts give 102400.
     */
    public long getBackupBytes() {
        if (backupCount == -1) {
            getModeId();
        }
        return backupCount * 1024L;
    }

    /**
     * Restore builds file paths with this name, while backupContactsFile builds the same
     * "Contacts" + index + ".json" pattern inline, so both must change together.
     */
    protected String getContactsFileName(int index) {
        return "Contacts" + index + ".json";
    }

    /**
     * Restore reads from the removable SD restore path, while backup writes to getTargetPath,
     * which uses the SD backup default path. Both add CONTACTS_DIR.
     */
    public String getBackupDirectory() {
        return StorageUtils.getRemovableSDRestorePath() + PathConstants.CONTACTS_DIR;
    }

    /**
     * Runs the cached file scan if needed, so restoreBytes is filled before it is returned.
     */
    public long getRestoreTotalBytes() {
        getRestoreState();
        return restoreBytes;
    }

    /**
     * Returning false here makes the matchers compare the first email, phone and organization, and
     * lets queryNameMatch fall back to the display name.
     */
    protected boolean isCloudRestore(ProcessType check_type) {
        return false;
    }

    /**
     * With false, restoreContact copies a ringtone only when hasRingtone finds that its URI still
     * resolves on this device.
     */
    boolean isRingtoneOverwrite(ProcessType processType) {
        return false;
    }

    /**
     * Reads every row of the Groups table into GroupData, deleted rows included, and hands each to
     * the listener. restoreGroup later skips the deleted ones. The walk stops when the process
     * finishes or errors, which calls onCancelled, or when the listener returns false. A null or
     * empty cursor gives true, and exceptions are logged and give false.
     */
    protected boolean forEachGroup(GroupListener groupListener) {
        try {
            Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int idIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups._ID);
                        int accountTypeIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_TYPE);
                        int accountNameIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_NAME);
                        int sync1Index = cursor.getColumnIndexOrThrow(ContactsContract.Groups.SYNC1);
                        int sync2Index = cursor.getColumnIndexOrThrow(ContactsContract.Groups.SYNC2);
                        int sync3Index = cursor.getColumnIndexOrThrow(ContactsContract.Groups.SYNC3);
                        int sync4Index = cursor.getColumnIndexOrThrow(ContactsContract.Groups.SYNC4);
                        int systemIdIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.SYSTEM_ID);
                        int groupVisibleIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.GROUP_VISIBLE);
                        int shouldSyncIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.SHOULD_SYNC);
                        int deletedIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.DELETED);
                        int versionIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.VERSION);
                        int titleIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.TITLE);
                        int dirtyIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.DIRTY);
                        int sourceIdIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.SOURCE_ID);
                        int notesIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.NOTES);
                        // These three columns are looked up by name; if the provider lacks one,
                        // getColumnIndexOrThrow throws and the outer catch returns false.
                        int autoAddIndex = cursor.getColumnIndexOrThrow("auto_add");
                        int favoritesIndex = cursor.getColumnIndexOrThrow("favorites");
                        int groupIsReadOnlyIndex = cursor.getColumnIndexOrThrow("group_is_read_only");

                        do {
                            if (isSuccess() || isErrorState()) {
                                onCancelled();
                                cursor.close();
                                return false;
                            }
                            GroupData groupData = new GroupData();
                            groupData.setId(cursor.getInt(idIndex));
                            groupData.setAccountName(cursor.getString(accountNameIndex));
                            groupData.setAccountType(cursor.getString(accountTypeIndex));
                            groupData.setSync1(cursor.getString(sync1Index));
                            groupData.setSync2(cursor.getString(sync2Index));
                            groupData.setSync3(cursor.getString(sync3Index));
                            groupData.setSync4(cursor.getString(sync4Index));
                            groupData.setSystemId(cursor.getString(systemIdIndex));
                            groupData.setGroupVisible(cursor.getInt(groupVisibleIndex));
                            groupData.setShouldSync(cursor.getInt(shouldSyncIndex));
                            groupData.setDeleted(cursor.getInt(deletedIndex));
                            groupData.setVersion(cursor.getInt(versionIndex));
                            groupData.setTitle(cursor.getString(titleIndex));
                            groupData.setDirty(cursor.getInt(dirtyIndex));
                            groupData.setSourceId(cursor.getString(sourceIdIndex));
                            groupData.setNotes(cursor.getString(notesIndex));
                            if (autoAddIndex >= 0) {
                                groupData.setAutoAdd(cursor.getInt(autoAddIndex));
                            }
                            if (favoritesIndex >= 0) {
                                groupData.setFavorites(cursor.getString(favoritesIndex));
                            }
                            if (groupIsReadOnlyIndex >= 0) {
                                groupData.setGroupIsReadOnly(cursor.getInt(groupIsReadOnlyIndex));
                            }
                            if (!groupListener.onGroup(groupData)) {
                                cursor.close();
                                return false;
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Throwable th) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return true;

        } catch (Exception e) {
            AppLogger.error(logTag, "[backupGroups]", e);
            return false;
        }
    }

    /**
     * Restores into the account chosen through ContactAccountStore, or into a null account when
     * none was chosen. Groups are restored before contacts because restoreContact recreates
     * memberships through the groupIdMap that restoreGroup fills. Denied contact permissions skip
     * both steps.
     */
    public void runRestore() {
        if (isSuccess() || isErrorState()) {
            return;
        }
        BackupOption moduleManager = this.listener;
        BackupTarget backupTarget = BackupTarget.ADDRESS_BOOK;
        moduleManager.onStart(getLabel(backupTarget.getName(), backupTarget.toModuleType()));
        if (PermissionChecker.getDeniedPermissions(context, 2) == null) {
            AccountInfo selected_contact_account = ContactAccountStore.create(context).getSelectedContactAccount();
            String accountName = null;
            String accountType = selected_contact_account == null ? null : selected_contact_account.getAccountType();
            if (selected_contact_account != null) {
                accountName = selected_contact_account.getAccountName();
            }
            restoreGroupsSd(accountType, accountName);
            restoreContacts(accountType, accountName);
        }
    }

    /**
     * Restores one contact unless hasMatchingContact finds it on the device, in which case it
     * counts as a success with no insert. Otherwise it builds one batch: the raw contact insert
     * first, then a data row insert for each non-empty item, each pointing back to that insert.
     * The batch is applied in a single applyBatch call. Success means the batch returned results.
     * Progress is reported only for SD_RESTORE. A null contact returns false and is not recorded.
     */
    protected boolean restoreContact(Contact contact, ProcessType processType, int index, String accountType, String accountName, ProgressListener listener) {
        if (contact == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        ArrayList operations = new ArrayList();

        if (listener != null) {
            listener.onStart();
        }

        // Index of the raw contact insert that the data rows refer back to
        int backreference = operations.size();
        if (hasMatchingContact(resolver, contact, processType)) {
            recordResult(true);
            if (processType == ProcessType.SD_RESTORE) {
                updateProgress(index);
            }
            return true;
        }

        // Build collection of contact operations
        ContentProviderOperation.Builder insert = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
        if (contact.getStarred() != null) {
            insert.withValue(ContactsContract.RawContacts.STARRED, contact.getStarred());
        }
        if (contact.getSendToVoicemail() != null) {
            insert.withValue(ContactsContract.RawContacts.SEND_TO_VOICEMAIL, contact.getSendToVoicemail());
        }
        if (debugLog) {
            AppLogger.debug(logTag, "[restoreContact] existRingtone : " + hasRingtone(contact.getCustomRington()));
        }
        // The ringtone value is written only when overwriting is allowed or the URI still
        // resolves; otherwise the raw contact gets no custom ringtone.
        if (!isRingtoneOverwrite(processType) && !hasRingtone(contact.getCustomRington())) {
            operations.add(insert.build());
        } else {
            operations.add(insert.withValue(ContactsContract.RawContacts.CUSTOM_RINGTONE, contact.getCustomRington()).build());
        }
        // The lists from Contact are iterated without null checks, so a Contact must carry
        // non-null lists for every kind used below.
        ArrayList<EmailData> emails = contact.getEmail();
        Iterator it = emails.iterator();
        while (it.hasNext()) {
            EmailData next = (EmailData) it.next();
            if (!next.isEmpty()) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, next.getData1())
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, next.getData2())
                        .withValue(ContactsContract.CommonDataKinds.Email.LABEL, next.getData3())
                        .withValue("data4", next.getData4()).build());
            }
        }
        ArrayList<BaseData> events = contact.getEvent();
        Iterator it2 = events.iterator();
        while (it2.hasNext()) {
            BaseData next2 = (BaseData) it2.next();
            if (!next2.isEmpty()) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, next2.getData1())
                        .withValue(ContactsContract.CommonDataKinds.Event.TYPE, next2.getData2())
                        .withValue(ContactsContract.CommonDataKinds.Event.LABEL, next2.getData3()).build());
            }
        }

        // Handle contact group membership
        ArrayList<Integer> groupMembership = contact.getGroupMembership();
        Iterator it3 = groupMembership.iterator();
        while (it3.hasNext()) {
            Integer num = (Integer) it3.next();
            // A group that was not restored maps to -1, and its membership row is skipped rather
            // than pointing to a wrong group.
            long newGroup = this.groupIdMap.get(num.intValue(), -1L);
            if (debugLog) {
                AppLogger.debug(logTag, "[restoreContact] *** insert\n\tgroup id=" + newGroup + "\n" + "\tname=" + contact.getStructuredName().getData1());
            }
            if (newGroup != -1) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, Long.valueOf(newGroup)).build());
            }

        }

        // Handle contact IM info
        ArrayList<ImData> ims = contact.getIm();
        Iterator it4 = ims.iterator();
        while (it4.hasNext()) {
            ImData next3 = (ImData) it4.next();
            if (!next3.isEmpty()) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Im.DATA, next3.getData1())
                        .withValue(ContactsContract.CommonDataKinds.Im.TYPE, next3.getData2())
                        .withValue(ContactsContract.CommonDataKinds.Im.LABEL, next3.getData3())
                        .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, next3.getData5())
                        .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, next3.getData6()).build());
            }
        }

        // Handle contact nickname
        BaseData nickname = contact.getNickname();
        if (!nickname.isEmpty()) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickname.getData1())
                    .withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, nickname.getData2())
                    .withValue(ContactsContract.CommonDataKinds.Nickname.LABEL, nickname.getData3()).build());
        }

        // Handle contact notes
        ArrayList<String> notes = contact.getNote();
        Iterator it5 = notes.iterator();
        while (it5.hasNext()) {
            String str = (String) it5.next();
            // Notes have no emptiness check, so each stored string, empty ones included, becomes
            // its own note row.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, str).build());
        }

        // Handle organization
        ArrayList<OrganizationData> organizations = contact.getOrganization();
        Iterator it6 = organizations.iterator();
        while (it6.hasNext()) {
            OrganizationData next4 = (OrganizationData) it6.next();
            if (!next4.isEmpty()) {
                ContentProviderOperation.Builder insert2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, next4.getData1())
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, next4.getData2())
                        .withValue(ContactsContract.CommonDataKinds.Organization.LABEL, next4.getData3())
                        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, next4.getData4())
                        .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, next4.getData5())
                        .withValue(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION, next4.getData6())
                        .withValue(ContactsContract.CommonDataKinds.Organization.SYMBOL, next4.getData7())
                        .withValue(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME, next4.getData8())
                        .withValue(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION, next4.getData9());
                // PHONETIC_NAME_STYLE is set only when FileUtils.canScanMedia is true; otherwise
                // the column is left out of the insert.
                if (FileUtils.canScanMedia) {
                    insert2.withValue(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME_STYLE, next4.getData10());
                }
                operations.add(insert2.build());
            }
        }

        // Handle contact phone information
        ArrayList<PhoneData> phones = contact.getPhone();
        Iterator it7 = phones.iterator();
        while (it7.hasNext()) {
            PhoneData next5 = (PhoneData) it7.next();
            if (!next5.isEmpty()) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, next5.getData1())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, next5.getData2())
                        .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, next5.getData3())
                        .withValue("data4", next5.getData4()).build());
            }
        }

        // Handle contact relation information
        ArrayList<BaseData> relations = contact.getRelation();
        Iterator it8 = relations.iterator();
        while (it8.hasNext()) {
            BaseData next6 = (BaseData) it8.next();
            if (!next6.isEmpty()) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Relation.DATA, next6.getData1())
                        .withValue(ContactsContract.CommonDataKinds.Relation.TYPE, next6.getData2())
                        .withValue(ContactsContract.CommonDataKinds.Relation.LABEL, next6.getData3()).build());
            }
        }

        // Handle sip address information
        ArrayList<BaseData> sipAddresses = contact.getSipAddress();
        Iterator it9 = sipAddresses.iterator();
        while (it9.hasNext()) {
            BaseData next7 = (BaseData) it9.next();
            if (!next7.isEmpty()) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS, next7.getData1())
                        .withValue(ContactsContract.CommonDataKinds.SipAddress.TYPE, next7.getData2())
                        .withValue(ContactsContract.CommonDataKinds.SipAddress.LABEL, next7.getData3()).build());
            }
        }

        // Handle structured name information
        StructuredNameData structured_name_data = contact.getStructuredName();
        if (!structured_name_data.isEmpty()) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, structured_name_data.getData1())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, structured_name_data.getData2())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, structured_name_data.getData3())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, structured_name_data.getData4())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, structured_name_data.getData5())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, structured_name_data.getData6())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, structured_name_data.getData7())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, structured_name_data.getData8())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, structured_name_data.getData9()).build());
        }

        // Handle structured postal information
        ArrayList<StructuredPostalData> structuredPostals = contact.getStructuredPostal();
        Iterator it10 = structuredPostals.iterator();
        while (it10.hasNext()) {
            StructuredPostalData next8 = (StructuredPostalData) it10.next();
            if (!next8.isEmpty()) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, next8.getData1())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, next8.getData2())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, next8.getData3())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, next8.getData4())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, next8.getData5())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, next8.getData6())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, next8.getData7())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, next8.getData8())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, next8.getData9())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, next8.getData10()).build());
            }
        }

        // Handle website information
        ArrayList<BaseData> websites = contact.getWebsite();
        Iterator it11 = websites.iterator();
        while (it11.hasNext()) {
            BaseData next9 = (BaseData) it11.next();
            if (!next9.isEmpty()) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Website.URL, next9.getData1())
                        .withValue(ContactsContract.CommonDataKinds.Website.TYPE, next9.getData2())
                        .withValue(ContactsContract.CommonDataKinds.Website.LABEL, next9.getData3()).build());
            }
        }

        // Handle contact photo information
        PhotoData photo = contact.getPhoto();
        if (!photo.isEmpty()) {
            // The restored photo becomes the raw contact's primary photo but not the aggregate
            // contact's super-primary one.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backreference)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.Data.IS_PRIMARY, 1)
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 0)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo.getData15()).build());
        }

        ContentProviderResult[] contentProviderResultArr = null;
        try {
            // Any failure of the batch is logged and leaves the result array null, which is
            // recorded below as a failed contact.
            contentProviderResultArr = resolver.applyBatch(ContactsContract.AUTHORITY, operations);

            if (debugLog) {
                AppLogger.info(logTag, "[restoreContact]" + (index + 1) + " insert result.length=" + contentProviderResultArr.length);
            }
        } catch (Exception e) {
            AppLogger.warn(logTag, "[restoreContact]", e);
        }

        boolean resultsValid = contentProviderResultArr != null && contentProviderResultArr.length > 0;
        recordResult(resultsValid);
        if (resultsValid) {
            addSuccessSize(1024L);
        }
        if (processType == ProcessType.SD_RESTORE) {
            updateProgress(index);
        }
        operations.clear();
        return resultsValid;
    }

    /**
     * Restores each contact of one JSON array in order. contactIndex restarts at 0 on every call,
     * so with one call per file the progress index counts within the current file. A finished or
     * failed process returns at once, without reading the rest of the array.
     */
    protected void restoreContactsFromReader(JsonReader jsonReader, Gson gson, ProcessType processType, String accountType, String accountName, ProgressListener listener) throws IOException {
        jsonReader.beginArray();
        int contactIndex = 0;
        while (true) {
            if (!jsonReader.hasNext()) {
                break;
            }
            if (isSuccess() || isErrorState()) {
                return;
            }
            Contact contact = (Contact) gson.fromJson(jsonReader, Contact.class);
            restoreContact(contact, processType, contactIndex, accountType, accountName, listener);
            contactIndex++;
        }
        jsonReader.endArray();
    }

    /**
     * Counts the non-deleted raw contacts that isEmptyContact does not reject, and caches the
     * result in backupCount. This costs up to five queries per raw contact, which is why the count
     * is kept. Exceptions are logged and leave the count reached so far.
     */
    @Override
    public int getModeId() {
        if (backupCount == -1) {
            backupCount = 0;
            ContentResolver resolver = context.getContentResolver();
            try {
                Cursor rawContactCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, rawContactColumns,
                        ContactsContract.Groups.DELETED + "=0", null, null);
                if (rawContactCursor != null) {
                    try {
                        if (rawContactCursor.moveToFirst()) {
                            int idColumnIndex = rawContactCursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID);
                            do {
                                if (!isEmptyContact(resolver, rawContactCursor.getLong(idColumnIndex))) {
                                    backupCount++;
                                }
                            } while (rawContactCursor.moveToNext());
                        }
                    } catch (Throwable th) {
                        try {
                            rawContactCursor.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                }

                if (rawContactCursor != null) {
                    rawContactCursor.close();
                }
            } catch (Exception e3) {
                AppLogger.error(logTag, "[getBackupCount]", e3);
            }
        }
        return backupCount;
    }

    /**
     * Maps one backed-up group to a group in the target account. Null and deleted groups are
     * skipped. A group with the same title in that account is reused, taking the id of the last
     * matching row; otherwise one is inserted with the backed-up values but the target account.
     * Either way groupIdMap links the old id to the device id, and a failed insert leaves no
     * mapping.
     */
    protected void restoreGroup(GroupData groupData, String accountType, String accountName) {

        if (groupData == null) {
            return;
        }
        if (groupData.getDeleted() != 0) {
            if (debugLog) {
                AppLogger.debug(logTag, "[restoreGroup] *** continue\n\tdeleted=" + groupData.getDeleted() + "\n\tTitle=" + groupData.getTitle());
            }
            return;
        }
        ContentResolver resolver = context.getContentResolver();

        SelectionQuery selectionQuery = buildGroupSelection(accountType, accountName, groupData.getTitle());
        try {
            Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, idColumns, selectionQuery.selection, selectionQuery.selectionArgs, null);
            if (cursor != null) {
                try {
                    if (!cursor.moveToFirst()) {
                        ContentValues insertValues = new ContentValues();
                        insertValues.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
                        insertValues.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
                        insertValues.put(ContactsContract.Groups.SYNC1, groupData.getSync1());
                        insertValues.put(ContactsContract.Groups.SYNC2, groupData.getSync2());
                        insertValues.put(ContactsContract.Groups.SYNC3, groupData.getSync3());
                        insertValues.put(ContactsContract.Groups.SYNC4, groupData.getSync4());
                        insertValues.put(ContactsContract.Groups.SYSTEM_ID, groupData.getSystemId());
                        insertValues.put(ContactsContract.Groups.GROUP_VISIBLE, groupData.getGroupVisible());
                        insertValues.put(ContactsContract.Groups.SHOULD_SYNC, groupData.getShouldSync());
                        insertValues.put(ContactsContract.Groups.DELETED, groupData.getDeleted());
                        insertValues.put(ContactsContract.Groups.VERSION, groupData.getVersion());
                        insertValues.put(ContactsContract.Groups.TITLE, groupData.getTitle());
                        insertValues.put(ContactsContract.Groups.DIRTY, groupData.getDirty());
                        insertValues.put(ContactsContract.Groups.SOURCE_ID, groupData.getSourceId());
                        insertValues.put(ContactsContract.Groups.NOTES, groupData.getNotes());
                        // -1 for auto_add and group_is_read_only and null for favorites mean the
                        // value was not read, so the column is left out of the insert.
                        if (groupData.getAutoAdd() != -1) {
                            insertValues.put("auto_add", groupData.getAutoAdd());
                        }
                        if (groupData.getFavorites() != null) {
                            insertValues.put("favorites", groupData.getFavorites());
                        }
                        if (groupData.getGroupIsReadOnly() != -1) {
                            insertValues.put("group_is_read_only", groupData.getGroupIsReadOnly());
                        }
                        try {
                            Uri uri = resolver.insert(ContactsContract.Groups.CONTENT_URI, insertValues);
                            if (uri == null) {
                                AppLogger.warn(logTag, "[restoreGroup] insert fail :" + groupData.getTitle());
                            } else {
                                long parseId = ContentUris.parseId(uri);
                                AppLogger.debug(logTag, "[restoreGroup] insert\n\tid=" + parseId + "\n\tTitle=" + groupData.getTitle());
                                this.groupIdMap.put(groupData.getId(), parseId);
                            }
                        } catch (Exception e) {
                            AppLogger.error(logTag, "[restoreGroup] insert:" + groupData.getTitle(), e);
                        }
                    } else {
                        cursor.moveToLast();
                        long id = cursor.getInt(0);
                        AppLogger.debug(logTag, "[restoreGroup] exist\n\tid=" + id + "\n\tTitle=" + groupData.getTitle());
                        this.groupIdMap.put(groupData.getId(), id);
                    }
                } catch (Throwable th) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e2) {
            AppLogger.error(logTag, "[restoreGroup]", e2);
        }
    }

    @Override
    protected String getTargetPath() {
        // Backup writes under the default removable SD backup path plus CONTACTS_DIR; restore
        // reads from getBackupDirectory instead.
        return StorageUtils.getRemovableSDBackupPathDefault(context) + PathConstants.CONTACTS_DIR;
    }

    /**
     * Restores groups one by one from the JSON array that backupGroupsFile writes. A finished or
     * failed process returns at once, without reading the rest of the array.
     */
    protected void restoreGroupsFromReader(JsonReader reader, String accountType, String accountName) throws IOException {
        Gson gson = new Gson();

        reader.beginArray();
        while (true) {
            if (!reader.hasNext()) {
                break;
            }
            if (isSuccess() || isErrorState()) {
                return;
            }
            GroupData groupData = (GroupData) gson.fromJson(reader, GroupData.class);
            restoreGroup(groupData, accountType, accountName);
        }
        reader.endArray();
    }

    /**
     * Gson adapter that writes byte arrays as Base64 text without line breaks. On reading it
     * accepts either that text or a JSON array of numbers, which a plain Gson parses, so both
     * forms load back into byte[].
     */
    private static class ByteArrayAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        private Gson gson = null;

        @Override
        public JsonElement serialize(byte[] bArr, Type type, JsonSerializationContext serializationContext) {
            return encodeBytes(bArr, type, serializationContext);
        }

        @Override
        public byte[] deserialize(JsonElement gsonElement, Type type, JsonDeserializationContext jsonContext) {

            if (gsonElement.isJsonArray()) {
                return (byte[]) getGson().fromJson(gsonElement, type);
            }

            return Base64.decode(gsonElement.getAsString(), Base64.NO_WRAP);

        }

        /**
         * Created on first use and guarded by the instance lock, so concurrent deserialize calls
         * share one plain Gson.
         */
        private synchronized Gson getGson() {
            if (this.gson == null) {
                this.gson = new Gson();
            }
            return this.gson;
        }

        public JsonElement encodeBytes(byte[] bArr, Type type, JsonSerializationContext serializationContext) {
            String encodeToString = Base64.encodeToString(bArr, Base64.NO_WRAP);
            return new JsonPrimitive(encodeToString);
        }
    }
}
