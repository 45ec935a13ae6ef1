package com.telrarel.vietplaytv.ui

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.telrarel.vietplaytv.model.Channel
import com.telrarel.vietplaytv.util.M3uParser

/** Voice search through the system speech recognizer, in Vietnamese. */
class VoiceManager(private val activity: ComponentActivity) {
    private var onResult: ((String) -> Unit)? = null
    private var onError: ((String) -> Unit)? = null

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val text = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (result.resultCode == Activity.RESULT_OK && text != null) onResult?.invoke(text)
    }

    fun setCallbacks(onResult: (String) -> Unit, onError: (String) -> Unit) {
        this.onResult = onResult
        this.onError = onError
    }

    fun startVoiceSearch() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "vi-VN")
            .putExtra(RecognizerIntent.EXTRA_PROMPT, "Nói tên kênh")
        if (intent.resolveActivity(activity.packageManager) == null) {
            onError?.invoke("Thiết bị không hỗ trợ nhận diện giọng nói")
            return
        }
        launcher.launch(intent)
    }

    /**
     * The index of the channel whose name matches the spoken text, compared without case,
     * accents or spaces: an equal name first, else the first that holds the text or is held by
     * it. -1 when none does or the text is blank.
     */
    fun findChannelByVoice(text: String, channels: List<Channel>): Int {
        val query = compact(text)
        if (query.isEmpty()) return -1
        val names = channels.map { compact(it.name) }
        val exact = names.indexOf(query)
        if (exact >= 0) return exact
        return names.indexOfFirst { it.isNotEmpty() && (it.contains(query) || query.contains(it)) }
    }

    private fun compact(name: String): String = M3uParser.INSTANCE.normalizeForMatch(name).replace(" ", "")
}
