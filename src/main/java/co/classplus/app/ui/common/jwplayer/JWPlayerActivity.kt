/*
 * An empty activity, expected to open for JW_PLAYER_VIDEOS and help videos.
 */
package co.classplus.app.ui.common.jwplayer

import android.app.Activity

class JWPlayerActivity : Activity()
