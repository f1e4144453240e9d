package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.core.export.RecordExportTask;
import app.countrycode.PhoneRecord;
import app.crypto.AesRsaCrypto;
import app.crypto.FileCipher;
import app.model.net.AppPaths;
import app.telvivex.db.DatabaseUtil;
import app.telvivex.db.ItemAccessHelper;
import app.telvivex.db.RecordDao;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListDialog;
import ws.cysano.im.model.record.RecordData;
import ws.cysano.im.ui.graphical_psw.CreateDotLockActivity;
import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;
import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
import ws.cysano.im.ui.note.NewNoteActivity;
import ws.cysano.im.ui.note.NoteActivity;
import ws.cysano.im.ui.others.advancedversion.PremiumFeaturesChlidActivity;
import ws.cysano.im.ui.passwordmanager.PasswordChildManagerActivity;
import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;
import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity;
import ws.cysano.im.ui.passwordmanager.PasswordSelectActivity;
import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.im.ui.private_document.SyveViaCheckListActivity;
import ws.cysano.im.ui.private_document.SyveViaPropertyActivity;
import ws.cysano.im.ui.record.RecordDetailActivity;
import ws.cysano.im.ui.record.RecordListActivity;
import ws.cysano.im.ui.vault.SafeboxFragment;
import ws.cysano.sentry.R;

/** The vault: what is put in it is kept encrypted under the account and shown again. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

	private static final String PASSWORD = "135790";

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	/** Signs a new user up, then taps the section's entry on the main screen's vault tab. */
	static <T extends Activity> T vault(int entry) {
		FragmentActivity main = SignUpTest.signUp("Vera", PASSWORD);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SafeboxFragment) {
				f.getView().findViewById(entry).performClick();
				AppStarter.settle();
				return next(main);
			}
		}
		throw new AssertionError("no vault tab");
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

	/**
	 * The vault's pattern lock, set from its side menu: the first time through its tip screen, which
	 * asks to link an e-mail (the super password) first; then the super password is asked and the
	 * pattern drawn twice. The passwords, locked by it, ask for the pattern: a wrong one is refused,
	 * the right one opens them.
	 */
	@Test
	public void patternLockSetFromTheVaultOpensWhatItLocks() {
		FragmentActivity main = SignUpTest.signUp("Vera", PASSWORD);
		Activity tip = lockSettings(main);
		click(tip, R.id.safe_dot_lock_alert_btn);
		SetLockActivity settings = next(tip);
		// No lock yet: the cover lies over the seven boxes and Change pattern, not over the turn-on row.
		View cover = settings.findViewById(R.id.cover_imageview);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertTrue(covers(cover, settings.findViewById(R.id.photo_checkbox)));
		assertTrue(covers(cover, settings.findViewById(R.id.change_layout)));
		assertFalse(covers(cover, settings.findViewById(R.id.turn_on_layout)));
		click(settings, R.id.turn_on_layout);
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		assertEquals(GuidePageLinkEmailActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		PasswordResetTest.linkEmail(main, "vera@example.org");

		settings = lockSettings(main);
		// Android pauses the main screen under the settings (Robolectric leaves it resumed).
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		click(settings, R.id.turn_on_layout);
		CustomDialog ask = (CustomDialog) ShadowDialog.getLatestDialog();
		ask.editText.setText(PASSWORD);
		ask.positiveButton.performClick();
		AppStarter.settle();
		Intent create = shadowOf(settings).getNextStartedActivityForResult().intent;
		CreateDotLockActivity drawNew = start(create);
		AppLockTest.draw(drawNew, 0, 1, 2, 4);
		AppLockTest.draw(drawNew, 0, 1, 2, 4);
		AppLockTest.returnResult(settings, drawNew);
		assertEquals(settings.getString(R.string.shape_psw_off),
				((TextView) settings.findViewById(R.id.turn_on_tv)).getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.cover_imageview).getVisibility());

		PasswordManagerActivity passwords = start(new Intent(main, PasswordManagerActivity.class));
		DrawDotLockActivity lock = start(shadowOf(passwords).getNextStartedActivityForResult().intent);
		AppLockTest.draw(lock, 0, 1, 2, 3);
		assertFalse(lock.isFinishing());
		AppLockTest.draw(lock, 0, 1, 2, 4);
		assertTrue(lock.isFinishing());
		assertTrue(shadowOf(lock).getResultIntent().getBooleanExtra("input_correct", false));
		AppLockTest.returnResult(passwords, lock);
		assertFalse(passwords.isFinishing());
	}

	@Test
	public void noteIsKeptEncryptedAndReadBack() {
		String text = "Locker code 4471, behind the blue door";
		NoteActivity notes = vault(R.id.tv_safebox_note);
		click(notes, R.id.top_right_btn);
		NewNoteActivity editor = next(notes);
		type(editor, R.id.new_note_edit_text, text);
		click(editor, R.id.top_right_btn);
		assertFalse(stored("note").contains("4471"));

		notes = start(notes.getIntent());
		ListView list = (ListView) notes.findViewById(R.id.note_listView);
		assertEquals(1, list.getCount());
		clickItem(list, 0);
		editor = next(notes);
		assertEquals(text, ((EditText) editor.findViewById(R.id.new_note_edit_text)).getText().toString());
	}

	/** The vault tab's side menu, "Lock with password": the screen it opens. */
	private static <T extends Activity> T lockSettings(FragmentActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SafeboxFragment) {
				f.getView().findViewById(R.id.safebox_rightmenu_lock_relativelayout).performClick();
			}
		}
		AppStarter.settle();
		return next(main);
	}

	/** The "ID cards" category, as newIdCard opened it. */
	private PasswordChildManagerActivity idCards;

	/** Vault, Passwords, "ID cards", add, "ID card": the new entry's screen. */
	private PasswordDetalisActivity newIdCard() {
		PasswordManagerActivity manager = vault(R.id.tv_safebox_password);
		((ViewGroup) manager.findViewById(R.id.ll_all_group)).getChildAt(1).findViewById(R.id.ll_layout).performClick();
		AppStarter.settle();
		idCards = next(manager);
		click(idCards, R.id.iv_empty);
		PasswordSelectActivity select = next(idCards);
		clickItem((ListView) select.findViewById(R.id.lv_select), 1);
		return next(select);
	}

	@Test
	public void passwordEntryIsKeptEncryptedAndReadBack() {
		String number = "X81-220-553";
		PasswordDetalisActivity detail = newIdCard();
		PasswordChildManagerActivity category = idCards;
		ViewGroup fields = (ViewGroup) detail.findViewById(R.id.ll_fields);
		((EditText) ((ViewGroup) fields.getChildAt(1)).getChildAt(1)).setText(number); // "Number"
		click(detail, R.id.btn_edit);
		String stored = stored("passworditem");
		assertFalse(stored.contains(number));
		assertFalse(stored.contains("ID card"));

		category = start(category.getIntent());
		ListView entries = (ListView) category.findViewById(R.id.lv_password_child_manager);
		assertEquals(1, entries.getCount());
		List<String> row = texts(entries.getAdapter().getView(0, null, entries));
		assertTrue(row.toString(), row.contains("ID card") && row.contains("Number : " + number));
		clickItem(entries, 0);
		detail = next(category);
		assertEquals("ID card", ((EditText) detail.findViewById(R.id.et_title)).getText().toString());
		fields = (ViewGroup) detail.findViewById(R.id.ll_fields);
		assertEquals(number, ((EditText) ((ViewGroup) fields.getChildAt(1)).getChildAt(1)).getText().toString());
	}

	@Test
	public void passwordEntryWithItsTitleClearedKeepsItsKindsName() {
		PasswordDetalisActivity detail = newIdCard();
		PasswordChildManagerActivity category = idCards;
		type(detail, R.id.et_title, "");
		ViewGroup fields = (ViewGroup) detail.findViewById(R.id.ll_fields);
		((EditText) ((ViewGroup) fields.getChildAt(1)).getChildAt(1)).setText("P-4471"); // "Number"
		click(detail, R.id.btn_edit);
		assertEquals("ID card", ((EditText) detail.findViewById(R.id.et_title)).getText().toString());

		category = start(category.getIntent());
		ListView entries = (ListView) category.findViewById(R.id.lv_password_child_manager);
		List<String> row = texts(entries.getAdapter().getView(0, null, entries));
		assertTrue(row.toString(), row.contains("ID card") && row.contains("Number : P-4471"));
	}

	/** Passwords, Edit, Add (Back in edit mode), a name, OK, Done: the new category is kept after the built-in ones. */
	@Test
	public void passwordCategoryAddedInEditModeIsKept() {
		PasswordManagerActivity manager = vault(R.id.tv_safebox_password);
		click(manager, R.id.btn_edit);
		click(manager, R.id.iv_back); // "Add" in edit mode
		ViewGroup groups = (ViewGroup) manager.findViewById(R.id.ll_all_group);
		View added = groups.getChildAt(groups.getChildCount() - 1);
		((EditText) added.findViewById(R.id.edt_name)).setText("Bank");
		added.findViewById(R.id.btn_ok).performClick();
		click(manager, R.id.btn_edit); // "Done"
		manager = start(manager.getIntent());
		List<PasswordItem> kept = RecordDao.loadItems(String.valueOf(AppState.getInstance().getUserId()), manager);
		assertEquals("ID cards", kept.get(1).name);
		assertEquals("Bank", kept.get(kept.size() - 1).name);
		assertTrue(texts(manager.findViewById(R.id.ll_all_group)).contains("Bank"));
	}

	/**
	 * A category added in edit mode opens at once (after Done) and when opened again, under its name; an
	 * entry added in it takes that name.
	 */
	@Test
	public void aCustomCategoryOpensUnderItsName() {
		PasswordManagerActivity manager = vault(R.id.tv_safebox_password);
		click(manager, R.id.btn_edit);
		click(manager, R.id.iv_back); // "Add" in edit mode
		ViewGroup groups = (ViewGroup) manager.findViewById(R.id.ll_all_group);
		View added = groups.getChildAt(groups.getChildCount() - 1);
		((EditText) added.findViewById(R.id.edt_name)).setText("Bank");
		added.findViewById(R.id.btn_ok).performClick();
		click(manager, R.id.btn_edit); // "Done"
		groups.getChildAt(groups.getChildCount() - 1).findViewById(R.id.ll_layout).performClick();
		AppStarter.settle();
		PasswordChildManagerActivity bank = next(manager);
		assertEquals("Bank", ((TextView) bank.findViewById(R.id.tv_title)).getText().toString());
		click(bank, R.id.iv_empty);
		PasswordDetalisActivity detail = next(bank);
		assertEquals("Bank", ((EditText) detail.findViewById(R.id.et_title)).getText().toString());
		ViewGroup fields = (ViewGroup) detail.findViewById(R.id.ll_fields);
		((EditText) ((ViewGroup) fields.getChildAt(0)).getChildAt(1)).setText("vera.k"); // "Account"
		click(detail, R.id.btn_edit);
		manager = start(manager.getIntent()); // opened again: the category as stored
		groups = (ViewGroup) manager.findViewById(R.id.ll_all_group);
		groups.getChildAt(groups.getChildCount() - 1).findViewById(R.id.ll_layout).performClick();
		AppStarter.settle();
		bank = next(manager);
		assertEquals("Bank", ((TextView) bank.findViewById(R.id.tv_title)).getText().toString());
		ListView entries = (ListView) bank.findViewById(R.id.lv_password_child_manager);
		assertEquals("[Bank, Account : vera.k]", texts(entries.getAdapter().getView(0, null, entries)).toString());
	}

	/**
	 * Recent, the first category, lists the account's entries of every category, the latest first, each
	 * opening to its fields, and its count says how many: after an ID card and a website entry are
	 * added, then after both are deleted from it.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void recentListsEveryCategorysEntriesLatestFirst() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Vera", PASSWORD);
		ChatScreenTest.tap(main, ((ViewGroup) main.findViewById(R.id.main_gridview)).getChildAt(3)); // Vault
		AppStarter.settle();
		((android.support.v4.view.ViewPager) main.findViewById(R.id.guide_page_viewpager)).setCurrentItem(2, false); // the guide swiped through
		AppStarter.settle();
		CloudBackupTest.finger(main, R.id.enter_vault_button);
		CloudBackupTest.finger(main, R.id.tv_safebox_password);
		Activity manager = CloudBackupTest.cover(main, shadowOf(main).getNextStartedActivity());
		addEntry(manager, 1, 1, "X81-220-553"); // ID cards, "ID card", Number
		addEntry(manager, 3, 0, "vera.k"); // Websites, "Facebook", Name
		ViewGroup groups = (ViewGroup) manager.findViewById(R.id.ll_all_group);
		assertEquals("2 items", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());

		Activity recent = fingerOpens(manager, groups.getChildAt(0).findViewById(R.id.ll_layout));
		ListView entries = (ListView) recent.findViewById(R.id.lv_password_child_manager);
		assertEquals(2, entries.getCount());
		assertEquals("[Facebook, Name : vera.k]", texts(entries.getChildAt(0)).toString());
		assertEquals("[ID card, Number : X81-220-553]", texts(entries.getChildAt(1)).toString());
		for (String[] entry : new String[][] {{"Facebook", "vera.k"}, {"ID card", "X81-220-553"}}) {
			Activity detail = fingerOpens(recent, entries.getChildAt(0));
			assertEquals(entry[0], ((EditText) detail.findViewById(R.id.et_title)).getText().toString());
			assertTrue(texts(detail.findViewById(R.id.ll_fields)).contains(entry[1]));
			CloudBackupTest.finger(detail, R.id.btn_delete);
			((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick(); // OK
			AppStarter.settle();
			CirclesTest.backWithResult(detail, recent);
		}
		CirclesTest.backWithResult(recent, manager); // Recent, left empty, closes
		groups = (ViewGroup) manager.findViewById(R.id.ll_all_group);
		assertEquals("0 items", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
	}

	/**
	 * On the password list, a finger on the category, on its add, on the select list's row 1, the field
	 * typed, Save and Back, then the category's Back: the list again.
	 */
	private static void addEntry(Activity manager, int category, int field, String value) throws Exception {
		ViewGroup groups = (ViewGroup) manager.findViewById(R.id.ll_all_group);
		Activity child = fingerOpens(manager, groups.getChildAt(category).findViewById(R.id.ll_layout));
		Activity select = fingerOpens(child, child.findViewById(R.id.iv_empty));
		Activity detail = fingerOpens(select, ((ListView) select.findViewById(R.id.lv_select)).getChildAt(1));
		ViewGroup fields = (ViewGroup) detail.findViewById(R.id.ll_fields);
		((EditText) ((ViewGroup) fields.getChildAt(field)).getChildAt(1)).setText(value);
		CloudBackupTest.finger(detail, R.id.btn_edit); // Save
		CloudBackupTest.finger(detail, R.id.iv_back);
		CirclesTest.backWithResult(detail, select);
		CirclesTest.backWithResult(select, child);
		CloudBackupTest.finger(child, R.id.iv_back);
		CirclesTest.backWithResult(child, manager);
	}

	/** A finger on the view: the screen it opens, over this one. */
	static Activity fingerOpens(Activity shown, View view) throws ClassNotFoundException {
		ChatScreenTest.tap(shown, view);
		AppStarter.settle();
		return CloudBackupTest.cover(shown, shadowOf(shown).getNextStartedActivity());
	}


	@Test
	public void documentIsKeptEncryptedAndOpensBack() throws Exception {
		String text = "Lease: flat 3B, 1,240 a month.";
		PrivateDocumentActivity docs = vault(R.id.tv_safebox_document);
		File onCard = new File(AppPaths.sdCardPath, "lease.txt");
		Files.write(onCard.toPath(), text.getBytes(StandardCharsets.UTF_8));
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

	/** Without a paid plan, five documents imported from the phone's storage are kept and the sixth is refused. */
	@Test
	public void theSixthDocumentIsRefusedWithoutAPlan() throws Exception {
		PrivateDocumentActivity docs = vault(R.id.tv_safebox_document);
		click(docs, R.id.document_bottom_save_relativelayout); // the phone's storage
		ListView list = (ListView) docs.findViewById(R.id.document_listview);
		for (int i = 1; i <= 6; i++) {
			Files.write(new File(AppPaths.sdCardPath, "scan" + i + ".txt").toPath(), ("page " + i).getBytes(StandardCharsets.UTF_8));
			click(docs, R.id.document_bottom_save_relativelayout); // listed again
			int at = position(list, "scan" + i + ".txt");
			list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
			clickItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // "Import"
			Intent started = shadowOf(docs).getNextStartedActivity();
			assertEquals("document " + i, i == 6 ? PremiumFeaturesChlidActivity.class.getName() : null,
					started == null ? null : started.getComponent().getClassName());
		}
		File folder = new File(AppPaths.docRoot + AppState.getInstance().getUserId() + "/My Document");
		assertEquals(10, folder.listFiles().length); // five documents, each with its manifest

		// One deleted from the check list (My documents, its folder, Edit, the document, Delete) goes
		// with its manifest, and the sixth then goes in.
		click(docs, R.id.document_bottom_doc_relativelayout);
		clickItem(list, 0);
		click(docs, R.id.document_top_right_text);
		SyveViaCheckListActivity check = next(docs);
		ListView rows = (ListView) check.findViewById(R.id.doc_checklist_listview);
		clickItem(rows, position(rows, "scan1.txt"));
		click(check, R.id.doc_checklist_del_btn);
		clickItem(((ListDialog) ShadowDialog.getLatestDialog()).listView, 0); // "Delete"
		assertEquals(8, folder.listFiles().length);
		click(docs, R.id.document_bottom_save_relativelayout);
		int at = position(list, "scan6.txt");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
		clickItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // "Import"
		assertNull(shadowOf(docs).getNextStartedActivity());
		assertEquals(10, folder.listFiles().length);
	}

	@Test
	public void recordingIsKeptEncryptedAndPlaysBack() throws Exception {
		RecordListActivity records = vault(R.id.tv_safebox_audio);
		assertTrue(records.findViewById(R.id.record_list_below_midimg).getWidth() > 0); // shown on a first visit
		click(records, R.id.record_list_below_midimg); // record
		byte[] sound = "RIFF....WAVEfmt voice of Vera".getBytes(StandardCharsets.ISO_8859_1);
		// The host's recorder writes no file: the test puts the microphone's sound where it records.
		File wav = new File(records.recorder.getFilePath());
		Files.write(wav.toPath(), sound);
		Thread.sleep(2200); // a stop under two seconds in is ignored
		AppStarter.settle();
		click(records, R.id.record_list_below_midimg); // stop: saved encrypted
		assertFalse(wav.exists());
		File dat = new File(wav.getPath().replace("temp/", "").replace(".wav", ".dat"));
		assertFalse(new String(Files.readAllBytes(dat.toPath()), StandardCharsets.ISO_8859_1).contains("voice of Vera"));

		ListView list = (ListView) records.findViewById(R.id.record_list_lv);
		assertEquals(1, list.getCount());
		clickItem(list, 0);
		assertEquals(RecordDetailActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
		assertEquals("voice of Vera", new String(Files.readAllBytes(wav.toPath()), StandardCharsets.ISO_8859_1).substring(16));
	}

	@Test
	public void deletedNoteIsGone() {
		NoteActivity notes = storeNotes("Old alarm code 1999");
		clickItem((ListView) notes.findViewById(R.id.note_listView), 0);
		NewNoteActivity editor = next(notes);
		click(editor, R.id.new_note_bottom_delete);
		Intent ask = shadowOf(editor).getNextStartedActivity();
		Activity confirm = start(ask);
		clickItem(((ListDialog) ShadowDialog.getLatestDialog()).listView, 0); // "Delete"
		shadowOf(editor).receiveResult(ask, shadowOf(confirm).getResultCode(), null);
		AppStarter.settle();
		assertTrue(editor.isFinishing());
		assertEquals(0, ItemAccessHelper.getNotes(editor).size());
		assertEquals(0, ((ListView) start(notes.getIntent()).findViewById(R.id.note_listView)).getCount());
	}

	/** A stored note edited and left by its next arrow keeps the edit: stored, and shown again by the previous arrow. */
	@Test
	public void anEditedNoteIsKeptWhenAnArrowStepsAway() {
		NoteActivity notes = storeNotes("Bike lock 1234", "Safe code 8080");
		clickItem((ListView) notes.findViewById(R.id.note_listView), 0);
		NewNoteActivity editor = next(notes);
		EditText text = (EditText) editor.findViewById(R.id.new_note_edit_text);
		assertEquals("Safe code 8080", text.getText().toString());
		type(editor, R.id.new_note_edit_text, "Safe code 9090");
		click(editor, R.id.new_note_bottom_next);
		assertEquals("Bike lock 1234", text.getText().toString());
		assertEquals("Safe code 9090", ItemAccessHelper.getNotes(editor).get(0).areaCode);
		click(editor, R.id.new_note_bottom_pre);
		assertEquals("Safe code 9090", text.getText().toString());
	}

	/** Writes each text as a new note from the notepad's add button (the editor's add for the next), Done after each; the notepad opened again. */
	private NoteActivity storeNotes(String... texts) {
		NoteActivity notes = vault(R.id.tv_safebox_note);
		click(notes, R.id.top_right_btn);
		NewNoteActivity editor = next(notes);
		for (int i = 0; i < texts.length; i++) {
			if (i > 0) {
				click(editor, R.id.top_add_btn);
			}
			type(editor, R.id.new_note_edit_text, texts[i]);
			click(editor, R.id.top_right_btn);
		}
		return start(notes.getIntent());
	}

	/** The notepad's long press on a note, Delete, and OK on the question: the note is gone. */
	@Test
	public void aLongPressDeletesTheNote() {
		NoteActivity notes = vault(R.id.tv_safebox_note);
		click(notes, R.id.top_right_btn);
		NewNoteActivity editor = next(notes);
		type(editor, R.id.new_note_edit_text, "Gate code 2580");
		click(editor, R.id.top_right_btn);
		notes = start(notes.getIntent());
		ListView list = (ListView) notes.findViewById(R.id.note_listView);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		clickItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // "Delete"
		ShadowDialog.getLatestDialog().findViewById(R.id.kexin_dialog_negative_button).performClick(); // OK
		AppStarter.settle();
		assertEquals(0, ItemAccessHelper.getNotes(notes).size());
		assertEquals(0, list.getCount());
	}

	/** Without a paid plan, the next note or voice record past 5 and the next password entry past 10 are refused. */
	@Test
	public void freeLimitStopsTheNextItem() throws Exception {
		NoteActivity notes = vault(R.id.tv_safebox_note);
		for (int i = 0; i < ItemAccessHelper.FREE_NOTES; i++) {
			ItemAccessHelper.insertNote(new PhoneRecord(), notes);
		}
		click(notes, R.id.top_right_btn);
		assertEquals(PremiumFeaturesChlidActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());

		String userId = String.valueOf(AppState.getInstance().getUserId());
		PasswordManagerActivity manager = start(new Intent(notes, PasswordManagerActivity.class));
		PasswordItem category = RecordDao.loadItems(userId, manager).get(0);
		for (int i = 0; i < 10; i++) {
			PasswordItem entry = new PasswordItem();
			entry.name = "Card " + i;
			entry.parentId = category.id;
			RecordDao.saveItem(entry, userId, manager);
		}
		ViewGroup groups = (ViewGroup) manager.findViewById(R.id.ll_all_group);
		groups.getChildAt(1).findViewById(R.id.ll_layout).performClick();
		AppStarter.settle();
		PasswordChildManagerActivity child = next(manager);
		click(child, R.id.iv_empty);
		assertEquals(PremiumFeaturesChlidActivity.class.getName(), shadowOf(child).getNextStartedActivity().getComponent().getClassName());

		File dir = new File(AppPaths.recordRootDir + userId);
		dir.mkdirs();
		for (int i = 0; i < 5; i++) {
			File dat = new File(dir, i + ".dat");
			assertTrue(dat.createNewFile());
			RecordData data = new RecordData();
			data.fileName = i + ".wav";
			data.dateTime = "2026-01-0" + (i + 1) + " 10:00:00";
			new RecordExportTask(child, dat.getPath()).export(data);
		}
		RecordListActivity records = start(new Intent(notes, RecordListActivity.class));
		click(records, R.id.record_list_below_midimg);
		assertEquals(PremiumFeaturesChlidActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherKeyDoesNotOpenWhatTheVaultKeeps() throws Exception {
		SignUpTest.signUp("Vera", PASSWORD);
		int id = AppState.getInstance().getUserId();
		LocalCrypto crypto = new LocalCrypto();
		String kept = crypto.encryptTextWithId("Locker code 4471", id);
		assertEquals("Locker code 4471", crypto.decryptTextWithId(kept, id));
		assertFalse(crypto.decryptTextWithId(kept, id + 1).contains("4471"));

		File plain = File.createTempFile("rec", ".wav");
		File enc = new File(plain.getPath() + ".dat");
		File back = new File(plain.getPath() + ".back");
		Files.write(plain.toPath(), "voice of Vera".getBytes(StandardCharsets.ISO_8859_1));
		byte[] key = new AesRsaCrypto().getIv();
		assertTrue(new FileCipher(key).encryptFile(plain.getPath(), enc.getPath()) > 0);
		key[0] ^= 1;
		new FileCipher(key).decryptFile(enc.getPath(), back.getPath());
		assertFalse(back.exists() && new String(Files.readAllBytes(back.toPath()), StandardCharsets.ISO_8859_1).contains("Vera"));
	}

	/** Whether the cover's area on the screen holds the view's. */
	static boolean covers(View cover, View view) {
		int[] c = new int[2];
		int[] v = new int[2];
		cover.getLocationOnScreen(c);
		view.getLocationOnScreen(v);
		return view.getHeight() > 0 && c[1] <= v[1] && v[1] + view.getHeight() <= c[1] + cover.getHeight();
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
