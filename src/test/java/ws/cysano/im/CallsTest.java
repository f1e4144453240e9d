package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

import app.core.AppState;
import app.util.Logger;
import kit.app.core.model.meta.FriendMetaBuilder;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.friends.SearchResultActivity;
import ws.cysano.sentry.R;

/** VoIP calls between friends, through the core stand-in's device with no audio. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	@Test
	public void explore() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Friend friend = signedInWithFriend();
		Logger.debugEnabled = true;
		System.out.println("FRIEND " + friend + " key " + new app.crypto.AesRsaCrypto().deleteFriendKey(friend.userId)
				+ " busy " + AppState.isBusy);
	}

	/**
	 * Signs up through the sign-up screen, then takes a friend's invite through the friend-request
	 * screen; returns the friend as the app keeps it.
	 */
	static Friend signedInWithFriend() {
		Application device = RuntimeEnvironment.getApplication();
		// Robolectric's default network is a slow mobile one, which the sign-up refuses; a device on wifi.
		shadowOf((ConnectivityManager) device.getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity welcome = AppStarter.launch();
		Logger.debugEnabled = true; System.out.println("=== SIGNUP");
		welcome.findViewById(R.id.activation_signup_btn).performClick();
		AppStarter.settle();
		Activity setup = AppStarter.follow(shadowOf(welcome).getNextStartedActivity());
		((EditText) setup.findViewById(R.id.password_name_edittext)).setText("Me Caller");
		((EditText) setup.findViewById(R.id.password_edittext)).setText("135790");
		((EditText) setup.findViewById(R.id.password_confirm_edit)).setText("135790");
		setup.findViewById(R.id.password_continue_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.kexin_dialog_positive_button).performClick();
		for (int i = 0; i < 4; i++) {
			setup.findViewById(R.id.pwd_profile_done_btn).performClick();
			AppStarter.settle();
		}
		System.out.println("=== SERVICES " + AppState.isBusy);
		startServices(device);
		System.out.println("=== INVITE " + app.broadcast.JucoreSession.messageListener + " lock " + app.util.AppInstalledUtil.isAppLockAllowed(device) + " me " + AppState.getInstance().getUserId());

		// The friend's app sends an invite with the friend's profile and public key.
		CoreServer server = CoreServer.get();
		long friendId = server.addUser("Fred Friend", "+15550100", "fred@example.com");
		CoreServer.User fred = server.user(friendId);
		fred.publicKey = newPublicKey();
		FriendMetaBuilder meta = new FriendMetaBuilder();
		meta.setAccepted(false);
		meta.setNickName(fred.profile.fullName);
		meta.setPhone(fred.phone);
		meta.setPublicUserId(fred.publicUserId);
		meta.setUserId(fred.userId);
		meta.setValue(fred.publicKey);
		DtMessage invite = new DtMessage();
		invite.enumMsgType = 10;
		invite.msgSubType = 65;
		invite.pUTF8_Meta = (meta.buildMeta() + "\0").getBytes();
		invite.msgMetaLen = invite.pUTF8_Meta.length;
		server.sendMessageFrom(friendId, AppState.getInstance().getAccount().userId, invite);
		AppStarter.settle();

		System.out.println("=== ACCEPT " + AppState.getInstance().getGroups());
		// The friend-request screen, as the friends tab opens it, and its accept button.
		Intent request = new Intent(device, SearchResultActivity.class);
		request.putExtra("kID", fred.publicUserId);
		request.putExtra("userID", friendId);
		request.putExtra("name", fred.profile.fullName);
		request.putExtra("from", "inviteFriend");
		Activity screen = Robolectric.buildActivity(SearchResultActivity.class, request).setup().get();
		screen.findViewById(R.id.new_friend_search_accept_button).performClick();
		AppStarter.settle();
		return AppState.getInstance().getFriends().getFriendByUserId(friendId);
	}

	/** Starts the services the app asked Android to start (Robolectric only records them). */
	private static void startServices(Application app) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(android.app.Service.class);
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		AppStarter.settle();
	}

	/** A new RSA public key in the form the app sends its own (PKCS#1, Base64). */
	private static String newPublicKey() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			byte[] x509 = generator.generateKeyPair().getPublic().getEncoded();
			byte[] pkcs1 = SubjectPublicKeyInfo.getInstance(x509).parsePublicKey().getEncoded();
			return android.util.Base64.encodeToString(pkcs1, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
