/*
 * Uploads the device's phone contacts to the server in batches, sending only an MD5 hash of each
 * number, and saves server matches as MatchedFriend records. The constructor loads the whole
 * upload list into memory. run() then loops while exiting is true; whenever appData.isBusy is set
 * and no batch is outstanding, it calls uploadNextBatch, which sets partUploading and sends up to
 * 30 elements. UploadContactsHandler's 0x11 case closes each cycle: it calls handleQueryResult,
 * clears partUploading so the loop sends the next batch, and clears exiting once uploadedCount
 * reaches totalCount. Login and friend-list messages on the same handler drive checkFriendVersion
 * and updateLocalFriends.
 */
package app.login.listeners;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.contact.data.SystemContactsAccess;
import app.contact.data.SystemContactsAccess.PhoneRecord;
import app.contacts.handler.ContactsUploadState;
import app.telvivex.db.MatchedFriendDao;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.profile.UserProfile;
import app.group.session.FriendManager;
import app.model.friends.MatchedFriend;
import app.util.DateTextUtil;
import app.util.HandlerManager;
import app.util.Logger;
import app.ui.country.PhoneNumbers;
import ws.cysano.im.JucoreAdp.CbImplement.ClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Friend;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.QuerySystemContactsResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SystemContactElemementResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SystemContactElement;

/**
 * 分批上传联系人电话号码
 */
public class ContactUploadThread extends Thread {

    public final int maxPerBatch = 2;
    public static ContactUploadThread instance;
    /**
     * Index of the next record in contactList to scan. It also counts records that produced no
     * element, so it can run ahead of what was actually sent.
     */
    public int uploadedCount;  //已上传人数
    public UploadProgressListener progressListener;
    /**
     * Size of contactList after loadContacts, or 0 when getUploadData returned null; uploading
     * ends once uploadedCount reaches it.
     */
    public int totalCount;

    public boolean hashed = false;
    /**
     * Set by handleQueryResult on the final batch, after exiting has already been cleared.
     */
    public boolean uploadOver; // 上传结束
    /**
     * run() keeps looping while this is true, and UploadContactsHandler sets it false after the
     * final batch. It is volatile so the loop sees writes made from other threads.
     */
    public volatile boolean exiting = true; // 标记退出
    /**
     * Command tag shared by every QuerySystemContacts call from this instance; run() also
     * publishes it to ClientInstCallback.mAutoUploadCMDTag.
     */
    public int cmdTag;
    /**
     * Number of records scanned by the latest batch, including records that produced no element.
     */
    public int partCount;
    /**
     * True from the start of a batch until UploadContactsHandler has processed its result; while
     * it is set, run() sends nothing.
     */
    public volatile boolean partUploading;
    public IClientInstance clientInstance;

    public Jucore jucore;
    public UserProfile contactInfo;
    public Context context;
    public AppState appData;
    public List<PhoneRecord> contactList;

    public Object lock = new Object();

    public ContactUploadThread(Context context) {
        cmdTag = CmdCookieAndTag.getIncCmdTag();

        this.context = context;
        // The static instance always refers to the most recently constructed uploader.
        instance = this;
        // The handler field initializer runs before this constructor body, so the registered
        // handler is already set.
        HandlerManager.registerHandler(130, handler);
        // Contacts are loaded on the constructing thread, so totalCount is known before run()
        // starts.
        init();
    }

    /**
     * These static accessors let UploadContactsHandler read and change the batch flag and the
     * context; setPartUploading returns the value it stored.
     */
    public static boolean isPartUploading(ContactUploadThread thread) {
        return thread.partUploading;
    }

    public static Context getContext(ContactUploadThread thread) {
        return thread.context;
    }

    public static boolean setPartUploading(ContactUploadThread thread, boolean partUploading) {
        thread.partUploading = partUploading;
        return partUploading;
    }

    public static void dispatchLoginResponse(ContactUploadThread thread, LoginResponse loginResponse) {
        thread.checkFriendVersion(loginResponse);
    }

    public static void dispatchFriendList(ContactUploadThread thread, Vector response) {
        thread.updateLocalFriends(response);
    }

    /**
     * Resets the batch flags, caches the Jucore and AppState singletons and the client instance,
     * then loads the contacts.
     */
    public final void init() {
        uploadOver = false;
        partUploading = false;

        jucore = Jucore.getInstance();
        appData = AppState.getInstance();
        clientInstance = jucore.getClientInstance();

        contactInfo = appData.getAccount();

        loadContacts();
    }

    /**
     * 保存联系人数据到内存
     */
    public final void loadContacts() {
        contactList = SystemContactsAccess.getUploadData(context);

        // With totalCount 0, the first batch builds nothing, the inline 0x11 message finds
        // uploadedCount 0 not below 0, and exiting turns false, so run() stops after one pass.
        if (contactList == null) {
            totalCount = 0;
            return;
        }

        // Numbers held in AppState are put in front of the system contacts, so they are uploaded
        // first.
        List<app.contact.data.Contact> list = appData.getPhoneNumbers();

        for (app.contact.data.Contact item : list) {
            if (item == null || item.numbers == null || item.numbers.size() <= 0) {
                continue;
            }

            for (app.contact.data.ContactPhone phone : item.numbers) {
                // Flag example: contactId 5 becomes 0x80000005, which hasFlag reports as set and
                // clearFlag turns back into 5.
                PhoneRecord record = new PhoneRecord();

                // 最高位标记该记录来自本地通讯录以外的联系人
                record.contactId = 0x80000000 | (int) item.contactId;
                record.displayName = item.displayName;
                record.number = phone.number;
                if (contactList != null) {
                    // Inserting at index 0 reverses the order: contact A with numbers a1 and a2,
                    // followed by B with b1, yields b1, a2, a1 ahead of the system records.
                    contactList.add(0, record);
                }
            }
        }

        if (contactList != null) {
            totalCount = contactList.size();
        } else {
            totalCount = 0;
        }

        if (contactList != null) {
            Logger.debug("searchCtx", "contactcount=" + contactList.size());
        } else {
            Logger.debug("searchCtx", "upList is null :" + (contactList == null));
        }
    }

    @Override
    public void run() {
        ClientInstCallback.mAutoUploadCMDTag = cmdTag;
        if (AppState.isRegistered) {
            ContactsUploadState.stopped = true;
        }
        while (exiting) {
            // Batches are sent only while appData.isBusy is set; otherwise the loop polls every
            // 100 ms.
            if (appData.isBusy) {
                // At most one batch is outstanding at a time, because only UploadContactsHandler's
                // 0x11 case clears partUploading.
                if (!partUploading) {
                    long now = System.currentTimeMillis();
                    Logger.info("CID", "enter uploadContacts time is" + now);

                    uploadNextBatch();

                    long end = System.currentTimeMillis();
                    Logger.info("CID", "uploadContacts consume time=" + (end - now));
                }
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.info("run", "----------------联系人上传完毕----------------------");
    }

    /**
     * Compares every local friend's kID with every downloaded friend's userId and publicUserID. It
     * only prints a line when kID equals userId but differs from publicUserID, and it changes no
     * local data.
     */
    public final void updateLocalFriends(Vector<Friend> frends) {
        ArrayList localFriends = AppState.getInstance().getFriends();
        for (int i = 0; i < localFriends.size(); i++) {
            for (int j = 0; j < frends.size(); j++) {
                if (((ws.cysano.im.model.friends.Friend) localFriends.get(i)).kID == frends.get(j).userId
                        && ((ws.cysano.im.model.friends.Friend) localFriends.get(i)).kID != frends.get(j).publicUserID) {
                    System.out.println("更新本地数据集合");
                }
            }
        }
    }

    public final void checkFriendVersion(LoginResponse response) {
        long newVersionCode = response.friendVersionCode;
        long oldVersionCode = 0;
        // The stored version is a string, and null or empty counts as 0. A non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        String temp = SettingPrefs.getString2("friendVersionCode", context);
        if (temp != null && !temp.equals("")) {
            oldVersionCode = Long.parseLong(temp);
        }

        // Equal versions skip the download. Any difference, higher or lower, sends the
        // DownloadFriendList request.
        if (oldVersionCode == newVersionCode) {
            System.out.println("code相同");
        } else {
            // 通知服务器返回所有朋友列表

            jucore.getClientInstance().DownloadFriendList(0, 0, false);
        }

    }

    /**
     * 转换为SystemContactElement格式
     */
    public final SystemContactElement buildContactElement(PhoneRecord phoneRecord) {
        // Returns null for a null record, for the account's own number, or when the MD5 of the
        // normalized number is empty; uploadNextBatch skips null results.
        SystemContactElement contactElement = null;
        if (phoneRecord == null) {
            return contactElement;
        }

        String loginPhone = appData.getAccount().phone;
        //剔除自身
        if (!DateTextUtil.isEmpty(loginPhone) && loginPhone.equals(phoneRecord.number)) {
            return contactElement;
        }

        String wholeNumber = null;
        // hashed chooses between two normalizations applied before hashing. It starts false, so
        // buildWholeNumber is used unless the flag is changed.
        if (hashed) {
            wholeNumber = PhoneNumbers.formatWholeNumber(phoneRecord.number, jucore, context);
        } else {
            wholeNumber = PhoneNumbers.buildWholeNumber(phoneRecord.number, jucore, context);
        }
        // The element carries only this MD5 hash of the normalized number, not the number itself.
        String md5 = jucore.getCrypto().MD5String(wholeNumber);
        Vector<String> v = new Vector<String>();

        if (DateTextUtil.isEmpty(md5)) {
        } else {
            v.add(md5);
        }

        if (v.size() > 0) {
            contactElement = new SystemContactElement();
            // localId keeps contactId with its flag bit, so handleQueryResult can map each match
            // back to its record and tell whether the number came from AppState.
            contactElement.localId = (int) phoneRecord.contactId;
            // A fixed display name is sent instead of the contact's name; handleQueryResult
            // recovers the real name from contactList.
            contactElement.displayName = "abc";
            contactElement.aPhoneNumbers = v;
        }

        return contactElement;
    }

    /**
     * 上传部分联系人到服务器
     */
    public final void uploadNextBatch() {
        System.out.println("&&&&&&&当前上传数目&&&&&&&&" + uploadedCount);
        // Set before building the batch, so run() cannot start a second batch while this one is
        // outstanding.
        partUploading = true;
        partCount = 0;
        int localCount = 0;
        Vector<SystemContactElement> vector = new Vector<SystemContactElement>();
        int i;

        // Scans from uploadedCount until 30 elements are collected or the list ends. Example:
        // uploadedCount 0, totalCount 50, and records 3 and 7 hold the user's own number; 32
        // records are scanned, 30 elements are sent, and uploadedCount becomes 32.
        for (i = uploadedCount; i < totalCount && localCount < 30; i++) {
            SystemContactElement contactElement = buildContactElement(contactList.get(i));
            partCount++;
            if (contactElement != null) {
                vector.add(contactElement);
                localCount++;
            }
        }

        // Advancing past every scanned record means records that were skipped are not retried.
        uploadedCount = uploadedCount + partCount;

        //号码为空或者是自己的号码会导致这里为 0
        if (vector.size() > 0) {
            // The logged range runs from uploadedCount - partCount to uploadedCount.
            Logger.info("CID", "正在上传第 " + (uploadedCount - partCount) + "-" + uploadedCount + "个联系人");
            // A fresh cookie is taken for each call, while cmdTag stays the same for this
            // instance.
            clientInstance.QuerySystemContacts(CmdCookieAndTag.getIncCmdCookie(), cmdTag, vector);
        } else {
            // With nothing to send, a 0x11 message without response data is handled directly on
            // this thread, so the end check and progress still advance and partUploading is
            // cleared.
            Message msg = handler.obtainMessage();

            msg.what = 0x11;
            handler.handleMessage(msg);

            Logger.info("UploadContactsThread", "正在上传第 " + (uploadedCount - partCount) + "-" + uploadedCount + "的联系人没有电话号码");
        }
    }

    /**
     * Saves each server match that is not already a friend as a MatchedFriend, then reports
     * progress. A missing bundle, response or result list saves nothing, but progress is still
     * reported.
     */
    public void handleQueryResult(Message msg) {
        Bundle bundle = msg.getData();
        FriendManager allFriends = AppState.getInstance().getFriends();
        if (bundle != null) {
            QuerySystemContactsResponse querySystemContactsResponse = (QuerySystemContactsResponse) bundle.getSerializable("querySystemContactsResponse");
            Vector<SystemContactElemementResponse> queryResult = null;
            if (querySystemContactsResponse != null) {
                queryResult = querySystemContactsResponse.queryResult;
            }

            if (queryResult != null && queryResult.size() > 0) {
                Logger.debug("searchCtx", "matchedcount=" + queryResult.size());
                for (int i = 0; i < queryResult.size(); i++) {

                    long kId = queryResult.get(i).foundUserID;
                    // Matches whose foundUserID is already in the friend manager are skipped.
                    if (allFriends != null && allFriends.getFriendById(kId) != null) {
                        continue;
                    }
                    long localId = queryResult.get(i).localId;

                    // contactRecord is a field that is replaced with a new object for each match
                    // before it is saved.
                    contactRecord = new MatchedFriend();
                    String name = "";
                    // The name lookup compares contactId with the still-flagged localId, which
                    // matches how loadContacts stored AppState numbers; if nothing matches, the
                    // name stays empty.
                    if (contactList != null) {
                        for (PhoneRecord v : contactList) {
                            if (v.contactId == localId) {
                                name = v.displayName;
                                break;
                            }
                        }
                    }
                    int currentUserID = appData.getUserId();
                    int id = queryResult.get(i).localId;

                    // The flag bit is stored through setEnabled and removed before setCount.
                    // Example: localId 0x80000005 stores enabled true and count 5.
                    boolean f = hasFlag(id);
                    contactRecord.setEnabled(f);

                    if (f) {
                        id = clearFlag(id);
                    }

                    contactRecord.setCount(id);
                    contactRecord.setTimestamp(kId);

                    contactRecord.setEndTime(queryResult.get(i).publicUserID);
                    contactRecord.setText(queryResult.get(i).matchedPhoneNumber);
                    contactRecord.setName(queryResult.get(i).matchedEmail);
                    contactRecord.setUrl(name);
                    contactRecord.setLevel(currentUserID);

                    // Each match is saved on its own as soon as it is built.
                    MatchedFriendDao.saveMatchedFriend(contactRecord, context);
                }
            }
        }

        // Progress counts scanned records, so it reaches totalCount even when some records were
        // skipped.
        if (progressListener != null) {
            Logger.info("handleMessage", "current------:" + uploadedCount + "-----allNumber----:" + totalCount +
                    "----bExit:" + exiting + "---partUploading:" + isPartUploading(this) + "---uploadOver" + uploadOver);
            progressListener.onProgress(uploadedCount, totalCount);
        }

        // On the final batch, UploadContactsHandler clears exiting before this call, so that is
        // when uploadOver becomes true.
        if (!exiting) {
            uploadOver = true;
        }
    }

    public MatchedFriend contactRecord;
    /**
     * UploadContactsHandler uses Handler's no-argument constructor, so this handler is bound to
     * the constructing thread's Looper.
     */
    public Handler handler = new UploadContactsHandler(this);

    public interface UploadProgressListener {
        void onProgress(int uploadedAmount, int allAmount);
    }

    /**
     * Reports the current progress immediately, so the listener must not be null.
     */
    public void setProgressListener(UploadProgressListener listener) {
        progressListener = listener;
        progressListener.onProgress(uploadedCount, totalCount);
    }

    /**
     * Drops the top bit that loadContacts sets; hasFlag tests that same bit.
     */
    public static int clearFlag(int localId) {
        return localId & 0x7FFFFFFF;
    }

    public static boolean hasFlag(int localId) {
        return (localId & 0x80000000) == 0x80000000;
    }
}
