/*
 * Event whose type alone is the signal; it exposes no fields.
 */
package app.chat.event

class ResetEvent(id: Int? = null) : ChatEvent()
