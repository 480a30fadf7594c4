package com.pelledor.lunci.data;

import java.io.File;

public class FileData {
    private FileData() {
    }

    /**
     * Makes the folders of a download target. Returns {dest names a folder, the folder exists}:
     * a path ending in "/" is a folder, anything else a file whose parent folder is made.
     */
    public static boolean[] ensureDirectories(String dest) {
        boolean isDir = dest.endsWith("/");
        File dir = isDir ? new File(dest) : new File(dest).getParentFile();
        return new boolean[]{isDir, dir == null || dir.isDirectory() || dir.mkdirs()};
    }
}
