/*
 * Collects the name for a new circle and passes it to the add-member screen. An optional
 * "DefaultName" extra fills in the field, and the next button starts disabled. On next,
 * checkNameAndNext checks the length and that no existing circle has the same title. It then
 * starts GroupAddMemberWhenCreateActivity for a result, passing the name and preset type. When
 * that screen returns OK, this one closes and, if result data came back, opens GroupDetailActivity
 * for the new circle.
 */
package ws.cysano.im.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import app.analytics.GaReporter;
import app.core.AppState;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.ui.dialog2.CustomDialog;
import app.shared.core.ui.group.GroupNameWatcher;
import app.util.ClickGuard;
import app.util.DateTextUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/*
 * 新建圈子：输入圈子名称，名称不能与已有圈子重复，检查通过后进入添加成员界面
 */
public class GroupNewActivity extends BaseActivity implements View.OnClickListener {

	public final int circleType = 1;
	public Button backButton;
	public Button okButton;
	public EditText nameEditText;
	public ChatGroupList circleList;
	public String groupName;

	/**
	 * Request code that onActivityResult matches to recognise the add-member screen's reply.
	 */
	private static final int ADD_MEMBER_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏

		setContentView(R.layout.group_new);	//set content view

		initViews();
		initData();
	}

	/**
	 * initData
	 */
	public final void initData() {
		String defaultName = getIntent().getStringExtra("DefaultName");
		if (!DateTextUtil.isEmpty(defaultName)) {
			//设置EditView的文本内容，并把输入光标移动到文本末尾
			nameEditText.setText(defaultName);
			nameEditText.setSelection(defaultName.length());
		}

		circleList = AppState.getInstance().getFriendRelations();
	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.group_new_back_btn);
		okButton = (Button) findViewById(R.id.group_new_ok_btn);
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		//群名称输入框设置文本监听器nameWatcher
		nameEditText = (EditText) findViewById(R.id.group_new_edittext);
		// nameWatcher is declared at the end of the class, but field initializers run before
		// onCreate, so it is already set here.
		nameEditText.addTextChangedListener(nameWatcher);
		//下一步即确定按钮初始为不可用
		okButton.setEnabled(false);	//setEnabled true表示可用，false表示不可用
		// This class never re-enables the button itself; nameWatcher is constructed with this
		// activity.
		okButton.setClickable(false);	//不可点击
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADD_MEMBER_CODE && resultCode == Activity.RESULT_OK) {
			Intent intent;
			
			// finish only marks the screen to close, so starting the detail screen right after
			// still works and leaves this screen off the back stack.
			finish();	//完成之后关闭自己
			
			if (data != null) {	//如果data不为空，跳转到群详情界面
				// A missing extra gives 0, which is then passed on as the circleId.
				long circleId = data.getLongExtra("NewCircleID", 0);	//Returns the value associated with the given key, or defaultValue 
				intent = new Intent(this, GroupDetailActivity.class);
				intent.putExtra("circleId", circleId);	//传递circleId
				startActivity(intent);
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickGuard.isFastClick flags are dropped, so one press cannot start the
		// add-member screen twice.
		if (ClickGuard.isFastClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.group_new_ok_btn:	//下一步
			// Unlike the rename screen, the name is not trimmed, so leading or trailing spaces
			// count toward the length and the duplicate check.
			groupName = nameEditText.getText().toString();
			checkNameAndNext(this.groupName);

			// The event is logged whether or not the name passed the checks.
			GaReporter.logEventIfNotNull(this, "Friends", "新建圈子-下一步", null, 0L);
			break;
		case R.id.group_new_back_btn:
			finish();
			break;
		}
	}

	/**
	 * 检查名称，不能相同
	 * 
	 * @param newCircleName
	 */
	public final void checkNameAndNext(String newCircleName) {
		// Accepts 1 to 42 characters inclusive; for example, 42 passes and 43 shows the length
		// warning.
		if (newCircleName.length() >= 1 && newCircleName.length() <= 42) {	//群名称限制为42个字符
			//遍历circleList 比较newCircleName和当前circle名称
			for (ChatGroup2 circle : circleList) {
				// Exact, case-sensitive comparison against every circle in the list.
				if (circle.title.equals(newCircleName)) {
					CustomDialog dialog;
					
					dialog = new CustomDialog(this);
					dialog.setTitle(R.string.warning);
					dialog.showMessageResource(R.string.circle_nameequals);
					dialog.alignMessageLeft();	//消息提示框左对齐
					dialog.showSingleButton(R.string.ok, null);
					dialog.show();
					return;		//同名不能创建
				}
			}

			Intent intent = new Intent(this, GroupAddMemberWhenCreateActivity.class);
			// Sends the groupName field, which onClick set to the same text that was just checked.
			intent.putExtra("NewGroupName", this.groupName);
			// Forwards the preset type from this screen's own intent, defaulting to 0.
			intent.putExtra("GroupPresetType", getIntent().getIntExtra("GroupPresetType", 0));
			// 直接跳转到添加人界面
			this.startActivityForResult(intent, ADD_MEMBER_CODE);
		} else {
			CustomDialog dialog;

			dialog = new CustomDialog(this);
			dialog.setTitle(R.string.warning);
			dialog.alignMessageLeft();	//消息提示框左对齐
			dialog.showMessageResource(R.string.circle_namelength);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
		}
	}

	public TextWatcher nameWatcher = new GroupNameWatcher(this);

}
