/*
 * Holds the settings of one module restore as final fields copied from a builder: module type,
 * process type and mode, a data id, a flag and per-module info. Subclasses supply the concrete
 * builder and fill its protected fields before passing it to the protected constructor.
 */
package app.backup.ipc;

import app.backup.modules.ModuleType;
import backup.process.ProcessContract;
import backup.process.ProcessEnums;

import com.lanretix.android.mamoru.services.modules.BRInfo;

public abstract class RestoreTask {
   private final ModuleType dataType;
   private final ProcessEnums.ProcessType processType;
   private final ProcessContract.BackupCallback processMode;
   private final String dataId;
   private final boolean enabled;
   private final BRInfo brInfo;

   /**
    * Reads each builder field once, so later changes to the builder's fields do not affect this
    * object.
    */
   protected RestoreTask(Builder builder) {
      this.dataType = builder.dataType;
      this.processType = builder.processType;
      this.processMode = builder.processMode;
      this.dataId = builder.dataId;
      this.enabled = builder.enabled;
      this.brInfo = builder.brInfo;
   }

   public BRInfo getBrInfo() {
      return this.brInfo;
   }

   public ModuleType getDataType() {
      return this.dataType;
   }

   public ProcessContract.BackupCallback getProcessMode() {
      return this.processMode;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public String getDataId() {
      return this.dataId;
   }

   public ProcessEnums.ProcessType getProcessType() {
      return this.processType;
   }

   public abstract static class Builder {
      protected ModuleType dataType;
      protected ProcessEnums.ProcessType processType;
      protected ProcessContract.BackupCallback processMode;
      protected String dataId;
      protected boolean enabled;
      protected BRInfo brInfo;
   }
}
