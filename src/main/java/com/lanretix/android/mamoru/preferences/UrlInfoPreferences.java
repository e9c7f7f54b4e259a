/*
 * Keeps named URLs in the private "url_info" SharedPreferences file. On construction, initSettings
 * loads the bundled assets/xml/settings.xml with Simple XML and stores the terms URL, the policy
 * URL and each keyed URL of its list, without overwriting keys already present. It then records a
 * fixed marker string so later constructions skip the asset. loadUrls applies a list received
 * later and does overwrite, and getUrl reads a stored URL back, throwing MissingKeyException when
 * it is missing or empty.
 */
package com.lanretix.android.mamoru.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import ContextProvider.AppContext;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.FileUtils;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.connection.file.MamoruInfo.BaseItems;
import com.lanretix.android.mamoru.connection.file.MamoruInfo.Items;
import com.lanretix.android.mamoru.connection.file.MamoruInfoResponse;

import java.io.InputStream;
import java.util.List;

import org.simpleframework.xml.core.Persister;

public abstract class UrlInfoPreferences {
    /**
     * Field initializers run before the constructor body, so initSettings can already use this
     * field.
     */
    protected final SharedPreferences urlPreferences = AppContext.getAppContext().getSharedPreferences("url_info", Context.MODE_PRIVATE);;
    protected MamoruInfoResponse response;

    protected UrlInfoPreferences() {
        initSettings();
    }

    /**
     * The isInit flag decides whether stored keys win: true keeps existing values, false replaces
     * them. Entries with an empty key are logged and skipped.
     */
    private void applyUrlList(Items items, String context, boolean isInit) {
        AppLogger.logStart(context+" init="+isInit);

        BaseItems.UrlInfo urlInfo;
        String key;

        List<BaseItems.UrlInfo> urlList = items.getUrlList();
        if (null != urlList && !urlList.isEmpty()) {
            for (BaseItems.UrlInfo urlInfo1 : urlList) {
                urlInfo = urlInfo1;
                key = urlInfo.getKey();
                if (StringUtils.isNotEmpty(key)) {
                    // 初期化時は保存済みのキーを上書きしない
                    if (!(isInit && urlPreferences.contains(key))) {
                        setUrl(key, urlInfo.getUrl());
                    }
                } else {
                    AppLogger.verbose(context + " UrlList key empty url=" + urlInfo.getUrl());
                }
            }
            AppLogger.logEnd();
        } else {
            AppLogger.verbose(context + " UrlList empty");
        }
    }

    protected void initSettings() {
        AppLogger.logStart();
        String initVersion = urlPreferences.getString("init_version", null);
        AppLogger.debug("build version=jenkins-auMamoru-android_July24Development-release-123-123 init version=" + initVersion);
        // A matching marker means the asset was already applied for this build string, so parsing
        // is skipped.
        if("jenkins-auMamoru-android_July24Development-release-123-123".equals(initVersion)) {
            AppLogger.logEnd("init already");
            return;
        }

        // Any failure to open, read or parse is caught and logged. The marker is then not written,
        // so the next construction tries again.
        try (InputStream is = AppContext.getAppContext().getAssets().open("xml/settings.xml")) {
            String xml = FileUtils.readStringFile(is);
            if (StringUtils.isEmpty(xml)) {
                AppLogger.verbose("assets/xml/settings.xml empty");
            } else {
                // The false argument turns off strict parsing, so elements without a matching
                // field do not fail the read.
                response = new Persister().read(MamoruInfoResponse.class, xml, false);
                if (null == response.items) {
                    AppLogger.verbose("assets/xml/settings.xml Items empty");
                } else {
                    AppLogger.debug("assets/xml/settings.xml data\n" + response);

                    String url;
                    BaseItems.Terms terms = response.items.getTerms();
                    if (null != terms) {
                        // Terms and policy are stored only when their key is absent, the same
                        // no-overwrite rule used for the list.
                        if (!this.urlPreferences.contains("terms")) {
                            url = terms.getUrl();
                            setUrl("terms", url);
                        }
                    } else  {
                        AppLogger.verbose("assets/xml/settings.xml Terms. empty");
                    }

                    BaseItems.Policy policy = response.items.getPolicy();
                    if (null != policy) {
                        if (!this.urlPreferences.contains("policy")) {
                            url = policy.getUrl();
                            setUrl("policy", url);
                        }
                    } else  {
                        AppLogger.verbose("assets/xml/settings.xml Policy. empty");
                    }

                    applyUrlList(response.items, "assets/xml/settings.xml", true);

                    // Written only after the items were applied, so an empty file or missing items
                    // leaves the marker unset.
                    this.urlPreferences.edit().putString("init_version", "jenkins-auMamoru-android_July24Development-release-123-123").apply();
                    AppLogger.logEnd();
                }
            }
        } catch (Exception e) {
            AppLogger.error(e, "assets/xml/settings.xml");
        }
    }

    /**
     * An empty URL is logged with a new Throwable and not stored; a URL equal to the stored one is
     * not written again.
     */
    protected void putUrl(String key, String url) {
        if (StringUtils.isNotEmpty(url)) {
            if (!url.equals(urlPreferences.getString(key, null))) {
                AppLogger.info("set " + key + "=" + url);
                this.urlPreferences.edit().putString(key, url).apply();
            }
        } else {
            AppLogger.warn(new Throwable(), "empty key=" + key);
        }
    }

    public void setUrl(String id, String url) {
        putUrl(id, url);
    }

    public void loadUrls(Items items) {
        applyUrlList(items, "load", false);
    }

    /**
     * A missing key and an empty stored value both throw, so callers never receive an empty URL.
     */
    public String getUrl(String id) throws MissingKeyException {
        String url = this.urlPreferences.getString(id, null);
        if (StringUtils.isEmpty(url)) {
            throw new MissingKeyException("Not exists key:" + id);
        }
        return url;
    }

    public static class MissingKeyException extends Exception {
        /**
         * The constructor is private, so only getUrl creates this exception.
         */
        private MissingKeyException(String msg) {
            super(msg);
        }
    }
}
