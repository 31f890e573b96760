/*
 * Deletes a file or a whole folder tree, depth first. The chooser variant deletes the folder it is
 * given in the same way.
 */
package com.midatia.android.utils;

import android.content.Context;

import java.io.File;

public class ScanFile {

    public ScanFile(Context context) {
    }

    /** Deletes a file, or a folder with all it holds. */
    public void deleteRecursiveFile(File file) {
        // listFiles returns null for a plain file or a missing path, so those skip the loop.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursiveFile(child);
            }
        }
        // Children go first because File.delete fails on a folder that is not empty.
        file.delete();
    }

    /** Deletes the image picker's chooser folder with the copies in it. */
    public void deleteBichooserRecursiveFile(File folder) {
        deleteRecursiveFile(folder);
    }
}
