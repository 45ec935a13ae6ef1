package com.telrarel.vietplaytv.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

/**
 * Key and IV are the UTF-8 bytes of the strings from Keys, so their byte lengths must suit AES:
 * 16, 24 or 32 for the key and 16 for the IV. encryptAes and decryptAes use the same key, IV and
 * transformation, so their outputs round-trip.
 */
public final class CryptoUtils {
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    public static final CryptoUtils INSTANCE = new CryptoUtils();

    private CryptoUtils() {
    }

    public final String encryptAes(String original) {
        original.getClass();
        try {
            String secret = Keys.INSTANCE.getSecretKey();
            String iv = Keys.INSTANCE.getInitVector();
            String secret2 = secret;
            Charset charset = Charsets.UTF_8;
            Charset charset2 = charset;
            byte[] bytes = iv.getBytes(charset2);
            Objects.requireNonNull(bytes);
            IvParameterSpec ivSpec = new IvParameterSpec(bytes);
            byte[] bytes2 = secret2.getBytes(charset2);
            Objects.requireNonNull(bytes2);
            SecretKeySpec sk = new SecretKeySpec(bytes2, "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(1, sk, ivSpec);
            String encrypted = Base64.encodeToString(cipher.doFinal(original.getBytes(charset2)), 0);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final String decryptAes(String encrypted) {
        encrypted.getClass();
        try {
            String secret = Keys.INSTANCE.getSecretKey();
            String iv = Keys.INSTANCE.getInitVector();
            String secret2 = secret;
            Charset charset = Charsets.UTF_8;
            Charset charset2 = charset;
            byte[] bytes = iv.getBytes(charset2);
            Objects.requireNonNull(bytes);
            IvParameterSpec ivSpec = new IvParameterSpec(bytes);
            byte[] bytes2 = secret2.getBytes(charset2);
            Objects.requireNonNull(bytes2);
            SecretKeySpec sk = new SecretKeySpec(bytes2, "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(2, sk, ivSpec);
            return new String(Objects.requireNonNull(cipher.doFinal(Base64.decode(encrypted, 0))), charset2);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
