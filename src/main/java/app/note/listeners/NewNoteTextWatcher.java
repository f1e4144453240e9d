/*
 * Keeps the new-note title in step with the typed content and caps the content at 13000 UTF-8
 * bytes. After each edit the trimmed text becomes the title, cut to 30 characters plus an
 * ellipsis. Oversized content is shortened one character at a time and written back to the field.
 */
package app.note.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import ws.cysano.im.ui.note.NewNoteActivity;

public class NewNoteTextWatcher implements TextWatcher {

	public final NewNoteActivity activity;

	public NewNoteTextWatcher(NewNoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		int sStart = NewNoteActivity.getContentEdit(activity).getSelectionStart();

		Log.d("NewNoteActivity", "beforeTextChanged()--->sStart:" + sStart);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	

	}

	@Override
	public void afterTextChanged(Editable s) {

		// The trimmed text feeds both the title and the size check, so a cut-down note written
		// back has no surrounding whitespace.
		String contents = s.toString().trim();
		if (contents == null) {
			return;
		}

		// Example: a 45-character note shows its first 30 characters followed by "..."; 30 or
		// fewer are shown whole.
		if (contents.length() <= 30) {
			NewNoteActivity.getTitleView(activity).setText(contents);
		} else {
			NewNoteActivity.getTitleView(activity).setText(contents.substring(0, 30) + "...");
		}

		int sStart = NewNoteActivity.getContentEdit(activity).getSelectionStart();

		Log.d("NewNoteActivity", "afterTextChanged()--->sStart:" + sStart);
		try {
			byte[] bytes = contents.getBytes("UTF-8");
			if (bytes != null) {
				if (bytes.length > 13000) {
					bytes = contents.getBytes("UTF-8");
					// Each pass drops one char and re-encodes, so the work grows with how far the
					// text exceeds the byte limit.
					while (bytes != null) {
						// shorten until the UTF-8 size fits
						if (bytes.length <= 13000)	break;
						else {
							if (contents != null && contents.length() > 0) {
								contents = contents.substring(0, contents.length() - 1);
							}
						}
						bytes = contents.getBytes("UTF-8");
					}
					// setText runs this watcher again, but the text is now within 13000 bytes, so
					// that second pass does not call setText.
					NewNoteActivity.getContentEdit(activity).setText(contents);
				}
			}
		} catch (UnsupportedEncodingException e) {

		}
	}
}
