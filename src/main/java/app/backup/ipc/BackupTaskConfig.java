/*
 * Holds one run's settings as a RestoreTask subtype, filled in through a chained Builder.
 * newBuilder is the only way to get a Builder, since its constructor is private. Each setter
 * stores its value in a field inherited from RestoreTask.Builder and returns the same builder, and
 * build passes that builder to the RestoreTask constructor.
 */
package app.backup.ipc;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;
import backup.process.ProcessEnums;

import com.lanretix.android.mamoru.services.modules.BRInfo;

public class BackupTaskConfig extends RestoreTask {

    private BackupTaskConfig(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends RestoreTask.Builder {

        private Builder() {
        }

        public BackupTaskConfig build() {
            return new BackupTaskConfig(this);
        }

        /**
         * No setter checks its argument, so null is stored as given; a field left unset keeps
         * whatever RestoreTask.Builder starts it with.
         */
        public Builder setBrInfo(BRInfo brInfo) {
            this.brInfo = brInfo;
            return this;
        }

        public Builder setDataType(ModuleType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * The run's session id.
         */
        public Builder setDataId(String dataId) {
            this.dataId = dataId;
            return this;
        }

        /**
         * What started the run (Auto or Manual).
         */
        public Builder setProcessMode(ProcessContract.BackupCallback processMode) {
            this.processMode = processMode;
            return this;
        }

        /**
         * The direction: SD_BACKUP or SD_RESTORE.
         */
        public Builder setProcessType(ProcessEnums.ProcessType processType) {
            this.processType = processType;
            return this;
        }
    }
}
