/*
 * Stand-in for androidx.tvprovider's ChannelLogoUtils, which no registry here serves: copies the
 * logo image to the channel's logo in the TV provider.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentResolver;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

public final class ChannelLogoUtils {
    private static final String TAG = "ChannelLogoUtils";

    private ChannelLogoUtils() {
    }

    /** True when the image at logoUri was stored as the channel's logo. */
    public static boolean storeChannelLogo(Context context, long channelId, Uri logoUri) {
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = resolver.openInputStream(logoUri);
             OutputStream out = resolver.openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Failed to store the logo of channel " + channelId, e);
            return false;
        }
    }
}
