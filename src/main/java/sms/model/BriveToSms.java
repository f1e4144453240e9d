/*
 * Plain data holder with public fields plus getters and setters, filled field by field; setters
 * store values as given without checks. IncomingSmsHandler reads the message type, body text,
 * target number, chat group id and timestamp.
 */
package sms.model;

/**
 * Holder filled by BriveToCodec. IncomingSmsHandler parses chatGroupId and targetNumber with
 * Long.parseLong, so both must be numeric. For messageType 1 the body is read from bodyText; for
 * other types it comes from the incoming message, not from this object.
 */
public class BriveToSms {
    /**
     * 1 selects the MMS branch in IncomingSmsHandler; any other value takes the text branch.
     */
    public int messageType;

    public String subject;

    /**
     * For MMS, Base64 ciphertext decoded by IncomingSmsHandler.decodeSmsBytes into the media JSON.
     */
    public String bodyText;

    public int flags;

    public String extraPayload;

    public int planCount;

    public int smsCount;

    /**
     * Passed into the stored ChatGroupMessage next to the transport timestamp.
     */
    public long timestamp;

    public String content;

    /**
     * Must be numeric, resolve to a stored user id and be assigned, or the incoming message is
     * dropped.
     */
    public String targetNumber;

    /**
     * Parsed as a long and used as the chat group id, and also stored in the message.
     */
    public String chatGroupId;

    public int status;

    public int resendFlag;

    public int copies;

    public int kind;

    public int retryCount;

    public int ackStatus;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getKind() {
        return copies;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setPlanCount(int planCount) {
        this.planCount = planCount;
    }

    public int getStatus() {
        return status;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getPlanCount() {
        return planCount;
    }

    public String getExtraPayload() {
        return extraPayload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAckStatus(int ackStatus) {
        this.ackStatus = ackStatus;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getFlags() {
        return flags;
    }

    public int getSmsCount() {
        return smsCount;
    }

    public String getTargetNumber() {
        return targetNumber;
    }

    public int getKindValue() {
        return this.kind;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public void setResendFlag(int resendFlag) {
        this.resendFlag = resendFlag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setExtraPayload(String extraPayload) {
        this.extraPayload = extraPayload;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getBodyText() {
        return bodyText;
    }


    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setSmsCount(int smsCount) {
        this.smsCount = smsCount;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public String getSubject() {
        return subject;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getResendFlag() {
        return resendFlag;
    }


    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public void setTargetNumber(String targetNumber) {
        this.targetNumber = targetNumber;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
