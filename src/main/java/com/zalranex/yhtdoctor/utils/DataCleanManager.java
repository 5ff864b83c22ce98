/*
 * cacheDirs picks the internal cache and, when external storage is mounted, the external one.
 * getTotalCacheSize sums both recursively and clearAllCache empties them, and each skips a null
 * entry.
 */
package com.zalranex.yhtdoctor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache directories (internal, and external when mounted).
 */
public class DataCleanManager {

    private static File[] cacheDirs(Context context) {
        // This is null when storage is not mounted, and getExternalCacheDir can itself return
        // null, so the array may hold a null second entry.
        File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        return new File[]{context.getCacheDir(), external};
    }

    /** The cache size in megabytes, e.g. "1.25M", "0M". */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += getFolderSize(dir);
        }
        // Converts bytes to megabytes at two decimal places, then drops trailing zeros: 1572864
        // bytes gives 1.50, shown as "1.5M".
        return new BigDecimal(size / 1048576.0).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString() + "M";
    }

    /** Deletes what the cache directories hold. */
    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            // Only the contents are deleted; the cache directories themselves stay.
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; for a plain file
     * listFiles returns null, so the file is deleted directly.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }
}
