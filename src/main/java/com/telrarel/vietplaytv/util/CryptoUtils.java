/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, moving ciphertext as
 * Base64 text. The key and IV come from Keys as strings whose UTF-8 bytes are used directly. The
 * key must therefore encode to 16, 24 or 32 bytes and the IV to exactly 16. Each call builds a new
 * Cipher. On any exception the stack trace is printed and an empty string is returned, so an empty
 * result also stands for failure.
 */
package com.telrarel.vietplaytv.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

public final class CryptoUtils {
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    public static final CryptoUtils INSTANCE = new CryptoUtils();

    private CryptoUtils() {
    }

    public final String encryptAes(String original) {
        try {
            String secret = Keys.INSTANCE.getSecretKey();
            String iv = Keys.INSTANCE.getInitVector();
            Charset charset = Charsets.UTF_8;
            byte[] bytes = iv.getBytes(charset);
            IvParameterSpec ivSpec = new IvParameterSpec(bytes);
            byte[] bytes2 = secret.getBytes(charset);
            SecretKeySpec sk = new SecretKeySpec(bytes2, "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, sk, ivSpec);
            // Base64.DEFAULT wraps the encoded output with line breaks.
            return Base64.encodeToString(cipher.doFinal(original.getBytes(charset)), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final String decryptAes(String encrypted) {
        try {
            String secret = Keys.INSTANCE.getSecretKey();
            String iv = Keys.INSTANCE.getInitVector();
            Charset charset = Charsets.UTF_8;
            byte[] bytes = iv.getBytes(charset);
            IvParameterSpec ivSpec = new IvParameterSpec(bytes);
            byte[] bytes2 = secret.getBytes(charset);
            SecretKeySpec sk = new SecretKeySpec(bytes2, "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, sk, ivSpec);
            // The input is Base64-decoded before the cipher runs, and the plaintext bytes are read
            // back as UTF-8. A wrong key, IV or padding throws, so the result is "".
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
