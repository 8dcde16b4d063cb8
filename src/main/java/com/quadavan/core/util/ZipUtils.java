/*
 * Reads each entry of a zip stream in turn and writes it under the given directory, creating
 * folders as needed. Any entry whose resolved path falls outside that directory stops the
 * extraction with an IOException. The stream is closed at the end whether extraction succeeds or
 * fails.
 */
package com.quadavan.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip stream into a directory.
 */
public class ZipUtils {

    public static void unzip(ZipInputStream zipInputStream, String directory) throws IOException {
        // The trailing separator makes the prefix check match only paths inside the directory: a
        // sibling such as "/data/outside/x" passes a plain test against "/data/out" but fails
        // against "/data/out/".
        String basePath = new File(directory).getCanonicalPath() + File.separator;
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File target = new File(directory, entry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry named "../x"
                // resolves beside the directory and is rejected before anything is written.
                if (!target.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Zip entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int read;
                        // On a ZipInputStream, read returns -1 at the end of the current entry
                        // rather than the whole stream, so this loop copies exactly one entry.
                        while ((read = zipInputStream.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                }
                zipInputStream.closeEntry();
            }
        } finally {
            // The caller's stream is closed here even on failure, so it cannot be reused after
            // this call.
            zipInputStream.close();
        }
    }
}
