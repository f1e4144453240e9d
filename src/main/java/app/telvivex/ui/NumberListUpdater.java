/*
 * Runnable posted to the number-selection activity's handler that shows processed search results.
 * It hides the search button, description and tip layouts, then gives the filtered number map to
 * the phone adapter.
 */
package app.telvivex.ui;

import android.view.View;

import java.util.LinkedHashMap;

import ws.cysano.im.ui.telvivex.PrivateSelectLiangNumberActivity;

public class NumberListUpdater implements Runnable{
	public final LinkedHashMap numberMap;
	public final SearchResultProcessor processor;

	public NumberListUpdater(SearchResultProcessor processor, LinkedHashMap numberMap){
		this.processor = processor;
		this.numberMap = numberMap;
	}

	@Override
	public void run() {
		PrivateSelectLiangNumberActivity.getSearchButton(processor.receiver.activity).setVisibility(View.GONE);
		// A trimmed code input of exactly 10 characters hides the phone layout with INVISIBLE,
		// which keeps its space. Any other length shows the layout.
		if(PrivateSelectLiangNumberActivity.getCodeInput(processor.receiver.activity).getText().toString().trim().length() == 10){
			PrivateSelectLiangNumberActivity.getPhoneLayout(processor.receiver.activity).setVisibility(View.INVISIBLE);
		}else{
			PrivateSelectLiangNumberActivity.getPhoneLayout(processor.receiver.activity).setVisibility(View.VISIBLE);
		}
		PrivateSelectLiangNumberActivity.getDescLayout(processor.receiver.activity).setVisibility(View.GONE);
		PrivateSelectLiangNumberActivity.getTipLayout(processor.receiver.activity).setVisibility(View.GONE);
		PrivateSelectLiangNumberActivity.getPhoneAdapter(processor.receiver.activity).setFilteredCodes(numberMap);
	}	
}
