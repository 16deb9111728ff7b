/*
 * Produces MD5 hex digests, and encrypts and decrypts strings with AES using a key and IV fixed in
 * the class. The output of encrypt is Base64 text, which is what decrypt takes back. Each cipher
 * call builds a new Cipher, and the methods share only the constants.
 */
package com.velsatro.vmobile.util;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    /**
     * ALGORITHM is the transformation given to Cipher.getInstance, and MODE is the algorithm name
     * given to the key spec; both are AES.
     */
    private static final String ALGORITHM = "AES";

    /**
     * The key and IV are turned into bytes with the platform default charset. AES requires a key
     * of 16, 24 or 32 bytes and an IV of 16 bytes, otherwise init throws.
     */
    private static final String KEY = "AES_KEY_PLACEHOLDER";
    private static final String IV = "AES_IV_PLACEHOLDER";

    private static final String MODE = "AES";

    /**
     * Hashes the default-charset bytes of s and returns 32 lowercase hex characters. It returns ""
     * only when no MD5 provider exists.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF makes a negative byte such as -1 give "ff" instead of
                // "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Single digits are padded, so 0x0a becomes "0a" and every byte takes exactly two
                // characters.
                while (h.length() < 2) {
                    h = "0" + h;
                }

                hexString.append(h);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String encrypt(String value) throws NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidKeyException {
        SecretKeySpec key = new SecretKeySpec(KEY.getBytes(), MODE);

        Cipher cipher = Cipher.getInstance(ALGORITHM);
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        // The value is encoded with the default charset, and doFinal pads the result to whole AES
        // blocks.
        byte[] encrypted = cipher.doFinal(value.getBytes());

        return Base64.encodeBytes(encrypted);
    }

    /**
     * Reverses encrypt: decodes the Base64 text, decrypts it with the same key and IV, and
     * rebuilds the string with the default charset.
     */
    public static String decrypt(String text) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidKeyException {
        byte[] encrypted1 = Base64.decode(text);


        SecretKeySpec key = new SecretKeySpec(KEY.getBytes(), MODE);

        Cipher cipher = Cipher.getInstance(ALGORITHM);
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        byte[] original = cipher.doFinal(encrypted1);
        String originalString = new String(original);

        return originalString;
    }
}
