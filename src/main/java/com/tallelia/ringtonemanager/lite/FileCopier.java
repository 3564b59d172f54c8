/*
 * Streams the source into the target in 8 KB pieces; the target is created or truncated first, and
 * both streams close whether the copy succeeds or throws.
 */
package com.tallelia.ringtonemanager.lite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file, replacing the target.
 */
public final class FileCopier {
    public static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        }
    }
}
