package app.data.download

import m.b.u_2

interface SyncStore {
    /**
     * Returns null when no sync item has this id.
     */
    fun findSyncItem(itemId: String): StoreItem?
    fun saveSyncItem(item: StoreItem)
    fun deleteSyncItem(itemId: String)
    /**
     * Loads every sync item through a u_2 wrapper instead of returning the list directly.
     */
    fun loadSyncAll(): u_2<List<StoreItem>>
    fun countSyncItems(itemId: String): Int

    fun reloadAll()

    /**
     * Takes the same parameters as DownloadStore.insertDownload, for sync records.
     */
    fun insertSync(itemId: String, type: Int, state: Int, startTime: Long, endTime: Long, totalBytes: Long, priority: Int, retries: Int, path: String): Int
    fun insertSyncRange(itemId: String, path: String, start: Long, end: Long): Int
    fun insertSyncFile(itemId: String, path: String, size: Long): Int
    fun insertSyncChunk(itemId: String, index: Int, path: String, offset: Long): Int
    fun insertSyncTag(itemId: String, tag: String, value: Int): Int

    fun updateSyncTag(itemId: String, tag: String, value: Int): Int
}
