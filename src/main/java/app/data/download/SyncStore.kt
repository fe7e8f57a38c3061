/*
 * Declares a store of DownloadContent for sync items, with the same method shapes as DownloadStore
 * under sync-prefixed names and reloadAll in place of refresh.
 */
package app.data.download

import io.reactivex.Single

interface SyncStore {
    fun findSyncItem(itemId: String): DownloadContent?
    fun saveSyncItem(item: DownloadContent)
    fun deleteSyncItem(itemId: String)
    /**
     * Loads every sync item through a Single instead of returning the list directly.
     */
    fun loadSyncAll(): Single<List<DownloadContent>>
    fun countSyncItems(itemId: String): Int

    fun reloadAll()

    fun insertSync(itemId: String, type: Int, state: Int, startTime: Long, endTime: Long, totalBytes: Long, priority: Int, retries: Int, path: String): Int
    fun insertSyncRange(itemId: String, path: String, start: Long, end: Long): Int
    fun insertSyncFile(itemId: String, path: String, size: Long): Int
    fun insertSyncChunk(itemId: String, index: Int, path: String, offset: Long): Int
    fun insertSyncTag(itemId: String, tag: String, value: Int): Int

    /**
     * Tags are the only sync row kind with an update method; the other kinds can only be inserted.
     */
    fun updateSyncTag(itemId: String, tag: String, value: Int): Int
}
