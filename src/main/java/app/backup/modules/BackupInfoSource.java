/*
 * Contract for reporting two BRInfo records, a primary and a secondary.
 */
package app.backup.modules;

import com.lanretix.android.mamoru.services.modules.BRInfo;

public interface BackupInfoSource {

    BRInfo getPrimaryInfo();

    BRInfo getSecondaryInfo();

}
