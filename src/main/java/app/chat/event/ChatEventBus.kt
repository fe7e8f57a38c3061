/*
 * Relays posted chat events to current subscribers; the PublishSubject keeps no backlog, so later
 * subscribers miss earlier events.
 */
package app.chat.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ChatEventBus {

    private val eventSubject = PublishSubject.create<ChatEvent>()

    fun post(socketEvent: ChatEvent) = eventSubject.onNext(socketEvent)

    fun observe(): Observable<ChatEvent> = eventSubject
}
