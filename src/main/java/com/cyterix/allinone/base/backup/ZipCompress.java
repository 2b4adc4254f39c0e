/*
 * Writes a folder tree into one zip file by walking it depth first. compress checks the source and
 * owns the output stream, while addToZip recurses and builds each entry name from its parent's, so
 * folder entries end in "/" and file entries do not. The stream is closed even when a write fails,
 * which can leave a partial zip behind.
 */
package com.cyterix.allinone.base.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder with everything in it. Entry names start with the folder's own name, so
 * ".../temp/" gives entries "temp/...".
 */
public class ZipCompress {

    public void compress(String sourceFolder, String zipFilePath) throws IOException {
        File folder = new File(sourceFolder);
        if (!folder.isDirectory()) {
            throw new IOException("Not a folder: " + sourceFolder);
        }
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFilePath));
        try {
            addToZip(zipOut, folder, folder.getName() + "/");
        } finally {
            zipOut.close();
        }
    }

    private void addToZip(ZipOutputStream zipOut, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // Folders get their own entry, so empty ones are restored too.
            zipOut.putNextEntry(new ZipEntry(entryName));
            zipOut.closeEntry();
            // listFiles gives null when the folder cannot be read, so such a folder is stored as
            // an empty entry.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The parent's entry name already ends in "/". For example, "temp/" plus "sub"
                    // plus "/" gives "temp/sub/", and "temp/" plus "a.txt" gives "temp/a.txt".
                    addToZip(zipOut, child, entryName + child.getName() + (child.isDirectory() ? "/" : ""));
                }
            }
        } else {
            zipOut.putNextEntry(new ZipEntry(entryName));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            zipOut.closeEntry();
        }
    }
}
