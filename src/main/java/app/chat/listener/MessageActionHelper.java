package app.chat.listener;

/**
 * The chat message opener (ChatMessageOpener: openVideo, openLocation, ...) under the name the
 * permission callbacks use.
 */
public class MessageActionHelper extends ChatMessageOpener {
}
