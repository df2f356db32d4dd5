package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.io.File;

/**
 * Stand-in for the Telegram client's FileLoader: where a downloaded photo would be cached.
 */
public class FileLoader {
    private static final FileLoader instance = new FileLoader();

    /**
     * Ignores num, where the real loader keeps one instance per account.
     */
    public static FileLoader getInstance(int num) {
        return instance;
    }

    public File getPathToAttach(TLRPC.FileLocation location, boolean forceCache) {
        return new File(ApplicationLoader.applicationContext.getCacheDir(), location.volume_id + "_" + location.local_id + ".jpg");
    }
}
