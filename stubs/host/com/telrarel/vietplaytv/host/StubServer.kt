/*
 * Stand-in for the app's servers (playlist, streams, version JSON, APK, analytics), for the start:
 * serves a folder on 127.0.0.1 and logs each request with its User-Agent and Referer. A file
 * "<name>.status" holding a number makes "<name>" answer with that HTTP status; a POST is logged
 * with its body and answered 200.
 */
package com.telrarel.vietplaytv.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

class StubServer(port: Int, folder: File, private val log: (String) -> Unit) {
    private val root = folder.canonicalFile
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.executor = Executors.newCachedThreadPool()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}/${path.removePrefix("/")}"

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes()
        val headers = exchange.requestHeaders
        log(buildString {
            append("${exchange.requestMethod} ${exchange.requestURI}")
            append(" User-Agent=${headers.getFirst("User-Agent")} Referer=${headers.getFirst("Referer")}")
            if (body.isNotEmpty()) append(" body=${String(body)}")
        })
        val file = File(root, exchange.requestURI.path).canonicalFile
        val status = File(file.path + ".status")
        when {
            !file.path.startsWith(root.path) -> exchange.sendResponseHeaders(403, -1)
            status.isFile -> exchange.sendResponseHeaders(status.readText().trim().toInt(), -1)
            exchange.requestMethod == "POST" -> exchange.sendResponseHeaders(200, -1)
            file.isFile -> {
                exchange.responseHeaders.add("Content-Type", contentType(file.name))
                exchange.sendResponseHeaders(200, file.length())
                file.inputStream().use { it.copyTo(exchange.responseBody) }
            }
            else -> exchange.sendResponseHeaders(404, -1)
        }
    }

    private fun contentType(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "m3u8" -> "application/vnd.apple.mpegurl"
        "mpd" -> "application/dash+xml"
        "json" -> "application/json"
        "m3u" -> "audio/x-mpegurl"
        "apk" -> "application/vnd.android.package-archive"
        "ts" -> "video/mp2t"
        else -> "application/octet-stream"
    }
}
