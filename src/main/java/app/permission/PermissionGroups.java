package app.permission;

/**
 * The partner apps trusted by their signing certificate instead of by a permission: each group is
 * a package and the SHA-256 digests of the certificates it may be signed with.
 */
public final class PermissionGroups {
    private PermissionGroups() {
    }

    /**
     * The mail app without a vmessage permission (MailAppRegistry slot 1). Its certificate digest
     * is not part of this source tree; add it here ("AB:CD:..." or 64 hex digits) for the app to
     * be trusted.
     */
    public static final Group MAIL = new Group("com.lanretix.android.aumail", new String[]{});

    public static final class Group {
        private final String name;
        private final String[] hashes;

        /**
         * The array is kept as given, not copied.
         */
        public Group(String name, String[] hashes) {
            this.name = name;
            this.hashes = hashes;
        }

        /** The package name. */
        public String getName() {
            return this.name;
        }

        /** The accepted SHA-256 certificate digests. */
        public String[] getHashes() {
            // Returns the held array itself; since MAIL is shared, callers must not change it.
            return this.hashes;
        }
    }
}
