package app.telvivex.ui;

import android.view.View;

import app.util.FileUtils;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

/**
 * Edits the password field at its cursor from keypad buttons whose tag is "down", "delete" or the
 * text to insert. A view with no tag fails at the equals call.
 */
public class KeypadClickListener implements View.OnClickListener{

  public final PrivateReceiveCallActivity activity;

  public KeypadClickListener(PrivateReceiveCallActivity activity){
    this.activity = activity;
  }
  @Override
  public void onClick(View v) {
    String inputStr = (String) v.getTag();
    StringBuffer realInputStr = new StringBuffer();
    // selection end position
    int position = PrivateReceiveCallActivity.getPasswordEdit(activity).getSelectionEnd();
    int maxLength = PrivateReceiveCallActivity.getPasswordEdit(activity).getText().length();
    // The text is split at the selection end. For "12|34", position 2 gives realStr "12" and
    // lastStr "34", and edits happen between them.
    String realStr =
      PrivateReceiveCallActivity.getPasswordEdit(activity).getText().toString().substring(0, position);
    String lastStr = "";
    if(maxLength > position){
      lastStr =
          PrivateReceiveCallActivity.getPasswordEdit(activity).getText()
              .toString()
              .substring(position, maxLength);
    }
    realInputStr.append(realStr);
    if(inputStr.equals("down")){
      PrivateReceiveCallActivity.triggerShowPasswordInput(activity);
    }else if(inputStr.equals("delete")){
      // delete
      if(realStr.length() > 0){// check whether there is content to be delete
        // Removes only the character just before the cursor. At position 0 realStr is empty, so
        // nothing changes.
        String remainStr = realInputStr.substring(0,realInputStr.length() - 1);
        realInputStr.setLength(0);
        realInputStr.append(remainStr);
        position = (position > 0) ? position - 1 : position;
        realInputStr.append(lastStr);// the last part of the characters
        PrivateReceiveCallActivity.getPasswordEdit(activity).setText(realInputStr.toString());
      }
    }else{
      // The limit is checked against the whole text, not only the text before the cursor.
      if(FileUtils.getMaxLength(PrivateReceiveCallActivity.getPasswordEdit(activity)) > maxLength){
        realInputStr.append(inputStr);
        realInputStr.append(lastStr);// the last part of the characters
        position++;
        PrivateReceiveCallActivity.getPasswordEdit(activity).setText(realInputStr.toString());
      }
    }
    // set cursor position
    PrivateReceiveCallActivity.getPasswordEdit(activity).setSelection(position);
  }
}
