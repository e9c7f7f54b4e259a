package report;

/**
 * The crash report model: the parts of a report that the crash components pass around.
 */
public abstract class ReportModel {

    /**
     * Metadata stored with a report.
     */
    public static class ReportMetadata {
    }

    public abstract static class Session {

        public abstract static class Application {

            public abstract static class Processes {

                /**
                 * One process of the app: name, pid, importance and whether it is the default
                 * process.
                 */
                public static final class ProcessInfo {
                    /**
                     * All fields are set once at build and never change.
                     */
                    private final String processName;
                    private final int pid;
                    private final int importance;
                    private final boolean defaultProcess;

                    /**
                     * Private: instances come only from Builder.build, which checks processName.
                     */
                    private ProcessInfo(String processName, int pid, int importance, boolean defaultProcess) {
                        this.processName = processName;
                        this.pid = pid;
                        this.importance = importance;
                        this.defaultProcess = defaultProcess;
                    }

                    public static Builder builder() {
                        return new Builder();
                    }

                    public int getPid() {
                        return pid;
                    }

                    /**
                     * There is no equals or hashCode override, so two instances with the same
                     * values are still compared by identity.
                     */
                    @Override
                    public String toString() {
                        return "ProcessInfo{processName=" + processName + ", pid=" + pid
                                + ", importance=" + importance + ", defaultProcess=" + defaultProcess + "}";
                    }

                    public static final class Builder {
                        private String processName;
                        /**
                         * If their setters are never called, pid and importance stay 0 and
                         * defaultProcess stays false.
                         */
                        private int pid;
                        private int importance;
                        private boolean defaultProcess;

                        public Builder setProcessName(String processName) {
                            // Null is refused at once, so build can fail only when the setter was
                            // never called.
                            if (processName == null) {
                                throw new NullPointerException("Null processName");
                            }
                            this.processName = processName;
                            return this;
                        }

                        public Builder setPid(int pid) {
                            this.pid = pid;
                            return this;
                        }

                        public Builder setImportance(int importance) {
                            this.importance = importance;
                            return this;
                        }

                        public Builder setDefaultProcess(boolean defaultProcess) {
                            this.defaultProcess = defaultProcess;
                            return this;
                        }

                        /**
                         * processName is the only required property; the others fall back to their
                         * defaults.
                         */
                        public ProcessInfo build() {
                            if (processName == null) {
                                throw new IllegalStateException("Missing required properties: processName");
                            }
                            return new ProcessInfo(processName, pid, importance, defaultProcess);
                        }
                    }
                }
            }
        }
    }
}
