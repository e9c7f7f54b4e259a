package testsupport;

import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.UUID;

/**
 * The SD card's free space as the storage manager reports it (Robolectric's own knows no volume
 * for the card): set it with setFreeBytes; other paths are unknown to it, as on a device.
 */
@Implements(StorageManager.class)
public class ShadowSdCardSpace extends ShadowStorageManager {
    /**
     * Name-based, so the card's UUID is the same in every run.
     */
    private static final UUID SD_CARD = UUID.nameUUIDFromBytes("1234-ABCD".getBytes());
    /**
     * Static, so every StorageManager shadow sees the same card; the values stay until
     * setFreeBytes is called again.
     */
    private static File root;
    private static long freeBytes;

    /** Makes the card at root report the given number of allocatable bytes. */
    public static void setFreeBytes(File cardRoot, long bytes) {
        root = cardRoot;
        freeBytes = bytes;
    }

    @Implementation
    protected UUID getUuidForPath(File path) throws FileNotFoundException {
        // Any path under the card's root maps to the card, the root itself included.
        if (root != null && path.getAbsolutePath().startsWith(root.getAbsolutePath())) {
            return SD_CARD;
        }
        throw new FileNotFoundException("no storage device for " + path);
    }

    @Implementation
    protected long getAllocatableBytes(UUID storageUuid) {
        return freeBytes;
    }
}
