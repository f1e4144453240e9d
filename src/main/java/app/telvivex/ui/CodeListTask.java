/*
 * Runnable for a background thread that flags every code in the list, then posts a
 * LiangNumberViewTask to the activity's handler; the view task reads this task's owner and codes.
 */
package app.telvivex.ui;

import java.util.Iterator;
import java.util.List;

import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.PrivateSelectLiangNumberActivity;

/**
 * Marks all codes as sent, then updates the phone list on the UI thread
 */
public class CodeListTask implements Runnable{

    public final LiangNumberPresenter owner;
    public final List codes;

    public CodeListTask(LiangNumberPresenter owner, List codes) {
        this.owner = owner;
        this.codes = codes;
    }

    @Override
    public void run() {
        for (Iterator iterator = codes.iterator(); iterator.hasNext();) {
            CodeBean bean = (CodeBean) iterator.next();
            bean.sent = true;
        }
        // The view task is given this task itself, so it shows the same list objects that were
        // just flagged, and the view changes run on the handler's thread.
        PrivateSelectLiangNumberActivity.getHandler(owner.activity).post(new LiangNumberViewTask(this));
    }
}
