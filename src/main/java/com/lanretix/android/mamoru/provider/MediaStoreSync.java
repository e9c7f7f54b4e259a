/*
 * Keeps the app's internal media table in step with the device MediaStore, for either images or
 * videos. A singleton is built once by init(Context), which loads the image and video extension
 * lists from resources. updateInternalMediaData asks queryExternalMedia for MediaStore rows
 * filtered by path suffix and reads the internal rows. findDuplicatedMedia joins the two by
 * MediaStore id and sorts rows into inserts, updates and deletes, which applyDbUpdates then
 * writes. Each row carries a hash of file name, size and formatted EXIF taken date; hashForUri and
 * hashForPath compute the same hash outside the sync, and getLocalStoredMedia looks a cloud row up
 * by it.
 */
package com.lanretix.android.mamoru.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.LongSparseArray;
import android.webkit.MimeTypeMap;

import app.contacts.query.StorageUtils;
import app.contacts.query.FileUtils;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.ExifDateUtils;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.commons.TargetHasher;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instance state is only the Context and the column lists; the extension arrays are static but
 * filled by the constructor, so init must run before any query.
 */
public class MediaStoreSync  {

	/* debug */
	private static final String logTag = "e";

	/* Member values */
	private Context context;

	/**
	 * Columns read from the internal table during a sync; findDuplicatedMedia looks each one up
	 * with getColumnIndexOrThrow, so dropping one here makes every sync throw.
	 */
	private String[] mediaProjection = new String[] {
		BaseColumns._ID,
		"_data",
		"media_id",
		"filetype",
		"date_modified",
		"_size",
		"datetaken"
	};

	private String[] appProjection = new String[] {
		BaseColumns._ID,
		"upload_status",
		"hash"
	};

	/* MediaCode */

	private static String[] imageExtensions;
	/**
	 * Both arrays stay null until the constructor runs; queryExternalMedia builds one LIKE clause
	 * per entry.
	 */
	private static String[] videoExtensions;

	/**
	 * The platform MimeTypeMap is asked first with the lower-cased extension from StorageUtils,
	 * and the switch only covers types it does not know. For example, "clip.m4v" falls back to
	 * "video/mp4" if the map has no entry. An unknown extension gives an empty string, never null.
	 */
	public static String mimeTypeOf(String path) {
		String extension = StorageUtils.getLowerCaseFileExtension(path);

		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		AppLogger.debug("ext=" + extension + " mimeType=" + mimeType);

		if (StringUtils.isNotEmpty(mimeType)) {
			return mimeType;
		}

		/* MimeTypeMap に無い場合は想定できるもので対応する */
		switch (extension) {
		case "jpg":
		case "jpeg":
			mimeType = "image/jpeg";
			break;
		case "png":
			mimeType = "image/png";
			break;
		case "gif":
			mimeType = "image/gif";
			break;
		case "avif":
			mimeType = "image/avif";
			break;
		case "webp":
			mimeType = "image/webp";
			break;
		case "heic":
			mimeType = "image/heic";
			break;
		case "heif":
			mimeType = "image/heif";
			break;
		case "bmp":
			mimeType = "image/x-ms-bmp";
			break;
		case "dng":
			mimeType = "image/x-adobe-dng";
			break;
		case "mp4":
		case "m4v":
			mimeType = "video/mp4";
			break;
		case "webm":
			mimeType = "video/webm";
			break;
		case "3gp":
			mimeType = "video/3gpp";
			break;
		case "mov":
			mimeType = "video/quicktime";
			break;
		case "mpeg":
		case "mpg":
			mimeType = "video/mpeg";
			break;
		case "avi":
			mimeType = "video/avi";
			break;
		case "ts":
			mimeType = "video/mp2ts";
			break;
		default:
			mimeType = "";
		}
		// The warning fires only when neither source knew the extension; the caller still receives
		// the empty string.
		if (StringUtils.isEmpty(mimeType)) {
			AppLogger.warn(logTag, "MediaStoreからのクエリに問題あり");
		}
		return mimeType;
	}

	/* Singleton */
	private static MediaStoreSync g_instance = null; // インスタンス

	/**
	 * Throws until init has been called once; there is no lazy construction here.
	 */
	public static synchronized MediaStoreSync getInstance() {
		if (g_instance == null) {
			throw new IllegalStateException("Call init.");
		}
		return g_instance;
	}

	/**
	 * Later calls are ignored, so the first Context passed wins.
	 */
	public static synchronized void init(Context context) {
		if (g_instance == null) {
			g_instance = new MediaStoreSync(context);
		}
	}

	/**
	 * A null Context is rejected here, because every query goes through
	 * context.getContentResolver().
	 */
	private MediaStoreSync(Context argContext) {
		if (argContext == null) {
			throw new IllegalArgumentException("Null context");
		}

		context = argContext;
		final Resources r = context.getResources();

		imageExtensions = r.getStringArray(R.array.image_extensions);
		videoExtensions = r.getStringArray(R.array.video_extensions);
	}

	/**
	 * Takes the last path segment, splits it on dots and returns the last piece with a leading
	 * dot. For example, "/DCIM/a.b.JPG" gives ".JPG", and "README" gives ".README". A name made
	 * only of dots splits into an empty array and yields null.
	 */
	private static String extensionOf(String path) {
		final String fileName = fileNameOf(path);
		if (StringUtils.isEmpty(fileName)) {
			return null;
		}

		final String[] splitter = fileName.split("\\.");
		if (splitter != null && 0 < splitter.length) {
			return "." + splitter[splitter.length - 1];
		} else {
			return null;
		}
	}

	/**
	 * Returns the text after the last "/"; because split drops trailing empty pieces, "dir/" gives
	 * "dir" and "/" gives null.
	 */
	private static String fileNameOf(String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}

		final String[] splitter = path.split("/");
		if (splitter != null && 0 < splitter.length) {
			return splitter[splitter.length - 1];
		} else {
			return null;
		}
	}

	/**
	 * The hash input is the file name from the cursor's path, the SIZE column, and the EXIF date
	 * formatted by ExifDateUtils. A missing path returns null, which buildContentValues treats as
	 * a row to skip.
	 */
	private String createHash(final Cursor cursor, final Uri uri, final String exifDate, final Uri contentUri) {
		final String path = StorageUtils.getFilePathFromCursor(cursor);
		if (StringUtils.isEmpty(path)) {
			AppLogger.warn(logTag, "[createHash] cursor error: Unknown file path", new Throwable());
			return null;
		}

		final File file = new File(path);

		final String fileName = file.getName();

		long size = -1;
		try {
			size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaColumns.SIZE));
		} catch (Exception e) {
			AppLogger.warn(logTag, "[createHash] size", e);
		}
		// size is still -1 only when reading the column threw; then the file length on disk is
		// used, or 0 if the file is gone.
		if (size < 0) {
			size = file.exists() ? file.length() : 0;
		}

		final String takenStr = ExifDateUtils.formatExifDate(exifDate);

		AppLogger.debug(logTag, "[createHash]fileName=" + fileName + " size=" + size + " takenStr=" + takenStr);

		return TargetHasher.computeHash(fileName, size, takenStr);
	}

	/**
	 * Reads the first row of the given uri with all columns and takes the EXIF date from the uri
	 * itself. An empty cursor, a missing row or any exception all give null.
	 */
	public String hashForUri(final Uri uri, final MediaType mediaType) {
		String hash = null;

		final ContentResolver cr = context.getContentResolver();
		try {
			try (Cursor cursor = cr.query(uri, null, null, null, null);) {
				if (cursor == null) {
					return null;
				}

				if (!cursor.moveToFirst()) {
					return null;
				}

				Uri contentUri;
				if (mediaType.equals(MediaType.IMAGE)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}
				final String exifDate = ExifDateUtils.getExifTakenDateFromUri(context, uri);
				hash = createHash(cursor,uri, exifDate, contentUri);
			}
		} catch (Exception e) {
			AppLogger.error(logTag, "[createHash] uri=" + uri, e);
			hash = null;
		}

		return hash;
	}

	/**
	 * Mirrors createHash but takes the size from the file length. The two hashes match only when
	 * MediaStore's size and the EXIF dates agree with the file on disk.
	 */
	public String hashForPath(final String path) {
		final File file = new File(path);
		if (!file.exists()) return null;

		final String fileName = file.getName();

		final long size = file.length();

		final String exifDate = ExifDateUtils.getExifTakenDateFromPath(path);

		final String takenStr = ExifDateUtils.formatExifDate(exifDate);

		AppLogger.debug(logTag, "[createHash]fileName=" + fileName + " size=" + size + " takenStr=" + takenStr);

		return TargetHasher.computeHash(fileName, size, takenStr);
	}

	/* === MediaStore側 === */
	private static final String fullProjection[] = {
		BaseColumns._ID,
		MediaColumns.TITLE,
		MediaColumns.DATA,
		MediaColumns.DISPLAY_NAME,
		MediaColumns.SIZE,
		MediaColumns.MIME_TYPE,
		MediaColumns.DATE_ADDED,
		MediaColumns.DATE_MODIFIED,
		MediaColumns.DATE_TAKEN,
		"relative_path",
		"volume_name"
	};

	private static final String legacyProjection[] = {
		BaseColumns._ID,
		MediaColumns.TITLE,
		MediaColumns.DATA,
		MediaColumns.DISPLAY_NAME,
		MediaColumns.SIZE,
		MediaColumns.MIME_TYPE,
		MediaColumns.DATE_ADDED,
		MediaColumns.DATE_MODIFIED,
		MediaColumns.DATE_TAKEN,
	};

	// relative_path and volume_name exist only from Android 10 (Q); before that the query would
	// fail on them, so the legacy projection is used there.
	public static final String[] defaultProjection =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? fullProjection : legacyProjection;

	private static final String[] yearMonthProjection = { "year_month" };

	/**
	 * Only MediaStore uris are accepted. The image list is used only for the exact Images external
	 * uri; any other uri gets the video list. With extensions {".jpg", ".png"} the selection is
	 * "_data LIKE ? OR _data LIKE ?" with arguments "%.jpg" and "%.png". A failed query returns
	 * null, and the caller owns and must close any cursor returned.
	 */
	Cursor queryExternalMedia(final Uri uri, final String sortOrder) {
		if (uri == null || (!uri.getAuthority().equals(MediaStore.AUTHORITY))) {
			throw new IllegalArgumentException("Not MediaStore.AUTHORITY");
		}

		final ContentResolver cr = context.getContentResolver();

		String[] extensions = videoExtensions;

		if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
			extensions = imageExtensions;
		}

		final StringBuilder selection = new StringBuilder();
		final String[] selectionArgs = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			if (selection.length() != 0) {
				selection.append(" OR ");
			}
			selection.append(MediaStore.Files.FileColumns.DATA + " LIKE ?");
			selectionArgs[i] = "%" + extensions[i];
		}

		Cursor cursor = null;
		try {
			cursor = cr.query(uri,
					defaultProjection,
					selection.toString(),
					selectionArgs,
					sortOrder);
		} catch (Exception e) {
			AppLogger.error(logTag, "[queryExternalMedia] ", e);
			cursor = null;
		}

		return cursor;
	}

	/*==============================*
	 *  storeCursor を元に
	 *  内部DBを更新
	 *==============================*/
	public boolean updateInternalMediaData(final MediaType mediaType) {
		// The instance lock serialises syncs, so an image sync and a video sync never interleave
		// their reads and writes.
		synchronized (this) {
			Uri uri = null;

			final int mediaCode = mediaType.getCode();

			switch (mediaType) {
			case IMAGE:
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				break;
			case VIDEO:
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				break;
			default:
				return false; /* 処理対象外 */
			}

			// Both cursors are sorted ascending on their join column, the MediaStore _ID here and
			// media_id below, because CursorJoiner requires sorted input.
			Cursor storeCursor = queryExternalMedia(uri, BaseColumns._ID + " ASC");
			if (storeCursor == null) {
				return false;
			}
			AppLogger.debug(logTag, "[updateInternalMediaData] storeCursor[" + mediaType + "] cnt=" + storeCursor.getCount());

			final ContentResolver cr = context.getContentResolver();

			Cursor appCursor = null;
			try {
				// Internal rows are limited to the same filetype code, so the join sees only one
				// media kind.
				appCursor = cr.query(InternalMediaContract.internalMediaUri,
						mediaProjection,
						"filetype=" + mediaCode,
						null,
						"media_id ASC");
			} catch (Exception e) {
				AppLogger.error(logTag, "[updateInternalMediaData] ", e);
			}

			// storeCursor is closed here because the finally block below does not cover this early
			// return.
			if (appCursor == null) {
				FileUtils.closeCursor(storeCursor);
				return false;
			}

			AppLogger.debug(logTag, "[updateInternalMediaData] appCursor[" + mediaType + "] cnt=" + appCursor.getCount());
			try {
				final ArrayList<ContentValues> insertValues = new ArrayList<ContentValues>();
				final ArrayList<ContentValues> updateValues = new ArrayList<ContentValues>();
				final ArrayList<String> deleteIds = new ArrayList<String>();

				// The three lists are filled first and written afterwards, so no database change
				// happens while the join is still walking the cursors.
				findDuplicatedMedia(cr, uri, mediaType, appCursor, storeCursor, insertValues, updateValues, deleteIds);

				// The result is true only when at least one row was inserted, updated or deleted.
				return applyDbUpdates(cr, insertValues, updateValues, deleteIds);
			} catch (Exception e) {
				AppLogger.error(logTag, "[updateInternalMediaData] findDuplicatedMedia:", e);

				return false;
			} finally {
				// CloseCursor
				FileUtils.closeCursor(storeCursor);
				FileUtils.closeCursor(appCursor);
			}
		}
	}

	/**
	 * Walks the join and handles each result kind. LEFT rows (MediaStore only) are staged in
	 * storeList with their insert values, including the hash. RIGHT rows (internal only) are
	 * staged in appList. BOTH rows are compared field by field and queued for update or delete.
	 * The staged maps are then reconciled by id: rows still in storeList become inserts, and rows
	 * still in appList are deleted only if checkMediaMissing confirms they are gone.
	 */
	private void findDuplicatedMedia(
			final ContentResolver cr, final Uri storeUri, final MediaType mediaType,
			final Cursor appCursor, final Cursor storeCursor,
			final List<ContentValues> insertValues, final List<ContentValues> updateValues,
			final List<String> deleteIds) {

		final int mediaCode = mediaType.getCode();

		/* 使用カラムインデックスをあらかじめ取得 */
		final int storeIndexId   = storeCursor.getColumnIndexOrThrow(BaseColumns._ID);
		final int storeIndexData = storeCursor.getColumnIndexOrThrow(MediaColumns.DATA);
		final int storeIndexModi = storeCursor.getColumnIndexOrThrow(MediaColumns.DATE_MODIFIED);
		final int storeIndexSize = storeCursor.getColumnIndexOrThrow(MediaColumns.SIZE);
		final int storeIndexName = storeCursor.getColumnIndexOrThrow(MediaColumns.DISPLAY_NAME);

		final int appIndexId      = appCursor.getColumnIndexOrThrow(BaseColumns._ID);
		final int appIndexData    = appCursor.getColumnIndexOrThrow("_data");
		final int appIndexMediaId = appCursor.getColumnIndexOrThrow("media_id");
		final int appIndexType    = appCursor.getColumnIndexOrThrow("filetype");
		final int appIndexModi    = appCursor.getColumnIndexOrThrow("date_modified");
		final int appIndexSize    = appCursor.getColumnIndexOrThrow("_size");
		final int appIndexTaken   = appCursor.getColumnIndexOrThrow("datetaken");

		// Both maps are keyed by MediaStore id; matched collects ids already handled as BOTH, so
		// the later passes can skip them.
		final LongSparseArray<MediaRecord> storeList = new LongSparseArray<MediaRecord>();
		final LongSparseArray<MediaRecord> appList   = new LongSparseArray<MediaRecord>();

		final List<Long> matched = new ArrayList<Long>();

		ContentValues values = null;

		final CursorJoiner joiner = new CursorJoiner(
				storeCursor, new String[] { BaseColumns._ID },
				appCursor,  new String[] { "media_id" });

		for (final CursorJoiner.Result joinerResult : joiner) {
			String path = null;
			long mediaId = -1;

			switch (joinerResult) {
			case LEFT: {
				/* MediaStore側のみのデータ */
				path = storeCursor.getString(storeIndexData);
				mediaId = storeCursor.getLong(storeIndexId);

				// A LEFT row whose file cannot be found, or whose values could not be built (no
				// hash), is dropped without any insert.
				if (!isMediaExists(path, cr, storeUri, mediaId)) {
					/* 存在していないファイル => 追加なし */
					continue;
				}

				values = buildContentValues(storeCursor, mediaCode, true);
				if (values == null) {
					continue;
				}

				final long dateModified = storeCursor.getLong(storeIndexModi);
				final long size = storeCursor.getLong(storeIndexSize);

				// mediaId is 0 for MediaStore-side records because they have no internal row yet.
				storeList.put(mediaId, new MediaRecord(0, path, dateModified, size, values));
				continue;
			}
			case RIGHT: {
				/* アプリ側のみのデータ */
				path = appCursor.getString(appIndexData);
				mediaId = appCursor.getLong(appIndexMediaId);
				final int fileType = appCursor.getInt(appIndexType);
				if (fileType != mediaCode) {
					/* 今回処理対象外の種類の場合は無視 */
					continue;
				}

				final long id = appCursor.getLong(appIndexId);
				final long dateModified = appCursor.getLong(appIndexModi);
				final long size = appCursor.getLong(appIndexSize);
				// For internal-side records the map key is media_id, but the record's mediaId
				// field holds the internal _ID. The update and delete code below depends on that.
				appList.put(mediaId, new MediaRecord(id, path, dateModified, size, null));
				continue;
			}
			case BOTH:
				break;
			default:
				continue;
			}

			/* 両方に存在するデータ */

			/* MediaStore 側のデータを準備 */
			path = storeCursor.getString(storeIndexData);
			mediaId = storeCursor.getLong(storeIndexId);

			// The MediaStore row exists but its file does not, so the internal row is queued for
			// delete by its _ID and is not marked matched.
			if (!isMediaExists(path, cr, storeUri, mediaId)) {
				/* データが存在していないので、Cursorを保持しない */
				/* 内部DBのレコードを削除する */
				deleteIds.add(appCursor.getString(appIndexId));
				continue;
			}

			String name = storeCursor.getString(storeIndexName);

			final long media_date_modified = storeCursor.getLong(storeIndexModi);
			final long media_size          = storeCursor.getLong(storeIndexSize);

			// 拡張子チェック
			String extension = null;
			// The extension comes from the path, or from the display name when the path is empty.
			if (StringUtils.isEmpty(path)) {
				extension = extensionOf(name);
			} else {
				extension = extensionOf(path);
			}

			/* DBのデータが正しいか */
			final long internal_date_modified = appCursor.getLong(appIndexModi);
			final long internal_media_size    = appCursor.getLong(appIndexSize);
			final long internal_date_taken    = appCursor.getLong(appIndexTaken);

			// A rebuild happens on any of these: a different modified time or size, an invalid
			// stored taken time, an empty display name, or a name that does not end with the
			// path's extension (compared case-insensitively). For example, path "/x/IMG_1.jpg"
			// with name "IMG_1.heic" is rebuilt. The empty-name test comes before
			// name.toLowerCase, so a null name stops the chain early.
			if (media_date_modified != internal_date_modified ||
					media_size != internal_media_size ||
					!ExifDateUtils.isValidMillis(internal_date_taken) ||
					StringUtils.isEmpty(name) ||
					(StringUtils.isNotEmpty(extension) && !name.toLowerCase().endsWith(extension.toLowerCase()))) {

				/* 内部DBのデータと、MediaStoreのデータが異なっていた */
				/* 内部DBの情報を、MediaStoreの情報に置き換え */
				values = buildContentValues(storeCursor, mediaCode, true);
				if (values != null) {
					// buildContentValues adds no _ID, so the internal row id is put here;
					// applyDbUpdates uses it as the WHERE key.
					values.put(BaseColumns._ID, appCursor.getLong(appIndexId));

					updateValues.add(values);
				}
			}
			// The id is marked matched even when no update was needed or the values could not be
			// built.
			matched.add(mediaId);
		}

		/* データはマージ済み */
		/* IDが同じ場合は何もしない */
		final List<Long> removeLeftIds = new ArrayList<Long>();

		/* ==== 取得したMediaStoreにあって内部DBにないデータについて ==== */
		for (int i = 0; i < storeList.size(); i++) {
			// Handles a staged MediaStore row in one of three ways. If its id was already matched,
			// it is dropped from both maps. If an internal record with the same id exists, the
			// file is checked, an update is queued when the date or size differ, and the id is
			// dropped from both maps. Otherwise the row is left in storeList to be inserted.
			final long storeId = storeList.keyAt(i);
			final MediaRecord storeRecord = storeList.valueAt(i);
			final MediaRecord appRecord = appList.get(storeId); /* 同じID */
			if(matched.contains(storeId)) {
				/* マッチ済み */
				removeLeftIds.add(storeId);

				if(appRecord != null) {
					appList.remove(storeId);
				}

				continue;
			}

			if (appRecord != null) {
				final String path = storeRecord.path;

				/* マッチしなかったがIDが同じものが存在 */

				/* ファイルの存在チェック */
				if (!isMediaExists(path, cr, storeUri, storeId)) {
					/* ファイルが存在していない場合は追加/更新しない */
					removeLeftIds.add(storeId);
				} else {
					if (storeRecord.dateModified != appRecord.dateModified ||
							storeRecord.size != appRecord.size) {
						/* 内部DBのレコードに反映 */
						storeRecord.values.put(BaseColumns._ID, appRecord.mediaId);
						updateValues.add(storeRecord.values);
					}

					/* 対処は済んだので、MediaStore と 内部DB 双方の情報から該当ID分を除外 */
					removeLeftIds.add(storeId);
					appList.remove(storeId);
				}
			}
		}

		/* マッチ済みのIDを内部DB側の一覧から除外 */
		final List<Long> removeRightIds = new ArrayList<Long>();

		// Internal records whose MediaStore id was matched in the join need no further action.
		for (int i = 0; i < appList.size(); i++) {
			final long mediaId = appList.keyAt(i);
			if(matched.contains(mediaId)) {
				removeRightIds.add(mediaId);
			}
		}

		// Removals are deferred until after the loops, because removing from a LongSparseArray
		// while indexing into it would shift later entries.
		for (final long k : removeLeftIds) {
			storeList.remove(k);
		}

		for (final long k : removeRightIds) {
			appList.remove(k);
		}

		/* ==== 削除判定されていないデータについてのみ、登録更新処理を行う ==== */
		/* 内部DB に未対応のデータを登録 */
		for (int i = 0; i < storeList.size(); i++) {
			// Whatever is left in storeList has no internal counterpart and is inserted.
			insertValues.add(storeList.valueAt(i).values);
		}

		/* MediaStore に存在しないデータ、もしくはデータがおかしいデータは削除 */
		for (int i = 0; i < appList.size(); i++) {
			final long mediaId = appList.keyAt(i);
			final MediaRecord record = appList.valueAt(i);
			if (checkMediaMissing(record.path, cr, storeUri, mediaId)) {
				// record.mediaId is the internal _ID, which matches the column the delete filters
				// on.
				deleteIds.add(Long.toString(record.mediaId));
			}
		}
	}

	/* 内部DBに登録/更新/削除の操作を行う */
	private boolean applyDbUpdates(
			final ContentResolver cr,
			final List<ContentValues> insertValues, final List<ContentValues> updateValues,
			final List<String> deleteIds) {
		// Writes the three batches in order: one bulkInsert, one update per row keyed by _ID, then
		// one delete. Each is a separate resolver call, so work done before an exception stays in
		// place while the method returns false.
		boolean result = false;
		int insertCount = 0;
		int updateCount = 0;
		int deleteCount = 0;
		try {
			if (!insertValues.isEmpty()) {
				insertCount = cr.bulkInsert(InternalMediaContract.internalMediaUri, insertValues.toArray(new ContentValues[0]));
			}
			AppLogger.debug(logTag, "[updateAppDB] Imported Record = " + String.valueOf(insertCount));

			if (!updateValues.isEmpty()) {
				for (ContentValues values : updateValues) {
					// Each ContentValues still contains _ID, so the update also writes that column
					// back with the same value.
					final String[] where_args = { values.getAsString(BaseColumns._ID) } ;
					updateCount += cr.update(InternalMediaContract.internalMediaUri,
							values,
							BaseColumns._ID + "=?",
							where_args);

				}
			}
			AppLogger.debug(logTag, "[updateAppDB] Update Record = " + String.valueOf(updateCount));

			if (!deleteIds.isEmpty()) {
				// Builds a single clause such as "_ID IN(3,7,12)" from the ids; every id comes
				// from an integer column or Long.toString.
				final StringBuilder where_args = new StringBuilder();
				for (int i=0; i<deleteIds.size(); i++) {
					if (i == 0) {
						where_args.append(BaseColumns._ID).append(" IN(");
					} else {
						where_args.append(",");
					}
					where_args.append(deleteIds.get(i));
				}
				where_args.append(")");
				deleteCount += cr.delete(InternalMediaContract.internalMediaUri,
						where_args.toString(), null);
			}
			AppLogger.debug(logTag, "[updateAppDB] Deleted Record = " + String.valueOf(deleteCount));

			// Returns true if any of the three counts is positive.
			result = insertCount > 0 || deleteCount > 0 || updateCount > 0;

		} catch (Exception e) {
			AppLogger.error(logTag, "[updateAppDB] ", e);
			result = false;
		}
		return result;
	}

	/**
	 * 同期用のレコード
	 */
	class MediaRecord {
		/**
		 * mediaId is 0 for MediaStore-side records and the internal _ID for internal-side records;
		 * values is set only on the MediaStore side.
		 */
		MediaRecord(long mId, String path, long dateModified, long size, ContentValues values) {
			this.mediaId = mId;
			this.path = path;
			this.dateModified = dateModified;
			this.size = size;
			this.values = values;
		}

		long mediaId;
		String path;
		long dateModified;
		long size;
		ContentValues values;
	}

	/**
	 * 登録データをそのままContentValuesとして取得
	 */
	ContentValues buildContentValues(final Cursor storeCursor, final int filetype, final boolean withHash) {
		// Reads all columns by name, so storeCursor must come from defaultProjection. Only images
		// get an EXIF taken date. With withHash, an empty hash returns null and the caller skips
		// the row.
		final int mediaIndexId       = storeCursor.getColumnIndexOrThrow(BaseColumns._ID);
		final int mediaIndexTitle    = storeCursor.getColumnIndexOrThrow(MediaColumns.TITLE);
		final int mediaIndexData     = storeCursor.getColumnIndexOrThrow(MediaColumns.DATA);
		final int mediaIndexSize     = storeCursor.getColumnIndexOrThrow(MediaColumns.SIZE);
		final int mediaIndexTaken    = storeCursor.getColumnIndexOrThrow(MediaColumns.DATE_TAKEN);
		final int mediaIndexAdded    = storeCursor.getColumnIndexOrThrow(MediaColumns.DATE_ADDED);
		final int mediaIndexModified = storeCursor.getColumnIndexOrThrow(MediaColumns.DATE_MODIFIED);

		/* 必要な項目を準備 */
		final long mId = storeCursor.getLong(mediaIndexId);
		final String data = storeCursor.getString(mediaIndexData);
		// The display name and the mime type are derived from the _data path, not from the
		// DISPLAY_NAME column.
		final String display_name = fileNameOf(data);
		final long size = storeCursor.getLong(mediaIndexSize);

		String dateTaken = null;
		String contentHash = null;

		Uri uri;

		if (filetype == MediaType.IMAGE.code) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			dateTaken = ExifDateUtils.getExifTakenDateFromCursor(context, storeCursor, uri);
		} else {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}

		if (withHash) {
			contentHash = createHash(storeCursor, null, dateTaken, uri);
			if (StringUtils.isEmpty(contentHash)) {
				return null;
			}
		}

		final ContentValues values = new ContentValues();
		values.put("title", storeCursor.getString(mediaIndexTitle));
		values.put("_display_name", display_name);
		values.put("mime_type", mimeTypeOf(display_name));
		values.put("_data", data);
		values.put("media_id", mId);

		values.put("hash", contentHash);
		values.put("_size", size);
		// The stored datetaken combines the corrected MediaStore value with the path and the EXIF
		// date, but year_month is computed from the corrected MediaStore value alone.
		final long takenDate = ExifDateUtils.fixTakenMillis(storeCursor.getLong(mediaIndexTaken));
		values.put("datetaken", ExifDateUtils.getExifTakenMillis(takenDate, data, dateTaken));
		// date_added and date_modified are copied as the strings the cursor returns.
		values.put("date_added", storeCursor.getString(mediaIndexAdded));
		values.put("date_modified", storeCursor.getString(mediaIndexModified));
		values.put("filetype", filetype);

		values.put("year_month", BaseMediaInfo.toYearMonth(takenDate));

		// datetaken_exif is set only when an EXIF date was found, which only happens for images.
		if (StringUtils.isNotEmpty(dateTaken)) {
			values.put("datetaken_exif", ExifDateUtils.formatExifDate(dateTaken));
		}

		return values;
	}

	/**
	 * Returns the first cloud row with this hash and filetype. An empty MediaInfo comes back when
	 * the hash is empty, the query fails or nothing matches.
	 */
	public MediaInfo getLocalStoredMedia(final String hash, final MediaType mediaType) {
		final MediaInfo info = new MediaInfo();

		if (StringUtils.isEmpty(hash)) {
			return info;
		}

		final ContentResolver cr = context.getContentResolver();

		String where = "hash=? AND filetype=?";

		Cursor cursor = null;

		try {
			cursor = cr.query(CloudMediaContract.mediaUri,
					hashProjection,
					where,
					new String[] { hash, String.valueOf(mediaType.getCode()) },
					null);
		} catch (Exception e) {
			AppLogger.error(logTag, "[getLocalStoredMedia] ", e);
			cursor = null;
		}

		if (cursor == null) {
			return info;
		}

		try {
			if (cursor.moveToFirst()) {
				return MediaInfo.fromCursor(cursor);
			}
		} catch (Exception e) {
			AppLogger.error(logTag, "[getLocalStoredMedia] ", e);
		} finally {
			FileUtils.closeCursor(cursor);
		}

		return info;
	}

	/**
	 * These columns are queried for the row that MediaInfo.fromCursor reads.
	 */
	public static final String[] hashProjection = {
		BaseColumns._ID,
		"title",
		"_data",
		"media_id",
		"upload_status",
		"_display_name",
		"_size",
		"filetype",
	    "date_added",
	    "datetaken",
	    "datetaken_exif",
	    "year_month",
	    "valid",
	    "hash",
	};

	/**
	 * Checks in order. First, a known path whose file is absent counts as missing. Next, a row
	 * found at the id uri means present. If there is no row and FileUtils.supportsDocumentTree is
	 * set, the item counts as missing. Otherwise a row found by path under the store uri counts as
	 * missing, because the file now has another id. Exceptions from the id query fall through to
	 * the path query.
	 */
	private boolean checkMediaMissing(final String path, final ContentResolver resolver, final Uri storeUri, final long mediaId) {
		if (StringUtils.isNotEmpty(path)) {
			final File file = new File(path);
			if (!file.exists()) {
				AppLogger.verbose("Not exists file=" + path);
				return true;
			}
		}

		final Uri uri = Uri.withAppendedPath(storeUri, String.valueOf(mediaId));
		try {
			try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					return false;
				}
				if (FileUtils.supportsDocumentTree) {
					return true;
				}
				AppLogger.verbose("Not exists uri=" + uri);
			}
		} catch (Throwable t) {
			AppLogger.warn(t, "uri=" + uri);
		}

		// The ids of rows that now hold this path are logged to show which MediaStore id replaced
		// the old one.
		try (Cursor cursor = resolver.query(storeUri, null, MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null)) {
			// new uri record found
			if (cursor != null && cursor.moveToFirst()) {
				StringBuilder sb = new StringBuilder();
				sb.append("uri=").append(storeUri.toString()).append(": Not exists media id=").append(mediaId).append(" : exists path=").append(path).append(" : new media id=");

				int i = 0;
				do {
					if (i > 0) {
						sb.append(", ");
					}
					sb.append(cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
					i++;
				} while (cursor.moveToNext());

				AppLogger.debug(sb.toString());
				return true;
			}
		} catch (Throwable t) {
			AppLogger.warn(t, "uri=" + storeUri + " path=" + path);
		}

		return false;
	}

	/**
	 * With a path, only the file system is consulted. Without one, the item exists if its content
	 * uri opens; any failure counts as absent.
	 */
	boolean isMediaExists(final String path, final ContentResolver resolver, final Uri storeUri, final long mediaId) {
		if (StringUtils.isNotEmpty(path)) {
			final File file = new File(path);
			return file.exists();
		} else {
			try (InputStream is = resolver.openInputStream(Uri.withAppendedPath(storeUri, String.valueOf(mediaId)))) {
				return (is != null);
			} catch (Exception e) {
				return false;
			}
		}
	}
}
