package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.core.AppState;
import app.telvivex.db.DatabaseUtil;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;
import app.model.net.AppPaths;
import ws.cysano.im.ui.note.NewNoteActivity;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.im.ui.private_document.SyveViaPropertyActivity;
import ws.cysano.im.ui.note.NoteActivity;
import ws.cysano.im.ui.passwordmanager.PasswordChildManagerActivity;
import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;
import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity;
import ws.cysano.im.ui.passwordmanager.PasswordSelectActivity;
import ws.cysano.sentry.R;

/** The vault: what is put in it is kept encrypted under the account and shown again. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

	private static final String PASSWORD = "135790";

	/** Signs up as a person does: Welcome, Sign up, name and password, OK, "not for now". */
	static void signUp() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's default network is a slow EDGE link, which the app refuses for sign-up: the phone is on wifi.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity welcome = AppStarter.launch();
		welcome.findViewById(R.id.activation_signup_btn).performClick();
		AppStarter.settle();
		SetupPasswordActivity setup = start(shadowOf(welcome).getNextStartedActivity());
		type(setup, R.id.password_name_edittext, "Vera");
		type(setup, R.id.password_edittext, PASSWORD);
		type(setup, R.id.password_confirm_edit, PASSWORD);
		setup.findViewById(R.id.password_continue_btn).performClick();
		AppStarter.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.kexin_dialog_positive_button).performClick();
		AppStarter.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.kexin_dialog_negative_button).performClick();
		AppStarter.settle();
		assertTrue("signed up", AppState.getInstance().getUserId() > 0);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		assertNotNull("a screen was started", intent);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			AppStarter.settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static <T extends Activity> T open(Class<T> type) {
		return start(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	static <T extends Activity> T next(Activity from) {
		return start(shadowOf(from).getNextStartedActivity());
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppStarter.settle();
	}

	static void clickItem(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		AppStarter.settle();
	}

	/** Every text the table holds, as stored. */
	static String stored(String table) {
		StringBuilder all = new StringBuilder();
		Cursor c = DatabaseUtil.getHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT * FROM " + table, null);
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				all.append(c.getType(i) == Cursor.FIELD_TYPE_STRING ? c.getString(i) : "").append('|');
			}
		}
		c.close();
		return all.toString();
	}

	@Test
	public void noteIsKeptEncryptedAndReadBack() {
		signUp();
		String text = "Locker code 4471, behind the blue door";
		NoteActivity notes = open(NoteActivity.class);
		click(notes, R.id.top_right_btn);
		NewNoteActivity editor = next(notes);
		type(editor, R.id.new_note_edit_text, text);
		click(editor, R.id.top_right_btn);
		assertFalse(stored("note").contains("4471"));

		notes = open(NoteActivity.class);
		ListView list = (ListView) notes.findViewById(R.id.note_listView);
		assertEquals(1, list.getCount());
		clickItem(list, 0);
		editor = next(notes);
		assertEquals(text, ((EditText) editor.findViewById(R.id.new_note_edit_text)).getText().toString());
	}

	@Test
	public void passwordEntryIsKeptEncryptedAndReadBack() {
		signUp();
		String number = "X81-220-553";
		PasswordManagerActivity manager = open(PasswordManagerActivity.class);
		ViewGroup groups = (ViewGroup) manager.findViewById(R.id.ll_all_group);
		groups.getChildAt(1).findViewById(R.id.ll_layout).performClick(); // "ID cards"
		AppStarter.settle();
		PasswordChildManagerActivity category = next(manager);
		click(category, R.id.iv_empty);
		PasswordSelectActivity select = next(category);
		clickItem((ListView) select.findViewById(R.id.lv_select), 1); // "ID card"
		PasswordDetalisActivity detail = next(select);
		ViewGroup fields = (ViewGroup) detail.findViewById(R.id.ll_fields);
		((EditText) ((ViewGroup) fields.getChildAt(1)).getChildAt(1)).setText(number); // "Number"
		click(detail, R.id.btn_edit);
		String stored = stored("passworditem");
		assertFalse(stored.contains(number));
		assertFalse(stored.contains("ID card"));

		category = start(category.getIntent());
		ListView entries = (ListView) category.findViewById(R.id.lv_password_child_manager);
		assertEquals(1, entries.getCount());
		clickItem(entries, 0);
		detail = next(category);
		assertEquals("ID card", ((EditText) detail.findViewById(R.id.et_title)).getText().toString());
		fields = (ViewGroup) detail.findViewById(R.id.ll_fields);
		assertEquals(number, ((EditText) ((ViewGroup) fields.getChildAt(1)).getChildAt(1)).getText().toString());
	}

	@Test
	public void documentIsKeptEncryptedAndOpensBack() throws Exception {
		signUp();
		String text = "Lease: flat 3B, 1,240 a month.";
		File onCard = new File(AppPaths.sdCardPath, "lease.txt");
		Files.write(onCard.toPath(), text.getBytes(StandardCharsets.UTF_8));
		PrivateDocumentActivity docs = open(PrivateDocumentActivity.class);
		click(docs, R.id.document_bottom_save_relativelayout); // the phone's storage
		ListView list = (ListView) docs.findViewById(R.id.document_listview);
		int at = position(list, "lease.txt");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
		clickItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // "Import"
		File folder = new File(AppPaths.docRoot + AppState.getInstance().getUserId() + "/My Document");
		File[] kept = folder.listFiles();
		assertEquals(2, kept.length); // the document and its manifest
		for (File file : kept) {
			assertFalse(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("1,240"));
		}

		click(docs, R.id.document_bottom_doc_relativelayout); // the private documents
		clickItem(list, position(list, "My Documents"));
		clickItem(list, position(list, "lease.txt"));
		SyveViaPropertyActivity property = next(docs);
		click(property, R.id.doc_property_open_btn);
		Intent viewer = shadowOf(property).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// Left open: closing a provider's stream on this JVM needs java.io opened to Robolectric.
		java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(viewer.getData());
		assertEquals(text, new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Where the list shows the text. */
	static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " is not listed");
	}

	static List<String> texts(View view) {
		List<String> all = new java.util.ArrayList<String>();
		if (view instanceof android.widget.TextView) {
			all.add(((android.widget.TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all;
	}
}
