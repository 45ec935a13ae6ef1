/*
 * Returns strings from the native library vietplaytv, which the static initializer loads before
 * any method here can run. CryptoUtils takes its key and IV from this class, and UpdateConfig
 * decrypts getEncryptedVersionUrl.
 */
package com.telrarel.vietplaytv.util;

public final class Keys {
    public static final Keys INSTANCE = new Keys();

    public final native boolean checkBuildProp(String str);

    public final native String getEncryptedM3uUrl();

    public final native String getEncryptedPropertyName();

    public final native String getEncryptedServerUrl();

    public final native String getEncryptedApiKey();

    public final native String getEncryptedVersionUrl();

    public final native String getInitVector();

    public final native String getSecretKey();

    static {
        System.loadLibrary("vietplaytv");
    }
}
