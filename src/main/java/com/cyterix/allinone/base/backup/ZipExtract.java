/*
 * Reads a zip entry by entry and recreates each one under the destination folder. extract resolves
 * every entry's path, makes folders for directory entries and for any missing parents of a file,
 * and passes file entries to writeEntry. writeEntry copies the current entry's bytes until the
 * stream reports that entry's end. Any IOException ends the whole run, and files already written
 * stay in place.
 */
package com.cyterix.allinone.base.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a file into a folder, keeping the entries' folder structure. Errors are only printed;
 * the caller finds out when the files it expects are not there.
 */
public class ZipExtract {

    public void extract(String destinationFolder, String zipFilePath) {
        ZipInputStream zipIn = null;
        try {
            File destination = new File(destinationFolder);
            // The trailing separator makes the prefix test below match only paths inside the
            // folder, not a sibling such as "dest2" next to "dest".
            String destinationPath = destination.getCanonicalPath() + File.separator;
            zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                File file = new File(destination, entry.getName());
                // An entry naming a place outside the destination folder is skipped.
                if (!file.getCanonicalPath().startsWith(destinationPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    writeEntry(zipIn, file);
                }
                zipIn.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeEntry(ZipInputStream zipIn, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the current entry, not of the whole zip, so the loop
            // copies exactly one file.
            while ((read = zipIn.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }
}
