package com.valvorio.reader.tsdq.view.txtimport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the .txt files the automatic import offers.
 */
public final class TxtFileScanner {

    private TxtFileScanner() {
    }

    /**
     * Walks root and all its readable sub-folders and returns every file whose name ends in .txt
     * (any case) and that is at least minBytes long, so small notes and logs are left out.
     */
    public static List<File> findTxtFiles(File root, int minBytes) {
        List<File> result = new ArrayList<>();
        collect(root, minBytes, result);
        return result;
    }

    private static void collect(File dir, int minBytes, List<File> result) {
        // listFiles gives null for a null root, a plain file or an unreadable folder. These are
        // skipped, so the result is empty rather than an error.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                // One stack frame per folder level, so the depth of the tree sets the depth of
                // recursion.
                collect(child, minBytes, result);
            } else if (child.getName().toLowerCase().endsWith(".txt") && child.length() >= minBytes) {
                result.add(child);
            }
        }
    }
}
