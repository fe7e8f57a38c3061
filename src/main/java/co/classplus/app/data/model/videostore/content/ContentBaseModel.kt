/*
 * One content item's read-only fields; only id and durationInMiliSecond are non-nullable, so every
 * other field needs a null check before use.
 */
package co.classplus.app.data.model.videostore.content

class ContentBaseModel(
        val id: Int,
        val name: String?,
        val description: String?,
        val status: Int?,
        val url: String?,
        val vidKey: String?,
        val duration: String?,
        val durationInMiliSecond: Long,
        val lastSeek: Long?,
        val videoCountAvailable: Int?,
        val videoDurationAvailable: Long?,
        val videoMaxDuration: Long?,
        val videoMaxCount: Int?)
