package ws.cysano.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import app.crypto.AesRsaCrypto;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.AddPhotoActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

/** A picture sent to a friend in the chat, and one received from the friend. */
@RunWith(RobolectricTestRunner.class)
public class PictureMessageTest {

	@Before
	public void freshDevice() {
		MessagingTest.freshChatDevice();
	}

	@Test
	public void pictureGoesOutAndComesIn() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		File photo = devicePhoto();

		// The clip button opens the attachment panel; its picture button asks how to pick one.
		chat.findViewById(R.id.chat_clip).performClick();
		AppStarter.settle();
		chat.findViewById(R.id.chat_tab_image).performClick();
		Intent ask = shadowOf(chat).getNextStartedActivity();
		Activity how = Robolectric.buildActivity(AddPhotoActivity.class, ask).setup().get();
		how.findViewById(R.id.tv_choose_exist).performClick();
		shadowOf(chat).receiveResult(ask, shadowOf(how).getResultCode(), shadowOf(how).getResultIntent());
		// The album picker opens; the person picks the photo, which it hands back as album type 2.
		Intent album = shadowOf(chat).getNextStartedActivity();
		assertNotNull("the album picker opens", album);
		VisibleAlbumData picked = new VisibleAlbumData();
		picked.filePath = photo.getPath();
		ArrayList<VisibleAlbumData> datas = new ArrayList<VisibleAlbumData>();
		datas.add(picked);
		Intent chosen = new Intent().putExtra("albumType", "2").putParcelableArrayListExtra("datas", datas);
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, chosen);
		for (int i = 0; i < 5; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}

		// A picture message names the uploaded object, which holds the photo under the chat's key.
		DtMessage sent = lastSent(2);
		String meta = new String(sent.pUTF8_Meta);
		assertTrue(meta, meta.contains("\"groupId\":" + MessagingTest.friendId));
		long objectId = new JSONObject(meta).getLong("fileObjectId");
		byte[] chatKey = Base64.decode(AesRsaCrypto.getAesKeyString(MessagingTest.friendId, 0, 0, chat), Base64.NO_WRAP);
		byte[] uploaded = CoreServer.get().object(objectId);
		byte[] photoBytes = Files.readAllBytes(photo.toPath());
		assertFalse(Arrays.equals(photoBytes, uploaded));
		assertArrayEquals(photoBytes, new AesRsaCrypto().aesDecryptWithKey(uploaded, chatKey));
		byte[] otherKey = chatKey.clone();
		otherKey[0] ^= 1;
		assertFalse(Arrays.equals(photoBytes, new AesRsaCrypto().aesDecryptWithKey(uploaded, otherKey)));

		// Bob answers as his app does: his chat key under Alice's public key, the photo uploaded
		// under that key, then the picture message naming it.
		byte[] bobsKey = newKey();
		sendKeyFromBob(bobsKey);
		ImageView picture = receivePicture(chat, bobsKey);
		assertNotNull("the friend's picture is in the chat", picture);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(32, shown.getWidth());
		assertEquals(24, shown.getHeight());
	}

	@Test
	public void aPictureWaitsForItsSendersKey() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		// The message arrives before Bob's key: the chat shows its stand-in image.
		byte[] bobsKey = newKey();
		ImageView picture = receivePicture(chat, bobsKey);
		assertNotNull("the picture message is in the chat", picture);
		assertEquals(R.drawable.chat_default, shadowOf(picture.getDrawable()).getCreatedFromResId());

		// The download was kept: once the key is in, it goes on and the picture opens.
		sendKeyFromBob(bobsKey);
		for (int i = 0; i < 3; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}
		assertEquals(32, ((BitmapDrawable) receivedPicture(chat).getDrawable()).getBitmap().getWidth());
	}

	static byte[] newKey() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return key;
	}

	/** Bob's app sends his chat key under Alice's public key. */
	static void sendKeyFromBob(byte[] bobsKey) {
		AesRsaCrypto crypto = new AesRsaCrypto();
		DtMessage key = new DtMessage();
		key.enumMsgType = 12;
		key.msgSubType = 34;
		key.pUTF8_Meta = ("[\"3_0_2\"," + MessagingTest.friendId + ",0,\"" + Base64.encodeToString(crypto.rsaEncryptWithPublicKey(
				crypto.getPublicKey(), Base64.encodeToString(bobsKey, Base64.NO_WRAP).getBytes()), Base64.NO_WRAP) + "\"]").getBytes();
		key.msgMetaLen = key.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, key);
	}

	/** Bob sends a 32 x 24 picture, uploaded under his key; the chat's view of it. */
	static ImageView receivePicture(ChatListViewActivity chat, byte[] bobsKey) throws Exception {
		long object = CoreServer.get().upload(new AesRsaCrypto().aesEncryptWithKey(pngBytes(0x3366ff, 32, 24), bobsKey));
		DtMessage in = new DtMessage();
		in.enumMsgType = 2;
		in.msgSubType = 1;
		in.pUTF8_Content = "sunset.png".getBytes();
		in.msgContentLen = in.pUTF8_Content.length;
		in.pUTF8_Meta = ("{\"type\":2,\"groupType\":0,\"groupId\":" + Jucore.myUserId + ",\"ownerId\":"
				+ MessagingTest.friendId + ",\"lockLevel\":1,\"lockTime\":\"5\",\"fileObjectId\":" + object + "}").getBytes();
		in.msgMetaLen = in.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, in);
		for (int i = 0; i < 5; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}
		return receivedPicture(chat);
	}

	/** The chat's view of a received picture, or null. */
	static ImageView receivedPicture(ChatListViewActivity chat) {
		for (int i = 0; i < chat.listView.getChildCount(); i++) {
			ImageView image = (ImageView) chat.listView.getChildAt(i).findViewById(R.id.chat_item_receive_message_img);
			if (image != null && image.isShown()) {
				return image;
			}
		}
		return null;
	}

	/** A small PNG with a line of the colour. */
	static byte[] pngBytes(int rgb, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			image.setRGB(x, x % height, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A small picture in the device's gallery (the media store answers with it). */
	static File devicePhoto() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File photo = new File(app.getExternalFilesDir(null), "beach.png");
		Files.write(photo.toPath(), pngBytes(0xff8800, 40, 30));
		final String path = photo.getPath();
		// Robolectric has no media provider; a device's would list the photo.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "bucket_id", "bucket_display_name", "title" });
				c.addRow(new Object[] { 1, path, "1", new File(path).getParentFile().getName(), "beach" });
				if (projection != null) {
					// the columns asked for, in their order
					MatrixCursor asked = new MatrixCursor(projection);
					c.moveToFirst();
					Object[] row = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						int column = c.getColumnIndex(projection[i]);
						row[i] = column < 0 ? null : c.getString(column);
					}
					asked.addRow(row);
					return asked;
				}
				return c;
			}

			@Override
			public String getType(Uri uri) {
				return "image/png";
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		return photo;
	}

	/** The last message of the type the device sent. */
	static DtMessage lastSent(int type) {
		List<DtMessage> sent = CoreServer.get().sentMessages;
		synchronized (sent) {
			for (int i = sent.size() - 1; i >= 0; i--) {
				if (sent.get(i).enumMsgType == type) {
					return sent.get(i);
				}
			}
		}
		throw new AssertionError("no message of type " + type + " was sent: " + sent.size());
	}
}
