/*
 * Routes each button tap on the note display screen. Back sends a save request and closes the
 * screen. The request button either saves a note already approved or starts a save request, and
 * the save button saves. Delete and forward open a pop-up activity for a result. The request and
 * save paths are gated by a premium check and a fast-click check, while delete and forward share
 * the activity's canSave flag so only one pop-up opens.
 */
package app.note.listeners;

import android.content.Intent;
import android.view.View;

import app.chat.sync.ChatFileSync;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.FileSaveStatus;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;

import ws.cysano.im.ui.note.DeleteNotePopActivity;
import ws.cysano.im.ui.note.DisplayNoteContentActivity;
import ws.cysano.im.ui.note.ForwardNotePopActivity;
import ws.cysano.sentry.R;

public class DisplayNoteClickListener implements View.OnClickListener {

	public final DisplayNoteContentActivity activity;

	public DisplayNoteClickListener(DisplayNoteContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.display_text_content_back_button:
			if (ClickGuard.isFastClick()) {
				return;
			}

			// The save request is sent before isSaving is set and the activity finishes.
			DisplayNoteContentActivity.performSaveRequest(activity);
			activity.isSaving = true;

			activity.finish();
			break;

		case R.id.request_btn: {
			// On that package without premium access, only the premium dialog is shown and the tap
			// does nothing else.
			if (AppInstalledUtil.isCmnPackage(activity) && !PremiumFeatureTypes.isAllowed()) {
				AccountDialogs.showPremiumDialog(activity);
				return;
			}

			if (ClickGuard.isFastClick()) {
				return;
			}

			// STATUS_SAVED saves directly, and status 0 starts a new request. Any other status
			// leaves the tap with no effect.
			if (DisplayNoteContentActivity.getSaveStatus(activity) == FileSaveStatus.STATUS_SAVED) {
				DisplayNoteContentActivity.performSaveNote(activity);
			} else if (DisplayNoteContentActivity.getSaveStatus(activity) == 0) {
				// The button stays hidden while the request is pending;
				// DisplayNoteApprovedReceiver makes it visible again when approval for this
				// fileObjectId arrives.
				v.setVisibility(View.GONE);
				FileSaveStatus.updateSaveStatus(DisplayNoteContentActivity.getChatMessage(activity).fileObjectId,
						FileSaveStatus.STATUS_REQUESTING, FileSaveStatus.STATUS_REQUESTED, activity);

				// The file sync request and the data5 update happen only for lockLevel 0 messages.
				// For other levels only the save status is updated. kexinId must be a numeric
				// string, or parseLong throws.
				if (DisplayNoteContentActivity.getChatMessage(activity).lockLevel == 0) {
					ChatFileSync.requestFileSync(
							Long.parseLong(DisplayNoteContentActivity.getChatMessage(activity).kexinId),
							DisplayNoteContentActivity.getChatMessage(activity).jucoreMsgId, 60,
							DisplayNoteContentActivity.getChatMessage(activity).fileObjectId
					);

					ChatGroupMessageTable.setLongFieldByMsgId(activity, DisplayNoteContentActivity
							.getChatMessage(activity).id, 10L,
							"data5");
				}
			}
		}
		break;

		case R.id.save_btn:

			if (AppInstalledUtil.isCmnPackage(activity) && !PremiumFeatureTypes.isAllowed()) {
				AccountDialogs.showPremiumDialog(activity);
				return;
			}

			if (ClickGuard.isFastClick()) {
				return;
			}

			DisplayNoteContentActivity.performSaveNote(activity);
			break;

		case R.id.send_delete_btn:
		case R.id.receive_delete_btn:

			// delete the selected note

			if (DisplayNoteContentActivity.isCanSave(activity)) {
				DisplayNoteContentActivity.setCanSave(activity, false);
			} else {
				return;
			}

			Intent deleteIntent = new Intent(activity, DeleteNotePopActivity.class);

			// Request code 2 marks the delete result, while the forward branch uses 3.
			activity.startActivityForResult(deleteIntent, 2);
			break;

		case R.id.transfer_btn:

			// forward note to other user

			if (DisplayNoteContentActivity.isCanSave(activity)) {
				DisplayNoteContentActivity.setCanSave(activity, false);
			} else {
				return;
			}

			Intent i = new Intent(activity, ForwardNotePopActivity.class);

			activity.startActivityForResult(i, 3);

			break;

		default:

			break;
		}
	}
}
