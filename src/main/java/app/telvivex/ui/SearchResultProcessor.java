/*
 * Background runnable that prepares special-number search results. It drops numbers already owned,
 * marks each remaining bean as sent with the free-chance count, and posts the resulting map to the
 * activity's handler for display.
 */
package app.telvivex.ui;

import android.content.Intent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import app.telvivex.db.TelviVexTableOperation;
import app.util.TelviVexUtils;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.PrivateSelectLiangNumberActivity;

public class SearchResultProcessor implements Runnable {
	public final List numbers;
	public final Intent intent;
	public final SearchResultReceiver receiver;
	
	public SearchResultProcessor(SearchResultReceiver receiver, Intent intent, List numbers){
		this.receiver = receiver;
		this.intent = intent;
		this.numbers = numbers;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		LinkedHashMap numberMap = new LinkedHashMap();
		int chance = intent.getIntExtra("freechance", 0);
		List<String> ownerNumber = TelviVexTableOperation.queryAllPhoneNumbersWithTrial();
		// Walks backwards so that removing an index doesn't skip the next entry. This changes the
		// list that was passed in.
		for(int i = numbers.size() - 1 ; i >= 0 ; i--){
			if (ownerNumber.contains(((CodeBean)numbers.get(i)).phoneNumber)){
				numbers.remove(i);
			}
		}
		
		for(Iterator it = numbers.iterator() ; it.hasNext() ;){
			CodeBean bean = (CodeBean) it.next();
			bean.sent = true;
			// retryCount takes the freechance extra, which is 0 when absent.
			bean.retryCount = chance;
			bean.cityName = TelviVexUtils.capitalizeWords(bean.cityName);
			// LinkedHashMap keeps the search order, and every entry starts as false.
			numberMap.put(bean, false);
		}
		
		PrivateSelectLiangNumberActivity.getHandler(receiver.activity).post(new NumberListUpdater(this, numberMap));
	}	
}
