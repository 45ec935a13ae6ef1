/*
 * Publishes the app's channel list as a preview channel row on the Android TV home screen through
 * the TV provider. sync checks platform support, gets or creates one preview channel whose id is
 * kept in shared preferences, deletes that channel's existing programs, then inserts one preview
 * program per list entry up to a cap. Each program carries a logo resolved by ChannelLogoResolver,
 * turned into an android.resource URI, and an intent that reopens MainActivity with the entry's
 * list position. Errors during a sync are logged and swallowed, so callers never see them.
 */
package com.telrarel.vietplaytv.recommendations;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.telrarel.vietplaytv.R;
import com.telrarel.vietplaytv.ui.MainActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

public final class HomeTvRecommendations {
    /**
     * Appended to the package name to form the input id set on the preview channel.
     */
    private static final String INPUT_ID_SUFFIX = ".iptv_preview";
    private static final String KEY_PREVIEW_CHANNEL_ID = "tv_preview_channel_id";
    /** Caps how many programs one sync writes and is the base for their weights. */
    private static final int MAX_PROGRAMS = 48;
    private static final String PREFS = "vietplaytv";
    private static final String TAG = "HomeTvRecommendations";
    public static final HomeTvRecommendations INSTANCE = new HomeTvRecommendations();

    private HomeTvRecommendations() {
    }

    /**
     * A stored id can point at a row that no longer exists; a null or empty cursor reports the row
     * as missing.
     */
    private final boolean channelRowExists(Context context, long channelId) {
        Uri uri = TvContractCompat.buildChannelUri(channelId);
        Cursor query = context.getContentResolver().query(uri, null, null, null, null);
        boolean exists = false;
        if (query != null) {
            Cursor cursor = query;
            try {
                if (cursor.getCount() > 0) {
                    exists = true;
                }
            } catch (Throwable th2) {
                CloseableKt.closeFinally(cursor, th2);
                throw th2;
            }
            cursor.close();
        }
        return exists;
    }

    /**
     * Deletes programs one at a time through their item URIs, so n programs cost one query plus n
     * deletes; a null cursor removes nothing.
     */
    private final void clearProgramsForChannel(Context context, long channelId) {
        Uri previewProgramsUriForChannel = TvContractCompat.buildPreviewProgramsUriForChannel(channelId);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query = contentResolver.query(previewProgramsUriForChannel, new String[]{"_id"}, null, null, null);
        if (query != null) {
            Cursor cursor = query;
            try {
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_id");
                while (cursor.moveToNext()) {
                    contentResolver.delete(TvContractCompat.buildPreviewProgramUri(cursor.getLong(columnIndexOrThrow)), null, null);
                }
            } catch (Throwable th2) {
                CloseableKt.closeFinally(cursor, th2);
                throw th2;
            }
            cursor.close();
        }
    }

    private final Uri drawableResourceUri(Context context, int resId) {
        Resources resources = context.getResources();
        Uri build = new Uri.Builder().scheme("android.resource").authority(context.getPackageName()).appendPath(resources.getResourceTypeName(resId)).appendPath(resources.getResourceEntryName(resId)).build();
        return build;
    }

    /**
     * Reuses the stored id only when it is positive and its row still exists; otherwise it inserts
     * a new preview channel, stores the new id, sets the banner as its logo and requests that it
     * be browsable. Returns -1 when the insert gives no URI, and then nothing is stored.
     */
    private final long getOrCreatePreviewChannel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long existing = prefs.getLong(KEY_PREVIEW_CHANNEL_ID, -1);
        if (existing > 0 && channelRowExists(context, existing)) {
            return existing;
        }
        Intent launch = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String channelName = context.getString(R.string.tv_preview_channel_name);
        Channel.Builder builder = new Channel.Builder().setType(TvContractCompat.Channels.TYPE_PREVIEW).setDisplayName(channelName);
        String string = context.getString(R.string.tv_preview_channel_description);
        Channel channel = builder.setDescription(string).setInputId(context.getPackageName() + INPUT_ID_SUFFIX).setAppLinkIntent(launch).build();
        Uri channelUri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
        if (channelUri == null) {
            return -1;
        }
        long id = ContentUris.parseId(channelUri);
        prefs.edit().putLong(KEY_PREVIEW_CHANNEL_ID, id).apply();
        ChannelLogoUtils.storeChannelLogo(context, id, drawableResourceUri(context, R.mipmap.tv_banner));
        TvContractCompat.requestChannelBrowsable(context, id);
        return id;
    }

    /**
     * Needs API 26 (O) or later and the leanback feature; on anything else sync does nothing.
     */
    public final boolean isSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public final void sync(Context context, List<com.telrarel.vietplaytv.model.Channel> channels) {
        int index;
        int nextIndex;
        String description;
        // An empty list does nothing at all, so programs from an earlier sync stay in place.
        if (isSupported(context) && !channels.isEmpty()) {
            try {
                ChannelLogoResolver.INSTANCE.warmUp(context);
                Context app = context.getApplicationContext();
                long channelId = getOrCreatePreviewChannel(app);
                if (channelId > 0) {
                    // Clearing first makes each sync a full replace, so programs for channels no
                    // longer in the list do not remain.
                    clearProgramsForChannel(app, channelId);
                    ContentResolver resolver = app.getContentResolver();
                    // Only the first 48 channels are published.
                    List<com.telrarel.vietplaytv.model.Channel> preview = CollectionsKt.take(channels, MAX_PROGRAMS);
                    index = 0;
                    for (com.telrarel.vietplaytv.model.Channel channel : preview) {
                        nextIndex = index + 1;
                        // Guard against the counter overflowing; with at most 48 entries it is
                        // never reached here.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        int resId = ChannelLogoResolver.INSTANCE.drawableResId(app, channel);
                        Uri poster = INSTANCE.drawableResourceUri(app, resId);
                        // The extra holds the position within the list passed to sync, not within
                        // the whole provider.
                        Intent play = new Intent(app, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(MainActivity.EXTRA_PLAY_CHANNEL_INDEX, index);
                        PreviewProgram.Builder withChannel = new PreviewProgram.Builder().setChannelId(channelId);
                        PreviewProgram.Builder type = withChannel.setType(TvContractCompat.PreviewPrograms.TYPE_CHANNEL);
                        PreviewProgram.Builder title = type.setTitle(channel.getName());
                        description = channel.getGroup();
                        // A channel without a group gets an empty description.
                        if (description == null) {
                            description = "";
                        }
                        PreviewProgram.Builder withDescription = title.setDescription(description);
                        // Weights run from 48 for the first channel down to 1 for the 48th,
                        // matching list order, and the internal provider id encodes the position,
                        // e.g. "vietplay_idx_3" for the fourth channel.
                        PreviewProgram program = withDescription.setPosterArtUri(poster).setThumbnailUri(poster).setWeight(MAX_PROGRAMS - index).setInternalProviderId("vietplay_idx_" + index).setIntent(play).build();
                        // An exception partway through the loop leaves the programs inserted so
                        // far in place.
                        resolver.insert(TvContractCompat.PreviewPrograms.CONTENT_URI, program.toContentValues());
                        index = nextIndex;
                    }
                }
            } catch (SecurityException e) {
                Log.w(TAG, "Không có quyền ghi kênh TV (WRITE_EPG_DATA).", e);
            } catch (Exception e2) {
                Log.w(TAG, "Đồng bộ kênh TV Home thất bại.", e2);
            }
        }
    }
}
