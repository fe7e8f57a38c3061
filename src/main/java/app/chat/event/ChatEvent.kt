/*
 * Base type of every bus event; subscribers branch on its subclasses with is checks.
 */
package app.chat.event

open class ChatEvent
