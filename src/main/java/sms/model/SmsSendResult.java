/*
 * Holds one decoded send result. SmsStatusHandler reads msgId to match a pending message and
 * result to choose the handling branch.
 */
package sms.model;

public class SmsSendResult {

    /**
     * A byte, so -128 to 127; any value other than 0, 1, 2 and 4 takes SmsStatusHandler's default
     * gateway-reset branch.
     */
    public byte result;
    public byte errorCode;
    public long timestamp;
    public int statusCode;
    public int sendCount;
    /**
     * Must equal an id in SmsTimeoutTask.pendingMsgIds, or the result is ignored.
     */
    public long msgId;
    public short extraFlag;


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorCode(byte errorCode) {
        this.errorCode = errorCode;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setExtraFlag(short extraFlag) {
        this.extraFlag = extraFlag;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte getResult() {
        return result;
    }
}
