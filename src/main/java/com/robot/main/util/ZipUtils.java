package com.robot.main.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * zip the files in the given list and save the zip file at the given destFile location
     * @param srcFiles    a list of input files to be zipped
     * @param destFile    destination zip file
     * @throws IOException
     */
    public static void zipFiles(List<File> srcFiles, File destFile) throws IOException {
        // Entries are named by file name only. Two files with the same name in different folders
        // collide, and ZipOutputStream throws a duplicate entry ZipException.
        ZipOutputStream os = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile), BUFFER_SIZE));
        try {
            for (File file : srcFiles) {
                addFileToZip(file, os, file.getName());
            }
        } finally {
            os.close();
        }
    }

    private static void addFileToZip(File file, ZipOutputStream os, String path) throws IOException {
        // Missing files and directories are skipped without adding an entry.
        if (!file.exists() || !file.isFile()) {
            return;
        }

        byte[] buf = new byte[BUFFER_SIZE];
        int read = 0;
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
        try {
            os.putNextEntry(new ZipEntry(path));
            while((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
            }
        } finally {
            is.close();
        }
        os.flush();
        os.closeEntry();
    }
}
