package app.core.base.model.messaging.cache;

/**
 * The app's record of message ids, handed to the core's messaging at start
 * (IMessageInstance.SetMessageIDCache); nothing in the app reads its members.
 */
public class MessageIdCache {
}
