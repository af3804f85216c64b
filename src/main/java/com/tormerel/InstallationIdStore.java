/*
 * Gives each app install a stable random id. The first call writes a UUID into a file under the
 * app's files directory; every call reads it back and caches it in a static field for the rest of
 * the process. Clearing the app's data removes the file, so the next call creates a new id.
 */
package com.tormerel;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 与之对应的uuid
 */
public class InstallationIdStore {
	
	public static String installationId = null;
	public static final String INSTALLATION_FILE_NAME = "LY_INSTALLATION";
	
    /**
     * Synchronized, so concurrent first calls cannot both create the file. IO errors are rethrown
     * as an unchecked RuntimeException.
     */
    public synchronized static String getInstallationId(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION_FILE_NAME);
            try {
                if (!installation.exists()) {
                    writeNewId(installation);
                }
                installationId = readIdFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    public static String readIdFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Both sides use the platform default charset. A UUID string is 36 ASCII characters, so it
        // reads back exactly as written.
        return new String(bytes);
    }

    public static void writeNewId(File installation) throws IOException {
        try (FileOutputStream out = new FileOutputStream(installation)) {
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
        }
    }
}
