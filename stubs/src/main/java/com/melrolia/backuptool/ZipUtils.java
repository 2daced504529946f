// A stand-in for the maker's backup library (com.melrolia.backuptool), which no registry serves.
// Written from what LauncherBackupService needs of it; the zip work is zip4j's.
package com.melrolia.backuptool;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

import java.io.File;
import java.io.IOException;

public final class ZipUtils {
    private ZipUtils() {
    }

    /** Adds one file as folderInZip/&lt;its name&gt;, creating the zip when it is missing. */
    public static boolean addFiles(String zipFilePath, String folderInZip, String sourceFilePath)
            throws ZipException {
        ZipParameters parameters = new ZipParameters();
        parameters.setRootFolderNameInZip(folderInZip);
        new ZipFile(zipFilePath).addFile(new File(sourceFilePath), parameters);
        return true;
    }

    /** Extracts the entries under folderInZip into destDir, keeping their paths in the zip. */
    public static boolean extractFolder(String zipFilePath, String destDir, String folderInZip)
            throws IOException {
        ZipFile zip = new ZipFile(zipFilePath);
        for (FileHeader header : zip.getFileHeaders()) {
            if (header.getFileName().startsWith(folderInZip + "/")) {
                zip.extractFile(header, destDir);
            }
        }
        return true;
    }
}
