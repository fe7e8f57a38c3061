/*
 * Wraps one ChatMessage for delivery over the chat event bus.
 */
package app.chat.event

import app.chat.model.ChatMessage

class ChatMessageEvent(var chatModel: ChatMessage) : ChatEvent()
