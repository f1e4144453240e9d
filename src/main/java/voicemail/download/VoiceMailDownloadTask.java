/*
 * Runs one voicemail download on its own thread. It fetches the playlist into the cache directory,
 * parses it for the key and segment URLs and downloads both. It then decodes the segment with
 * VoiceMailDecryptor, re-encrypts the result with LocalCrypto into the output directory and
 * records that path in ChatGroupMessageTable. Each step runs only when the one before it
 * succeeded. Whatever happens, the finally block deletes the intermediate files and removes the
 * message id from VoiceMailDownloader.runningIds.
 */
package voicemail.download;

import java.io.File;
import java.io.IOException;

import app.model.net.AppPaths;
import app.core.callback.LocalCrypto;
import app.messenger.client.core.telvivex.decrypt.VoiceMailDecryptor;
import app.telvivex.db.ChatGroupMessageTable;
import app.util.FileUtils;
import app.util.ImagePathUtil;
import app.util.Logger;

/*
* 语音信箱文件下载、解密、转码
* 1.downloadAndCheck
* 2.parsePlaylist
* 3.downloadAndCheck
* 4.downloadAndCheck
* 5.decryptSegment
* 6.decryptSegment
* 7.decryptVoiceMailMp3
* 8.encryptFileWithId
* 9.setEncryptedFieldByRowId
* 清理缓存文件
 */
//语音信箱文件下载、解密、转码
public class VoiceMailDownloadTask implements Runnable {

    /**
     * Supplies the URLs, message id and type, and holds the parsed key and segment URLs between
     * steps.
     */
    public final VoiceMailDownloader downloader;

    public VoiceMailDownloadTask(VoiceMailDownloader downloader){
        this.downloader = downloader;
    }
    @Override
    public void run() {
        //缓存文件路径
        String dirM3u8 = downloader.buildFilePath(AppPaths.cacheDir, "m3u8_");
        // Like the m3u8 path above, each path is directory, separator, prefix and message id,
        // which matches the names downloadAndCheck saves in the cache directory.
        String dirKey = downloader.buildFilePath(AppPaths.cacheDir, "key_");
        String dirMp3 = downloader.buildFilePath(AppPaths.cacheDir, "mp3_");
        //解码文件路径
        String dirDecnryptMp3 = downloader.buildFilePath(AppPaths.decryptDir, "mp3_");
        //加密文件路径
        String dirEncryptMp3 = downloader.buildFilePath(AppPaths.outputDir, "mp3_");

        try {
        // download m3u8 file
        boolean downKeyRet = false;
        boolean downMp3Ret = false;
        boolean downM3u8 = downloader.downloadAndCheck(downloader.getM3u8Url(), "m3u8_" + downloader.getMessageId());//下载m3u8文件
        if (downM3u8) {
            try {
                // A parse failure is only printed. keyUrl and segmentUrl then keep their earlier
                // values, and the downloads below still run with them.
                downloader.parsePlaylist();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //download keyFile file
            downKeyRet = downloader.downloadAndCheck(downloader.getKeyUrl(), "key_" + downloader.getMessageId());
            //download mp3 file
            downMp3Ret = downloader.downloadAndCheck(downloader.getSegmentUrl(), "mp3_" + downloader.getMessageId());

            if (downKeyRet && downMp3Ret) {
                Logger.info("VoiceMailDownloadUtil", "download all success . id =" + downloader.getMessageId());
                // Both results are ignored; decoding follows regardless.
                downloader.decryptSegment(AppPaths.outputDir, "mp3_" + downloader.getMessageId());
                downloader.decryptSegment(AppPaths.decryptDir, "mp3_" + downloader.getMessageId());

                //对语音信箱文件进行解码
                VoiceMailDecryptor decryptor = new VoiceMailDecryptor();
                boolean ret = decryptor.decryptVoiceMailMp3(dirKey, dirMp3, dirDecnryptMp3);
                if (ret) {
                    Logger.info("VoiceMailDownloadUtil", "decryptVoiceMailMp3 success . id =" + downloader.getMessageId());
                    //加密解码音频
                    LocalCrypto crypto = new LocalCrypto();
                    boolean encryptFileSuccess = crypto.encryptFileWithId(dirDecnryptMp3, dirEncryptMp3, downloader.getMessageType());
                    if (encryptFileSuccess) {
                        Logger.info("VoiceMailDownloadUtil", "encryptFileSuccess success . id =" + downloader.getMessageId());
                        //将路径保存到数据库
                        ChatGroupMessageTable.setEncryptedFieldByRowId(null, downloader.getMessageId(), ImagePathUtil.getImagePath(dirEncryptMp3), "message", downloader.getMessageType());
                    }
                }
            }
        }
        } finally {
        //删除缓存文件
        FileUtils.delete(new File(dirM3u8));
        // The encrypted output file is kept; only the intermediate cache and decrypt files are
        // deleted.
        FileUtils.delete(new File(dirKey));
        FileUtils.delete(new File(dirMp3));
        FileUtils.delete(new File(dirDecnryptMp3));
        // Runs even after a runtime exception, so the id never stays in runningIds once this task
        // ends.
        VoiceMailDownloader.runningIds.remove(downloader.getMessageId());
        }
    }
}
