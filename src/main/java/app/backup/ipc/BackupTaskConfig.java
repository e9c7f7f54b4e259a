package app.backup.ipc;

import app.backup.modules.ModuleType;

import backup.process.ProcessContract;
import backup.process.ProcessEnums;

import com.lanretix.android.mamoru.services.modules.BRInfo;

/**
 * Built only through newBuilder, because the constructor is private. All state lives in the
 * inherited fields.
 */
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
         * Each setter returns the builder so calls can be chained. The last value set wins.
         */
        public Builder setInfo(BRInfo info) {
            this.brInfo = info;
            return this;
        }

        public Builder setOptions(ModuleType options) {
            this.dataType = options;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * The name is stored in dataId.
         */
        public Builder setName(String name) {
            this.dataId = name;
            return this;
        }

        /**
         * The handler is stored in processMode.
         */
        public Builder setHandler(ProcessContract.BackupCallback handler) {
            this.processMode = handler;
            return this;
        }

        /**
         * The observer is stored in processType.
         */
        public Builder setObserver(ProcessEnums.ProcessType observer) {
            this.processType = observer;
            return this;
        }
    }
}
