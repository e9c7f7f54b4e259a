package app.contacts.query;

import android.content.ContentResolver;
import android.net.Uri;

import com.lanretix.android.mamoru.commons.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZIPアーカイバ
 */
public abstract class ZipArchiver {

	/**
	 * ディレクトリーの中でZIPアーカイブに含めるファイルを個別にアーカイブに追加する
	 *
	 * @param files アーカイブに含めるファイルの一覧
	 * @param root  ルートディレクトリー
	 * @param zos   ZIPアーカイブへのZipOutputStream
	 * @throws IOException IO例外
	 */
	private static void writeEntries(ArrayList<File> files, File root, ZipOutputStream zos) throws IOException {
		for (File file : files) {
			// The entry name is the canonical path relative to root, dropping the separator; each
			// file must lie under root, or substring throws.
			String fileName = file.getCanonicalPath().substring(root.getCanonicalPath().length() + 1, file.getCanonicalPath().length());
			ZipEntry zipEntry = null;
			try (InputStream is = StorageUtils.openFileInputStream(file)) {
				if (is == null) {
					throw new IOException();
				}
				byte[] buffer = new byte[1024];
				zipEntry = new ZipEntry(fileName);
				zos.putNextEntry(zipEntry);
				int len;
				while ((len = is.read(buffer)) >= 0) {
					zos.write(buffer, 0, len);
				}
			} catch (Throwable e) {
				AppLogger.error(e, "file=" + file);
				throw new IOException(e);
			} finally {
				// An entry that was opened is always closed, even after a failed copy, so it may
				// hold partial data.
				if (null != zipEntry) {
					zos.closeEntry();
				}
			}
		}
	}

	/**
	 * 指定のディレクトリーの内容を ZipOutputStream に書き込む
	 * @param root ディレクトリー
	 * @param files アーカイブに含めるファイルの一覧
	 * @param cr ContentResolver
	 * @param uri アーカイブの出力先のURI
	 * @return 成功した場合は true, それ以外は false
	 */
	public static boolean zipToUri(File root, ArrayList<File> files, ContentResolver cr, Uri uri) {
		boolean isSucceeded = true;
		try (ZipOutputStream zos = new ZipOutputStream(cr.openOutputStream(uri))) {
			writeEntries(files, root, zos);
		} catch (Throwable e) {
			AppLogger.error(e);
			isSucceeded = false;
		}
		return isSucceeded;
	}

	/**
	 * ZIPアーカイブの展開後の合計サイズを取得する
	 * @param file ZIPファイル
	 * @return 展開後のサイズ
	 */
	public static long getZipSize(File file) {
		long size = 0L;
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(file))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					// ZipEntry.getSize() is -1 when the size is unknown in the stream, so the
					// entry data is read to count its size.
					long entrySize = entry.getSize();
					if (entrySize < 0) {
						entrySize = 0L;
						byte[] buffer = new byte[1024];
						int len;
						while ((len = zis.read(buffer)) != -1) {
							entrySize += len;
						}
					}
					size += entrySize;
				}
			}
		} catch (Throwable e) {
			AppLogger.error(e);
		}
		return size;
	}

	/**
	 * 指定の ZIPアーカイブ群の展開後の合計サイズを取得する
	 * @param files ZIPアーカイブのファイル群
	 * @return 展開後の合計サイズ
	 */
	public static long getTotalZipSize(File[] files) {
		long totalSize = 0L;
		// A null files array throws; null elements are skipped.
		for (File file : files) {
			if (file != null) {
				totalSize += ZipArchiver.getZipSize(file);
			}
		}
		return totalSize;
	}

}
