/*
 * Provides password-based AES encryption of strings and salted password hashing. encrypt derives
 * an AES-128 key with PBKDF2-HMAC-SHA1 over a fresh 8-byte salt, then encrypts with AES-CBC under
 * a fresh 16-byte IV. It returns Base64 of salt, IV and ciphertext joined in that order. decrypt
 * splits that same layout and derives the same key from the stored salt. Failures come back as
 * strings rather than exceptions, so a returned value is not always plaintext.
 */
package app.browser.ui;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    /**
     * One generator is shared for every salt and IV.
     */
    public static final SecureRandom random = new SecureRandom();

    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 5000 iterations with a 128-bit output give a 16-byte AES key. The same password and salt
     * always give the same key, which decrypt depends on.
     */
    public static SecretKeySpec deriveKey(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey key = keyFactory.generateSecret(new PBEKeySpec(
                password.toCharArray(), salt, 5000, 128));
        return new SecretKeySpec(key.getEncoded(), "AES");
    }

    /**
     * Returns "" when the Base64 cannot be decoded. Any later failure, for example a wrong
     * password that fails the padding check, returns "Error Decrypting".
     */
    public static String decrypt(String body, String password) {
        byte[] ciphertext;
        try {
            ciphertext = Base64.decode(body, Base64.NO_WRAP);
        }
        catch(Exception e)
        {
            return "";
        }
        try {
            // Input shorter than 24 bytes makes copyOfRange throw, which is caught below like a
            // wrong password.
            final byte[] salt = Arrays.copyOfRange(ciphertext, 0, 8);
            final byte[] iv = Arrays.copyOfRange(ciphertext, 8, 24);
            final byte[] ct = Arrays.copyOfRange(ciphertext, 24, ciphertext.length);

            SecretKeySpec key = deriveKey(password, salt);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] plaintext = cipher.doFinal(ct);
            return new String(plaintext, "UTF-8");
        } catch (Exception e) {
            return "Error Decrypting";
        }
    }

    /**
     * For example, a 5-byte string pads to 16 bytes, so the output holds 8 + 16 + 16 = 40 bytes,
     * or 56 Base64 characters. Random salt and IV make repeated calls give different outputs. Any
     * failure returns "".
     */
    public static String encrypt(String body, String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            final byte[] salt = new byte[8];
            random.nextBytes(salt);

            final byte[] iv = new byte[16];
            random.nextBytes(iv);

            SecretKeySpec key = deriveKey(password, salt);

            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(body.getBytes("UTF-8"));

            byte[] ciphertext = new byte[salt.length + iv.length + encrypted.length];
            System.arraycopy(salt, 0, ciphertext, 0, 8);
            System.arraycopy(iv, 0, ciphertext, 8, 16);
            System.arraycopy(encrypted, 0, ciphertext, 24, encrypted.length);

            return encodeBase64(ciphertext);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Reads back the leading 8 bytes where encrypt puts the salt. A Base64 decode error is not
     * caught here.
     */
    public static byte[] extractSalt(String body) {
        return Arrays.copyOfRange(Base64.decode(body, Base64.NO_WRAP), 0, 8);
    }

    /**
     * A null salt is replaced with 8 random bytes. With an 8-byte salt the result is salt plus a
     * 16-byte hash, 24 bytes in all, and passing those leading 8 bytes back in with the same
     * password reproduces the same 24 bytes.
     */
    public static byte[] hashPasswordWithSalt(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (salt == null) {
            salt = new byte[8];
            random.nextBytes(salt);
        }
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] hashed = keyFactory.generateSecret(new PBEKeySpec(
                password.toCharArray(), salt, 10000, 128)).getEncoded();
        byte[] result = new byte[salt.length + hashed.length];
        System.arraycopy(salt, 0, result, 0, 8);
        System.arraycopy(hashed, 0, result, 8, hashed.length);
        return result;
    }
}
