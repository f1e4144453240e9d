package app.ui.country;

import android.util.Base64;

import java.math.BigInteger;

import sms.model.SmsSendResult;
import sms.model.BriveToSms;
import k.a.a.h.u.player.VoiceMailInfo;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.BriveTo.IBriveToInstance;

/**
 * Deserializes Base64-encoded binary data through the JNI-backed
 * BriveTo instance.
 */
public class BriveToCodec {

    /**
     * Decode full SMS profile from Base64-encoded binary data.
     * Delegates to decodeDetail with skipBody=false.
     */
    public BriveToSms decodeProfile(String encodedData) {
        return decodeDetail(encodedData, false);
    }

    /**
     * Decode a lightweight send result from Base64-encoded binary data.
     */
    public SmsSendResult decodeSmallProfile(String encodedData) {
        SmsSendResult result = new SmsSendResult();
        // The flags must match the URL_SAFE | NO_WRAP flags used by BriveToEncoder.
        byte[] bytes = Base64.decode(encodedData, Base64.URL_SAFE | Base64.NO_WRAP);
        IBriveToInstance vn = Jucore.getInstance().getBriveToInst();

        // If the deserializer cannot be created, an object with default fields is returned. The
        // reads must keep this exact order and these widths, or every later field shifts.
        if (vn.CreateDeserializer(bytes)) {
            result.setStatusCode(vn.DeserializeInt());
            result.setTimestamp(vn.DeserializeLong());
            result.setErrorCode(vn.DeserializeByte());
            result.setExtraFlag(vn.DeserializeShort());
            result.setMsgId(vn.DeserializeLong());
            result.setSendCount(vn.DeserializeInt());
            result.setResult(vn.DeserializeByte());

            vn.DestroyDeserializer();
        }

        return result;
    }

    /**
     * Decode voice message record from binary data.
     */
    public VoiceMailInfo decodeRecord(String encodedData) {
        VoiceMailInfo info = new VoiceMailInfo();
        byte[] bytes = Base64.decode(encodedData, Base64.URL_SAFE | Base64.NO_WRAP);
        IBriveToInstance vn = Jucore.getInstance().getBriveToInst();

        if (vn.CreateDeserializer(bytes)) {
            info.setStatus(vn.DeserializeInt());
            info.setTimestamp(vn.DeserializeLong());
            info.setFlag(vn.DeserializeByte());
            info.setCode(vn.DeserializeShort());
            info.setCount(vn.DeserializeByte());

            // The low word comes first, the high word second
            long txLow = vn.DeserializeUint();
            // The low word has to be in a local first, so that this argument reads the high word.
            info.setTransactionId(toUnsignedString(vn.DeserializeUint(), txLow));

            info.setMediaType(vn.DeserializeInt());
            // The int read just before is passed to DeserializeString for the string that follows.
            info.setToPhoneNum(vn.DeserializeString(info.getMediaType()));
            info.setMsgType(vn.DeserializeInt());
            info.setFromPhoneNum(vn.DeserializeString(info.getMsgType()));

            long objLow = vn.DeserializeUint();
            info.setObjectId(toUnsignedString(vn.DeserializeUint(), objLow));

            info.setSequence(vn.DeserializeLong());

            vn.DestroyDeserializer();
        }

        return info;
    }

    /**
     * Decode SMS detail from binary data.
     *
     * @param encodedData The Base64-encoded binary data
     * @param skipBody If true, the SMS body text is not read (for kind >= 2)
     * @return BriveToSms with decoded fields
     */
    public BriveToSms decodeDetail(String encodedData, boolean skipBody) {
        BriveToSms sms = new BriveToSms();
        byte[] bytes = Base64.decode(encodedData, Base64.URL_SAFE | Base64.NO_WRAP);
        IBriveToInstance vn = Jucore.getInstance().getBriveToInst();

        if (vn.CreateDeserializer(bytes)) {
            sms.setKind(vn.DeserializeInt());
            sms.setTimestamp(vn.DeserializeLong());
            // The byte and the short are read and thrown away. This keeps the position aligned
            // with the layout; they match the marker byte and size short that BriveToEncoder
            // writes.
            vn.DeserializeSkip(1);
            vn.DeserializeShort();
            sms.setRetryCount(vn.DeserializeInt());
            sms.setChatGroupId(vn.DeserializeString(sms.getRetryCount()));
            sms.setSmsCount(vn.DeserializeInt());
            sms.setTargetNumber(vn.DeserializeString(sms.getSmsCount()));

            // Acknowledgement, status and type are only present when the kind value is 2 or more.
            if (sms.getKindValue() >= 2) {
                sms.setAckStatus(vn.DeserializeByte());
                sms.setStatus(vn.DeserializeByte());
                sms.setMessageType(vn.DeserializeInt());

                // When skipBody is true, the plan count and body stay unread, and both keep their
                // defaults.
                if (!skipBody) {
                    sms.setPlanCount(vn.DeserializeInt());
                    sms.setBodyText(vn.DeserializeString(sms.getPlanCount()));
                }
            }

            vn.DestroyDeserializer();
        }

        return sms;
    }

    /**
     * Combines two 32-bit unsigned words, high word first, into a decimal string.
     */
    public String toUnsignedString(long high, long low) {
        // The leading zero byte keeps BigInteger from reading the value as negative. For example,
        // high=1, low=0 gives "4294967296", and both words at 0xFFFFFFFF give
        // "18446744073709551615".
        byte[] b = new byte[9];
        b[0] = 0;
        b[1] = (byte) (high >> 24);
        b[2] = (byte) (high >> 16);
        b[3] = (byte) (high >> 8);
        b[4] = (byte) high;
        b[5] = (byte) (low >> 24);
        b[6] = (byte) (low >> 16);
        b[7] = (byte) (low >> 8);
        b[8] = (byte) low;
        return new BigInteger(b).toString();
    }
}
