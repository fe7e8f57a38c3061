/*
 * An empty activity; the router tests expect CHAT_DETAILS to open it.
 */
package co.classplus.app.ui.common.chat.chatwindow

import android.app.Activity

class ChatWindowActivity : Activity()
