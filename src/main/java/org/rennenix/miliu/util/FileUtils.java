/*
 * Computes file MD5 digests as lowercase hex and offers existence checks and deletion built on
 * them.
 */
package org.rennenix.miliu.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {

    public static String getFileMD5(File file) {
        String md5 = null;

        // Directories and missing paths skip hashing and return null.
        if (file.isFile()) {
            MessageDigest digest = null;
            byte buffer[] = new byte[1024];
            int len;

            try {
                digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any read or algorithm error yields null rather than a partial digest.
                return md5;
            }
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // Padding restores leading zeros that BigInteger drops: a digest starting with byte
            // 0x0f still gives 32 characters beginning "0f".
            md5 = String.format("%032x", bigInt);
        }

        return md5;
    }

    public static boolean checkMD5(String md5, File file) {
        String calculatedDigest = getFileMD5(file);
        // The comparison is case-sensitive against lowercase hex; a null expected value never
        // matches.
        return calculatedDigest != null && calculatedDigest.equals(md5);
    }

    public static boolean removeFile(String path) {
        boolean ifHaveThisFile = false;
        File file = new File(path);

        if (file.exists()) {
            // Returns true whenever the path existed, even if delete fails.
            file.delete();
            ifHaveThisFile = true;
        }
        return ifHaveThisFile;
    }

    /**
     * 1->ok
     * 2->md5 error
     * 3->don have this file
     *
     * @param path
     * @return
     */
    public static int haveThisFile(String path) {
        int ifHaveThisFile = 3;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);

            if (file.exists()) {
                // No expected digest is compared: 1 means hashing succeeded, 2 means it returned
                // null, as for a directory or an unreadable file.
                ifHaveThisFile = getFileMD5(file) != null ? 1 : 2;
            }
        }

        return ifHaveThisFile;
    }
}
