/*
 * Turns a UTF-8 string into Base64 AES ciphertext. encrypt builds a 16-byte array from the key
 * string, hands the plaintext to aesCbcEncrypt with that array in both the key and IV slots, and
 * Base64-encodes the bytes returned. The class keeps no state, so each call stands alone.
 */
package com.dorlero.MapItFast.Tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of strings to Base64.
 *
 * The key bytes (UTF-8, padded or truncated to 16 bytes) are also used as the IV.
 */
public class AesEncryptor {

    /**
     * Copies at most 16 UTF-8 bytes into a zeroed 16-byte array. A 3-byte key such as "abc" gets
     * 13 trailing zero bytes, and a 20-byte key loses its last 4, so the result is always an
     * AES-128 length.
     */
    private byte[] toKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] fullKey = new byte[16];
        byte[] keyBytes = key.getBytes("UTF-8");
        System.arraycopy(keyBytes, 0, fullKey, 0, Math.min(keyBytes.length, 16));
        return fullKey;
    }

    public String encrypt(String data, String key)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
                   InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                   IllegalBlockSizeException, NoSuchPaddingException {
        byte[] plaintext = data.getBytes("UTF-8");
        byte[] keyBytes = toKeyBytes(key);
        byte[] encrypted = aesCbcEncrypt(plaintext, keyBytes, keyBytes);
        // Base64.DEFAULT inserts line breaks into long output and ends it with a newline, so
        // callers comparing or embedding the string receive those characters too.
        return android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT);
    }

    public byte[] aesCbcEncrypt(byte[] plaintext, byte[] secretKey, byte[] initialVector)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
                   BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // PKCS5 padding always adds 1 to 16 bytes, so the output is the plaintext length rounded
        // up to the next multiple of 16: 20 bytes give 32, and 16 bytes also give 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(initialVector);
        // init throws if the key is not a valid AES length or the IV is not 16 bytes. encrypt
        // always passes 16-byte arrays, but direct callers must supply valid lengths themselves.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(plaintext);
    }
}
