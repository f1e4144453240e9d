package lib.app.core.logic.message.location;

import chat.group.messages.GroupMessageHelper;

/**
 * GroupMessageHelper under the name the chat screen uses when it marks a location message viewed
 * (markViewed).
 */
public class LocationMessageHelper extends GroupMessageHelper {
}
