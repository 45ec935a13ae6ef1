/*
 * Keeps a random per-install ID and posts it as JSON to a server whose URL and API key are
 * decrypted on each send. init must run first: it loads or creates the ID in shared preferences,
 * builds an IO coroutine scope, sends one ping and starts a loop that pings every three minutes.
 * startHeartbeat and stopHeartbeat only toggle that loop and rely on the scope from init, while
 * stopAnalytics also cancels the scope, so a later init rebuilds it. Send errors are caught and
 * dropped.
 */
package com.telrarel.vietplaytv.analytics

import android.content.Context
import com.telrarel.vietplaytv.util.CryptoUtils
import com.telrarel.vietplaytv.util.Keys
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object AnalyticsManager {
    private const val PREFS_NAME = "analytics_prefs"
    private const val KEY_DEVICE_ID = "device_id"
    
    /**
     * Makes repeated init calls return early until stopAnalytics clears it.
     */
    private var isInitialized = false
    private var deviceId: String? = null
    
    private var scope: CoroutineScope? = null
    // Khởi tạo lazy ở lần dùng đầu tiên
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().build()
    }
    
    private const val HEARTBEAT_INTERVAL_MS = 3 * 60 * 1000L // 3 phút
    private var heartbeatJob: kotlinx.coroutines.Job? = null
    
    fun init(context: Context) {
        if (isInitialized) return
        
        // deviceId is not cleared by stopAnalytics, so a later init reuses it without reading
        // preferences.
        if (deviceId == null) {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            var savedId = prefs.getString(KEY_DEVICE_ID, null)
            if (savedId == null) {
                savedId = UUID.randomUUID().toString()
                prefs.edit().putString(KEY_DEVICE_ID, savedId).apply()
            }
            deviceId = savedId
        }
        
        // SupervisorJob keeps a failed ping from cancelling the heartbeat loop or other pings.
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        isInitialized = true
        
        sendPing()
        startHeartbeat()
    }
    
    fun startHeartbeat() {
        // Prevents a second loop when onResume arrives while one is still running.
        if (heartbeatJob?.isActive == true) return
        // Before init or after stopAnalytics there is no scope, so no loop starts.
        val targetScope = scope ?: return
        heartbeatJob = targetScope.launch {
            while (isActive) {
                // The delay comes first, so the first loop ping is three minutes after start;
                // init's direct ping covers the start.
                delay(HEARTBEAT_INTERVAL_MS)
                sendPing()
            }
        }
    }

    fun stopAnalytics() {
        heartbeatJob?.cancel()
        heartbeatJob = null
        scope?.cancel()
        scope = null
        isInitialized = false
    }
    
    fun stopHeartbeat() {
        heartbeatJob?.cancel()
        heartbeatJob = null
    }
    
    private fun sendPing() {
        val id = deviceId ?: return
        
        // Giải mã bảo mật thông tin cấu hình
        val url = CryptoUtils.INSTANCE.decryptAes(Keys.INSTANCE.encryptedServerUrl)
        val key = CryptoUtils.INSTANCE.decryptAes(Keys.INSTANCE.encryptedApiKey)
        
        // Decryption runs on the caller's thread before launching; a blank URL or one containing
        // this fixed text sends nothing.
        if (url.isBlank() || url.contains("YOUR_ENCRYPTED_URL_HERE")) return
        
        val targetScope = scope ?: return
        
        targetScope.launch {
            try {
                val json = """{"deviceId":"$id"}"""
                val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())
                
                val request = Request.Builder()
                    .url(url)
                    .addHeader("X-API-Key", key)
                    .post(requestBody)
                    .build()
                
                // use closes the response.
                client.newCall(request).execute().use { response ->
                    // Tự nhả body để cho phép tái sử dụng connection pooling
                }
            } catch (e: Exception) {
                // Đảm bảo silent failure
            }
        }
    }
}
