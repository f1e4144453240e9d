package app.chat.listener;

import android.content.Context;

import java.io.File;

import app.util.FileUtils;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * File cleanup utility for chat message deletion.
 */
public class MessageFileCleaner {

    /**
     * Delete all files associated with a message
     *
     * @param message The chat group message
     * @param context The application context
     */
    public static void deleteMessageFiles(ChatGroupMessage message, Context context) {
        // A null message is a no-op.
        if (message == null) {
            return;
        }

        // Only type 102 has files removed. Every other type returns without touching disk.
        if (102 == message.messageType) {
            // Delete thumbnail and original image
            String filePath = message.message;
            // ".../scompress/a.jpg" becomes ".../fcompress/a.jpg". Without "scompress" in the
            // path, both deletes target the same file.
            String scompressP = filePath.replaceFirst("scompress", "fcompress");
            FileUtils.deleteFile(new File(filePath));
            FileUtils.deleteFile(new File(scompressP));

            // If sent by me, delete encrypted images
            if (1 == message.isSelf) {
                // ".../scompress/a.jpg" becomes ".../scompress/a.jpg" →
                // ".../original/encrypttmp/a.jpg" under the same parent path.
                String encryptp = filePath.replaceFirst("scompress", "original/encrypttmp");
                FileUtils.deleteFile(new File(encryptp));
            }
        }
    }
}
