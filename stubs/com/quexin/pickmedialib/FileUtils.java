// Stand-in for the media picker library's FileUtils (library not served): file/folder size, size
// text, recursive delete and a File whose parent folders exist.
package com.quexin.pickmedialib;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /** Length of a file, or the summed length of everything under a folder. */
    public static long getSize(File file) {
        if (!file.isDirectory()) return file.length();
        long sum = 0;
        File[] children = file.listFiles();
        if (children != null) for (File f : children) sum += getSize(f);
        return sum;
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024L * 1024) return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
        if (bytes < 1024L * 1024 * 1024) return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
        return String.format(Locale.US, "%.1fGB", bytes / (1024.0 * 1024 * 1024));
    }

    /** Deletes a file or a folder with its content; true when nothing is left at path. */
    public static boolean delete(String path) {
        deleteRecursive(new File(path));
        return !new File(path).exists();
    }

    public static File getFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        return file;
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File f : children) deleteRecursive(f);
        file.delete();
    }
}
