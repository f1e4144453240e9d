/*
 * Orders Map entries of incoming messages by their integer keys, smallest first, by subtracting
 * one key from the other. Entries keyed 3, 1, 2 sort as 1, 2, 3, and the entry values are never
 * inspected.
 */
package app.chat;

import java.util.Comparator;
import java.util.Map;

import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class MessageKeyComparator implements Comparator<Map.Entry<Integer, IncomingMessage>> {

    public final ChatGroupMessage message;

    public MessageKeyComparator(ChatGroupMessage message) {
        this.message = message;
    }

    @Override
    public int compare(Map.Entry<Integer, IncomingMessage> lhs, Map.Entry<Integer, IncomingMessage> rhs) {
        int offsetLhs = lhs.getKey();
        int offsetRhs = rhs.getKey();
        return offsetLhs - offsetRhs;
    }
}
