/*
 * Turns a contact into vCard 3.0 text and back. exportVcard loads the contact's details and
 * appends the photo, name, birthday, phone and email lines. It then encrypts the text under an
 * authority id, writes it to a chat file path and returns that path. importVcard reads and
 * decrypts such a file with AppState's user id and feeds each line to parseLine, which dispatches
 * on the line's prefix to a parse method. It then fills an empty nickname from the name parts;
 * parsed phones, emails and birthdays all go into the details' items list, told apart by type 0, 1
 * and 5.
 */
package app.chat.emoticon;

import android.content.Context;
import android.util.Base64;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactName;
import app.contact.data.ContactPhone;
import app.chat.crypto.ChatFilePaths;
import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class VcardCodec {

	/**
	 * Every line ends with this separator. On import, BufferedReader.readLine treats the lone \r
	 * and the following \r\n as two line ends, so each record line is followed by an empty line,
	 * which parseLine matches against no prefix and drops.
	 */
	public String lineSeparator = "\r\r\n";
	public boolean enabled = false;
	/**
	 * Set by parseLine from an IMAGE line during importVcard; the photo is not put into the
	 * returned ContactDetails, so callers read it from here.
	 */
	public byte[] imageBytes = null;
	public byte[] rawBytes = null;
	public StringBuffer buffer = new StringBuffer();

	public final void reset() {
	}

	/* --------------------- export ---------------------- */
	public String exportVcard(Contact contact, Context mContext, int authorityId) throws IOException {

		StringBuffer buffer = new StringBuffer();
		buffer.append("BEGIN:VCARD");
		buffer.append(lineSeparator);
		buffer.append("VERSION:3.0");
		buffer.append(lineSeparator);
		// Built from the contact's id and local flag; the append methods read its name, nickname,
		// events, numbers, emails and photo.
		ContactDetails contactDetails = new ContactDetails(contact.contactId, contact.isLocal, mContext);

		// The order of these calls only sets the order of lines in the card; parseLine dispatches
		// each line by its own prefix, so import does not depend on it.
		appendPhoto(contactDetails, buffer, mContext);
		appendName(contactDetails, buffer);
		appendBirthday(contactDetails, buffer);
		appendPhones(contactDetails, buffer);
		appendEmails(contactDetails, buffer);
		appendPlaceholder(contactDetails, buffer);
		reset();

		// No separator follows END:VCARD; readLine still returns it as the last line, and
		// parseLine ignores it.
		buffer.append("END:VCARD");

		ChatFilePaths chatFilePaths = new ChatFilePaths();
		chatFilePaths.buildFileDirPath();
		String filePath = chatFilePaths.fileDirPath;

		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			LocalCrypto crypto = new LocalCrypto();
			// The text is encrypted before it reaches disk. importVcard decrypts with AppState's
			// user id, not a passed id, so reading the card back through it relies on authorityId
			// matching that id.
			byte[] fileBytes = crypto.encryptBytesWithId(buffer.toString().getBytes(), authorityId);
			fos.write(fileBytes);
			fos.flush();
		} finally {
			fos.close();
		}

		return filePath;
	}

	public final void appendPlaceholder(ContactDetails contactDetails, StringBuffer buffer) {
	}

	/**
	 * Emails with a label (subType, as the loaders keep it) of 0 or below are skipped. Label 3 and
	 * anything above 3 are both written as other.
	 */
	public final void appendEmails(ContactDetails contactDetails, StringBuffer buffer) {
		for (ContactPhone e : contactDetails.emails) {
			if (e.subType <= 0)
				continue;
			buffer.append("EMAIL;");
			switch (e.subType) {
				case 1:
					buffer.append("TYPE=home:");
					break;
				case 2:
					buffer.append("TYPE=work:");
					break;
				case 3:
					buffer.append("TYPE=other:");
					break;
				default:
					buffer.append("TYPE=other:");
					break;
			}
			// ContactPhone is reused for emails, with the address in number. parseEmail maps home,
			// work and other back to 1, 2 and 3, so a label above 3 comes back as 3.
			buffer.append(e.number);
			buffer.append(lineSeparator);
		}
	}


	public final void appendName(ContactDetails contactDetails, StringBuffer buffer) {
		ContactName name = contactDetails.contactName;

		buffer.append("N:");
		String family = name.familyName;
		String given = name.givenName;
		String middle = name.middleName;
		String prefix = name.prefix;
		String suffix = name.suffix;

		// An empty given name is replaced by the nickname in both N and FN; a null given name is
		// not, since equals on the literal is false for null.
		if ("".equals(name.givenName)) {
			given = contactDetails.nickname;
		}

		// Each of the five fields is followed by ';', so the line always carries five separators
		// even for empty parts, e.g. "N:Doe;John;;;;". parseName places each part by position.
		buffer.append(family).append(";");
		buffer.append(given).append(";");
		buffer.append(middle).append(";");
		buffer.append(prefix).append(";");
		buffer.append(suffix).append(";");
		buffer.append(lineSeparator);

		// FN lists the parts in display order, each followed by a space, so the line ends in a
		// space; parseLine never reads FN back.
		buffer.append("FN:");
		buffer.append(prefix).append(" ");
		buffer.append(given).append(" ");
		buffer.append(middle).append(" ");
		buffer.append(family).append(" ");
		buffer.append(suffix).append(" ");

		buffer.append(lineSeparator);

		String nickname = contactDetails.nickname;

		buffer.append("NICKNAME:");
		buffer.append(nickname);
		buffer.append(lineSeparator);

	}

	public final void parseNickname(String line, ContactDetails contactDetails) {
		// "NICKNAME:" is 9 characters, so the rest of the line is the nickname. It may be empty,
		// in which case fillNickname builds one later.
		String nickname = line.substring(9, line.length());
		contactDetails.nickname = nickname;
	}

	public final void appendPhones(ContactDetails contactDetails, StringBuffer buffer) {
		for (ContactPhone phone : contactDetails.numbers) {
			// The label code is under subType, where the contact loaders put it (type is the row's
			// kind, 0 for a phone). Unlike emails, subType 0 is kept here and falls to the default
			// TYPE=other,VOICE.
			if (phone.subType < 0) continue;
			buffer.append("TEL;");
			switch (phone.subType) {
				case 1:
					buffer.append("TYPE=home,VOICE:");
					break;
				case 2:
					buffer.append("TYPE=mobile:");
					break;
				case 3:
					buffer.append("TYPE=work,VOICE:");
					break;
				case 4:
					buffer.append("TYPE=work fax:");
					break;
				case 5:
					buffer.append("TYPE=home fax:");
					break;
				case 6:
					buffer.append("TYPE=pager:");
					break;
				case 7:
					buffer.append("TYPE=other,VOICE:");
					break;
				// These labels, and 14, 19 and 20, write no TYPE part, so the line is just "TEL;"
				// plus the number; parsePhone then finds no type before a colon and reads them
				// back as 7.
				case 8:
				case 9:
				case 11:
					break;
				case 10:
					buffer.append("TYPE=main:");
					break;
				case 14:
				case 19:
				case 20:
					break;
				default:
					buffer.append("TYPE=other,VOICE:");
			}
			buffer.append(phone.number);
			buffer.append(lineSeparator);
		}
	}

	public final void parseEmail(String line, ContactDetails contactDetails) {
		String substring = line.substring(6, line.length());
		int index = substring.indexOf(":");
		String typePart = substring.substring(0, index + 1);

		ContactPhone email = new ContactPhone();
		// Type 1 marks an email among the items; a type part other than the three known ones
		// leaves subType unset here.
		email.type = 1;

		if ("TYPE=home:".equals(typePart)) {
			email.subType = 1;
		} else if ("TYPE=work:".equals(typePart)) {
			email.subType = 2;
		} else if ("TYPE=other:".equals(typePart)) {
			email.subType = 3;
		}

		int index2 = 6;
		String address = line.substring(index2 + index + 1, line.length());
		email.number = address;
		contactDetails.items.add(email);

	}

	public final void parsePhone(String line, ContactDetails contactDetails) {
		// Strips "TEL;" (4 characters). Example: "TEL;TYPE=mobile:123" has its colon at 11 in the
		// rest, so typePart is "TYPE=mobile:", subType 2, and the number starts at 4 + 11 + 1 =
		// 16, giving "123". With no colon, indexOf gives -1, typePart is empty and the number
		// starts right at 4.
		String substring = line.substring(4, line.length());
		int lineIndex = substring.indexOf(":");
		String typePart = substring.substring(0, lineIndex + 1);

		String mobile = "TYPE=mobile:";
		String home = "TYPE=home,VOICE:";
		String work = "TYPE=work,VOICE:";
		String workFax = "TYPE=work fax:";
		String homeFax = "TYPE=home fax:";
		String pager = "TYPE=pager:";
		String other = "TYPE=other,VOICE:";
		String main = "TYPE=main:";

		ContactPhone phone = new ContactPhone();
		phone.type = 0;

		if (mobile.equals(typePart)) {
			phone.subType = 2;
		} else if (home.equals(typePart)) {
			phone.subType = 1;
		} else if (work.equals(typePart)) {
			phone.subType = 3;
		} else if (homeFax.equals(typePart)) {
			phone.subType = 5;
		} else if (workFax.equals(typePart)) {
			phone.subType = 4;
		} else if (other.equals(typePart)) {
			phone.subType = 7;
		} else if (main.equals(typePart)) {
			phone.subType = 10;
		} else if (pager.equals(typePart)) {
			phone.subType = 6;
		} else {
			// An unknown or empty type part falls to 7, so after a round trip label 0 and every
			// label without its own case in appendPhones comes back as 7.
			phone.subType = 7;
		}
		int index2 = 4;

		String address = line.substring(index2 + lineIndex + 1, line.length());
		phone.number = address;
		contactDetails.items.add(phone);
	}

	public final void appendPhoto(ContactDetails contactDetails, StringBuffer buffer, Context context) {
		byte[] photoBytes = contactDetails.loadPhoto(context);
		if (photoBytes == null)
			return;
		buffer.append("IMAGE:");
		// Base64.DEFAULT breaks its output into lines with \n; removing them keeps the whole photo
		// on one line, which readLine returns in one piece on import.
		String photoStr = Base64.encodeToString(photoBytes, Base64.DEFAULT).replaceAll("\n", "");
		buffer.append(photoStr);
		buffer.append(lineSeparator);
	}

	public final void appendBirthday(ContactDetails contactDetails, StringBuffer buffer) {
		// Only events labelled 3 (birthday, in subType as the loaders keep it) with a value are written. "BDAY;value=date:" is 16 characters,
		// which parseBirthday skips.
		for (ContactPhone phone : contactDetails.events) {
			if (phone.subType == 3
				&& !"".equals(phone.number)) {
				buffer.append("BDAY;");
				buffer.append("value=date");
				buffer.append(":");
				buffer.append(phone.number);
				buffer.append(lineSeparator);
			}

		}
	}

	public final void parseName(String line, ContactDetails contactDetails) {
		String substring = line.substring(2, line.length());
		// A space before each ';' keeps empty fields from vanishing: "Doe;John;;;;" becomes "Doe
		// ;John ; ; ; ;", which splits into five parts (split drops only the trailing empty one)
		// that trim to Doe, John and three empty strings. Without it, split would drop the
		// trailing empties and leave those name parts at their earlier values.
		substring = substring.replaceAll(";", " ;");
		String[] names = substring.split(";");
		// Only the first five parts are used; extra parts are ignored, and a shorter line leaves
		// the missing parts as they were.
		for (int i = 0; i < names.length; i++) {
			if (i == 0) {
				contactDetails.contactName.familyName = names[0].trim();
			} else if (i == 1) {
				contactDetails.contactName.givenName = names[1].trim();
			} else if (i == 2) {
				contactDetails.contactName.middleName = names[2].trim();
			} else if (i == 3) {
				contactDetails.contactName.prefix = names[3].trim();
			} else if (i == 4) {
				contactDetails.contactName.suffix = names[4].trim();
			}
		}
	}

	public final byte[] readFile(String filePath) throws IOException {
		BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(filePath));
		ByteArrayOutputStream result = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int count = -1;
		// Copies the whole file into memory in 1024-byte chunks.
		while ((count = inputStream.read(buffer)) != -1) {
			result.write(buffer, 0, count);
		}
		inputStream.close();

		return result.toByteArray();
	}

	/* --------------------- import ---------------------- */
	public ContactDetails importVcard(String filePath, Context mContext) throws IOException {

		int authorityId = AppState.getInstance().getUserId();
		byte[] bytes = readFile(filePath);
		LocalCrypto crypto = new LocalCrypto();
		byte[] decryptBytes = crypto.decryptBytesWithId(bytes, authorityId);

		// A null decryption result is logged and the import returns null, so callers must handle a
		// null ContactDetails.
		if (decryptBytes == null) {
			Logger.info("Vcard decrypt Failed", "Img Decrypt Null  authorityId = " + authorityId);
			return null;
		}

		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(decryptBytes), "UTF-8"));
		String line;
		ContactDetails contactDetails = new ContactDetails();

		// fillNickname runs only after all lines are parsed, so an explicit non-blank NICKNAME
		// line wins over the built nickname.
		while ((line = bufferReader.readLine()) != null)
			parseLine(line, contactDetails, mContext);
		fillNickname(contactDetails);

		bufferReader.close();

		return contactDetails;
	}

	public final void fillNickname(ContactDetails contactDetails) {
		//Nickname could be empty
		if (contactDetails.nickname == null || "".equals(contactDetails.nickname.trim())) {
			// Joins the parts with no separator, family then middle then given; e.g. family "Doe",
			// middle "", given "John" gives "DoeJohn".
			contactDetails.nickname = contactDetails.contactName.familyName + contactDetails.contactName.middleName + contactDetails.contactName.givenName;
		}

	}

	public final void parseLine(String line, ContactDetails contactDetails, Context mContext) {
		// Each check is a starts-with test, and the first match returns. BEGIN, VERSION, FN and
		// END lines, and the empty lines left by the separator, match none and are dropped.
		if (line.indexOf("IMAGE:") == 0 && line.contains("IMAGE:")) {
			String substring = line.substring(5, line.length());
			byte[] decode = Base64.decode(substring, Base64.DEFAULT);
			imageBytes = decode;
			return;
		}

		// "N:" is checked before "NICKNAME:", but they cannot collide, since NICKNAME's second
		// character is I.
		if (line.indexOf("N:") == 0 && line.contains("N:")) {
			parseName(line, contactDetails);
			return;
		}

		if (line.indexOf("NICKNAME:") == 0 && line.contains("NICKNAME:")) {
			parseNickname(line, contactDetails);
			return;
		}

		if (line.indexOf("BDAY;") == 0 && line.contains("BDAY;")) {
			parseBirthday(line, contactDetails);
			return;
		}

		if (line.indexOf("TEL;") == 0 && line.contains("TEL;")) {
			parsePhone(line, contactDetails);
			return;
		}

		if (line.indexOf("EMAIL;") == 0 && line.contains("EMAIL;")) {
			parseEmail(line, contactDetails);
			return;
		}
	}

	public final void parseBirthday(String line, ContactDetails contactDetails) {
		String birthday = line.substring(16, line.length());
		ContactPhone phone = new ContactPhone();
		// Type 5 with subType 3 is the kind and label appendBirthday filters on.
		phone.type = 5;
		phone.subType = 3;
		phone.number = birthday;
		contactDetails.items.add(phone);
	}

}
