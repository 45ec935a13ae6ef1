/*
 * Turns exceptions from network, playlist and voice operations into Vietnamese user messages and
 * shows them. When a retry callback is given and the context is an Activity that is not finishing,
 * the message appears in a dialog with retry and close buttons. Otherwise it is shown as a long
 * toast. showSuccess uses a short toast instead.
 */
package com.telrarel.vietplaytv.ui

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ErrorHandler(private val context: Context) {
    
    fun handleNetworkError(error: Throwable, onRetry: (() -> Unit)? = null) {
        // The two specific socket exceptions must be tested before IOException, since both are
        // subclasses of it and would otherwise get the generic message.
        val message = when {
            error is SocketTimeoutException -> "Kết nối quá chậm. Vui lòng thử lại."
            error is UnknownHostException -> "Không có kết nối internet. Vui lòng kiểm tra mạng."
            error is IOException -> "Lỗi kết nối mạng: ${error.message}"
            else -> "Lỗi không xác định: ${error.message}"
        }
        
        showError(message, onRetry)
    }
    
    fun handlePlaylistError(error: Throwable, onRetry: (() -> Unit)? = null) {
        val message = when {
            error is SocketTimeoutException -> "Tải danh sách kênh quá chậm. Vui lòng thử lại."
            error is UnknownHostException -> "Không thể tải danh sách kênh. Vui lòng kiểm tra mạng."
            error is IOException -> "Lỗi tải danh sách kênh: ${error.message}"
            else -> "Không thể tải danh sách kênh: ${error.message}"
        }
        
        showError(message, onRetry)
    }
    
    fun handleVoiceError(error: Throwable) {
        // ActivityNotFoundException means no app can handle the speech request; everything else
        // shows its own message.
        val message = when (error) {
            is android.content.ActivityNotFoundException -> "Thiết bị không hỗ trợ nhận diện giọng nói"
            else -> "Lỗi nhận diện giọng nói: ${error.message}"
        }
        
        showError(message)
    }
    
    fun handlePlayerError(error: Throwable) {
    }
    
    fun showError(message: String) {
        // Passing no retry always ends in a toast.
        showError(message, null)
    }
    
    fun showSuccess(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
    
    private fun showError(message: String, onRetry: (() -> Unit)?) {
        // A non-Activity context cannot host a dialog, and a finishing Activity should not show
        // one, so both fall back to the toast.
        val activity = context as? Activity
        if (onRetry != null && activity != null && !activity.isFinishing) {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Thử lại") { _, _ -> onRetry() }
                .setNegativeButton("Đóng", null)
                .create()
                .show()
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
}
