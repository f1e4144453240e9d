package app.chat.listener;

/**
 * The chat message opener (ChatMessageOpener.openMessage: a photo, video, location, contact, note
 * or document by the message's type) under the name the chat list's click handling uses.
 */
public class CallGlobals extends ChatMessageOpener {
}
