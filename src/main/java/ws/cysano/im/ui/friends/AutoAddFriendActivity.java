/*
 * Turns invite data into friends and circle invites, either from an invite link that opens this
 * screen or from a list fetched over HTTP. addFriendsFromServer calls fetchServerData, keeps the
 * text between two markers, splits it into records on ';' and parses each record's labelled
 * fields. A record with a user id becomes a local friend that is also pushed through the Jucore
 * client, a record without one triggers a user search, and a record with a circle id becomes an
 * InviteInfo for CircleInviteHandler. onCreate reads the link's "k" query value into
 * AppState.token and the shared invite map, and onResume then sends the user on to the next screen
 * and closes this one.
 */
package ws.cysano.im.ui.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import app.core.AppState;
import core.app.common.data.KexinData;
import core.app.common.data.invite.InviteHelper;
import core.app.common.data.invite.InviteInfo;
import core.app.common.data.sync.CircleInviteHandler;
import core.app.common.data.sync.FriendSync;
import core.app.common.db.FriendDb;
import app.core.main.data.SettingsDb;
import lib.app.core.util.LogUtil;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserItem;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.view.BaseActivity;

public class AutoAddFriendActivity extends BaseActivity {

    /**
     * Raw value of the launching link's "k" query parameter. It stays null when the link has none.
     */
    public String queryData;

    public AutoAddFriendActivity() {
        super();
        queryData = null;
    }

    /**
     * Runs the HTTP request on the calling thread, because fetchServerData blocks, so the caller
     * chooses the thread.
     */
    public static void addFriendsFromServer(Context context) {
        String sourceData = fetchServerData();
        String begin = "#cysano begin#";
        String end = "#cysano end#";
        // A failed fetch returns "", so this one check rejects failed requests and bodies that
        // lack either marker.
        if (sourceData == null || !sourceData.contains(begin) || !sourceData.contains(end)) {
            return;
        }

        // The slice starts just past the first begin marker and stops at the first end marker. For
        // "#cysano begin#A;B#cysano end#" the result is "A;B". The end marker must follow the
        // begin marker, or substring throws StringIndexOutOfBoundsException.
        int beigin = sourceData.indexOf(begin) + begin.length();
        int endIndex = sourceData.indexOf(end);
        String data = sourceData.substring(beigin, endIndex);

        // Empty pieces, such as the one after a trailing ';', are skipped in the loop.
        String[] friendsData = data.split(";");

        for (String info : friendsData) {
            if (StringUtil.isEmpty(info)) {
                continue;
            }
            int fromIndex = 0;
            String userId = "";
            String kexinId = "";
            String inviteId = "";
            String circleId = "";
            String pwId = "";

            // A record looks like
            // "userId:1*kexinId:2*inviteId:3*circleId:4*pwId:5*circleOwnerId:6". Each field runs
            // from its label to the '*' of the next label, and it stays "" when either label is
            // missing. With that record, userId becomes "1" and kexinId becomes "2".
            if (info.contains("userId:") && info.contains("*kexinId:")) {
                fromIndex = info.indexOf("userId:");
                userId = info.substring(fromIndex + "userId:".length(), info.indexOf("*kexinId:", fromIndex));
            }
            if (info.contains("kexinId:") && info.contains("*inviteId:")) {
                fromIndex = info.indexOf("kexinId:");
                kexinId = info.substring(fromIndex + "kexinId:".length(), info.indexOf("*inviteId:", fromIndex));
            }
            if (info.contains("inviteId:") && info.contains("*circleId:")) {
                fromIndex = info.indexOf("inviteId:");
                inviteId = info.substring(fromIndex + "inviteId:".length(), info.indexOf("*circleId:", fromIndex));
            }
            if (info.contains("circleId:") && info.contains("*pwId:")) {
                fromIndex = info.indexOf("circleId:");
                circleId = info.substring(fromIndex + "circleId:".length(), info.indexOf("*pwId:", fromIndex));
            }
            // pwId is the last field read. If no "*circleOwnerId:" follows it, pwId runs to the
            // end of the record.
            if (info.contains("pwId:") && info.contains("*circleOwnerId:")) {
                fromIndex = info.indexOf("pwId:");
                pwId = info.substring(fromIndex + "pwId:".length(), info.indexOf("*circleOwnerId:", fromIndex));
            } else if (info.contains("pwId:")) {
                pwId = info.substring(info.indexOf("pwId:") + "pwId:".length());
            }

            // An empty circleId or "0" means a single-person invite. Any other value treats the
            // record as a circle invite.
            if (StringUtil.isEmpty(circleId) || circleId.equals("0")) {
                // It's a friend
                if (StringUtil.isEmpty(userId)) {
                    // It does not know the userId yet, need Jucore to query
                    KexinData.getInstance().getInviteMap().put(kexinId, inviteId);
                    // With no userId, the inviteId is kept in the shared invite map under the
                    // kexinId, and a SearchUser request is sent with a fresh cookie and tag.
                    Jucore.getInstance().getClientInstance().SearchUser(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), 3, kexinId);
                } else {
                    // A friend is added only when none with this userId is stored and an inviteId
                    // is present. Non-numeric ids make Long.parseLong throw NumberFormatException
                    // out of the method, so the records after it are not processed.
                    if (FriendDb.getFriendByUserId(Long.parseLong(userId), context) == null && !StringUtil.isEmpty(inviteId)) {
                        // No this friend, add it.
                        Friend friend = new Friend();
                        friend.nickName = "";
                        friend.userId = Long.parseLong(userId);
                        friend.kID = Long.parseLong(kexinId);
                        addFriend(friend, context);
                        // Stores the invite id against the new friend's user id.
                        InviteHelper.saveInvite(Long.parseLong(userId), Long.parseLong(inviteId), context);
                    }
                }
            } else {
                // It's a group
                InviteInfo inviteInfo = new InviteInfo();
                // The parsed fields fill InviteInfo in order: userId to lastTime, kexinId to
                // sessionId, inviteId to startTime, circleId to endTime and pwId to count. Empty
                // numeric fields become 0, and an empty pwId becomes -1.
                inviteInfo.lastTime = !StringUtil.isEmpty(userId) ? Long.parseLong(userId) : 0;
                inviteInfo.sessionId = !StringUtil.isEmpty(kexinId) ? Long.parseLong(kexinId) : 0;
                inviteInfo.startTime = !StringUtil.isEmpty(inviteId) ? Long.parseLong(inviteId) : 0;
                inviteInfo.endTime = !StringUtil.isEmpty(circleId) ? Long.parseLong(circleId) : 0;
                inviteInfo.count = !StringUtil.isEmpty(pwId) ? Integer.parseInt(pwId) : -1;

                // lastTime holds the userId, so the lookup is by user id. It is 0 when the record
                // had no userId.
                Friend friend = FriendDb.getFriendByUserId(inviteInfo.lastTime, context);
                if (friend == null && !StringUtil.isEmpty(inviteId)) {
                    friend = new Friend();
                    friend.nickName = "";
                    friend.userId = inviteInfo.lastTime;
                    friend.kID = inviteInfo.sessionId;
                    addFriend(friend, context);
                    InviteHelper.saveInvite(inviteInfo.lastTime, inviteInfo.startTime, context);
                }

                // The circle invite is handed on whether or not a friend was just added.
                CircleInviteHandler.handle(inviteInfo, context);
            }

        }
    }

    /**
     * Returns the trimmed body of a 200 response. Any other status, or any Throwable, leaves the
     * result as "". The read timeout is 3000 ms.
     */
    public static String fetchServerData() {
        String data = "";
        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
        try {
            URL url = new URL("https://www.invite-server.example/i/a/qinvite?q=invite");
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(3000);
            httpURLConnection.setRequestMethod("GET");
            if (httpURLConnection.getResponseCode() == 200) {
                is = httpURLConnection.getInputStream();
                // read the whole body, available() may report only part of it
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] responseBuffer = new byte[1024];
                int len;
                while ((len = is.read(responseBuffer)) != -1) {
                    out.write(responseBuffer, 0, len);
                }
                // The bytes are decoded with the platform default charset.
                data = new String(out.toByteArray()).trim();
            }
        } catch (Throwable t) {
            // Errors are logged and the result stays "". Callers then see a body with no markers.
            LogUtil.error("AutoAddFriendActivity", "accessServer error");
        } finally {
            // Closing errors are ignored so that disconnect still runs.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Adds the friend to the contact list and the friend list, notifies FriendSync, and then sends
     * AddToFriendList with a one-item vector. That item carries the display name, the userId, and
     * kID as publicUserID, with cookie and tag both 0.
     */
    public static void addFriend(Friend newFriend, Context context) {
        KexinData appState = KexinData.getInstance();
        appState.getContactList().add(newFriend);
        appState.getFriendList().addFriend(newFriend, context);
        FriendSync.onFriendAdded(newFriend.userId);
        Vector<UserItem> addUsers = new Vector<UserItem>();
        UserItem item = new UserItem();
        item.displayName = newFriend.getName();
        item.userId = newFriend.userId;
        item.publicUserID = newFriend.kID;
        addUsers.add(item);
        Jucore.getInstance().getClientInstance()
                .AddToFriendList(0, 0, addUsers);
    }

    /**
     * The intent is parsed before super.onCreate. The launching intent must carry a data URI,
     * because getData() is dereferenced without a check. getKexinId runs before saveInviteData
     * because saveInviteData keys an entry by AppState.token.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if (intent != null) {
            queryData = intent.getData().getQueryParameter("k");
            if (queryData != null) {
                // get kexinId of the inviter
                AppState.token = getKexinId(queryData);
                saveInviteData(queryData);
                LogUtil.debug("AutoAddFriend", " KexinData.mInviteKexinId =" + AppState.token);
            }
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen redirects each time it resumes and finishes in redirectToNextScreen, so it
        // never stays visible.
        redirectToNextScreen();
    }

    /**
     * Sends a registered user whose message option is non-zero to MainActivity when logged in.
     * Otherwise that user goes to SignInActivity with CLEAR_TOP|NEW_TASK. Everyone else goes to
     * WelcomeActivity with NEW_TASK. finish() then removes this screen from the back stack.
     */
    public void redirectToNextScreen() {
        Intent intent = new Intent();
        KexinData appState = KexinData.getInstance();
        int message_option = SettingsDb.getMessageOption(this);

        if (appState.isRegistered && message_option != 0) {
            if (appState.isLoggedIn) {
                LogUtil.debug("AutoAddFriend", " to MainActivity.class");
                intent.setClass(this, MainActivity.class);
            } else {
                LogUtil.debug("AutoAddFriend", " to SignInActivity.class");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(this, SignInActivity.class);
            }
        } else {
            LogUtil.debug("AutoAddFriend", " to WelcomeActivity.class");
            intent.setClass(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(intent);
        finish();
    }

    /**
     * Returns the text between the first "kexinId:" and the next "*inviteId:", or null when either
     * label is missing. For example, "userId:7*kexinId:42*inviteId:9" gives "42".
     */
    public final String getKexinId(String queryData) {
        final String begin = "kexinId:";
        final String end = "*inviteId:";
        int start = 0;
        int endIndex = 0;
        String kexinId = "";
        if (!StringUtil.isEmpty(queryData) && queryData.contains(begin) && queryData.contains(end)) {
            start = queryData.indexOf(begin) + begin.length();
            endIndex = queryData.indexOf(end, start - begin.length());
            kexinId = queryData.substring(start, endIndex);
        } else {
            LogUtil.debug("AutoAddFriend", "getKexinId error!!!!!!!");
            return null;
        }
        return kexinId;
    }

    /**
     * Parses the same labelled fields as the server records. It publishes circleId as
     * AppState.sessionKey and writes the fields into the shared invite map under fixed keys.
     */
    public final void saveInviteData(String queryData) {
        if (StringUtil.isEmpty(queryData)) {
            return;
        }
        int fromIndex = 0;
        String userId = "";
        String kexinId = "";
        String inviteId = "";
        String circleId = "";
        String pwId = "";

        if (queryData.contains("userId:") && queryData.contains("*kexinId:")) {
            fromIndex = queryData.indexOf("userId:");
            userId = queryData.substring(fromIndex + "userId:".length(), queryData.indexOf("*kexinId:", fromIndex));
        }
        if (queryData.contains("kexinId:") && queryData.contains("*inviteId:")) {
            fromIndex = queryData.indexOf("kexinId:");
            kexinId = queryData.substring(fromIndex + "kexinId:".length(), queryData.indexOf("*inviteId:", fromIndex));
        }
        if (queryData.contains("inviteId:") && queryData.contains("*circleId:")) {
            fromIndex = queryData.indexOf("inviteId:");
            inviteId = queryData.substring(fromIndex + "inviteId:".length(), queryData.indexOf("*circleId:", fromIndex));
        }
        if (queryData.contains("circleId:") && queryData.contains("*pwId:")) {
            fromIndex = queryData.indexOf("circleId:");
            circleId = queryData.substring(fromIndex + "circleId:".length(), queryData.indexOf("*pwId:", fromIndex));
        }
        if (queryData.contains("pwId:") && queryData.contains("*circleOwnerId:")) {
            fromIndex = queryData.indexOf("pwId:");
            pwId = queryData.substring(fromIndex + "pwId:".length(), queryData.indexOf("*circleOwnerId:", fromIndex));
        } else if (queryData.contains("pwId:")) {
            pwId = queryData.substring(queryData.indexOf("pwId:") + "pwId:".length());
        }
        HashMap<String, String> map = KexinData.getInstance().getInviteMap();
        // HashMap accepts a null key, so when getKexinId returned null, the inviteId is stored
        // under null.
        map.put(AppState.token, inviteId);
        AppState.sessionKey = circleId;
        map.put("userID", userId);
        map.put("kexinID", kexinId);
        map.put("inviteID", inviteId);
        map.put("circleID", circleId);
        map.put("pwID", pwId);
    }
}
