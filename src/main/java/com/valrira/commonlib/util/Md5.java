/*
 * Streams a file through MessageDigest in 8 KB chunks so large files are never held in memory
 * whole, then formats the 16-byte digest as hex.
 */
package com.valrira.commonlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5 {

    /**
     * 文件内容的 MD5，32 位小写十六进制
     */
    public static String ofFile(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Folds a missing MD5 provider into IOException so callers handle a single checked
            // type.
            throw new IOException(e);
        }
        InputStream is = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            // Closes the stream even when a read fails.
            is.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking turns the signed byte into 0–255, e.g. -1 becomes 255 and prints "ff"; %02x
            // pads 10 to "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
