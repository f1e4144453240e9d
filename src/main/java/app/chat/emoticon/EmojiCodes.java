/*
 * Builds a two-way mapping between emoji characters and escaped code strings held in arrays paired
 * by index. A static initializer decodes each space-separated hex byte list in emojiHexCodes as
 * UTF-8 into emojiList, through hexSequenceToBytes, hexToBytes and hexDigitValue. encodeEmoji and
 * decodeEmoji pass the two arrays to TextReplacer.replaceAll in opposite orders. Because of this,
 * the pairing by position must be kept whenever entries are added or reordered.
 */
package app.chat.emoticon;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps Unicode emoji sequences to escaped private-use code strings and back.
 */
public class EmojiCodes {

	public static String[] emojiHexCodes = {
			"0xF0 0x9F 0x98 0x84",
			"0xF0 0x9F 0x98 0x8A",
			"0xF0 0x9F 0x98 0x83",
			"0xE2 0x98 0xBA",
			"0xF0 0x9F 0x98 0x89",
			"0xF0 0x9F 0x98 0x8D",
			"0xF0 0x9F 0x98 0x98",
			"0xF0 0x9F 0x98 0x9A",
			"0xF0 0x9F 0x98 0xB3",
			"0xF0 0x9F 0x98 0x8C",
			"0xF0 0x9F 0x98 0x81",
			"0xF0 0x9F 0x98 0x9C",
			"0xF0 0x9F 0x98 0x9D",
			"0xF0 0x9F 0x98 0x92",
			"0xF0 0x9F 0x98 0x8F",
			"0xF0 0x9F 0x98 0x93",
			"0xF0 0x9F 0x98 0x94",
			"0xF0 0x9F 0x98 0x9E",
			"0xF0 0x9F 0x98 0x96",
			"0xF0 0x9F 0x98 0xA5",
			"0xF0 0x9F 0x98 0xB0",
			"0xF0 0x9F 0x98 0xAD",
			"0xF0 0x9F 0x98 0xA1",
			"0xF0 0x9F 0x92 0xA9",
			"0xF0 0x9F 0x91 0x80",
			"0xF0 0x9F 0x91 0x8D",
			"0xF0 0x9F 0x91 0x8E",
			"0xF0 0x9F 0x91 0x84",
			"0xE2 0x9D 0xA4",
			"0xF0 0x9F 0x92 0x94",
			"0xF0 0x9F 0x92 0x8D",
			"0xF0 0x9F 0x90 0xB7",
			"0xF0 0x9F 0x90 0xB3",
			"0xF0 0x9F 0x92 0x90",
			"0xF0 0x9F 0x8D 0x80",
			"0xF0 0x9F 0x8C 0xBB",
			"0xE2 0x98 0x80",
			"0xF0 0x9F 0x8C 0x99",
			"0xE2 0x98 0x94",
			"0xE2 0x9B 0x84",
			"0xE2 0x98 0x95",
			"0xF0 0x9F 0x8D 0xA7",
			"0xF0 0x9F 0x8D 0x94",
			"0xF0 0x9F 0x8D 0x9C",
			"0xF0 0x9F 0x8E 0x82",
			"0xF0 0x9F 0x8D 0xB0",
			"0xF0 0x9F 0x8D 0xBA",
			"0xF0 0x9F 0x8D 0x8E",
			"0xF0 0x9F 0x8D 0x89",
			"0xF0 0x9F 0x92 0x8A",
			"0xF0 0x9F 0x8E 0xA4",
			"0xF0 0x9F 0x8E 0x83",
			"0xF0 0x9F 0x91 0xBB",
			"0xF0 0x9F 0x8E 0x85",
			"0xF0 0x9F 0x92 0x98",
			"0xE2 0x9C 0x88",
			"0xF0 0x9F 0x9A 0x99"
	};

	/**
	 * Each entry is written with a doubled backslash, so the string holds a literal backslash, "u"
	 * and four hex digits as plain text rather than the character that escape would denote.
	 */
	public static String[] emojiPuaCodes = {
			"\\ue415",
			"\\ue056",
			"\\ue057",
			"\\ue414",
			"\\ue405",
			"\\ue106",
			"\\ue418",
			"\\ue417",
			"\\ue40d",
			"\\ue40a",
			"\\ue404",
			"\\ue105",
			"\\ue409",
			"\\ue40e",
			"\\ue402",
			"\\ue108",
			"\\ue403",
			"\\ue058",
			"\\ue407",
			"\\ue401",
			"\\ue40f",
			"\\ue411",
			"\\ue416",
			"\\ue05a",
			"\\ue419",
			"\\ue00e",
			"\\ue421",
			"\\ue41c",
			"\\ue022",
			"\\ue023",
			"\\ue034",
			"\\ue10b",
			"\\ue054",
			"\\ue306",
			"\\ue110",
			"\\ue305",
			"\\ue04a",
			"\\ue04c",
			"\\ue04b",
			"\\ue048",
			"\\ue045",
			"\\ue43f",
			"\\ue120",
			"\\ue340",
			"\\ue34b",
			"\\ue046",
			"\\ue047",
			"\\ue345",
			"\\ue348",
			"\\ue30f",
			"\\ue03c",
			"\\ue445",
			"\\ue11b",
			"\\ue448",
			"\\ue329",
			"\\ue01d",
			"\\ue42e"
	};

	/**
	 * Filled once by the static block at class load, in the same order as emojiHexCodes.
	 */
	public static String[] emojiList;

	static {
		// Any decoding exception is swallowed here, which leaves emojiList null.
		try {
			List<String> list = new ArrayList<String>();
			for (String hex : emojiHexCodes) {
				list.add(decodeHexUtf8(hex));
			}

			emojiList = list.toArray(new String[0]);

		} catch (Exception ex) {
		}
	}

	/**
	 * Packs each pair of characters into one byte, high digit first, so "AB" becomes 0xAB; an odd
	 * trailing character is ignored.
	 */
	public static byte[] hexToBytes(String data) {
		byte[] bytes = new byte[data.length() / 2];
		char[] chars = data.toCharArray();

		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (hexDigitValue(chars[i * 2]) << 4 | hexDigitValue(chars[i * 2 + 1]));
		}

		return bytes;
	}

	public static String decodeHexUtf8(String hex) throws UnsupportedEncodingException {
		byte[] inBytes = hexSequenceToBytes(hex);
		StringBuilder sequence = new StringBuilder(new String(inBytes, "UTF-8"));

		return sequence.toString();
	}

	/**
	 * Splits on single spaces, strips the two-character "0x" prefix from each token and keeps the
	 * first byte it yields, so "0x1F 0xA0" gives two bytes.
	 */
	public static byte[] hexSequenceToBytes(String hex) {
		byte[] byteArr = null;

		String[] code = hex.split(" ");
		byteArr = new byte[code.length];
		for (int i = 0; i < code.length; i++) {
			byte[] bytes = hexToBytes(code[i].substring(2));
			byteArr[i] = bytes[0];
		}

		return byteArr;
	}

	public static String encodeEmoji(String utf8String) {
		return TextReplacer.replaceAll(utf8String, emojiList, emojiPuaCodes);
	}

	public static String decodeEmoji(String puaString) {
		return TextReplacer.replaceAll(puaString, emojiPuaCodes, emojiList);
	}

	/**
	 * Only the uppercase characters 0–9 and A–F map to 0–15; lowercase letters or any other
	 * character give -1.
	 */
	public static byte hexDigitValue(char uppercaseChar) {
		String hexDigits = "0123456789ABCDEF";
		return (byte) hexDigits.indexOf(uppercaseChar);
	}
}
