/*
 * Holds one channel's name and url plus optional fields that default to null; SmartCache keys
 * channels by url.
 */
package com.telrarel.vietplaytv.model

data class Channel(
    val name: String,
    val url: String,
    val logo: String? = null,
    val tvgId: String? = null,
    val group: String? = null,
    val userAgent: String? = null,
    val referrer: String? = null,
    val manifestType: String? = null,
    val licenseType: String? = null,
    val licenseKey: String? = null
)
