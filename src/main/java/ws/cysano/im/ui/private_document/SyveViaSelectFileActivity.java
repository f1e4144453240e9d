/*
 * Lets the user browse a per-user document folder tree and pick one entry that is not a folder,
 * then hands its path and a derived manifest path back to the caller as an OK result. onCreate
 * binds the views, reads the user id, and loads the root folder, which is the root path followed
 * by that id. Tapping a folder descends into it. The back button climbs to the parent folder and
 * closes the screen once the root is reached. loadFolder is the single place that updates
 * currentPath, the title and the list contents, and it reuses one adapter across folders.
 */
package ws.cysano.im.ui.private_document;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.common.base.core.item.DocListItem;
import app.model.net.AppPaths;
import app.ui.lock.dotlock.DotLockUtils;
import app.syvevia.ui.PinInvalidReceiver;
import app.syvevia.ui.SyveViaAdapter2;
import app.syvevia.ui.SyveViaManager;
import app.util.ClickGuard;
import app.util.Logger;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SyveViaSelectFileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public List<SyveViaData> docs = new ArrayList<SyveViaData>();
	public SyveViaData selectedDoc;
	public SyveViaAdapter2 adapter;
	public ListView listView;
	public Button backButton;
	public TextView rightText, titleView;
	public int position = 0;
	public String currentPath;
	public int userId;
	/**
	 * Built with this activity, registered in registerPinReceiver and unregistered in onDestroy.
	 */
	public BroadcastReceiver pinReceiver = new PinInvalidReceiver(this);

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_docfolder);
		// Views must be bound first, because initUserId goes on to loadFolder, which writes
		// titleView and listView.
		this.bindViews();
		initUserId();
		registerPinReceiver();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Repeated fast taps are dropped before any button is handled.
		if(ClickGuard.isFastClick()) return; //点击监听防抖

		switch (v.getId()) {
		case R.id.private_docfolder_right_text:
			finish();
			break;
		case R.id.private_docfolder_back_btn:
			// The root check is a case-insensitive string comparison against the same path that
			// showRootFolder builds, so leaving it ends the screen instead of climbing further.
			if(currentPath.equalsIgnoreCase(AppPaths.syveViaRoot + userId)) {
				finish();
			} else {
				loadFolder(new File(currentPath).getParent());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with registerPinReceiver in onCreate.
		unregisterReceiver(pinReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		if(parent.getId() == R.id.private_docfolder_listview) {
			Logger.error("SyveViaSelectFileActivity", "start onItemClick, position =" + position);
			DocListItem selectedItem = ((DocListItem) adapter.getItem(position));
			SyveViaData selected = (SyveViaData) selectedItem.data;
			// Only a type equal to "folder", ignoring case, is navigated into; every other type is
			// treated as a selectable file.
			if(selected.type.equalsIgnoreCase("folder")) {
				currentPath = selected.filePath;
				loadFolder(currentPath);
			} else {
				selectedDoc = selected;
				Intent intentTemp = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("path", selectedDoc.filePath);
				// Drops the last four characters and appends ".manifest", so "a/report.pdf" gives
				// "a/report.manifest"; filePath must be at least four characters long.
				bundle.putString("manifestPath", (selectedDoc.filePath).substring(0, (selectedDoc.filePath).length() - 4) + ".manifest");

				intentTemp.putExtras(bundle);
				// The caller reads the "path" and "manifestPath" extras from this result intent.
				setResult(Activity.RESULT_OK, intentTemp);
				finish();
			}

		}
	}

	/**
	 * The user id has to be set before showRootFolder, because the root path is syveViaRoot
	 * followed by the id.
	 */
	public final void initUserId() {
		userId = AppState.getInstance().getUserId();
		showRootFolder();
	}

	public final void showRootFolder() {
		// The id is appended directly without a separator, so userId 7 adds "7" to the end of
		// syveViaRoot.
		currentPath = AppPaths.syveViaRoot + userId;
		loadFolder(currentPath);
	}

	public final void loadFolder(String path) {
		File folder = new File(path);
		SyveViaManager syveViaManager = new SyveViaManager(this, path);

		currentPath = path;
		// The root gets the app title, root plus "/My Document" gets its own title, and any other
		// folder shows its last path segment.
		if(currentPath.equalsIgnoreCase(AppPaths.syveViaRoot + userId)) {
			titleView.setText(R.string.syvevia_title);
		} else if(currentPath.equalsIgnoreCase(AppPaths.syveViaRoot + userId + "/My Document")) {
			titleView.setText(R.string.syvevia_my_folder);
		} else {
			titleView.setText(folder.getName());
		}

		docs = syveViaManager.listRootDocuments();
		// The adapter is created on the first load and only refilled afterwards, so the ListView
		// keeps one adapter instance.
		if(adapter == null) {
			adapter = new SyveViaAdapter2(this, docs);
		} else {
			adapter.setData(docs);
		}

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	public final void registerPinReceiver() {
		registerReceiver(pinReceiver, new IntentFilter("ws.cysano.im.model.constant.ACTION_PIN"));
	}

	public final void bindViews() {
		backButton = (Button) findViewById(R.id.private_docfolder_back_btn);
		backButton.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.private_docfolder_right_text);
		rightText.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.private_docfolder_title);
		listView = (ListView) findViewById(R.id.private_docfolder_listview);
		listView.setOnItemClickListener(this);
		RelativeLayout bottomRelativeLayout = (RelativeLayout) findViewById(R.id.private_docfolder_bottom_relativelayout);
		// The bottom bar of the shared folder layout is hidden on this picker screen.
		bottomRelativeLayout.setVisibility(View.GONE);
		DotLockUtils.checkDotLock(this, 255, 8);
	}
}
