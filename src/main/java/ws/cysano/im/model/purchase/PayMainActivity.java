package ws.cysano.im.model.purchase;

import ws.cysano.im.ui.pay.AndroidPayMainActivity;

/**
 * The purchase screen as the gift screens start it: AndroidPayMainActivity, which reads the same
 * extras (planId, price, receiver_user_id, tag, orderAction).
 */
public class PayMainActivity extends AndroidPayMainActivity {
}
