package com.telrarel.vietplaytv.recommendations;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
    private static final String INPUT_ID_SUFFIX = ".iptv_preview";
    private static final String KEY_PREVIEW_CHANNEL_ID = "tv_preview_channel_id";
    /**
     * Caps how many programs one sync writes and is the base for their weights. The slice in sync
     * uses the literal 48, so keep the two equal.
     */
    private static final int MAX_PROGRAMS = 48;
    private static final String PREFS = "vietplaytv";
    private static final String TAG = "HomeTvRecommendations";
    public static final HomeTvRecommendations INSTANCE = new HomeTvRecommendations();

    private HomeTvRecommendations() {
    }

    /**
     * True only when the provider returns at least one row; a null cursor counts as absent.
     */
    private final boolean channelRowExists(Context context, long j) {
        Uri uri = TvContractCompat.buildChannelUri(j);
        Cursor query = context.getContentResolver().query(uri, null, null, null, null);
        boolean z = false;
        if (query != null) {
            Cursor cursor = query;
            try {
                Cursor cursor2 = cursor;
                if (cursor2.getCount() > 0) {
                    z = true;
                }
            } catch (Throwable th2) {
                CloseableKt.closeFinally(cursor, th2);
                throw th2;
            }
            cursor.close();
        }
        return z;
    }

    /**
     * Deletes each preview program of the channel by its own id; a null cursor deletes nothing.
     */
    private final void clearProgramsForChannel(Context context, long j) {
        Uri previewProgramsUriForChannel = TvContractCompat.buildPreviewProgramsUriForChannel(j);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query = contentResolver.query(previewProgramsUriForChannel, new String[]{"_id"}, null, null, null);
        if (query != null) {
            Cursor cursor = query;
            try {
                Cursor cursor2 = cursor;
                int columnIndexOrThrow = cursor2.getColumnIndexOrThrow("_id");
                while (cursor2.moveToNext()) {
                    contentResolver.delete(TvContractCompat.buildPreviewProgramUri(cursor2.getLong(columnIndexOrThrow)), null, null);
                }
            } catch (Throwable th2) {
                CloseableKt.closeFinally(cursor, th2);
                throw th2;
            }
            cursor.close();
        }
    }

    private final Uri drawableResourceUri(Context context, int i) {
        Resources resources = context.getResources();
        Uri build = new Uri.Builder().scheme("android.resource").authority(context.getPackageName()).appendPath(resources.getResourceTypeName(i)).appendPath(resources.getResourceEntryName(i)).build();
        build.getClass();
        return build;
    }

    /**
     * Reuses the stored id only while it is positive and its row still exists, since the channel
     * can be removed outside the app. Otherwise it inserts a new channel, stores its id and asks
     * for it to be shown. Returns -1 if the insert fails, leaving the preference untouched.
     */
    private final long getOrCreatePreviewChannel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("vietplaytv", 0);
        long existing = prefs.getLong("tv_preview_channel_id", -1);
        if (existing > 0 && channelRowExists(context, existing)) {
            return existing;
        }
        Intent launch = new Intent(context, MainActivity.class).setFlags(335544320);
        String channelName = context.getString(R.string.tv_preview_channel_name);
        channelName.getClass();
        Channel.Builder builder = new Channel.Builder().setType(TvContractCompat.Channels.TYPE_PREVIEW).setDisplayName(channelName);
        String string = context.getString(R.string.tv_preview_channel_description);
        Channel channel = builder.setDescription(string).setInputId(context.getPackageName() + INPUT_ID_SUFFIX).setAppLinkIntent(launch).build();
        Uri channelUri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
        if (channelUri == null) {
            return -1;
        }
        long id = ContentUris.parseId(channelUri);
        prefs.edit().putLong("tv_preview_channel_id", id).apply();
        ChannelLogoUtils.storeChannelLogo(context, id, drawableResourceUri(context, R.mipmap.tv_banner));
        TvContractCompat.requestChannelBrowsable(context, id);
        return id;
    }

    public final boolean isSupported(Context context) {
        context.getClass();
        // Preview channels need API level 26 and a leanback device.
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature("android.software.leanback");
    }

    public final void sync(Context context, List<com.telrarel.vietplaytv.model.Channel> channels) {
        int index;
        int nextIndex;
        String description;
        context.getClass();
        channels.getClass();
        // An empty list returns early, so programs from the previous sync stay in place.
        if (isSupported(context) && !channels.isEmpty()) {
            try {
                ChannelLogoResolver.INSTANCE.warmUp(context);
                Context app = context.getApplicationContext();
                app.getClass();
                long channelId = getOrCreatePreviewChannel(app);
                if (channelId > 0) {
                    // Old programs are cleared first so each sync replaces the row. A failure
                    // partway through leaves only the programs inserted so far.
                    clearProgramsForChannel(app, channelId);
                    ContentResolver resolver = app.getContentResolver();
                    app.getPackageName();
                    // Only the first 48 channels are written.
                    List preview = CollectionsKt.take(channels, 48);
                    index = 0;
                    for (Object obj : preview) {
                        nextIndex = index + 1;
                        // Cannot trigger with at most 48 items.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        com.telrarel.vietplaytv.model.Channel channel = (com.telrarel.vietplaytv.model.Channel) obj;
                        int resId = ChannelLogoResolver.INSTANCE.drawableResId(app, channel);
                        Uri poster = INSTANCE.drawableResourceUri(app, resId);
                        // The index is the channel's position in the list passed in, so the
                        // activity must read it against the same order.
                        Intent play = new Intent(app, MainActivity.class).setFlags(335544320).putExtra("play_channel_index", index);
                        PreviewProgram.Builder withChannel = new PreviewProgram.Builder().setChannelId(channelId);
                        PreviewProgram.Builder type = withChannel.setType(6);
                        PreviewProgram.Builder title = type.setTitle(channel.getName());
                        description = channel.getGroup();
                        if (description == null) {
                            description = "";
                        }
                        PreviewProgram.Builder withDescription = title.setDescription(description);
                        // Weight falls from 48 for the first channel to 1 for the 48th, so earlier
                        // channels get higher weights.
                        PreviewProgram program = withDescription.setPosterArtUri(poster).setThumbnailUri(poster).setWeight(MAX_PROGRAMS - index).setInternalProviderId("vietplay_idx_" + index).setIntent(play).build();
                        resolver.insert(TvContractCompat.PreviewPrograms.CONTENT_URI, program.toContentValues());
                        index = nextIndex;
                    }
                }
            } catch (SecurityException e) {
                Log.w("HomeTvRecommendations", "Không có quyền ghi kênh TV (WRITE_EPG_DATA).", e);
            } catch (Exception e2) {
                Log.w("HomeTvRecommendations", "Đồng bộ kênh TV Home thất bại.", e2);
            }
        }
    }
}
