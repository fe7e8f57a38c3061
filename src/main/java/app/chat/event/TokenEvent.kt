/*
 * Carries a token string, null when built without an argument.
 */
package app.chat.event

class TokenEvent(var token: String? = null): ChatEvent()
