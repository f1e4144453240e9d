package ws.cysano.im.ui.chat.vcard;

public class VcardSavePopupActivity extends ws.cysano.im.ui.view.BaseActivity {
}
