package app.ui.dialog;

import android.view.View;
import android.widget.EditText;

import app.broadcast.AccountReset;
import app.util.StringUtil;

import ws.cysano.im.ui.TempMainUI;

public class SearchByIdClickListener implements View.OnClickListener {
    public final TempMainUI ui;
    public final EditText input;

    public SearchByIdClickListener(TempMainUI ui, EditText input) {
        this.ui = ui;
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        // Leading and trailing whitespace is dropped before the emptiness check.
        String kexinId = input.getText().toString().trim();
        if (!StringUtil.isEmpty(kexinId)) {
            // The trimmed text must parse as a long; Long.parseLong throws NumberFormatException
            // otherwise.
            AccountReset.sendDeleteMessages(Long.parseLong(kexinId), ui);
        }
    }
}
