package app.base.core.ui.dropbox.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import app.secure.client.core.doc.DocRecord;
import ws.cysano.sentry.R;

/**
 * Document transfers (Dropbox uploads or downloads, queued or logged): the file name, the size
 * done of the total and, while queued (status 2) or running (status 3), a progress bar.
 */
public class PresentAdapter extends BaseAdapter {
	public final Context context;
	public ArrayList<DocRecord> items;

	public PresentAdapter(Context context, ArrayList<DocRecord> items) {
		this.context = context;
		this.items = items == null ? new ArrayList<DocRecord>() : items;
	}

	public void updateItems(ArrayList<DocRecord> items) {
		this.items = items == null ? new ArrayList<DocRecord>() : items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DocRecord getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.doc_transfer_item, parent, false);
		}
		DocRecord record = getItem(position);
		((TextView) convertView.findViewById(R.id.doc_transfer_item_name)).setText(record.name);
		boolean inQueue = record.status == 2 || record.status == 3;
		String total = Formatter.formatFileSize(context, record.totalSize);
		((TextView) convertView.findViewById(R.id.doc_transfer_item_size)).setText(inQueue
				? Formatter.formatFileSize(context, record.transferredSize) + " / " + total : total);
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.doc_transfer_item_progress);
		progress.setVisibility(inQueue ? View.VISIBLE : View.GONE);
		progress.setProgress(record.totalSize > 0 ? (int) (record.transferredSize * 100 / record.totalSize) : 0);
		return convertView;
	}
}
