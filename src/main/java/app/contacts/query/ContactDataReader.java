/*
 * Reads the rows of one raw contact from the Android contacts provider's Data table, with one
 * method for each data kind, and copies column values into holder objects or plain values that the
 * caller supplies. Each setter builds a selection of raw_contact_id plus a fixed MIME type and
 * binds its acolumns array as the selection arguments. It then walks the cursor from the first row
 * and either appends one entry per row to the caller's list or fills a single caller-owned object
 * from the first row only. isEmptyData instead takes the raw contact id and MIME type directly,
 * and only reports whether any returned column holds a value that StringUtils.isNotBlank accepts.
 * The only shared state is the log tag and, in setOrganizationData, the FileUtils.canScanMedia
 * flag. Every method closes its cursor and catches and logs exceptions instead of throwing them,
 * so a caller may get a list holding only the rows read before a failure.
 */
package app.contacts.query;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.lanretix.android.ausdbackup.data.contact.BaseData;
import com.lanretix.android.ausdbackup.data.contact.EmailData;
import com.lanretix.android.ausdbackup.data.contact.ImData;
import com.lanretix.android.ausdbackup.data.contact.OrganizationData;
import com.lanretix.android.ausdbackup.data.contact.PhoneData;
import com.lanretix.android.ausdbackup.data.contact.PhotoData;
import com.lanretix.android.ausdbackup.data.contact.StructuredNameData;
import com.lanretix.android.ausdbackup.data.contact.StructuredPostalData;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 連絡先情報データ取得
 */
public abstract class ContactDataReader {

    /**
     * ログ用タグ
     */
    private static final String logTag = "d";

    /**
     * 連絡先情報データが無いか判定します。<br>
     * <br>
     * 有効な文字がある場合FALSEを返却、無い場合TRUEを返却<br>
     *
     * @param contentResolver contentResolver
     * @param rawContactId 連絡先id
     * @param acolumns 取得フィールド配列
     * @param mimeType mimetype
     * @param bSingle 先頭行のみ判定
     * @return true：無 false：有
     */
    public static boolean isEmptyData(ContentResolver contentResolver, long rawContactId, String[] acolumns, String mimeType, boolean bSingle) {
        // ret starts as true, so a null cursor, a query with zero rows, or an exception before any
        // accepted value all report the data as empty.
        boolean ret = true;
        try {
            // Both the raw contact id and the MIME type are bound as selection arguments, which
            // must be strings, hence the conversions. Here acolumns is the projection, so only
            // those columns are tested, and a null projection returns every Data column.
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND " + Data.MIMETYPE + "=?";
            String[] selectionArgs = {String.valueOf(rawContactId), String.valueOf(mimeType)};
            // try-with-resources closes the cursor on every exit path, including the labelled
            // breaks below and an exception thrown while reading.
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI, acolumns, selection, selectionArgs, null)) {
                if(cursor != null) {
                    if (cursor.moveToFirst()) {
                        // The labelled do-while lets the inner column loop leave both loops at
                        // once. Trace: suppose the first row's values are all rejected by
                        // StringUtils.isNotBlank and the second row's second column is accepted.
                        // With bSingle false the result is false; with bSingle true only the first
                        // row is read, so the result stays true.
                        break_all : do {
                            // Every column of the row is tested, so the projection decides what
                            // counts as data. A projected column that is always filled, such as
                            // _ID, would make any existing row count as non-empty.
                            for (int i=0;i<cursor.getColumnCount();i++) {
                                if (StringUtils.isNotBlank(cursor.getString(i))) {
                                    // The first accepted value settles the answer, so the
                                    // remaining columns and rows are never read.
                                    ret = false;
                                    break break_all;
                                }
                            }
                            // With bSingle false the loop ends only when moveToNext finds no
                            // further row. With bSingle true it stops after the first row whatever
                            // that row held.
                            if(!bSingle) {
                                if (!cursor.moveToNext()) {
                                    break break_all;
                                }
                            } else {
                                break break_all;
                            }
                        } while (true);
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged and ret is returned unchanged, which is true because ret is
            // set to false only immediately before the loop exits.
            AppLogger.error(logTag, "[isEmptyData] rawContactId", e);
        }
        return ret;
    }

    /**
     * メールアドレス情報を取得しリストに追加します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param arraylist
     *            格納先リスト
     * @param bFlag
     *            trueの場合先頭行のみ
     */
    public static void setEmailData(ContentResolver contentResolver, String[] acolumns, ArrayList arraylist, boolean bFlag) {
        try {
            // The single ? is bound from acolumns, which here is the selection-argument array, not
            // a projection, and it must supply the raw contact id. The MIME type is a constant
            // written into the SQL as a quoted literal.
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE + "'";
            // A null projection returns every Data column, so the index lookups below find their
            // columns by name in the full row.
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // Indices are looked up once, after moveToFirst, because every row shares
                        // the same columns. DATA uses getColumnIndex, which gives -1 when the
                        // column is absent, so its value is then simply skipped. The other three
                        // use getColumnIndexOrThrow, whose IllegalArgumentException ends the
                        // method through the catch with nothing added.
                        int data1_index = cursor.getColumnIndex(Email.DATA);
                        int data2_index = cursor.getColumnIndexOrThrow(Email.TYPE);
                        int data3_index = cursor.getColumnIndexOrThrow(Email.LABEL);
                        int data4_index = cursor.getColumnIndexOrThrow(Email.DISPLAY_NAME);
                        do {
                            // A fresh holder per row keeps list entries independent. Mapping:
                            // address to data1, TYPE to data2, LABEL to data3, DISPLAY_NAME to
                            // data4. TYPE is read with getString, so its integer code is stored as
                            // text.
                            EmailData mEmailData = new EmailData();

                            // The -1 guard matters here because getString with index -1 would
                            // throw and abort the whole kind.
                            if(data1_index >= 0) {
                                String data1_value = cursor.getString(data1_index);
                                mEmailData.setData1(data1_value);
                            }
                            String data2_value = cursor.getString(data2_index);
                            String data3_value = cursor.getString(data3_index);
                            String data4_value = cursor.getString(data4_index);

                            mEmailData.setData2(data2_value);
                            mEmailData.setData3(data3_value);
                            mEmailData.setData4(data4_value);

                            // The row is added before the loop test, so the first row is always
                            // kept, even when bFlag is true.
                            arraylist.add(mEmailData);

                            // bFlag short-circuits the test. When it is true the cursor is never
                            // advanced and exactly one entry is added. When it is false the loop
                            // ends once moveToNext reports no row. For example, three email rows
                            // add one EmailData with bFlag true and three with bFlag false.
                            if(bFlag || !cursor.moveToNext()) {
                                break;
                            }
                        } while(true);
                    }
                }
            } catch (Exception e) {
                // This catch covers the query and the row loop. Entries added before the failure
                // stay in arraylist, so the caller may see a partial list.
                AppLogger.error(logTag, "[setEmailData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setEmailData]", e);
        }
    }

    /**
     * イベント情報を取得しリストに追加します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param arraylist
     *            格納先リスト
     */
    public static void setEventData(ContentResolver contentResolver, String[] acolumns, ArrayList arraylist) {
        try {
            // Same selection pattern as setEmailData: acolumns binds the raw contact id and the
            // MIME type is inlined.
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + Event.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // Mapping: START_DATE to data1, TYPE to data2, LABEL to data3, in a plain
                        // BaseData. All three indices are required, and there is no first-row-only
                        // option, so every event row is added.
                        int data1_index = cursor.getColumnIndexOrThrow(Event.START_DATE);
                        int data2_index = cursor.getColumnIndexOrThrow(Event.TYPE);
                        int data3_index = cursor.getColumnIndexOrThrow(Event.LABEL);
                        do {
                            BaseData mEventData = new BaseData();

                            // The date is copied as the provider's stored text, with no parsing or
                            // reformatting.
                            String data1_value = cursor.getString(data1_index);
                            String data2_value = cursor.getString(data2_index);
                            String data3_value = cursor.getString(data3_index);

                            mEventData.setData1(data1_value);
                            mEventData.setData2(data2_value);
                            mEventData.setData3(data3_value);

                            arraylist.add(mEventData);

                            // The loop stops when moveToNext finds no row. Because the first row
                            // was already checked by moveToFirst, an empty cursor adds nothing.
                            if(!cursor.moveToNext()) {
                                break;
                            }
                        } while(true);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setEventData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setEventData]", e);
        }
    }

    /**
     * グループ所属情報を取得しリストに追加します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param arraylist
     *            格納先リスト
     */
    public static void setGroupMembershipData(ContentResolver contentResolver, String[] acolumns, ArrayList arraylist) {
        try {
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // Only the group's row id is read. It is added as a boxed Integer, not a
                        // holder object, so this list holds integers, one per membership row.
                        int data1_index = cursor.getColumnIndexOrThrow(GroupMembership.GROUP_ROW_ID);
                        do {
                            // getInt is used instead of getString, so the id is stored as a number
                            // that the caller can match against group ids.
                            int data1_value = cursor.getInt(data1_index);
                            arraylist.add(data1_value);

                            if(!cursor.moveToNext()) {
                                break;
                            }
                        } while(true);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setGroupMembershipData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setGroupMembershipData]", e);
        }
    }

    /**
     * IM情報を取得しリストに追加します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param arraylist
     *            格納先リスト
     */
    public static void setImData(ContentResolver contentResolver, String[] acolumns, ArrayList arraylist) {
        try {
            // acolumns again supplies the raw contact id, and the IM MIME type is fixed in the SQL
            // text.
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + Im.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // Mapping: DATA to data1, TYPE to data2, LABEL to data3, PROTOCOL to
                        // data5, CUSTOM_PROTOCOL to data6. Slot four is not set by this method.
                        // All five columns are required, so one missing column drops the whole
                        // kind.
                        int data1_index = cursor.getColumnIndexOrThrow(Im.DATA);
                        int data2_index = cursor.getColumnIndexOrThrow(Im.TYPE);
                        int data3_index = cursor.getColumnIndexOrThrow(Im.LABEL);
                        int data5_index = cursor.getColumnIndexOrThrow(Im.PROTOCOL);
                        int data6_index = cursor.getColumnIndexOrThrow(Im.CUSTOM_PROTOCOL);
                        do {
                            ImData mImData = new ImData();

                            String data1_value = cursor.getString(data1_index);
                            String data2_value = cursor.getString(data2_index);
                            String data3_value = cursor.getString(data3_index);
                            // PROTOCOL is an integer code read as text. CUSTOM_PROTOCOL carries
                            // the protocol name used when that code marks a custom protocol, so
                            // both are kept together.
                            String data5_value = cursor.getString(data5_index);
                            String data6_value = cursor.getString(data6_index);

                            mImData.setData1(data1_value);
                            mImData.setData2(data2_value);
                            mImData.setData3(data3_value);
                            mImData.setData5(data5_value);
                            mImData.setData6(data6_value);

                            arraylist.add(mImData);

                            if(!cursor.moveToNext()) {
                                break;
                            }
                        } while(true);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setImData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setImData]", e);
        }
    }

    /**
     * ニックネーム情報を取得し設定します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param mBaseData
     *            設定先
     */
    public static void setNicknameData(ContentResolver contentResolver, String[] acolumns, BaseData mBaseData) {
        // The three locals are declared outside the try but are assigned only inside the first-row
        // branch, so they never reach the setters unassigned.
        String data1_value;
        String data2_value;
        String data3_value;
        try {
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + Nickname.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    // Only the first matching row is read, so any further nicknames of the same
                    // raw contact are ignored. When there are no rows, mBaseData keeps whatever
                    // values it already held.
                    if(cursor.moveToFirst()) {
                        int data1_index = cursor.getColumnIndexOrThrow(Nickname.DATA);
                        int data2_index = cursor.getColumnIndexOrThrow(Nickname.TYPE);
                        int data3_index = cursor.getColumnIndexOrThrow(Nickname.LABEL);
                        data1_value = cursor.getString(data1_index);
                        data2_value = cursor.getString(data2_index);
                        data3_value = cursor.getString(data3_index);

                        // The setters overwrite the caller's object in place. Mapping: nickname to
                        // data1, TYPE to data2, LABEL to data3.
                        mBaseData.setData1(data1_value);
                        mBaseData.setData2(data2_value);
                        mBaseData.setData3(data3_value);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setNicknameData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setNicknameData]", e);
        }
    }

    /**
     * メモ情報を取得しリストに追加します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param arraylist
     *            格納先リスト
     */
    public static void setNoteData(ContentResolver contentResolver, String[] acolumns, ArrayList arraylist) {
        try {
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + Note.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // Each note row contributes its NOTE text directly as a String, not
                        // wrapped in a holder, in cursor order.
                        int data1_index = cursor.getColumnIndexOrThrow(Note.NOTE);
                        do {
                            String data1_value = cursor.getString(data1_index);
                            arraylist.add(data1_value);

                            if(!cursor.moveToNext()) {
                                break;
                            }
                        } while(true);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setNoteData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setNoteData]", e);
        }
    }

    /**
     * 所属情報を取得しリストに追加します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param arraylist
     *            格納先リスト
     */
    public static void setOrganizationData(ContentResolver contentResolver, String[] acolumns, ArrayList arraylist) {
        try {
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + Organization.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // Mapping: COMPANY to data1, TYPE to data2, LABEL to data3, TITLE to
                        // data4, DEPARTMENT to data5, JOB_DESCRIPTION to data6, SYMBOL to data7,
                        // PHONETIC_NAME to data8, OFFICE_LOCATION to data9. All nine are required
                        // via getColumnIndexOrThrow.
                        int data1_index = cursor.getColumnIndexOrThrow(Organization.COMPANY);
                        int data2_index = cursor.getColumnIndexOrThrow(Organization.TYPE);
                        int data3_index = cursor.getColumnIndexOrThrow(Organization.LABEL);
                        int data4_index = cursor.getColumnIndexOrThrow(Organization.TITLE);
                        int data5_index = cursor.getColumnIndexOrThrow(Organization.DEPARTMENT);
                        int data6_index = cursor.getColumnIndexOrThrow(Organization.JOB_DESCRIPTION);
                        int data7_index = cursor.getColumnIndexOrThrow(Organization.SYMBOL);
                        int data8_index = cursor.getColumnIndexOrThrow(Organization.PHONETIC_NAME);
                        int data9_index = cursor.getColumnIndexOrThrow(Organization.OFFICE_LOCATION);
                        // -1 marks the style column as unavailable. It is looked up only when
                        // FileUtils.canScanMedia is true, and even then getColumnIndex returns -1
                        // if the cursor lacks the column.
                        int data10_index = -1;
                        if(FileUtils.canScanMedia) {
                            data10_index = cursor.getColumnIndex(Organization.PHONETIC_NAME_STYLE);
                        }
                        do {
                            OrganizationData mOrganizationData = new OrganizationData();
                            String data1_value = cursor.getString(data1_index);
                            String data2_value = cursor.getString(data2_index);
                            String data3_value = cursor.getString(data3_index);
                            String data4_value = cursor.getString(data4_index);
                            String data5_value = cursor.getString(data5_index);
                            String data6_value = cursor.getString(data6_index);
                            String data7_value = cursor.getString(data7_index);
                            String data8_value = cursor.getString(data8_index);
                            String data9_value = cursor.getString(data9_index);
                            mOrganizationData.setData1(data1_value);
                            mOrganizationData.setData2(data2_value);
                            mOrganizationData.setData3(data3_value);
                            mOrganizationData.setData4(data4_value);
                            mOrganizationData.setData5(data5_value);
                            mOrganizationData.setData6(data6_value);
                            mOrganizationData.setData7(data7_value);
                            mOrganizationData.setData8(data8_value);
                            mOrganizationData.setData9(data9_value);
                            // When the index is -1, setData10 is never called and the holder keeps
                            // its own default for that field.
                            if(data10_index >= 0) {
                                String data10_value = cursor.getString(data10_index);
                                mOrganizationData.setData10(data10_value);
                            }

                            arraylist.add(mOrganizationData);

                            // Every organization row becomes its own OrganizationData entry, added
                            // in cursor order.
                            if(!cursor.moveToNext()) {
                                break;
                            }
                        } while(true);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setOrganizationData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setOrganizationData]", e);
        }
    }

    /**
     * 電話番号情報を取得しリストに追加します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param arraylist
     *            格納先リスト
     * @param bFlag
     *            trueの場合先頭行のみ
     */
    public static void setPhoneData(ContentResolver contentResolver, String[] acolumns, ArrayList arraylist, boolean bFlag) {
        try {
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // Mapping: NUMBER to data1, TYPE to data2, LABEL to data3, all required.
                        // NORMALIZED_NUMBER is optional: getColumnIndex yields -1 when the cursor
                        // lacks it, and the guard below then skips data4.
                        int data1_index = cursor.getColumnIndexOrThrow(Phone.NUMBER);
                        int data2_index = cursor.getColumnIndexOrThrow(Phone.TYPE);
                        int data3_index = cursor.getColumnIndexOrThrow(Phone.LABEL);
                        int data4_index =  cursor.getColumnIndex(Phone.NORMALIZED_NUMBER);
                        do {
                            PhoneData mPhoneData = new PhoneData();

                            String data1_value = cursor.getString(data1_index);
                            String data2_value = cursor.getString(data2_index);
                            String data3_value = cursor.getString(data3_index);

                            mPhoneData.setData1(data1_value);
                            mPhoneData.setData2(data2_value);
                            mPhoneData.setData3(data3_value);
                            if(data4_index >= 0) {
                                String data4_value = cursor.getString(data4_index);
                                mPhoneData.setData4(data4_value);
                            }

                            arraylist.add(mPhoneData);

                            // Same rule as setEmailData. bFlag true keeps only the first phone row
                            // without advancing the cursor, and false keeps every row.
                            if(bFlag || !cursor.moveToNext()) {
                                break;
                            }
                        } while(true);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setPhoneData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setPhoneData]", e);
        }
    }

    /**
     * 写真情報を取得し設定します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param mPhotoData
     *            設定先
     */
    public static void setPhotoData(ContentResolver contentResolver, String[] acolumns, PhotoData mPhotoData) {
        try {
            // Only the first photo row of the raw contact is used, and the result goes into the
            // caller's PhotoData, not a list.
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + Photo.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // PHOTO is the blob stored in the Data row. PHOTO_FILE_ID identifies a
                        // separately stored photo file, and both are looked up before any reading
                        // starts.
                        int data_image_index = cursor.getColumnIndexOrThrow(Photo.PHOTO);
                        int phone_photo_id_index = cursor.getColumnIndexOrThrow(Photo.PHOTO_FILE_ID);
                        Uri phone_photo_uri = Uri.parse("content://com.android.contacts/display_photo");
                        int photo_file_id = cursor.getInt(phone_photo_id_index);

                        phone_photo_uri = ContentUris.withAppendedId(phone_photo_uri, photo_file_id);
                        // 写真ファイルが読めない場合はDBの写真データを使用
                        try (AssetFileDescriptor afd = contentResolver.openAssetFileDescriptor(phone_photo_uri, "r")) {
                            // If openAssetFileDescriptor returns null, fis is null and neither the
                            // file nor the blob is stored, so data15 keeps its previous value.
                            // Resources close in reverse order: the stream first, then the
                            // descriptor.
                            try (FileInputStream fis = afd == null ? null : afd.createInputStream()) {
                                if (fis != null) {
                                    // The buffer is sized from the descriptor's reported length,
                                    // cast to int, and filled by a single read call before it is
                                    // stored as data15.
                                    byte[] buffer = new byte[(int) afd.getLength()];
                                    fis.read(buffer);
                                    mPhotoData.setData15(buffer);
                                }
                            } catch (IOException e) {
                                // An IOException while creating or reading the stream falls back
                                // to the PHOTO blob of the same cursor row.
                                byte[] photo = cursor.getBlob(data_image_index);
                                mPhotoData.setData15(photo);
                            }
                        } catch (IOException e) {
                            // openAssetFileDescriptor throws FileNotFoundException, an
                            // IOException, when the provider has no file for that id, so that case
                            // also uses the blob.
                            byte[] photo = cursor.getBlob(data_image_index);
                            mPhotoData.setData15(photo);
                        }
                    }
                }
            } catch (Throwable e) {
                // Throwable is caught, so even an error from allocating the buffer is only logged.
                // It goes at debug level as e.toString(), without a stack trace, unlike the other
                // methods.
                AppLogger.debug(logTag, "[setPhotoData]" + e.toString());
            }
        } catch (Throwable e) {
            AppLogger.debug(logTag, "[setPhotoData]" + e.toString());
        }
    }

    /**
     * 関係情報を取得しリストに追加します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param arraylist
     *            格納先リスト
     */
    public static void setRelationData(ContentResolver contentResolver, String[] acolumns, ArrayList arraylist) {
        try {
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + Relation.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // Mapping: NAME to data1, TYPE to data2, LABEL to data3, in a plain
                        // BaseData. Every relation row is added in cursor order.
                        int data1_index = cursor.getColumnIndexOrThrow(Relation.NAME);
                        int data2_index = cursor.getColumnIndexOrThrow(Relation.TYPE);
                        int data3_index = cursor.getColumnIndexOrThrow(Relation.LABEL);
                        do {
                            BaseData mRelationData = new BaseData();

                            String data1_value = cursor.getString(data1_index);
                            String data2_value = cursor.getString(data2_index);
                            String data3_value = cursor.getString(data3_index);

                            mRelationData.setData1(data1_value);
                            mRelationData.setData2(data2_value);
                            mRelationData.setData3(data3_value);

                            arraylist.add(mRelationData);

                            if(!cursor.moveToNext()) {
                                break;
                            }
                        } while(true);

                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setRelationData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setRelationData]", e);
        }
    }

    /**
     * SIPアドレス情報を取得しリストに追加します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param arraylist
     *            格納先リスト
     */
    public static void setSipAddressData(ContentResolver contentResolver, String[] acolumns, ArrayList arraylist) {
        try {
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + SipAddress.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI, null, selection, acolumns, null)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Mapping: SIP_ADDRESS to data1, TYPE to data2, LABEL to data3. The three
                        // columns are required, so a missing one leaves the list untouched.
                        int data1_index = cursor.getColumnIndexOrThrow(SipAddress.SIP_ADDRESS);
                        int data2_index = cursor.getColumnIndexOrThrow(SipAddress.TYPE);
                        int data3_index = cursor.getColumnIndexOrThrow(SipAddress.LABEL);
                        do {
                            BaseData mSipAddressData = new BaseData();

                            String data1_value = cursor.getString(data1_index);
                            String data2_value = cursor.getString(data2_index);
                            String data3_value = cursor.getString(data3_index);

                            mSipAddressData.setData1(data1_value);
                            mSipAddressData.setData2(data2_value);
                            mSipAddressData.setData3(data3_value);

                            arraylist.add(mSipAddressData);

                            if (!cursor.moveToNext()) {
                                break;
                            }
                        } while (true);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setSipAddressData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setSipAddressData]", e);
        }
    }

    /**
     * 氏名情報を取得し設定します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param mStructuredNameData
     *            設定先
     */
    public static void setStructuredNameData(ContentResolver contentResolver, String[] acolumns, StructuredNameData mStructuredNameData) {
        try {
            // acolumns binds the raw contact id, and the structured name MIME type is fixed in the
            // SQL text.
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + StructuredName.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Only the first row is read. Mapping: DISPLAY_NAME to data1, GIVEN_NAME
                        // to data2, FAMILY_NAME to data3, PREFIX to data4, MIDDLE_NAME to data5,
                        // SUFFIX to data6, then phonetic given, middle and family names to data7
                        // through data9.
                        int data1_index = cursor.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME);
                        int data2_index = cursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME);
                        int data3_index = cursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME);
                        int data4_index = cursor.getColumnIndexOrThrow(StructuredName.PREFIX);
                        int data5_index = cursor.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME);
                        int data6_index = cursor.getColumnIndexOrThrow(StructuredName.SUFFIX);
                        int data7_index = cursor.getColumnIndexOrThrow(StructuredName.PHONETIC_GIVEN_NAME);
                        int data8_index = cursor.getColumnIndexOrThrow(StructuredName.PHONETIC_MIDDLE_NAME);
                        int data9_index = cursor.getColumnIndexOrThrow(StructuredName.PHONETIC_FAMILY_NAME);

                        String data1_value = cursor.getString(data1_index);
                        String data2_value = cursor.getString(data2_index);
                        String data3_value = cursor.getString(data3_index);
                        String data4_value = cursor.getString(data4_index);
                        String data5_value = cursor.getString(data5_index);
                        String data6_value = cursor.getString(data6_index);
                        String data7_value = cursor.getString(data7_index);
                        String data8_value = cursor.getString(data8_index);
                        String data9_value = cursor.getString(data9_index);

                        // All nine setters run together after every read succeeds, so an exception
                        // during reading leaves mStructuredNameData unchanged.
                        mStructuredNameData.setData1(data1_value);
                        mStructuredNameData.setData2(data2_value);
                        mStructuredNameData.setData3(data3_value);
                        mStructuredNameData.setData4(data4_value);
                        mStructuredNameData.setData5(data5_value);
                        mStructuredNameData.setData6(data6_value);
                        mStructuredNameData.setData7(data7_value);
                        mStructuredNameData.setData8(data8_value);
                        mStructuredNameData.setData9(data9_value);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setStructuredNameData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setStructuredNameData]", e);
        }
    }

    /**
     * 住所情報を取得しリストに追加します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param arraylist
     *            格納先リスト
     */
    public static void setStructuredPostalData(ContentResolver contentResolver, String[] acolumns, ArrayList arraylist) {
        try {
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + StructuredPostal.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // Mapping: FORMATTED_ADDRESS to data1, TYPE to data2, LABEL to data3,
                        // STREET to data4, POBOX to data5, NEIGHBORHOOD to data6, CITY to data7,
                        // REGION to data8, POSTCODE to data9, COUNTRY to data10. All ten are
                        // required.
                        int data1_index = cursor.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS);
                        int data2_index = cursor.getColumnIndexOrThrow(StructuredPostal.TYPE);
                        int data3_index = cursor.getColumnIndexOrThrow(StructuredPostal.LABEL);
                        int data4_index = cursor.getColumnIndexOrThrow(StructuredPostal.STREET);
                        int data5_index = cursor.getColumnIndexOrThrow(StructuredPostal.POBOX);
                        int data6_index = cursor.getColumnIndexOrThrow(StructuredPostal.NEIGHBORHOOD);
                        int data7_index = cursor.getColumnIndexOrThrow(StructuredPostal.CITY);
                        int data8_index = cursor.getColumnIndexOrThrow(StructuredPostal.REGION);
                        int data9_index = cursor.getColumnIndexOrThrow(StructuredPostal.POSTCODE);
                        int data10_index = cursor.getColumnIndexOrThrow(StructuredPostal.COUNTRY);
                        do {
                            // One StructuredPostalData per address row, so a contact with home and
                            // work addresses yields two entries.
                            StructuredPostalData mStructuredPostalData = new StructuredPostalData();

                            String data1_value = cursor.getString(data1_index);
                            String data2_value = cursor.getString(data2_index);
                            String data3_value = cursor.getString(data3_index);
                            String data4_value = cursor.getString(data4_index);
                            String data5_value = cursor.getString(data5_index);
                            String data6_value = cursor.getString(data6_index);
                            String data7_value = cursor.getString(data7_index);
                            String data8_value = cursor.getString(data8_index);
                            String data9_value = cursor.getString(data9_index);
                            String data10_value = cursor.getString(data10_index);

                            mStructuredPostalData.setData1(data1_value);
                            mStructuredPostalData.setData2(data2_value);
                            mStructuredPostalData.setData3(data3_value);
                            mStructuredPostalData.setData4(data4_value);
                            mStructuredPostalData.setData5(data5_value);
                            mStructuredPostalData.setData6(data6_value);
                            mStructuredPostalData.setData7(data7_value);
                            mStructuredPostalData.setData8(data8_value);
                            mStructuredPostalData.setData9(data9_value);
                            mStructuredPostalData.setData10(data10_value);

                            arraylist.add(mStructuredPostalData);

                            if(!cursor.moveToNext()) {
                                break;
                            }
                        } while(true);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setStructuredPostalData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setStructuredPostalData]", e);
        }
    }

    /**
     * ウェブサイト情報を取得しリストに追加します。
     *
     * @param contentResolver
     *            the content resolver
     * @param acolumns
     *            検索条件の引数（raw_contact_id）
     * @param arraylist
     *            格納先リスト
     */
    public static void setWebsiteData(ContentResolver contentResolver, String[] acolumns, ArrayList arraylist) {
        try {
            String selection = Data.RAW_CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + Website.CONTENT_ITEM_TYPE + "'";
            try (Cursor cursor = contentResolver.query(Data.CONTENT_URI,null, selection, acolumns, null)) {
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // Mapping: URL to data1, TYPE to data2, LABEL to data3, in a plain
                        // BaseData. Each website row is appended in cursor order.
                        int data1_index = cursor.getColumnIndexOrThrow(Website.URL);
                        int data2_index = cursor.getColumnIndexOrThrow(Website.TYPE);
                        int data3_index = cursor.getColumnIndexOrThrow(Website.LABEL);
                        do {
                            BaseData mWebsiteData = new BaseData();

                            String data1_value = cursor.getString(data1_index);
                            String data2_value = cursor.getString(data2_index);
                            String data3_value = cursor.getString(data3_index);

                            mWebsiteData.setData1(data1_value);
                            mWebsiteData.setData2(data2_value);
                            mWebsiteData.setData3(data3_value);

                            arraylist.add(mWebsiteData);

                            // An exception thrown mid-loop is caught below, and the entries
                            // already appended remain in arraylist.
                            if(!cursor.moveToNext()) {
                                break;
                            }
                        } while(true);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "[setWebsiteData]", e);
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "[setWebsiteData]", e);
        }
    }
}
