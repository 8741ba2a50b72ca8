package com.sf.flat.support.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Copies the folder from, with all it holds, into to, which is created when absent.
     */
    public static void copyDir(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            throw new IOException("not a folder: " + from);
        }
        to.mkdirs();
        if (!to.isDirectory()) {
            throw new IOException("cannot create " + to);
        }
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copyDir(child, target);
            } else {
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
