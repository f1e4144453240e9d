package app.ui.country;

import android.util.Base64;

import sms.model.BriveToSms;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.BriveTo.IBriveToInstance;

/**
 * Serializes BriveToSms to the JNI binary format and encodes
 * the result as URL_SAFE | NO_WRAP Base64.
 */
public class BriveToEncoder {

	/**
	 * Encode a BriveToSms into JNI binary format using the serialization API.
	 * Writes fields in the order expected by the JNI layer.
	 *
	 * @param sms The sms
	 * @param seq The sequence value written after the leading int
	 * @return Base64-encoded binary string, or null if the serializer could not be created
	 */
	public static String encodeProfile(final BriveToSms sms,long seq) {
		IBriveToInstance briveTo = Jucore.getInstance().getBriveToInst();
		String encodedData = null;

		if (briveTo.CreateSerializer()) {
			// The int, long, byte and size short have the same types and order as the first four
			// reads in BriveToCodec.decodeDetail.
			briveTo.Serialize(2);
			briveTo.Serialize(seq); // Sequence
			briveTo.Serialize((byte) 1);

			// Serialize size
			int SizePos = briveTo.SerializeTellPos();
			// This placeholder reserves the size field, and it is overwritten once the content
			// length is known.
			briveTo.Serialize((short) 0);

			// Content
			briveTo.Serialize((byte) sms.getKindValue());
			briveTo.Serialize(sms.getStatus());
			briveTo.Serialize(sms.getRetryCount());
			briveTo.Serialize(sms.getChatGroupId());
			briveTo.Serialize((byte) sms.getFlags());
			briveTo.Serialize(sms.getSmsCount());
			briveTo.Serialize(sms.getTargetNumber());
			briveTo.Serialize(sms.getKind());
			briveTo.Serialize(sms.getSubject());
			briveTo.Serialize(sms.getResendFlag());
			briveTo.Serialize(sms.getContent());
			briveTo.Serialize(sms.getMessageType());
			briveTo.Serialize(sms.getPlanCount());
			briveTo.Serialize(sms.getBodyText());
			briveTo.Serialize(sms.getExtraPayload().length());
			briveTo.Serialize(sms.getExtraPayload());

			int cur = briveTo.SerializeTellPos();

			briveTo.SerializeSeek(SizePos);
			// The size counts from the start of the size field to the end, including its own two
			// bytes. For example, SizePos 13 and cur 113 store 100, and values above 32767 wrap
			// when cast to short.
			briveTo.Serialize((short) (cur - SizePos));
			// The serializer buffer may be longer than what was written, so only the first cur
			// bytes are encoded.
			byte[] data = copyPrefix(briveTo.GetSerializeResult(),
					cur);

			encodedData = Base64.encodeToString(data,
					Base64.URL_SAFE | Base64.NO_WRAP);

		}
		// The serializer is destroyed even when creating it failed.
		briveTo.DestroySerializer();
		return encodedData;
	}

	public static byte[] copyPrefix(byte[] source, int length) {
		byte[] res = null;
		// A null source or a length that is not positive gives null instead of an empty array.
		if (source != null && length > 0) {
			res = new byte[length];
			System.arraycopy(source, 0, res, 0, length);
		}
		return res;
	}
}
