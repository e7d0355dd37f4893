/*
 * Computes MD5 digests as lowercase hexadecimal strings from text, a byte array, a path read fully
 * into memory, or a file streamed in 1024-byte chunks. Every failure returns an empty string
 * instead of throwing.
 */
package com.zaltator.secondary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class Md5Utils {

    public static String md5Text(String str) {
        // getBytes uses the platform default charset, so non-ASCII text hashes according to that
        // charset.
        return md5Bytes(str.getBytes());
    }

    public static String md5OfFilePath(String str) {
        return md5Bytes(FileUtils2.readBytes(str));
    }

    /**
     * Masking with 255 maps a negative byte into 0 to 255, and the zero pad keeps two digits per
     * byte; for example byte 0x0A gives "a", padded to "0a", so a successful result has 32
     * characters.
     */
    public static String md5Bytes(byte[] bArr) {
        if (bArr == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bArr);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                String hexString = Integer.toHexString(digest[i] & 255);
                if (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Streams the file instead of loading it whole; Hex.encodeHex yields lowercase digits like
     * md5Bytes, and the stream is closed in finally on every path.
     */
    public static String md5File(File file) {
        if (!file.exists()) {
            return "";
        }
        FileInputStream fileInputStream = null;
        try {
            try {
                fileInputStream = new FileInputStream(file);
                byte[] bArr = new byte[1024];
                MessageDigest instance = MessageDigest.getInstance("MD5");
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read == -1) {
                        return new String(Hex.encodeHex(instance.digest()));
                    }
                    instance.update(bArr, 0, read);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "";
            } catch (IOException
                    e2) {
                e2.printStackTrace();
                return "";
            } catch (NoSuchAlgorithmException e3) {
                e3.printStackTrace();
                return "";
            }
        } finally {
            FileUtils2.closeQuietly(fileInputStream);
        }
    }
}
