package com.lanretix.android.mamoru.preferences;

import app.backup.modules.ModuleType;

/**
 * 選択リストで表示される項目を定義する。
 */
public interface TargetItem {
    /**
     * 項目名を取得します。
     * @return 項目名のリソースID
     */
    int getName();

    /**
     * アイコンを取得します。
     * @return リソースID
     */
    int getIcon();

    /**
     * Module that this item maps to.
     */
    ModuleType toModuleType();
}
