/*
 * Blocking file helpers with 8 KB buffers. copyFile and readAll stream through the buffer.
 * listFiles and deleteDir recurse through folders, and closeQuietly does the closing for copyFile.
 */
package com.garritix.main.li.helper.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        // A missing folder for the target is created first. If that fails, the IOException comes
        // before the source is even opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // The source is opened outside the try block; if that throws, nothing is open yet. If
        // opening the target throws, the finally block still closes the source.
        InputStream in = new FileInputStream(source);
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // A read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Paths of the files under dir, at any depth, that the filter accepts (all when null),
     * leaving out those named excludeName.
     */
    public static List<String> listFiles(File dir, FileFilter filter, String excludeName) {
        List<String> paths = new ArrayList<>();
        File[] files = dir.listFiles();
        // A missing, unreadable or non-folder dir gives null here, and the result is an empty
        // list.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    paths.addAll(listFiles(file, filter, excludeName));
                } else if (!file.getName().equals(excludeName) && (filter == null || filter.accept(file))) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    /**
     * Reads to the end of the stream but leaves it open; the caller still owns and closes it.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * This also works on a plain file: listFiles returns null and only the delete runs. Failures
     * are ignored.
     */
    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        // Children go first because a folder that is not empty cannot be deleted.
        dir.delete();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static boolean isAccessible(File file) {
        return file != null && file.exists() && file.canRead();
    }
}
