/*
 * A help video's id and url, either of which may be null.
 */
package co.classplus.app.data.model.jwplayer

class HelpVideoData(val id: String?, val url: String?)
