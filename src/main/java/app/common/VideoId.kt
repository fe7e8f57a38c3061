package app.common

/**
 * Group 1 is the id; it ends at the first character outside letters, digits, _ and -.
 */
private val VIDEO_ID = Regex("(?:[?&]v=|youtu\\.be/|/embed/)([A-Za-z0-9_-]+)")

/**
 * The video id of a video link (watch?v=ID, youtu.be/ID, embed/ID), or the text itself when it is
 * already an id.
 */
fun String?.extractVideoId(): String? = this?.let { VIDEO_ID.find(it)?.groupValues?.get(1) ?: it }
