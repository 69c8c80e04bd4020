/* Stand-in for Walle's WalleChannelReader (com.meituan.android.walle, not served; the code named it com.c.a.a.g):
   reads the "channel" of the JSON that Walle writes under id 0x71777777 in the APK Signing Block of the installed APK. */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {

    /** Null when the APK is missing or carries no channel. */
    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            long len = apk.length();
            for (long eocd = len - 22; eocd >= Math.max(0, len - 22 - 0xFFFF); eocd--) {
                apk.seek(eocd);
                if (Integer.reverseBytes(apk.readInt()) != 0x06054b50) continue;
                apk.seek(eocd + 16);
                long cd = Integer.toUnsignedLong(Integer.reverseBytes(apk.readInt()));
                ByteBuffer footer = read(apk, cd - 24, 24);
                if (!"APK Sig Block 42".equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) return null;
                long size = footer.getLong(0);
                ByteBuffer pairs = read(apk, cd - size, (int) size - 24);
                while (pairs.remaining() >= 12) {
                    long pairLen = pairs.getLong();
                    int id = pairs.getInt();
                    int valueStart = pairs.position();
                    if (id == 0x71777777) {
                        String json = new String(pairs.array(), valueStart, (int) pairLen - 4, StandardCharsets.UTF_8);
                        return new JSONObject(json).optString("channel", null);
                    }
                    pairs.position(valueStart + (int) pairLen - 4);
                }
                return null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws java.io.IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
