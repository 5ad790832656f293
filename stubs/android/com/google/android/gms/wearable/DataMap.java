/*
 * Stand-in for Google Play services' DataMap.
 * Google Play services is served by no package registry here, and the Wearable Data Layer needs a
 * paired phone, which no machine here has. Plain in-process version: String
 * (null allowed) and long values by key, written to and read from bytes with java.io data
 * streams so that they travel inside a DataItem. A getter for a missing key, or a key holding
 * the other type, returns null / 0.
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DataMap {

    private static final byte NULL = 0;
    private static final byte STRING = 1;
    private static final byte LONG = 2;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(values.size());
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                writeString(out, entry.getKey());
                Object value = entry.getValue();
                if (value instanceof Long) {
                    out.writeByte(LONG);
                    out.writeLong((Long) value);
                } else if (value instanceof String) {
                    out.writeByte(STRING);
                    writeString(out, (String) value);
                } else {
                    out.writeByte(NULL);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e); // cannot happen with a byte array
        }
        return bytes.toByteArray();
    }

    static DataMap fromByteArray(byte[] data) {
        DataMap map = new DataMap();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = readString(in);
                byte type = in.readByte();
                if (type == LONG) {
                    map.values.put(key, in.readLong());
                } else if (type == STRING) {
                    map.values.put(key, readString(in));
                } else if (type == NULL) {
                    map.values.put(key, null);
                } else {
                    throw new IOException("unknown value type " + type);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a DataMap", e);
        }
        return map;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(utf8.length);
        out.write(utf8);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] utf8 = new byte[in.readInt()];
        in.readFully(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
