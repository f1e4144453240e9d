/*
 * Reloads the notes of the tapped record's type into the note screen. It then updates the title
 * count, switches between the empty view and the list, and gives the new list to the adapter.
 */
package app.note.listeners;

import android.view.View;

import java.util.List;

import app.countrycode.PhoneRecord;
import app.telvivex.db.ItemAccessHelper;

import ws.cysano.im.ui.note.NoteActivity;
import ws.cysano.sentry.R;

public class NoteLoadClickListener implements View.OnClickListener {

	public final NoteActivity activity;
	public final PhoneRecord note;

	public NoteLoadClickListener(NoteActivity activity, PhoneRecord note) {
		this.activity = activity;
		this.note = note;
	}

	@Override	
	public void onClick(View v) {
		// load notes
		ItemAccessHelper.refreshNotes(note.type, activity);

		// The list is read through getNotes after refreshNotes runs for note.type.
		List<PhoneRecord> notes = ItemAccessHelper.getNotes(activity);

		if (notes != null && !notes.isEmpty()) {
			// Example: five notes give the safebox_notes text followed by "(5)".
			NoteActivity.getTitleView(activity).setText(
					activity.getResources().getString(R.string.safebox_notes) + "(" + notes.size()
							+ ")");
			NoteActivity.getEmptyView(activity).setVisibility(View.GONE);
			NoteActivity.getListView(activity).setVisibility(View.VISIBLE);
		} else {
			NoteActivity.getTitleView(activity).setText(R.string.safebox_notes);
			NoteActivity.getEmptyView(activity).setVisibility(View.VISIBLE);
			NoteActivity.getListView(activity).setVisibility(View.GONE);
		}

		// A null list is passed on unchanged, and the adapter's getCount then reports 0 rows.
		NoteActivity.getNoteAdapter(activity).updateNotes(notes);
		NoteActivity.getNoteAdapter(activity).notifyDataSetChanged();
	}
}
