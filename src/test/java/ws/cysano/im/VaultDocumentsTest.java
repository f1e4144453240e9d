package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.Formatter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.AppState;
import app.model.net.AppPaths;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.im.ui.private_document.SyveViaPropertyActivity;
import ws.cysano.sentry.R;

/** The vault's documents to and from Dropbox (its stand-in: a folder on the device). */
@RunWith(RobolectricTestRunner.class)
public class VaultDocumentsTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	/**
	 * A file in the linked Dropbox, downloaded, is logged on the transfers screen with its size, and
	 * is listed in My Documents and opens to its text.
	 */
	@Test
	public void aDropboxFileDownloadedShowsInMyDocumentsAndOpens() throws Exception {
		String text = "Visa: valid until March 2031.";
		PrivateDocumentActivity docs = VaultTest.vault(R.id.tv_safebox_document);
		File dropbox = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dropbox");
		dropbox.mkdirs();
		Files.write(new File(dropbox, "visa.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		VaultTest.click(docs, R.id.document_bottom_dropbox_relativelayout);
		VaultTest.click(docs, R.id.dropbox_start_authen_layout);
		// Back from Dropbox's sign-in.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(docs);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(docs);
		AppStarter.settle();
		ListView list = (ListView) docs.findViewById(R.id.document_listview);
		int at = VaultTest.position(list, "visa.txt");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, at);
		VaultTest.clickItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // "Download"
		File folder = new File(AppPaths.docRoot + AppState.getInstance().getUserId() + "/My Document");
		for (int i = 0; i < 50 && (folder.list() == null || folder.list().length < 2); i++) {
			Thread.sleep(100); // the file is moved in on a thread of its own
			AppStarter.settle();
		}
		// The transfers screen the download opened: the download logged with its size.
		ListView log = (ListView) VaultTest.next(docs).findViewById(R.id.load_info_log_listView);
		assertEquals(1, log.getAdapter().getCount());
		assertTrue(VaultTest.texts(log.getAdapter().getView(0, null, log)).contains(
				Formatter.formatFileSize(docs, text.length())));

		VaultTest.click(docs, R.id.document_bottom_doc_relativelayout);
		VaultTest.clickItem(list, VaultTest.position(list, "My Documents"));
		VaultTest.clickItem(list, VaultTest.position(list, "visa.txt"));
		SyveViaPropertyActivity property = VaultTest.next(docs);
		VaultTest.click(property, R.id.doc_property_open_btn);
		Intent viewer = shadowOf(property).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// Left open: closing a provider's stream on this JVM needs java.io opened to Robolectric.
		InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(viewer.getData());
		assertEquals(text, new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}
}
