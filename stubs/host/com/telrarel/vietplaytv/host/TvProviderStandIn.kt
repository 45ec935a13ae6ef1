/*
 * Stand-in for the TV system's provider (authority android.media.tv), which the start and the
 * tests register with Robolectric as the TV system would have it. It keeps channels and preview
 * programs in an in-memory database and channel logos as files, with the provider's own columns.
 * The system approves a package's first browsable request; here the first channel is browsable.
 */
package com.telrarel.vietplaytv.host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.media.tv.TvContract
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

class TvProviderStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(TvContract.AUTHORITY, "channel", CHANNELS)
        addURI(TvContract.AUTHORITY, "channel/#", CHANNEL)
        addURI(TvContract.AUTHORITY, "channel/#/logo", LOGO)
        addURI(TvContract.AUTHORITY, "preview_program", PROGRAMS)
        addURI(TvContract.AUTHORITY, "preview_program/#", PROGRAM)
    }

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, display_name TEXT, " +
            "description TEXT, input_id TEXT, app_link_intent_uri TEXT, browsable INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE preview_program (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, " +
            "type INTEGER, title TEXT, short_description TEXT, poster_art_uri TEXT, thumbnail_uri TEXT, " +
            "weight INTEGER, internal_provider_id TEXT, intent_uri TEXT)")
        return true
    }

    /**
     * The selection and selectionArgs passed in are ignored and only the URI picks rows, whereas
     * the TV system's provider applies them.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor {
        val (table, where, args) = rows(uri)
        return db.query(table, projection, where, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val (table) = rows(uri)
        val row = ContentValues(values)
        if (table == "channel" && DatabaseUtils.queryNumEntries(db, table) == 0L) row.put(TvContract.Channels.COLUMN_BROWSABLE, 1)
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, row))
    }

    /**
     * Update and delete likewise drop the caller's selection, unlike the system's provider.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, where, args) = rows(uri)
        return db.update(table, values, where, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, where, args) = rows(uri)
        return db.delete(table, where, args)
    }

    /**
     * Gives null for every URI, where the system's provider returns the channel or program MIME
     * type.
     */
    override fun getType(uri: Uri): String? = null

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        require(matcher.match(uri) == LOGO) { "Unknown URI $uri" }
        val file = File(context!!.cacheDir, "tv_channel_logo_${uri.pathSegments[1]}.png")
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /** The table and the rows a URI names. */
    private fun rows(uri: Uri): Triple<String, String?, Array<String>?> = when (matcher.match(uri)) {
        CHANNELS -> Triple("channel", null, null)
        CHANNEL -> Triple("channel", "_id = ?", arrayOf(uri.lastPathSegment!!))
        PROGRAMS -> uri.getQueryParameter("channel")
            ?.let { Triple("preview_program", "channel_id = ?", arrayOf(it)) }
            ?: Triple("preview_program", null, null)
        PROGRAM -> Triple("preview_program", "_id = ?", arrayOf(uri.lastPathSegment!!))
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    private companion object {
        const val CHANNELS = 1
        const val CHANNEL = 2
        const val LOGO = 3
        const val PROGRAMS = 4
        const val PROGRAM = 5
    }
}
