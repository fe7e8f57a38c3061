/*
 * Carries one Int count for bus subscribers to read.
 */
package app.chat.event

class CountEvent(var count: Int) : ChatEvent()
