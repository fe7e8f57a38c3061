/*
 * Carries one nullable text value for bus subscribers.
 */
package app.chat.event

class TextEvent(var text: String?) : ChatEvent()
