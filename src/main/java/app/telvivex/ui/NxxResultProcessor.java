package app.telvivex.ui;

import java.util.ArrayList;
import java.util.List;

import ws.cysano.im.telvivex.bean.CodeBean;

/**
 * The special numbers a search found: those not shown yet (not sent) are kept, off the UI
 * thread, and handed to the list (CodeListTask).
 */
public class NxxResultProcessor extends LiangNumberPresenter implements Runnable {

	public final SearchResultReceiver receiver;
	public final List numbers;

	public NxxResultProcessor(SearchResultReceiver receiver, List numbers) {
		super(receiver.activity);
		this.receiver = receiver;
		this.numbers = numbers;
	}

	@Override
	public void run() {
		List<CodeBean> fresh = new ArrayList<CodeBean>();
		for (Object number : numbers) {
			if (number instanceof CodeBean && !((CodeBean) number).sent) {
				fresh.add((CodeBean) number);
			}
		}
		new CodeListTask(this, fresh).run();
	}
}
