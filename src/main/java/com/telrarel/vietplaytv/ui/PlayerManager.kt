package com.telrarel.vietplaytv.ui

import android.content.Context
import android.util.Base64
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.telrarel.vietplaytv.databinding.ActivityMainBinding
import com.telrarel.vietplaytv.model.Channel
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Plays channels in binding.playerView with the options the playlist gives them, and replays a
 * channel whose stream fails with a retryable error through StreamRetryManager.
 */
class PlayerManager(
    private val context: Context,
    private val binding: ActivityMainBinding
) {
    private var player: ExoPlayer? = null
    private val retryManager = StreamRetryManager()
    private var onError: ((String) -> Unit)? = null
    private var currentChannel: Channel? = null

    /** A retry attempt waiting to hear whether the replayed stream starts or fails again. */
    private var pendingAttempt: CancellableContinuation<Unit>? = null

    fun initializePlayer() {
        val exoPlayer = ExoPlayer.Builder(context).build()
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState != Player.STATE_READY) return
                retryManager.reset()
                pendingAttempt?.let { attempt ->
                    pendingAttempt = null
                    attempt.resume(Unit)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                handleError(error)
            }
        })
        binding.playerView.player = exoPlayer
        player = exoPlayer
    }

    fun setRetryScope(scope: CoroutineScope) {
        retryManager.setScope(scope)
    }

    fun setOnError(callback: (String) -> Unit) {
        onError = callback
    }

    fun isInitialized(): Boolean = player != null

    /** Plays the channel at once; a retry pending for the channel before is dropped. */
    fun playChannel(channel: Channel) {
        retryManager.cancelRetry()
        pendingAttempt = null
        currentChannel = channel
        start(channel)
    }

    fun pause() {
        player?.pause()
    }

    fun resume() {
        player?.play()
    }

    fun stop() {
        player?.stop()
    }

    fun release() {
        retryManager.cancelRetry()
        binding.playerView.player = null
        player?.release()
        player = null
    }

    private fun handleError(error: PlaybackException) {
        // The cause is the source's own exception, whose message carries the HTTP status text
        // ("Response code: 521") that StreamRetryManager judges.
        val cause = error.cause ?: error
        pendingAttempt?.let { attempt ->
            pendingAttempt = null
            attempt.resumeWithException(cause)
            return
        }
        val channel = currentChannel ?: return
        if (retryManager.shouldRetry(cause)) {
            retryManager.startRetry(
                onRetry = { replay(channel) },
                onFailure = { reportFailure(channel, cause) }
            )
        } else {
            reportFailure(channel, cause)
        }
    }

    /** Plays the channel again and returns once it is ready, or throws the error it fails with. */
    private suspend fun replay(channel: Channel) = suspendCancellableCoroutine<Unit> { attempt ->
        pendingAttempt = attempt
        start(channel)
    }

    private fun reportFailure(channel: Channel, cause: Throwable) {
        onError?.invoke("Không thể phát kênh ${channel.name}: ${cause.message}")
    }

    private fun start(channel: Channel) {
        val exoPlayer = player ?: return
        val http = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
        channel.userAgent?.let { http.setUserAgent(it) }
        channel.referrer?.let { http.setDefaultRequestProperties(mapOf("Referer" to it)) }
        val mediaItem = MediaItem.Builder()
            .setUri(channel.url)
            .setMimeType(mimeTypeOf(channel.manifestType))
            .build()
        val sourceFactory = DefaultMediaSourceFactory(http)
        drmSessionManager(channel, http)?.let { drm -> sourceFactory.setDrmSessionManagerProvider { drm } }
        exoPlayer.setMediaSource(sourceFactory.createMediaSource(mediaItem))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    /** DASH or HLS as the playlist says; null lets the URL decide. */
    private fun mimeTypeOf(manifestType: String?): String? = when (manifestType?.lowercase()) {
        "mpd", "dash" -> MimeTypes.APPLICATION_MPD
        "hls" -> MimeTypes.APPLICATION_M3U8
        else -> null
    }

    /**
     * ClearKey from a "kid:key" hex pair or a license URL, Widevine from a license URL. License
     * requests go out with the stream's User-Agent and Referer.
     */
    private fun drmSessionManager(channel: Channel, http: HttpDataSource.Factory): DrmSessionManager? {
        val type = channel.licenseType?.lowercase() ?: return null
        val key = channel.licenseKey?.trim().orEmpty()
        val uuid = when {
            "clearkey" in type -> C.CLEARKEY_UUID
            "widevine" in type -> C.WIDEVINE_UUID
            else -> return null
        }
        val callback = when {
            key.startsWith("http", ignoreCase = true) -> HttpMediaDrmCallback(key, http)
            uuid == C.CLEARKEY_UUID -> LocalMediaDrmCallback(clearKeyLicense(key) ?: return null)
            else -> return null
        }
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .build(callback)
    }

    /** The ClearKey license response for a "kid:key" hex pair; null when it is not one. */
    private fun clearKeyLicense(pair: String): ByteArray? {
        val parts = pair.split(":")
        if (parts.size != 2) return null
        val (kid, key) = parts.map { hex ->
            val bytes = hex.chunked(2).map { it.toIntOrNull(16)?.toByte() ?: return null }.toByteArray()
            Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
        return """{"keys":[{"kty":"oct","k":"$key","kid":"$kid"}],"type":"temporary"}""".toByteArray()
    }
}
