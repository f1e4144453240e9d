/*
 * Handles the delete button of a chat document screen. A guard first drops repeated taps. It then
 * calls ChatGroupSaveHelper.handleSaveRequest with the message id and removes the local copy when
 * isSelf is 0. Finally it closes the screen.
 */
package app.syvevia.ui;

import android.view.View;

import java.io.File;

import chat.save.ChatGroupSaveHelper;
import app.util.ClickGuard;
import app.util.FileUtils;

import ws.cysano.im.ui.private_document.ChatSyveViaInfoActivity;

/** 点击删除按钮的监听事件 */
public class ChatDocDeleteListener implements View.OnClickListener
{
    public final ChatSyveViaInfoActivity activity;

    public ChatDocDeleteListener(ChatSyveViaInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick( View v )
    {
        if (ClickGuard.isRepeatedClick())
        {
            return;
        }
        ChatGroupSaveHelper.handleSaveRequest(activity.chatMessage.jucoreMsgId, activity);

        // 本地保存目录的dat和manifest删除
        if (activity.chatMessage.isSelf == 0)
        {
            // The data file at filePath and the manifest at filePath plus ".manifest" are removed
            // together, and getDocData is read once for each.
            File file = new File(ChatSyveViaInfoActivity.getDocData(activity).filePath);
            FileUtils.deleteFile(file);
            File manifest = new File(ChatSyveViaInfoActivity.getDocData(activity).filePath + ".manifest");
            FileUtils.deleteFile(manifest);
        }
        activity.finish();// 删除并返回
    }
}
