/*
 * Getter-only contract for a notice's text fields, importance value and link.
 */
package com.lanretix.android.mamoru.commons;

public interface NoticeItem {

    String getTitle();

    String getDate();

    Integer getImportant();

    String getLink();
}
