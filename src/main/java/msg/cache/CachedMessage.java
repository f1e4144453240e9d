/*
 * Serializable record of one cached outgoing message: its target user or group, send flags, resend
 * count and the time it was last cached or resent.
 */
package msg.cache;

import java.io.Serializable;

import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;

public class CachedMessage implements Serializable {
    public static final long serialVersionUID = -957942079746803364L;
    public long cachedAt;
    public int chatType;// 聊天类型
    public long targetId;
    public int groupId;
    public DtMessage message;
    public int sendFlags;
    public int retryCount;
}
