package ws.cysano.im.ui.others.firstguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ws.cysano.sentry.R;

/**
 * One page of the first-run guide, chosen by the "Mode" argument 0..3: messages, calls, contacts,
 * vault. A tap on the last page ends the guide.
 */
public class FgPageOneFragment extends Fragment implements View.OnClickListener {
	private static final int[] PAGE_IMAGES = {R.drawable.guide_page_msg, R.drawable.guide_page_call,
			R.drawable.guide_page_contacts, R.drawable.guide_page_vault_1};
	/** Each page's words, in the same order as its picture. */
	private static final int[] PAGE_TITLES = {R.string.tips_tricks_self_destruct_message, R.string.Key_6098_private_call,
			R.string.contacts_hidden_contacts, R.string.advan_set_vault_title};
	private static final int[] PAGE_TEXTS = {R.string.Key_5058_feedback_self_destruct_message,
			R.string.Key_6496_call_protection_premium_detail, R.string.ncontact_default_care_text,
			R.string.advan_set_vault_content};

	public int mode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		if (arguments != null) {
			mode = arguments.getInt("Mode");
		} else if (savedInstanceState != null) {
			mode = savedInstanceState.getInt("Mode");
		}
		View view = inflater.inflate(R.layout.fg_page_one, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.fg_page_image);
		int page = Math.max(0, Math.min(mode, PAGE_IMAGES.length - 1));
		image.setImageResource(PAGE_IMAGES[page]);
		((TextView) view.findViewById(R.id.fg_page_title)).setText(PAGE_TITLES[page]);
		((TextView) view.findViewById(R.id.fg_page_text)).setText(PAGE_TEXTS[page]);
		if (mode == PAGE_IMAGES.length - 1) {
			view.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Mode", mode);
	}

	@Override
	public void onClick(View v) {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
