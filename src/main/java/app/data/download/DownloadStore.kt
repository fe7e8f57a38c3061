/*
 * Declares a store of DownloadContent keyed by a string itemId: lookup, save, delete, a count, a
 * full load delivered as a Single, a refresh, and inserts for download, range, file, chunk and tag
 * rows that each return an Int.
 */
package app.data.download

import io.reactivex.Single

interface DownloadStore {
    fun findItem(itemId: String): DownloadContent?
    fun saveItem(item: DownloadContent)
    fun deleteItem(itemId: String)
    /**
     * Loads every stored item through a Single instead of returning the list directly.
     */
    fun loadAll(): Single<List<DownloadContent>>
    fun countItems(itemId: String): Int

    fun refresh()

    fun insertDownload(itemId: String, type: Int, state: Int, startTime: Long, endTime: Long, totalBytes: Long, priority: Int, retries: Int, path: String): Int
    fun insertRange(itemId: String, path: String, start: Long, end: Long): Int
    fun insertFile(itemId: String, path: String, size: Long): Int
    fun insertChunk(itemId: String, index: Int, path: String, offset: Long): Int
    fun insertTag(itemId: String, tag: String, value: Int): Int

    /**
     * Tags are the only row kind with an update method; the other kinds can only be inserted.
     */
    fun updateTag(itemId: String, tag: String, value: Int): Int
}
