/*
 * Edits an existing circle's name and sends the change to the client. initData finds the circle by
 * the "circleId" extra and fills the field with its title. onResume registers the client callback
 * and its handler, and onPause removes it, so replies reach this screen only while it is in the
 * foreground. Tapping done shows the loading dialog and runs updateGroupName. That method closes
 * the screen for an unchanged name, warns about a bad length or a name another circle already
 * uses, and otherwise sends UpdateGroupName.
 */
package ws.cysano.im.ui.group;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;

import app.core.AppState;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.ui.dialog2.CustomDialog;
import app.group.callbacks.GroupNameEditHandler;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/*
 * 群组名称修改：名称未变直接返回，名称长度不符或与其他圈子重名时给出提示，否则发送修改指令
 */
public class GroupNameEditActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Bound to this activity and attached to callback on every onResume.
	 */
	public Handler handler = new GroupNameEditHandler(this);
	public IClientInstanceBase clientInstance;
	public MyClientInstCallback callback;

	public TextView backButton;
	public TextView doneButton;
	public EditText nameEditText;
	public ImageView clearButton;

	public LoadingDialog loadingDialog;

	public Jucore jucore;
	public String newName;
	public ChatGroup2 circle;
	public ChatGroupList circleManager;

	// 供回调类调用
	public static LoadingDialog getLoadingDialog(GroupNameEditActivity activity) {
		return activity.loadingDialog;
	}

	public static ChatGroupList getCircleManager(GroupNameEditActivity activity) {
		return activity.circleManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.group_name_edit);

		initViews();

		initData();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Relies on initData having run in onCreate, which sets jucore and callback before the
		// first onResume.
		jucore.registInstCallback(callback);
		callback.registHandler(handler);
	}

	@Override
	public void onPause() {
		super.onPause();

		jucore.unRegistInstCallback();
	}

	public final void initData() {
		long circleId = getIntent().getLongExtra("circleId", -1);

		jucore = Jucore.getInstance();

		callback = new MyClientInstCallback(this);

		clientInstance = Jucore.getInstance().getClientInstance();

		loadingDialog = new LoadingDialog(this);

		circleManager = AppState.getInstance().getFriendRelations();

		circle = circleManager.findByCircleId(circleId);
		// The cursor goes to the end of the current title; for example, after "Family" it sits at
		// index 6.
		nameEditText.setText(circle.title);
		nameEditText.setSelection(circle.title.length());
	}

	public final void initViews() {
		backButton = (TextView) findViewById(R.id.group_name_edit_back_btn);
		doneButton = (TextView) findViewById(R.id.group_name_edit_done_btn);
		backButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		nameEditText = (EditText) findViewById(R.id.group_name_edit_edittext);
		nameEditText.addTextChangedListener(this);

		clearButton = (ImageView) findViewById(R.id.group_name_edit_cancel_img);
		clearButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_name_edit_done_btn:
			// The dialog is shown before validation; each early exit in updateGroupName dismisses
			// it, while the send path leaves it showing.
			loadingDialog.show();
			// The text is trimmed, so "  Team " is checked and sent as "Team".
			newName = nameEditText.getText().toString().trim();
			updateGroupName(circle, newName);
			break;
		case R.id.group_name_edit_back_btn:
			finish();
			break;
		case R.id.group_name_edit_cancel_img:
			// Clearing the field also fires afterTextChanged, and the button is hidden here
			// directly as well.
			nameEditText.setText(null);
			clearButton.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	// 监听新群组名称，并判断
	@Override
	public void afterTextChanged(Editable s) {
		String name = s.toString().trim();

		// Visibility follows the trimmed text, so a field holding only spaces is treated the same
		// as an empty one.
		if (DateTextUtil.isEmpty(name)) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 群名修改，先检测名称长度和同名
	 */
	public final void updateGroupName(ChatGroup2 circle, String name) {
		Iterator<ChatGroup2> it;
		CustomDialog dialog;

		// An unchanged name closes the screen without sending any request.
		if (circle.title.equals(name)) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			finish();

			return;
		}

		// Accepted lengths are 1 to 41 characters: 41 passes, while 42 or more, like an empty
		// name, brings up the length warning.
		if (name.length() < 1 || 42 <= name.length()) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			dialog = new CustomDialog(this);
			dialog.setTitle(R.string.warning);
			dialog.showMessageResource(R.string.circle_namelength);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();

			return;
		}

		it = circleManager.iterator();

		while (it.hasNext()) {
			ChatGroup2 item = it.next();
			// Circles are compared by rowId so the circle being renamed never clashes with its own
			// title; the title match is exact and case-sensitive.
			if ((item.rowId != circle.rowId) && item.title.equals(name)) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				dialog = new CustomDialog(this);
				dialog.setTitle(R.string.warning);
				dialog.showMessageResource(R.string.circle_nameequals);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();

				return;
			}
		}

		Logger.debug("GroupNameEditActivity",
				"clientInstance.UpdateGroupName");
		// Sent with 0 for the first two arguments; no cookie is taken from CmdCookieAndTag here.
		clientInstance.UpdateGroupName(0, 0, circle.circleId, name);
	}

}
