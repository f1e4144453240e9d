/*
 * Uploads MD5 hashes of the device's contact numbers in batches and stores the users that the
 * results report as found. The constructor flattens every contact number into pendingContacts and
 * registers an UploadHandler under code 130. run then loops until the static stopped flag is set,
 * sending one batch through QuerySystemContacts whenever contactManager.isBusy is true and no
 * batch is in flight. UploadHandler handles message 17 by saving non-friend matches, clearing
 * uploading and setting stopped once uploadIndex reaches totalCount. A batch with no usable number
 * calls the handler directly. isUploadOverdue and saveUploadTime keep the time of the last full
 * upload in SettingPrefs.
 */
package app.contacts.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.group.session.FriendManager;
import app.telvivex.db.ContactStore;
import app.telvivex.db.SettingPrefs;
import app.util.DateTextUtil;
import app.util.HandlerManager;
import app.util.Logger;
import app.ui.country.PhoneNumbers;
import ws.cysano.im.JucoreAdp.CbImplement.ClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.QuerySystemContactsResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SystemContactElemementResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SystemContactElement;

public class ContactUploadThread extends Thread {
	/**
	 * Static, so it is shared by every instance; init resets it to false and UploadHandler sets it
	 * to true after the last batch, which ends every running loop.
	 */
	public static volatile boolean stopped;
	public IClientInstance clientInstance;
	/**
	 * True while a batch awaits its result; run sends no new batch until UploadHandler clears it
	 * through setUploading.
	 */
	public volatile boolean uploading;
	/**
	 * Records consumed by the last uploadBatch, including records skipped because they produced no
	 * element.
	 */
	public int batchCount;
	/**
	 * Start index of the next batch in pendingContacts; it only grows, and the upload is complete
	 * when it reaches totalCount.
	 */
	public int uploadIndex;
	public int totalCount;
	public Jucore jucore;
	public AppState contactManager;
	public Handler handler = new UploadHandler(this);
	public List<SystemContactsAccess.PhoneRecord> pendingContacts;
	/**
	 * Taken once per thread, published as ClientInstCallback.mAutoUploadCMDTag in run and sent
	 * with every QuerySystemContacts call.
	 */
	public int cmdTag;
	public Context context;

	public ContactUploadThread(Context _ctx) {
		this.pendingContacts = new ArrayList<SystemContactsAccess.PhoneRecord>();
		this.cmdTag = CmdCookieAndTag.getIncCmdTag();
		this.context = _ctx;
		// handler is already built here because field initialisers run before the constructor
		// body.
		HandlerManager.registerHandler(130,
				handler);
		init();
	}

	public static Context getContext(ContactUploadThread thread) {
		return thread.context;
	}

	public final void init() {
		stopped = false;
		this.uploading = false;
		this.jucore = Jucore.getInstance();
		this.contactManager = AppState.getInstance();
		this.clientInstance = jucore.getClientInstance();
		loadPendingContacts();
	}

	public final void uploadBatch() {
		System.out.println("&&&&&&&当前上传数目&&&&&&&&" + uploadIndex);
		// Set before sending so that run starts no second batch while this one waits.
		this.uploading = true;
		// Caps a batch at 30 built elements; skipped records do not count against it, so one batch
		// may scan more than 30 records.
		int uploadGroupSize = 30;
		batchCount = 0;
		Vector<SystemContactElement> contactElements = new Vector<SystemContactElement>();
		for (int index = uploadIndex; index < totalCount; index++) {
			if (uploadGroupSize <= 0) {
				break;
			}
			SystemContactsAccess.PhoneRecord phoneRecord = pendingContacts.get(index);
			SystemContactElement contactElement = buildContactElement(phoneRecord);
			batchCount++;
			if (contactElement != null) {
				contactElements.add(contactElement);
				uploadGroupSize--;
			}
		}
		// Example: with uploadIndex 0 and records 3 and 7 skipped, the loop scans indices 0 to 31,
		// batchCount is 32, 30 elements are sent and uploadIndex becomes 32.
		uploadIndex += batchCount;
		if (contactElements.size() > 0) {
			Logger.info("CID", "正在上传第 "
					+ (uploadIndex - batchCount) + "-" + uploadIndex
					+ "个联系人");
			clientInstance.QuerySystemContacts(CmdCookieAndTag.getIncCmdCookie(), cmdTag,
					contactElements);
		} else {
			// With nothing to send, message 17 is handled at once on this thread; its empty data
			// bundle makes handleQueryResult save nothing, so the call only advances or finishes
			// the upload.
			Message msg = handler.obtainMessage();
			msg.what = 17;
			handler.handleMessage(msg);
			Logger.info("UploadContactsThread", "正在上传第 "
					+ (uploadIndex - batchCount) + "-" + uploadIndex
					+ "的联系人没有电话号码");
		}
	}

	@Override
	public void run() {
		AppState.isRegistered = true;
		ClientInstCallback.mAutoUploadCMDTag = cmdTag;
		while (!ContactUploadThread.stopped) {
			// While isBusy is false the loop sleeps 100 ms per turn; while it is true and a batch
			// is in flight, the loop goes round again at once.
			if (contactManager.isBusy) {
				if (!uploading) {
					long time = System.currentTimeMillis();
					Logger.info("CID",
							"enter uploadContacts time is" + time);
					uploadBatch();
					Logger.info("CID",
							"uploadContacts cosume time="
									+ (System.currentTimeMillis() - time));
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt is only printed and the loop continues; only stopped ends it.
					e.printStackTrace();
				}
			}
		}
		AppState.isRegistered = false;
		Logger.info("run", "----------------联系人上传完毕----------------------");
	}

	public static boolean setUploading(ContactUploadThread act, boolean value) {
		return act.uploading = value;
	}

	public void handleQueryResult(Message msg) {
		Bundle msgData = msg.getData();
		FriendManager friends = AppState.getInstance().getFriends();
		// A missing bundle, missing response or empty queryResult leaves the store untouched.
		if (msgData != null) {
			QuerySystemContactsResponse querySystemContactsResponse = (QuerySystemContactsResponse) msgData
					.getSerializable("querySystemContactsResponse");

			Vector<SystemContactElemementResponse> results = null;
			if (querySystemContactsResponse != null) {
				results = querySystemContactsResponse.queryResult;
			}
			if (results != null && results.size() > 0) {
				ArrayList<ContactStore.ContactRecord> recordList = new ArrayList<ContactStore.ContactRecord>();
				int size = results.size();
				for (int i = 0; i < size; i++) {
					long userId = results.get(i).foundUserID;
					// only users that are not friends yet are stored
					if (friends == null || friends.findFriend(userId) == null) {
						ContactStore.ContactRecord contactRecord = new ContactStore.ContactRecord();
						contactRecord.localId = results.get(i).localId;
						contactRecord.userId = results.get(i).foundUserID;
						recordList.add(contactRecord);
					}
				}
				// saveFoundUsers runs only with at least one record; for example, two results that
				// are both already friends save nothing.
				if (!recordList.isEmpty()) {
					ContactStore.saveFoundUsers(context, recordList);
				}
			}

		}
	}

	/**
	 * Writes the current time under the key that isUploadOverdue reads.
	 */
	public static void saveUploadTime(Context context) {
		SettingPrefs.putLong2(
				"AutoUploadPrivateContactsTime",
				System.currentTimeMillis(), context);
	}

	/**
	 * Produces one PhoneRecord per ContactPhone, so a contact with three numbers yields three
	 * records that share its contactId and displayName. Null contacts and contacts without numbers
	 * add nothing.
	 */
	public final void loadPendingContacts() {
		LinkedList<Contact> contacts = contactManager.getPhoneNumbers();
		if (contacts != null) {
			for (Iterator<Contact> iterator = contacts.iterator(); iterator
					.hasNext();) {
				Contact contact = iterator.next();
				if (contact != null) {
					List<ContactPhone> numbers = contact.numbers;
					if (numbers != null && numbers.size() > 0) {
						for (Iterator<ContactPhone> numberIterator = contact.numbers
								.iterator(); numberIterator.hasNext();) {
							ContactPhone number = numberIterator.next();
							SystemContactsAccess.PhoneRecord record = new SystemContactsAccess.PhoneRecord();
							record.contactId = contact.contactId;
							record.displayName = contact.displayName;
							record.number = number.number;
							pendingContacts.add(record);
						}
					}
				}
			}
		}
		if (pendingContacts != null) {
			totalCount = pendingContacts.size();
		} else {
			totalCount = 0;
		}
	}

	public final SystemContactElement buildContactElement(
			SystemContactsAccess.PhoneRecord phoneRecord) {
		SystemContactElement contactElement = null;
		Vector<String> aPhoneNumbers = new Vector<String>();
		if (phoneRecord != null) {
			// The account's own number is never uploaded: an exact string match returns null,
			// which uploadBatch counts as skipped.
			String proNumber = contactManager.getAccount().phoneNumber;
			if (!DateTextUtil.isEmpty(proNumber)
					&& proNumber.equals(phoneRecord.number)) {
				return null;
			}
			String address = phoneRecord.number;
			// The number is expanded by formatWholeNumber before hashing, so only the MD5 string
			// of that form enters aPhoneNumbers.
			String wholeNumber = PhoneNumbers.formatWholeNumber(address, jucore,
					context);
			String senderNumHash = jucore.getCrypto().MD5String(wholeNumber);
			if (!DateTextUtil.isEmpty(senderNumHash)) {
				aPhoneNumbers.add(senderNumHash);
			}
			// An empty hash leaves the vector empty, and the method returns null, the same as for
			// a null record.
			if (aPhoneNumbers.size() > 0) {
				contactElement = new SystemContactElement();
				// The long contactId is cast to int, so values beyond the int range wrap.
				contactElement.localId = (int) phoneRecord.contactId;
				contactElement.displayName = "abc";
				contactElement.aPhoneNumbers = aPhoneNumbers;
			}
		}
		return contactElement;
	}

	/**
	 * 判断是否超时，超过168小时(7天)
	 */

	public static boolean isUploadOverdue(Context context) {
		// A stored value of 0 means no time was saved yet; the current time is then written and
		// false returned, so the first overdue result comes at least 168 hours after the first
		// check.
		long lasttimeLong = SettingPrefs.getLong2(
				"AutoUploadPrivateContactsTime", context);
		if (lasttimeLong == 0) {
			SettingPrefs.putLong2(
					"AutoUploadPrivateContactsTime",
					System.currentTimeMillis(), context);
			return false;
		} else {
			long curr = System.currentTimeMillis();
			// Elapsed milliseconds are floored to whole hours; for example, 604,799,999 ms gives
			// 167 hours and is not overdue, while 604,800,000 ms gives 168 hours and is.
			long c_sub = curr - lasttimeLong;
			long c_s = c_sub / 1000;
			long c_m = c_s / 60;
			long c_h = c_m / 60;
			long W = c_h; // 时间差 小时

			if (W >= 7 * 24) {
				return true;
			}
			return false;
		}
	}
}
