/*
 * Checks that M3uParser.parseFromString builds one channel for each #EXTINF entry. The attributes
 * come from the #EXTINF line, and the name comes after its comma. The #EXTVLCOPT and #KODIPROP
 * options given between that line and the entry's URL are read as well.
 */
package com.telrarel.vietplaytv

import com.telrarel.vietplaytv.model.Channel
import com.telrarel.vietplaytv.util.M3uParser
import org.junit.Assert.assertEquals
import org.junit.Test

class M3uParserTest {
    @Test
    fun readsEveryEntryWithItsAttributesAndTheOptionsBeforeItsUrl() {
        val playlist = """
            #EXTM3U
            http://host/orphan.m3u8
            #EXTINF:-1 tvg-id="vtv1" tvg-logo="http://host/vtv1.png" group-title="Thời sự",VTV1 HD
            #EXTVLCOPT:HTTP-User-Agent=Agent/1
            #EXTVLCOPT:http-referrer=http://ref/
            #KODIPROP:inputstream.adaptive.manifest_type=mpd
            #KODIPROP:inputstream.adaptive.license_type=clearkey
            #KODIPROP:inputstream.adaptive.license_key=0123:4567
            http://host/vtv1.mpd
            http://host/second-url.m3u8

            #EXTINF:-1 group-title="Phim"
            #KODIPROP:Inputstream.adaptive.manifest_type=hls
            http://host/untitled.m3u8
        """.trimIndent()
        // The expected list shows that a URL before any #EXTINF and a second URL after an entry's
        // first make no channel. An entry with no title after the comma is named "Unknown".
        assertEquals(listOf(
            Channel("VTV1 HD", "http://host/vtv1.mpd", "http://host/vtv1.png", "vtv1", "Thời sự",
                "Agent/1", "http://ref/", "mpd", "clearkey", "0123:4567"),
            Channel("Unknown", "http://host/untitled.m3u8", group = "Phim")
        ), M3uParser.INSTANCE.parseFromString(playlist))
    }
}
