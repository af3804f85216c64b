/*
 * Supplies a persistent device UUID, resolved once at construction; load and lookup return it.
 */
package com.tellelix.config.source;

import android.os.Environment;
import android.text.TextUtils;

import com.tellelix.common.DeviceUtils;
import com.tellelix.common.MidCache;
import com.tellelix.config.ValueSource;

import java.util.UUID;

public class UuidSource implements ValueSource<String> {
    private final String uuid;

    public UuidSource() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mquid2";
        String uid = DeviceUtils.readFileText(path);

        // A 36-character value counts as valid. The hidden file on external storage is checked
        // first, then shared storage. Only when both fail is a random UUID generated and written
        // to both places.
        if (TextUtils.isEmpty(uid) || uid.length() != 36) {
            uid = MidCache.getSharedString("mid.config.uuid");
            if (TextUtils.isEmpty(uid) || uid.length() != 36) {
                uid = UUID.randomUUID().toString();
                MidCache.putSharedString("mid.config.uuid", uid);
                DeviceUtils.writeFileText(path, uid);
            }
        }
        uuid = uid;
    }

    @Override
    public String load() {
        return uuid;
    }

    @Override
    public String lookup(String key) {
        return load();
    }
}
