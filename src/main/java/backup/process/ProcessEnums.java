package backup.process;

/**
 * The kinds of transfer a process runs.
 */
public final class ProcessEnums {
    private ProcessEnums() {
    }

    public enum ProcessType {
        SD_BACKUP,
        SD_RESTORE,
        NON,
        DEF
    }

    /** The type of the given name, or DEF when the name is empty or unknown. */
    public static ProcessType parse(String name) {
        // Matching is exact and case-sensitive: "sd_backup" gives DEF, and "SD_BACKUP" gives
        // SD_BACKUP.
        if (name != null) {
            for (ProcessType type : ProcessType.values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        return ProcessType.DEF;
    }
}
