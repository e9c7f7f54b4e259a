package backup.process;

import android.content.Context;
import app.backup.ipc.BackupTaskConfig;
import app.backup.modules.ModuleType;
import com.lanretix.android.mamoru.commons.AppLogger;

/**
 * One run of one module: builds the module process for the config's module type, runs it in the
 * requested direction, and records whether the run was stopped by the user or aborted by an error.
 */
public abstract class ProcessContract {
    private static final String TAG = "ProcessContract";

    /** What started the run: the automatic schedule or the user. DEF when unknown. */
    public enum BackupCallback {
        Auto,
        Manual,
        DEF
    }

    private final ProcessEnums.ProcessType processType;
    private final ModuleType moduleType;
    private final BaseProxyProcess process;
    /**
     * These flags are volatile so that a flag set by stop or notifyError on another thread is seen
     * by a thread reading isStopped or isAborted.
     */
    private volatile boolean stopped = false;
    private volatile boolean aborted = false;

    /**
     * @throws IllegalStateException when no process handles the config's module type
     */
    public ProcessContract(Context context, BackupTaskConfig config) {
        this.processType = config.getProcessType();
        this.moduleType = config.getDataType();
        // The empty braces make an anonymous subclass of BaseProxyProcess that adds nothing.
        this.process = new BaseProxyProcess(createProcess(context, config)) {
        };
    }

    private static Process createProcess(Context context, BackupTaskConfig config) {
        ModuleType type = config.getDataType();
        // This check comes before the switch, which would otherwise throw NullPointerException on
        // a null enum.
        if (type == null) {
            throw new IllegalStateException("no module type");
        }
        switch (type) {
            case ADDRESS_BOOK:
                return new ContactsProcess(context, config);
            case SMS:
                return new MmsProcess(context, config);
            case WIFI_SETTING:
                return new CallLogProcess(context, config);
            // These four are the types ContextProcessBase builds a module for.
            case CALENDAR:
            case IMAGE:
            case VIDEO:
            case MAIL:
                return new ContextProcess(context, config);
            default:
                throw new IllegalStateException("unsupported module type: " + type);
        }
    }

    /** The trigger of the given name, or DEF when the name is empty or unknown. */
    public static BackupCallback fromString(String name) {
        // Matching is exact and case-sensitive: "auto" gives DEF, and only "Auto" gives Auto.
        if (name != null) {
            for (BackupCallback callback : BackupCallback.values()) {
                if (callback.name().equals(name)) {
                    return callback;
                }
            }
        }
        return BackupCallback.DEF;
    }

    /**
     * Delegates to ProcessEnums.parse, so a null or unknown name gives DEF.
     */
    public static ProcessEnums.ProcessType parseProcessType(String name) {
        return ProcessEnums.parse(name);
    }

    public ProcessEnums.ProcessType getProcessType() {
        return this.processType;
    }

    /**
     * moduleType is never null here, because the constructor throws before finishing when the
     * config has no type.
     */
    public String getName() {
        return this.moduleType.name();
    }

    /** Runs the module process in the given direction; returns when it has finished. */
    public void execute(ProcessEnums.ProcessType type) {
        AppLogger.debug(TAG, "[execute] " + this.moduleType + " " + type);
        this.process.start(type);
    }

    /** A stop asked by the user: the running module stops and the remaining targets are skipped. */
    public void stop() {
        // The flag is set before the process is stopped, so a caller woken by the stop already
        // sees isStopped as true.
        this.stopped = true;
        this.process.stop();
    }

    /** An error reported from outside: handed to the running module, which aborts. */
    public void notifyError(String errorCode) {
        // The flag is set before the module is told, so isAborted is already true while the module
        // handles the error.
        this.aborted = true;
        this.process.handleAction(errorCode);
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public boolean isAborted() {
        return this.aborted;
    }

    @Override
    public String toString() {
        return "ProcessContract{" + this.moduleType + ", " + this.processType + "}";
    }
}
