/*
 * Routes a tapped chat message to the screen that shows it. openMessage picks an openX method by
 * messageType, and each openX only forwards to its showX partner. That showX asks PermissionHelper
 * for the runtime permission it needs before building an Intent. When requestIfNeeded returns
 * false, showX returns early and hands over a callback holding the same arguments. The image,
 * contact, note and document callbacks call back into openX, so the permission check runs again
 * before anything starts. The image, video, contact and note viewers and the in-app map start for
 * result with request code 12. The document viewer and the external map link use plain
 * startActivity.
 */
package app.chat.listener;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.core.callback.LocalCrypto;
import k.a.a.h.u.lock.MessageLockHelper;
import app.perm.PermissionHelper;
import app.util.PhoneCallUtil;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.ChatSinglePhotoActivity;
import ws.cysano.im.ui.chat.map.GoogleMapV2Activity;
import ws.cysano.im.ui.chat.vcard.VcardContactShowActivity;
import ws.cysano.im.ui.note.DisplayNoteContentActivity;
import ws.cysano.im.ui.private_document.ChatSyveViaInfoActivity;

/**
 * Handles opening different types of chat messages
 */
public class ChatMessageOpener {

    /**
     * Opens a message based on its type
     *
     * @param message The message to open
     * @param activity The activity context
     * @param locationRead Whether to open a location in the in-app map
     * @param anInt Unused parameter
     */
    public static void openMessage(ChatGroupMessage message, Activity activity, boolean locationRead, int anInt) {
        // This runs first for every message, including types that match no branch below and so
        // open nothing.
        MessageLockHelper.lockIfNeeded(message, activity);

        String msgString = message.message;
        int msgType = message.messageType;
        // subPath carries the location string for types 3 and 103; when it is null those messages
        // open nothing.
        String location = message.subPath;
        new LocalCrypto();

        // Type 5 opens as video, 3 and 103 as location, 2 and 102 as image, 4 as contact, 60 as
        // note and 61 as document; any other type only passes through the lock helper above.
        if (msgType == 5) {
            openVideo(activity, msgString, message);
        } else if (msgType == 3 || 103 == msgType) {
            if (location != null) {
                openLocation(location, activity, message, locationRead);
            }
        } else if (msgType == 2 || 102 == msgType) {
            // The viewer gets the path with its first scompress swapped for fcompress, so
            // /chat/scompress/a.jpg becomes /chat/fcompress/a.jpg; a path without scompress passes
            // unchanged, and a null message text throws here.
            openImage(activity, msgString.replaceFirst("scompress", "fcompress"), message);
        } else if (msgType == 4) {
            openContact(activity, message);
        } else if (60 == msgType) {
            openNote(activity, message);
        } else if (61 == msgType) {
            openDocument(activity, message);
        }
    }

    /**
     * Open location in map
     */
    public static void openLocation(String location, Activity activity, ChatGroupMessage message,
                                    boolean locationRead) {
        showLocation(location, activity, message, locationRead);
    }

    /**
     * Open image in viewer
     */
    public static void openImage(Activity activity, String path, ChatGroupMessage message) {
        showImage(activity, path, message);
    }

    /**
     * Open document viewer
     */
    public static void openDocument(Activity activity, ChatGroupMessage message) {
        showDocument(activity, message);
    }

    /**
     * Open video player
     */
    public static void openVideo(Activity activity, String path, ChatGroupMessage message) {
        showVideo(activity, path, message);
    }

    /**
     * Open contact in vCard viewer
     */
    public static void openContact(Activity activity, ChatGroupMessage message) {
        showContact(activity, message);
    }

    /**
     * Open note viewer
     */
    public static void openNote(Activity activity, ChatGroupMessage message) {
        showNote(activity, message);
    }

    /**
     * Show location in Google Maps
     */
    public static void showLocation(String location, Activity activity, ChatGroupMessage message, boolean locationRead) {
        // Permission check
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // When requestIfNeeded returns false nothing opens now; the callback it receives carries
        // the same location, activity, message and locationRead flag.
        if (!PermissionHelper.getInstance().requestIfNeeded(
                "ClickMsgLocation",
                "location",
                true,
                permissions,
                new ForwardMessageCallback(location, activity, message, locationRead),
                activity)) {
            return;
        }

        // Only the text before the last comma is used: for "12.5,45.1,x" from is "12.5,45.1". With
        // no comma the index is -1, and with a comma only at the start it is 0; in both cases
        // nothing opens.
        int index = location.lastIndexOf(",");
        if (index > 0) {
            String from = location.substring(0, index);

            // No map opens at all when the default country detected for this activity has the
            // domain name CN.
            if (!"CN".equals(PhoneCallUtil.detectDefaultCountry(activity).domainName)) {
                // When locationRead is true, the in-app GoogleMapV2Activity opens with the
                // message. When it is false, a maps.google.com query goes to whatever app handles
                // ACTION_VIEW.
                if (locationRead) {
                    Intent intent = new Intent(activity, GoogleMapV2Activity.class);
                    intent.putExtra("msgId", message.jucoreMsgId);
                    intent.putExtra("from", from);
                    intent.putExtra("cgm", message);
                    intent.putExtra("fromActivity", "ClickMessage");
                    activity.startActivityForResult(intent, 12);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // from is URL-encoded, commas kept, into the q parameter.
                    intent.setData(Uri.parse("http://maps.google.com/maps?hl=zh" + "&mrt=loc" + "&q=" + Uri.encode(from, ",")));
                    // Any exception from startActivity, such as ActivityNotFoundException when no
                    // app handles the URL, is caught and dropped, so the tap then does nothing.
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Show image in full-screen viewer
     */
    public static void showImage(Activity activity, String path, ChatGroupMessage message) {
        // Permission check
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // The callback keeps the path exactly as passed here, so a retry opens the same
        // already-rewritten fcompress file.
        if (!PermissionHelper.getInstance().requestIfNeeded(
                "ClickMsgImg",
                "camera",
                true,
                permissions,
                new ImageClickPermissionCallback(activity, path, message),
                activity)) {
            return;
        }

        // srcFile names the file to display and msgId is the message's jucore id.
        Intent intent = new Intent(activity, ChatSinglePhotoActivity.class);
        intent.putExtra("srcFile", path);
        intent.putExtra("cgm", message);
        intent.putExtra("msgId", message.jucoreMsgId);
        activity.startActivityForResult(intent, 12);
    }

    /**
     * Show video in player
     */
    public static void showVideo(Activity activity, String path, ChatGroupMessage message) {
        // Permission check
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        // A video needs both CAMERA and READ_EXTERNAL_STORAGE before it opens.
        if (!PermissionHelper.getInstance().requestIfNeeded(
                "ClickMsgVideo",
                "camera",
                true,
                permissions,
                new ShareMessageCallback(activity, path, message),
                activity)) {
            return;
        }

        // A video opens in the same ChatSinglePhotoActivity as an image, with the same extras; its
        // path is the unchanged message text.
        Intent intent = new Intent(activity, ChatSinglePhotoActivity.class);
        intent.putExtra("srcFile", path);
        intent.putExtra("cgm", message);
        intent.putExtra("msgId", message.jucoreMsgId);
        activity.startActivityForResult(intent, 12);
    }

    /**
     * Show contact in vCard viewer
     */
    public static void showContact(Activity activity, ChatGroupMessage message) {
        // Permission check
        String[] permissions = {Manifest.permission.READ_CONTACTS};
        if (!PermissionHelper.getInstance().requestIfNeeded(
                "ClickMsgContacts",
                "contact",
                true,
                permissions,
                new ContactClickPermissionCallback(activity, message),
                activity)) {
            return;
        }

        // The self and isHiddenContact extras are true only when isSelf or vcardIsHiddenContact
        // equals exactly 1; any other value gives false.
        int isSelf = message.isSelf;
        Intent intent = new Intent(activity, VcardContactShowActivity.class);
        // For a contact message, the message text is the vCard file path.
        intent.putExtra("vcardPath", message.message);
        if (isSelf == 1) {
            intent.putExtra("self", true);
        } else {
            intent.putExtra("self", false);
        }
        intent.putExtra("cgm", message);
        intent.putExtra("msgId", message.jucoreMsgId);
        if (message.vcardIsHiddenContact == 1) {
            intent.putExtra("isHiddenContact", true);
        } else {
            intent.putExtra("isHiddenContact", false);
        }
        activity.startActivityForResult(intent, 12);
    }

    /**
     * Show note in viewer
     */
    public static void showNote(Activity activity, ChatGroupMessage message) {
        // Permission check
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!PermissionHelper.getInstance().requestIfNeeded(
                "ClickMsgNote",
                "storage",
                true,
                permissions,
                new NoteClickPermissionCallback(activity, message),
                activity)) {
            return;
        }

        // The note viewer gets only the cgm extra.
        Intent intent = new Intent(activity, DisplayNoteContentActivity.class);
        intent.putExtra("cgm", message);
        activity.startActivityForResult(intent, 12);
    }


    /**
     * Show document in viewer
     */
    public static void showDocument(Activity activity, ChatGroupMessage message) {
        // Permission check
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!PermissionHelper.getInstance().requestIfNeeded(
                "ClickMsgDocument",
                "storage",
                true,
                permissions,
                new DocumentClickPermissionCallback(activity, message),
                activity)) {
            return;
        }

        // datas carries the message text; unlike the other viewers, this one starts without asking
        // for a result.
        Intent intent = new Intent(activity, ChatSyveViaInfoActivity.class);
        intent.putExtra("cgm", message);
        intent.putExtra("datas", message.message);
        activity.startActivity(intent);
    }

}
