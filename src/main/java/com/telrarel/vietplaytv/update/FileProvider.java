/*
 * Extends androidx's FileProvider with getPathStrategy, which rebuilds a map from the provider's
 * paths meta-data xml. Each entry's name maps to its canonical directory. It finds the provider by
 * authority through the package manager, walks every start tag and keeps only files-path,
 * cache-path, external-files-path and external-cache-path entries. A missing provider, missing
 * meta-data or any read error reaches the caller as IllegalArgumentException.
 */
package com.telrarel.vietplaytv.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;

import java.io.File;

import org.xmlpull.v1.XmlPullParser;

/**
 * The app's file provider, as the manifest registers it. It serves files as androidx.core's
 * FileProvider does, and also lends callers the roots of its paths xml.
 */
public class FileProvider extends androidx.core.content.FileProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /** Reads the roots of the paths xml of the provider registered for the authority. */
    public static PathStrategy getPathStrategy(Context context, String authority) {
        PathStrategy strategy = new PathStrategy(authority);
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        try (XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS)) {
            if (in == null) {
                throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
            }
            int type;
            // The root element is a start tag too, but baseOf gives null for its name, so only
            // path entries add roots.
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = baseOf(context, in.getName());
                // Unknown tags give no base and are skipped. So are external entries when
                // getExternalFilesDir or getExternalCacheDir returns null because external storage
                // is unavailable.
                if (base != null) {
                    String path = in.getAttributeValue(null, "path");
                    File root = path == null ? base : new File(base, path);
                    // With path "apk/" under files-path the root is filesDir/apk, and without a
                    // path attribute the base itself is the root. A later entry with the same name
                    // replaces the earlier one in the map.
                    strategy.roots.put(in.getAttributeValue(null, "name"), root.getCanonicalFile());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
        }
        return strategy;
    }

    private static File baseOf(Context context, String tag) {
        switch (tag) {
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }

    /**
     * Drops at most one slash, so "a//" becomes "a/", while "" and "a" come back unchanged.
     */
    public static String removeTrailingSlash(String path) {
        return path.length() > 0 && path.charAt(path.length() - 1) == '/' ? path.substring(0, path.length() - 1) : path;
    }
}
