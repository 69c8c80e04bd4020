/* Stand-in for blankj utilcode's FileUtils (served only as AndroidX). */
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtils {
    public static boolean delete(String filePath) {
        return filePath != null && delete(new File(filePath));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!delete(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /** Upper-case hex MD5 of the file, or "" when it can't be read. */
    public static String getFileMD5ToString(String filePath) {
        if (filePath == null) {
            return "";
        }
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                md5.update(buffer, 0, n);
            }
            return EncryptUtils.hex(md5.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
