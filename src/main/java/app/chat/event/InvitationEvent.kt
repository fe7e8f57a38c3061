/*
 * Carries an Agora RTM remote invitation, possibly null; RoomFragment rebuilds its list on it.
 */
package app.chat.event

import io.agora.rtm.RemoteInvitation

class InvitationEvent(var invitation: RemoteInvitation?) : ChatEvent()
