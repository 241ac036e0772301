/*
 * Gives each app install a random UUID that stays the same across runs. The first call writes it
 * to a file named INSTALLATION in the app's private files folder; the value is then read once and
 * cached in a static field. The getter is synchronized so that concurrent first calls in one
 * process do not race on creating the file.
 */
package com.dorlero.MapItFast.Tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Used to create ID's
 */

public class InstallationId {
    private static String installationId;

    public synchronized static String getInstallationId(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists())
                    writeInstallationFile(installation);
                installationId = readInstallationFile(installation);
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked, so callers never receive a null ID.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile rdf = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) rdf.length()];
        rdf.readFully(bytes);
        rdf.close();

        // Decoded with the default charset, which matches getBytes in writeInstallationFile.
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        try {
            fileOutputStream.write(id.getBytes());
            fileOutputStream.close();
        } catch (IOException e) {
            try {
                fileOutputStream.close();
            } finally {
                // A partly written file is deleted, so the next call generates a fresh ID instead
                // of reading a truncated one.
                installation.delete();
            }
            throw e;
        }
    }

}
