/*
 * Copies the selected gallery images into the lock screen directory on a background thread. It
 * snapshots the activity's selection map into albumItems, then copies each file to a new .dat name
 * and points that item's name and path at the copy. Progress goes to the activity's handler: code
 * 5 after every item, preceded by code 6 when the item fails. Clearing the activity's saving flag
 * stops the loop before the next item.
 */
package app.lock.listeners;

import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import app.model.net.AppPaths;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.others.VisibleAlbumGridActivity;

public class VisibleAlbumCopyThread extends Thread {
    private final VisibleAlbumGridActivity activity;

    public VisibleAlbumCopyThread(VisibleAlbumGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        StringBuffer sb = new StringBuffer();
        sb.append(MediaStore.Images.Thumbnails.IMAGE_ID).append("  = ?");
        StringBuffer whereBuffer = new StringBuffer();
        whereBuffer.append(MediaStore.Images.Media._ID).append("  = ?");

        // albumItems is replaced by a new list on each run, so the handler later reads only this
        // run's items.
        activity.albumItems = new ArrayList<VisibleAlbumData>();

        for (Map.Entry<Integer, Object> entry : VisibleAlbumGridActivity
                .getSelectedItems(activity).entrySet()) {
            VisibleAlbumData data = (VisibleAlbumData) entry.getValue();
            activity.albumItems.add(data);
        }

        long lastDate = 0;
        for (Iterator<VisibleAlbumData> items = activity.albumItems.iterator(); items.hasNext(); ) {
            VisibleAlbumData albumData = items.next();
            // The flag is checked before each copy, so a cancel lets at most the current file
            // finish.
            if (!VisibleAlbumGridActivity.isSaving(activity)) {
                break;
            }
            String contentUrl = albumData.filePath;
            long createDate = Math.max(System.currentTimeMillis(), lastDate + 1);
            lastDate = createDate;
            // The name is the current time in milliseconds, kept above the previous item's name so
            // each copy gets its own file, e.g. 1700000000000 gives lockScreenDir
            // + "1700000000000.dat".
            String fileName = String.valueOf(createDate);
            // The lock screen directory is created on first use.
            String dir = AppPaths.lockScreenDir;
            File tmpFile = new File(dir);

            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }

            // The directory and name are joined with no separator added, so lockScreenDir must
            // already end with one.
            String pathName = dir + fileName + ".dat";
            File inFile = new File(contentUrl);

            File outFile = new File(pathName);
            // If the source file is missing, the thread sends a failure and then a progress step,
            // and the item stays in albumItems with its original path.
            if (inFile.exists()) {
                try {
                    Logger.info("VisibleAlbumGridActivity", "copy lockscreen pic file" + pathName);
                    FileUtils.copyFile(inFile, outFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    outFile.delete();
                    // The failed item leaves the list, so no entry points at the original or a
                    // partial copy.
                    items.remove();
                    // Code 6 is sent before 5, so the failure toast shows and the progress count
                    // still advances for this item.
                    activity.handler.obtainMessage(6).sendToTarget();
                    activity.handler.obtainMessage(5).sendToTarget();
                    continue;
                }
                // Only after a successful copy does the item point at the copied file.
                albumData.fileName = fileName;
                albumData.filePath = pathName;
                activity.handler.obtainMessage(5).sendToTarget();
            } else {
                activity.handler.obtainMessage(6).sendToTarget();
                activity.handler.obtainMessage(5).sendToTarget();
            }
        }
    }
}
