package com.soldanex.rtc;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An RTC room token for one user: the room, the user, when it was issued and expires, and until
 * when each privilege holds, signed with the app key (HMAC-SHA256). Serialized as "001", the app
 * id, then Base64 of the packed message followed by its signature.
 */
public class AccessToken {
    private static final String VERSION = "001";

    public enum Privileges {
        PrivPublishStream(0),
        PrivSubscribeStream(4);

        final short value;

        Privileges(int value) {
            this.value = (short) value;
        }
    }

    private final String appId;
    private final String appKey;
    private final String roomId;
    private final String userId;
    private final int nonce = new SecureRandom().nextInt();
    private final int issuedAt = Utils.getTimestamp();
    private int expireAt;
    private final Map<Short, Integer> privileges = new TreeMap<>();

    public AccessToken(String appId, String appKey, String roomId, String userId) {
        this.appId = appId;
        this.appKey = appKey;
        this.roomId = roomId;
        this.userId = userId;
    }

    /** The token's own expiry, in Unix seconds. */
    public void ExpireTime(int unixSeconds) {
        expireAt = unixSeconds;
    }

    /** A privilege valid until the given Unix second; 0 means it does not expire. */
    public void AddPrivilege(Privileges privilege, int expireUnixSeconds) {
        privileges.put(privilege.value, expireUnixSeconds);
    }

    public String Serialize() {
        byte[] message = packMessage();
        byte[] signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            signature = mac.doFinal(message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        writeBytes(content, message);
        writeBytes(content, signature);
        return VERSION + appId + Base64.getEncoder().encodeToString(content.toByteArray());
    }

    private byte[] packMessage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, nonce);
        writeInt(out, issuedAt);
        writeInt(out, expireAt);
        writeBytes(out, roomId.getBytes(StandardCharsets.UTF_8));
        writeBytes(out, userId.getBytes(StandardCharsets.UTF_8));
        out.write(privileges.size() & 0xff);
        out.write((privileges.size() >> 8) & 0xff);
        for (Map.Entry<Short, Integer> entry : privileges.entrySet()) {
            out.write(entry.getKey() & 0xff);
            out.write((entry.getKey() >> 8) & 0xff);
            writeInt(out, entry.getValue());
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), 0, 4);
    }

    private static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes.length & 0xff);
        out.write((bytes.length >> 8) & 0xff);
        out.write(bytes, 0, bytes.length);
    }
}
