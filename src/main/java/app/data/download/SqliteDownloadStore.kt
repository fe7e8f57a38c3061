/*
 * Keeps downloaded items and their bookkeeping in a SQLite file through SQLiteOpenHelper, which
 * creates all six tables from SCHEMA the first time the database is opened. Items are keyed by id,
 * saved whole with replace-on-conflict and read back column by column through the Cursor helpers.
 * The other five tables gain rows through insert, plus tag updates, and point at an item only by a
 * plain itemId text. Calls run on the caller's thread, except loadAll, which waits until its
 * Single is subscribed.
 */
package app.data.download

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import io.reactivex.Single

/**
 * The download store on SQLite: one table for the items and one each for downloads, ranges, files,
 * chunks and tags. Every value goes in as a parameter.
 */
class SqliteDownloadStore(context: Context) : SQLiteOpenHelper(context, "downloads.db", null, 1), DownloadStore {

    /**
     * Runs only when the database file is created, so a changed SCHEMA reaches new installs alone
     * while the version stays 1.
     */
    override fun onCreate(db: SQLiteDatabase) = SCHEMA.forEach { db.execSQL(it) }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * At most one row matches because id is the primary key; no row gives null, and use closes the
     * cursor either way.
     */
    override fun findItem(itemId: String): DownloadContent? =
            readableDatabase.query(ITEMS, null, "id = ?", arrayOf(itemId), null, null, null).use {
                if (it.moveToFirst()) it.toItem() else null
            }

    /**
     * On a duplicate id the old row is deleted and this one inserted, so every column is
     * overwritten, including nulls from unset boxed fields.
     */
    override fun saveItem(item: DownloadContent) {
        writableDatabase.insertWithOnConflict(ITEMS, null, ContentValues().apply {
            put("id", item.id); put("name", item.name); put("description", item.description)
            put("status", item.status); put("type", item.type); put("url", item.url)
            put("batchId", item.batchId); put("vidKey", item.vidKey); put("duration", item.duration)
            put("lastSeek", item.lastSeek); put("videoCountAvailable", item.videoCountAvailable)
            put("videoDurationAvailable", item.videoDurationAvailable); put("videoMaxDuration", item.videoMaxDuration)
            put("videoMaxCount", item.videoMaxCount); put("countLimited", item.countLimited)
            put("durationLimited", item.durationLimited); put("statusFlag", item.statusFlag)
            put("timestamp", item.timestamp); put("tag", item.tag); put("label", item.label)
            put("note", item.note); put("extra", item.extra)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Removes only the items row; rows in the other tables that carry this itemId stay.
     */
    override fun deleteItem(itemId: String) {
        writableDatabase.delete(ITEMS, "id = ?", arrayOf(itemId))
    }

    /**
     * There is no ORDER BY, so the order is whatever SQLite returns; a database error reaches the
     * subscriber as onError.
     */
    override fun loadAll(): Single<List<DownloadContent>> = Single.fromCallable {
        readableDatabase.query(ITEMS, null, null, null, null, null, null).use {
            val items = ArrayList<DownloadContent>()
            while (it.moveToNext()) items.add(it.toItem())
            items
        }
    }

    /**
     * COUNT(*) always yields one row, so moveToFirst cannot miss; the result is 0 or 1.
     */
    override fun countItems(itemId: String): Int =
            readableDatabase.rawQuery("SELECT COUNT(*) FROM $ITEMS WHERE id = ?", arrayOf(itemId)).use {
                it.moveToFirst()
                it.getInt(0)
            }

    // Every call reads SQLite afresh, so there is nothing to reload.
    override fun refresh() {}

    override fun insertDownload(itemId: String, type: Int, state: Int, startTime: Long, endTime: Long, totalBytes: Long, priority: Int, retries: Int, path: String) =
            insert("downloads", "itemId" to itemId, "type" to type, "state" to state, "startTime" to startTime,
                    "endTime" to endTime, "totalBytes" to totalBytes, "priority" to priority, "retries" to retries, "path" to path)

    override fun insertRange(itemId: String, path: String, start: Long, end: Long) =
            insert("ranges", "itemId" to itemId, "path" to path, "start" to start, "end" to end)

    override fun insertFile(itemId: String, path: String, size: Long) =
            insert("files", "itemId" to itemId, "path" to path, "size" to size)

    override fun insertChunk(itemId: String, index: Int, path: String, offset: Long) =
            insert("chunks", "itemId" to itemId, "idx" to index, "path" to path, "offset" to offset)

    override fun insertTag(itemId: String, tag: String, value: Int) =
            insert("tags", "itemId" to itemId, "tag" to tag, "value" to value)

    /**
     * Changes every tags row with this itemId and tag, since insertTag does not keep them unique;
     * returns the number changed, 0 when none exist, and adds nothing.
     */
    override fun updateTag(itemId: String, tag: String, value: Int) =
            writableDatabase.update("tags", ContentValues().apply { put("value", value) }, "itemId = ? AND tag = ?", arrayOf(itemId, tag))

    /** Returns the inserted row's id. */
    private fun insert(table: String, vararg values: Pair<String, Any>): Int =
            writableDatabase.insert(table, null, ContentValues().apply {
                // Each value goes in as toString(); the INTEGER affinity of the numeric columns
                // turns text such as "1024" back into the integer 1024. The result is the new
                // rowid narrowed to Int, or -1 when the insert fails.
                values.forEach { (key, value) -> put(key, value.toString()) }
            }).toInt()

    /**
     * Columns are found by name, so a missing one throws IllegalArgumentException; the five
     * nullable fields go through the OrNull readers.
     */
    private fun Cursor.toItem() = DownloadContent(str("id"), str("name"), str("description"), int("status"),
            str("type"), str("url"), int("batchId"), str("vidKey"), long("duration")).also {
        it.lastSeek = longOrNull("lastSeek"); it.videoCountAvailable = intOrNull("videoCountAvailable")
        it.videoDurationAvailable = longOrNull("videoDurationAvailable"); it.videoMaxDuration = longOrNull("videoMaxDuration")
        it.videoMaxCount = intOrNull("videoMaxCount"); it.countLimited = int("countLimited")
        it.durationLimited = int("durationLimited"); it.statusFlag = int("statusFlag"); it.timestamp = long("timestamp")
        it.tag = str("tag"); it.label = str("label"); it.note = str("note"); it.extra = str("extra")
    }

    private fun Cursor.col(name: String) = getColumnIndexOrThrow(name)
    private fun Cursor.str(name: String) = getString(col(name))
    private fun Cursor.int(name: String) = getInt(col(name))
    private fun Cursor.long(name: String) = getLong(col(name))
    /**
     * isNull is checked first so SQL NULL becomes null instead of going through getInt.
     */
    private fun Cursor.intOrNull(name: String) = if (isNull(col(name))) null else int(name)
    private fun Cursor.longOrNull(name: String) = if (isNull(col(name))) null else long(name)

    companion object {
        private const val ITEMS = "items"
        // end and offset are SQL keywords, hence the backquotes; the chunk index column is named
        // idx.
        private val SCHEMA = listOf(
                "CREATE TABLE items (id TEXT PRIMARY KEY, name TEXT, description TEXT, status INTEGER, type TEXT, url TEXT, " +
                        "batchId INTEGER, vidKey TEXT, duration INTEGER, lastSeek INTEGER, videoCountAvailable INTEGER, " +
                        "videoDurationAvailable INTEGER, videoMaxDuration INTEGER, videoMaxCount INTEGER, countLimited INTEGER, " +
                        "durationLimited INTEGER, statusFlag INTEGER, timestamp INTEGER, tag TEXT, label TEXT, note TEXT, extra TEXT)",
                "CREATE TABLE downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, itemId TEXT, type INTEGER, state INTEGER, " +
                        "startTime INTEGER, endTime INTEGER, totalBytes INTEGER, priority INTEGER, retries INTEGER, path TEXT)",
                "CREATE TABLE ranges (id INTEGER PRIMARY KEY AUTOINCREMENT, itemId TEXT, path TEXT, start INTEGER, `end` INTEGER)",
                "CREATE TABLE files (id INTEGER PRIMARY KEY AUTOINCREMENT, itemId TEXT, path TEXT, size INTEGER)",
                "CREATE TABLE chunks (id INTEGER PRIMARY KEY AUTOINCREMENT, itemId TEXT, idx INTEGER, path TEXT, `offset` INTEGER)",
                "CREATE TABLE tags (id INTEGER PRIMARY KEY AUTOINCREMENT, itemId TEXT, tag TEXT, value INTEGER)")
    }
}
