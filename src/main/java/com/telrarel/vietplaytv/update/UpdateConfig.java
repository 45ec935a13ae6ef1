/*
 * Holds fixed update settings: the APK file name, an 8000 ms timeout and the version-check URL.
 * The URL is decrypted through CryptoUtils from the value in Keys on every getVersionUrl call.
 */
package com.telrarel.vietplaytv.update;

import com.telrarel.vietplaytv.util.CryptoUtils;
import com.telrarel.vietplaytv.util.Keys;

public final class UpdateConfig {
    public static final String APK_FILE_NAME = "VietPlayTV.apk";
    public static final UpdateConfig INSTANCE = new UpdateConfig();
    public static final long TIMEOUT_MS = 8000;

    private UpdateConfig() {
    }

    public final String getVersionUrl() {
        return CryptoUtils.INSTANCE.decryptAes(Keys.INSTANCE.getEncryptedVersionUrl());
    }
}
