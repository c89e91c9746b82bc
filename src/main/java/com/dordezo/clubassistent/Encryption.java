package com.dordezo.clubassistent;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values sent to the club webservice (login, push registration, prestatie queries and
 * the apphash of web pages). The webservice decrypts them with the same key.
 */
public final class Encryption {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    /**
     * 16 ASCII bytes, so AES-128.
     */
    private static final String KEY = "ClubAssistent#16";

    private static final int IV_LENGTH = 16;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static final SecureRandom random = new SecureRandom();

    private Encryption() {
    }

    /**
     * Encrypts the UTF-8 bytes of text with a new random IV on every call, so the same text gives
     * a different result each time. The result is the lowercase hex of the IV followed by the
     * ciphertext, which needs no URL encoding.
     */
    public static String encryptString(String text) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);

        SecretKeySpec key = new SecretKeySpec(KEY.getBytes("US-ASCII"), "AES");
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return toHex(result);
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of text (32 characters).
     */
    public static String md5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        return toHex(digest.digest(text.getBytes("UTF-8")));
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xff;
            chars[i * 2] = HEX[v >>> 4];
            chars[i * 2 + 1] = HEX[v & 0x0f];
        }
        return new String(chars);
    }

}
