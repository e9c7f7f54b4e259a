/*
 * Keeps a list of expected signing-certificate hashes per package and checks an installed package
 * against them through SignatureHelper. addHash normalises and validates a hash before storing it,
 * and verify succeeds on the first stored hash for that package that matches.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class PackageVerifier {

	private static final String TAG = "B";

	private ArrayList hashes;
	
	public PackageVerifier() {
		super();
		this.hashes = new ArrayList<>();
	}

	// スペースと「:」を除去してから検証し、登録する
	public boolean addHash(final String packageName, final String hash) {

		// Spaces and colons are stripped, so a colon-separated 32-byte fingerprint of 95
		// characters becomes 64 hex digits; any other length or character is rejected.
		String temp = hash.replaceAll(" ", "");
		temp = temp.replaceAll(":", "");

		// 長さチェック
		if (temp.length() != 64) {
			return false;
		}

		final String upperCase = temp.toUpperCase();

		// 文字チェック
		if (!(upperCase.replaceAll("[0-9A-F]+", "").length() == 0)) {
			return false;
		}

		// Each entry is its own one-key map, so several hashes for one package can coexist and are
		// tried in the order they were added.
		HashMap item = new HashMap();
		item.put(packageName, upperCase);

		hashes.add(item);
		
		return true;
	}

	public boolean verify(final Context context, final String packageName) {

		for (Object object : hashes) {

			HashMap item = (HashMap) object;

			String expected = (String)item.get(packageName);
			
			if (StringUtils.isNotEmpty(expected)) {
				
				if (SignatureHelper.verifySignature(context, packageName, expected)) {
					AppLogger.debug(TAG, "[test] Ok:" + packageName);
					return true;
				}
			}

		}
		
		AppLogger.debug(TAG, "[test] Ng:" + packageName);

		return false;
	}
}
