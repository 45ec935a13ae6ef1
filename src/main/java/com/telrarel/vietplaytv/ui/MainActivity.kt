/*
 * Hosts the TV player screen. It builds the view model and the player, channel list, gesture,
 * voice and error helpers, then sends channel choices from remote keys, swipes, voice, list taps,
 * deep links and TV-home launches through playChannelAt. A deep-link name or TV-home index that
 * arrives before the playlist is ready waits in a pending field, and onChannelsLoaded picks it up
 * or else falls back to the index saved under "last_index". The shared UpdateState decides whether
 * a channel request plays or instead shows the update overlay or the update screen. onCreate must
 * run initializeComponents before setupObservers and intent handling, because both read viewModel
 * and the managers.
 */
package com.telrarel.vietplaytv.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.telrarel.vietplaytv.analytics.AnalyticsManager
import com.telrarel.vietplaytv.cache.SmartCache
import com.telrarel.vietplaytv.databinding.ActivityMainBinding
import com.telrarel.vietplaytv.model.Channel
import com.telrarel.vietplaytv.recommendations.HomeTvRecommendations
import com.telrarel.vietplaytv.update.ForceUpdateActivity
import com.telrarel.vietplaytv.update.UpdateManager
import com.telrarel.vietplaytv.update.UpdateState
import com.telrarel.vietplaytv.util.CryptoUtils
import com.telrarel.vietplaytv.util.Keys
import java.text.Normalizer
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var viewModel: MainViewModel
    
    
    /**
     * Set when the voice key starts speech input, so the next onUserLeaveHint is skipped once
     * instead of closing the task; that hint clears it again.
     */
    private var ignoreUserLeaveOnce = false
    /**
     * Deep-link channel name still waiting for a match, or null. It is cleared only when a
     * matching channel is played, either right away in handleDeepLinkIntent or later in
     * onChannelsLoaded.
     */
    private var pendingDeepLinkChannelName: String? = null
    /** Channel index requested by a TV home launch; -1 when none is pending. */
    private var pendingPlayFromTvHomeIndex: Int = -1

    
    // Managers
    private lateinit var playerManager: PlayerManager
    private lateinit var channelManager: ChannelManager
    private lateinit var gestureManager: GestureManager
    private lateinit var voiceManager: VoiceManager
    private lateinit var errorHandler: ErrorHandler
    private lateinit var smartCache: SmartCache

    /**
     * Lazy, so the preferences file is opened on first use; it stores the "last_index" value that
     * playChannelAt writes and onChannelsLoaded reads.
     */
    private val prefs: SharedPreferences by lazy {
        openAppPreferences()
    }

    private fun openAppPreferences(): SharedPreferences =
        getSharedPreferences("vietplaytv", MODE_PRIVATE)

    /**
     * Both sides go through the same normalization, and the first channel whose key is equal wins.
     * A raw name that normalizes to nothing returns -1 at once, so it cannot match a channel whose
     * name also normalizes to nothing.
     */
    private fun findChannelIndexByDeepLinkName(channels: List<Channel>, raw: String): Int {
        val key = normalizeChannelNameForDeepLink(raw)
        if (key.isEmpty()) return -1
        return channels.indexOfFirst { normalizeChannelNameForDeepLink(it.name) == key }
    }

    private fun finishAndRemoveTaskCompat() {
        finishAndRemoveTask()
    }

    private fun handleDeepLinkIntent(data: Uri?) {
        if (data == null) return
        if (data.scheme != DEEPLINK_SCHEME || data.host != DEEPLINK_HOST_WATCH) return
        val channelName = data.getQueryParameter("channel")?.trim().orEmpty()
        if (channelName.isEmpty()) return

        pendingDeepLinkChannelName = channelName
        val channels = viewModel.channels.value ?: return
        val idx = findChannelIndexByDeepLinkName(channels, channelName)
        if (idx < 0 || idx >= channels.size) return

        pendingDeepLinkChannelName = null
        playChannelAt(idx)
    }

    /** Handles both hdtv:// deep links and TV-home "play this channel" launches. */
    private fun handleIncomingIntent(intent: Intent?) {
        handleDeepLinkIntent(intent?.data)
        handleLaunchIndexIntent(intent)
    }

    /**
     * A missing extra reads as -1 and is ignored. A valid index is parked first and stays pending
     * if the list is empty or too short, so onChannelsLoaded can use it once it fits the loaded
     * channels.
     */
    private fun handleLaunchIndexIntent(intent: Intent?) {
        val idx = intent?.getIntExtra(EXTRA_PLAY_CHANNEL_INDEX, -1) ?: -1
        if (idx < 0) return
        pendingPlayFromTvHomeIndex = idx
        val channels = viewModel.channels.value
        if (channels.isNullOrEmpty()) return
        if (idx < 0 || idx >= channels.size) return
        playChannelAt(idx)
        // consume the one-shot request
        pendingPlayFromTvHomeIndex = -1
    }

    private fun hideLoadingState() {
        // The indicator is set to GONE only in the fade's completion callback, so it stays laid
        // out until the animation ends.
        AnimationUtils.fadeOut(binding.buffering) {
            hideBufferingIndicator()
        }
    }

    private fun hideBufferingIndicator() {
        binding.buffering.visibility = View.GONE
    }

    /** Shows the download's percent done on the update overlay. */
    fun updateOverlayProgress(percent: Int) {
        binding.txtUpdateDesc.text = "Đã tải $percent%"
    }

    /** Called when the APK has downloaded: leaves the overlay and opens the update screen. */
    fun showUpdateDialog() {
        hideUpdatingOverlay()
        ForceUpdateActivity.open(this)
    }

    /** Hides the update overlay and shows the player again. */
    fun hideUpdatingOverlay() {
        binding.updateBlocker.visibility = View.GONE
        binding.playerView.visibility = View.VISIBLE
    }


    private fun initializeComponents() {
        // Initialize ViewModel using factory
        val factory = MainViewModelFactory(this)
        // ViewModelProvider returns the same MainViewModel for this activity across configuration
        // changes, so loaded channels and the current index carry over to a recreated activity.
        viewModel = ViewModelProvider(this, factory)[MainViewModel::class.java]

        // Initialize managers
        playerManager = PlayerManager(this, binding)
        channelManager = ChannelManager(this, binding)
        voiceManager = VoiceManager(this)
        errorHandler = ErrorHandler(this)
        smartCache = SmartCache(this)
        // Swipe up plays the next channel, swipe down the previous one, and a double tap opens or
        // closes the channel list.
        gestureManager = GestureManager(
            binding,
            onSwipeUp = { playNextChannel() },
            onSwipeDown = { playPreviousChannel() },
            onDoubleTap = { toggleChannelList() }
        )

        // Setup managers
        playerManager.initializePlayer()
        playerManager.setRetryScope(lifecycleScope)
        playerManager.setOnError { message -> showErrorMessage(message) }
        gestureManager.setupGestures()
        channelManager.initialize()
        channelManager.optimizeForPerformance()
        channelManager.onChannelSelected = { index -> playChannelAndHideList(index) }
        voiceManager.setCallbacks(
            onResult = { text -> handleVoiceResult(text) },
            onError = { error -> showSuccessMessage(error) }
        )
        AnalyticsManager.init(this)
        lifecycle.addObserver(LifecycleManager())
    }

    private fun playNextChannel() {
        // stepChannel supplies the target index. playChannelAt drops any index outside the loaded
        // list.
        val nextIndex = channelManager.stepChannel(1)
        playChannelAt(nextIndex)
    }

    private fun playPreviousChannel() {
        val prevIndex = channelManager.stepChannel(-1)
        playChannelAt(prevIndex)
    }

    private fun toggleChannelList() {
        if (channelManager.isChannelListVisible) {
            channelManager.hideChannelList()
        } else {
            channelManager.showChannelList()
        }
    }

    private fun showErrorMessage(message: String) {
        errorHandler.showError(message)
    }

    private fun playChannelAndHideList(index: Int) {
        playChannelAt(index)
        channelManager.hideChannelList()
    }

    private fun handleVoiceResult(text: String) {
        // With no channels loaded, the search runs against an empty list and falls into the
        // not-found branch.
        val channels = viewModel.channels.value ?: emptyList()
        val index = voiceManager.findChannelByVoice(text, channels)
        if (index >= 0) {
            playChannelAt(index)
            channelManager.hideChannelList()
        } else {
            // Unmatched speech shows a notice that includes the heard text and opens the list so
            // the user can pick a channel by hand.
            errorHandler.showSuccess("Không tìm thấy kênh: $text")
            channelManager.showChannelList()
        }
    }

    private fun showSuccessMessage(message: String) {
        errorHandler.showSuccess(message)
    }

    private fun finishFromComplianceDialog(d: DialogInterface, i: Int) {
        finish()
    }

    private fun loadPlaylist() {
        viewModel.loadPlaylist()
    }

    private fun reloadPlaylist() {
        viewModel.loadPlaylist()
    }


    /**
     * Turns a name into a bare ASCII key. For example, "Đà Nẵng" is lowercased to "đà nẵng", 'đ'
     * becomes 'd' because NFD does not split that letter, NFD plus mark removal gives "da nang",
     * and dropping everything outside a-z0-9 leaves "danang". "VTV1 HD" becomes "vtv1hd".
     */
    private fun normalizeChannelNameForDeepLink(raw: String): String {
        val lower = raw.lowercase()
        val d1 = lower.replace('đ', 'd')
        val nfd = Normalizer.normalize(d1, Normalizer.Form.NFD)
        val noMarks = Pattern.compile("\\p{M}+").matcher(nfd).replaceAll("")
        return Pattern.compile("[^a-z0-9]+").matcher(noMarks).replaceAll("")
    }

    /**
     * While an update is available, this returns before touching any state: with a downloaded APK
     * it opens the update screen, otherwise it shows the overlay. If not, it checks the bounds,
     * syncs the channel manager and the view model to the index, saves it, starts playback and
     * sets the title to the channel name.
     */
    private fun playChannelAt(index: Int) {
        val start = System.currentTimeMillis()
        // While an update is available, channel actions go to the updater instead.
        if (UpdateState.INSTANCE.updateAvailable) {
            if (UpdateState.INSTANCE.apkDownloadedPath != null) {
                ForceUpdateActivity.open(this)
            } else {
                showUpdatingOverlay()
            }
            return
        }
        val channels = viewModel.channels.value ?: return
        if (index < 0 || index >= channels.size) return
        channelManager.selectedIndex = index
        viewModel.currentChannelIndex = index
        // apply() writes in the background. This saved index is what onChannelsLoaded restores on
        // the next load.
        prefs.edit().putInt("last_index", index).apply()

        val channel = channels[index]
        playerManager.playChannel(channel)
        title = channel.name

        // Log channel-change latency
        PerformanceMonitor.logPerformanceTime("playChannelAt", start)
    }

    private fun showLoadingState() {
        binding.buffering.visibility = View.VISIBLE
        AnimationUtils.fadeIn(binding.buffering)
    }

    /**
     * Hides the player, shows the update overlay with the given texts and stops playback.
     */
    fun showUpdatingOverlay(
        title: String = "Đang kiểm tra cập nhật…",
        desc: String = ""
    ) {
        binding.playerView.visibility = View.INVISIBLE
        binding.updateBlocker.visibility = View.VISIBLE
        binding.txtUpdateTitle.text = title
        binding.txtUpdateDesc.text = desc
        // The player is stopped only if it has been set up, because the overlay can also be shown
        // from onResume and playChannelAt.
        if (playerManager.isInitialized()) playerManager.stop()
    }

    private fun setupObservers() {
        viewModel.channels.observe(this) { channels ->
            onChannelsLoaded(channels)
        }

        viewModel.currentChannelIndexLiveData.observe(this) { index ->
            applySelectedIndex(index)
        }

        // Loading true fades the buffering indicator in, and false fades it out.
        viewModel.isLoading().observe(this) { isLoading ->
            applyLoadingState(isLoading)
        }

        viewModel.error.observe(this) { error ->
            handlePlaylistError(error)
        }
    }

    private fun applySelectedIndex(index: Int) {
        channelManager.selectedIndex = index
    }

    private fun applyLoadingState(isLoading: Boolean) {
        if (isLoading) {
            showLoadingState()
        } else {
            hideLoadingState()
        }
    }

    /**
     * A null error is ignored. The retry action passed to the handler reloads the playlist.
     */
    private fun handlePlaylistError(error: String?) {
        error?.let { errorMessage ->
            errorHandler.handlePlaylistError(Exception(errorMessage)) { reloadPlaylist() }
        }
    }

    /**
     * Runs on every channels emission, so a reload replays this choice. Priority is a matching
     * pending deep-link name, then a pending TV-home index, then the saved index. If the list is
     * empty or an update is available, only the channel list is refreshed and nothing plays.
     */
    private fun onChannelsLoaded(channels: List<Channel>) {
        channelManager.updateChannels(channels)

        if (channels.isNotEmpty() && !UpdateState.INSTANCE.updateAvailable) {

            val pendingName = pendingDeepLinkChannelName
            val deepLinkIdx = if (pendingName == null) -1 else findChannelIndexByDeepLinkName(channels, pendingName)
            // The deep-link branch also clears the TV-home index, so a launch request that was
            // waiting at the same time does not play later.
            if (deepLinkIdx in channels.indices) {
                pendingDeepLinkChannelName = null
                pendingPlayFromTvHomeIndex = -1
                viewModel.currentChannelIndex = deepLinkIdx
                channelManager.selectedIndex = deepLinkIdx
                playChannelAt(deepLinkIdx)
                smartCache.preloadChannels(channels, deepLinkIdx)
            } else if (pendingPlayFromTvHomeIndex in channels.indices) {
                val launchIdx = pendingPlayFromTvHomeIndex
                pendingPlayFromTvHomeIndex = -1
                viewModel.currentChannelIndex = launchIdx
                channelManager.selectedIndex = launchIdx
                playChannelAt(launchIdx)
                smartCache.preloadChannels(channels, launchIdx)
            } else {

                val savedIndex = prefs.getInt("last_index", 0)
                // Clamps to the current list. For example, a saved 57 with 40 channels gives 39,
                // and a missing value falls back to 0.
                val lastIndex = savedIndex.coerceIn(0, channels.size - 1)
                viewModel.currentChannelIndex = lastIndex
                channelManager.selectedIndex = lastIndex
                playChannelAt(lastIndex)
                smartCache.preloadChannels(channels, lastIndex)
            }
            if (HomeTvRecommendations.INSTANCE.isSupported(this)) {
                // Publishing runs on the IO dispatcher inside lifecycleScope, so it is cancelled
                // if the activity is destroyed.
                lifecycleScope.launch(Dispatchers.IO) {
                    com.telrarel.vietplaytv.recommendations.publishRecommendations(this@MainActivity, channels)
                }
            }
        }
    }

    private fun setupUpdateCheck() {
        // The synchronous reset check runs first, then the update check runs in a coroutine on the
        // activity's lifecycle scope.
        UpdateManager.checkAndResetOnError(this)
        lifecycleScope.launch {
            UpdateManager.checkForUpdate(this@MainActivity)
        }
    }

    /**
     * The dialog cannot be cancelled. Its only button finishes the activity.
     */
    private fun showComplianceDialog() {
        AlertDialog.Builder(this)
            .setTitle("Thông báo")
            .setMessage(
                "Ứng dụng dừng hoạt động để nghiêm chỉnh chấp hành " +
                    "Công điện số 38/CĐ-TTg của Thủ tướng Chính phủ. " +
                    "Người dùng nên sử dụng các ứng dụng chính thức có bản quyền để đảm bảo quyền lợi."
            )
            .setCancelable(false)
            .setPositiveButton("Đóng") { d, i -> finishFromComplianceDialog(d, i) }
            .create()
            .show()
    }

    companion object {
        /** Intent extra carrying the channel index to play on launch. */
        const val EXTRA_PLAY_CHANNEL_INDEX = "play_channel_index"
        const val DEEPLINK_SCHEME = "hdtv"
        const val DEEPLINK_HOST_WATCH = "watch"
    }

    /**
     * Only ACTION_DOWN is handled here; other actions and unlisted keys go to the superclass. A
     * true result consumes the key.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)
        val code = event.keyCode
        return when (code) {
            // Flags the coming leave hint before voice search starts, so onUserLeaveHint does not
            // close the task.
            KeyEvent.KEYCODE_F7 -> {
                ignoreUserLeaveOnce = true
                voiceManager.startVoiceSearch()
                true
            }
            // Back closes the channel list if it is open; otherwise it ends the whole task rather
            // than only this activity.
            KeyEvent.KEYCODE_BACK -> {
                if (channelManager.isChannelListVisible) {
                    channelManager.hideChannelList()
                } else {

                    finishAndRemoveTaskCompat()
                }
                true
            }

            // With the list open, up and down move focus by 3 and left and right by 1. With it
            // closed, up steps +1 and down steps -1 through the channels.
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (channelManager.isChannelListVisible) channelManager.moveFocus(-3)
                else {
                    val nextIdx = channelManager.stepChannel(+1)
                    playChannelAt(nextIdx)
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (channelManager.isChannelListVisible) channelManager.moveFocus(+3)
                else {
                    val prevIdx = channelManager.stepChannel(-1)
                    playChannelAt(prevIdx)
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // With the list closed, left and right return false without calling the
                // superclass, so default handling is skipped.
                if (channelManager.isChannelListVisible) {
                    channelManager.moveFocus(-1); true
                } else false
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (channelManager.isChannelListVisible) {
                    channelManager.moveFocus(+1); true
                } else false
            }
            // With the list open, this plays the focused index if it is in range and closes the
            // list. With it closed, this opens the list focused on the playing channel.
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                if (channelManager.isChannelListVisible) {
                    val index = channelManager.selectedIndex
                    if (index >= 0 && index < channelManager.channelsCount) {
                        playChannelAt(index)
                        channelManager.hideChannelList()
                    }
                } else {
                    val currentIdx = viewModel.currentChannelIndex
                    channelManager.selectedIndex = currentIdx
                    channelManager.showChannelList()
                }
                true
            }
            else -> super.dispatchKeyEvent(event)
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Passes a property name decrypted from Keys to Keys' build-property check before any
        // component is created.
        Keys.INSTANCE.checkBuildProp(CryptoUtils.INSTANCE.decryptAes(Keys.INSTANCE.getEncryptedPropertyName()))

        initializeComponents()

        setupObservers()

        // Intents are handled before loadPlaylist, so on a fresh start their requests usually wait
        // in the pending fields until channels are loaded.
        handleIncomingIntent(intent)
        setupUpdateCheck()

        loadPlaylist()
    }    

    override fun onDestroy() {
        super.onDestroy()
        // Returns early if initializeComponents never assigned the player manager, because reading
        // an unset lateinit property throws.
        if (!::playerManager.isInitialized) return
        playerManager.release()
        channelManager.cleanup()
        smartCache.cleanup()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Adopt the new intent and switch to the requested channel.
        setIntent(intent)
        // handleIncomingIntent parks or plays the new request the same way it does at creation.
        handleIncomingIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Returns early for the same reason as in onDestroy.
        if (!::playerManager.isInitialized) return
        // Pause playback
        playerManager.pause()
        // Log memory usage
        PerformanceMonitor.logMemoryUsage(this, "onPause")
    }

    /**
     * Leaving by the home button closes the task unless voice search just set the skip flag, which
     * is consumed here.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (ignoreUserLeaveOnce) {
            ignoreUserLeaveOnce = false
            return
        }
        finishAndRemoveTaskCompat()
    }

    override fun onResume() {
        super.onResume()
        // Returns early for the same reason as in onDestroy.
        if (!::playerManager.isInitialized) return
        // Log memory usage
        PerformanceMonitor.logMemoryUsage(this, "onResume")
        // Resume playback
        playerManager.resume()
        // A finished download sends the user straight to the update screen. A download still in
        // progress keeps the overlay up with the downloading title, which also stops the playback
        // just resumed.
        if (UpdateState.INSTANCE.updateAvailable && UpdateState.INSTANCE.apkDownloadedPath != null) {
            hideUpdatingOverlay()
            ForceUpdateActivity.open(this)
        } else if (UpdateState.INSTANCE.updateAvailable) {
            showUpdatingOverlay(title = "Đang tải bản cập nhật…")
        }
    }
}
