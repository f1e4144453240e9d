/*
 * Holds one stored message's type, subtype, meta bytes, authority id, user id and direction, built
 * either from an IncomingMessage or from a database row and saved or deleted through
 * FriendControlDao.
 */
package app.group.session;

import android.content.Context;
import android.database.Cursor;

import app.telvivex.db.FriendControlDao;

import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;

public class MessageRecord {

    public int rowId;
    public long sequenceNo;
    public int authorityId;
    public int msgType;
    public int msgSubType;
    public long userId;
    public int isReceive;
    /**
     * Raw pUTF8_Meta bytes, kept without decoding.
     */
    public byte[] metaData;

    public String label;

    /**
     * Copies only type, subtype and meta bytes from cm.msg; rowId and sequenceNo stay 0.
     */
    public MessageRecord(IncomingMessage cm, int authorityId, long userId, int isReceive) {
        DtMessage m = cm.msg;
        msgType = m.enumMsgType;
        msgSubType = m.msgSubType;
        metaData = m.pUTF8_Meta;
        this.authorityId = authorityId;
        this.userId = userId;
        this.isReceive = isReceive;
    }

    public void save(Context cxt) {
        FriendControlDao.saveMessage(this, cxt);
    }

    public void delete(Context cxt) {
        FriendControlDao.deleteMessage(this, cxt);
    }

    /**
     * Same as the constructor above, but also records sequenceNo.
     */
    public MessageRecord(IncomingMessage cm, int authorityId,
                         long userId, int isReceive, long sequenceNo) {
        DtMessage m = cm.msg;
        msgType = m.enumMsgType;
        msgSubType = m.msgSubType;
        metaData = m.pUTF8_Meta;
        this.authorityId = authorityId;
        this.userId = userId;
        this.isReceive = isReceive;
        this.sequenceNo = sequenceNo;
    }

    /**
     * Reads columns by name, including the blob column spelled "mateData"; sequenceNo is not read
     * and stays 0. A missing column makes getColumnIndex return -1.
     */
    public MessageRecord(Cursor cursor) {
        rowId = cursor.getInt(cursor.getColumnIndex("id"));
        msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
        msgSubType = cursor.getInt(cursor.getColumnIndex("msgSubType"));
        metaData = cursor.getBlob(cursor.getColumnIndex("mateData"));
        authorityId = cursor.getInt(cursor.getColumnIndex("authorityId"));
        userId = cursor.getLong(cursor.getColumnIndex("userId"));
        isReceive = (cursor.getInt(cursor.getColumnIndex("isReceive")));
    }

    public MessageRecord() {
    }
}
