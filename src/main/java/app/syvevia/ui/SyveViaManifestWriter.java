/*
 * Writes and manages the encrypted property-list manifest that sits beside each encrypted document
 * file, and moves and deletes the pair. The manifest path is derived from the data path by
 * replacing its four-character suffix with .manifest. Both save methods build the XML in memory
 * and write it in plain form to a per-user temp folder. They then encrypt it to the manifest path
 * with the local crypto helper and delete the temp copy. saveLocal also encrypts the source file
 * itself, with a freshly made key recorded in the manifest.
 */
package app.syvevia.ui;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.crypto.AesRsaCrypto;
import app.crypto.FileCipher;
import app.util.CompatStringUtil;
import app.util.DateFormats;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.model.private_doc.SyveViaData;

public class SyveViaManifestWriter {
    public String tag = "SyveViaFileOpt";

    public Context context;
    public String path;
    public String manifestPath;

    public SyveViaManifestWriter(Context context, String encFilePath) {
        this.context = context;
        this.path = encFilePath;
        // Assumes a four-character suffix such as .dat: /docs/123.dat gives /docs/123.manifest. A
        // path shorter than four characters makes substring throw.
        this.manifestPath = encFilePath.substring(0, encFilePath.length() - 4) + ".manifest";
    }

    /**
     * Packs up to the first eight characters of the converted name into a long, with the first
     * character in the highest byte; null or empty gives 0. E.g. "ab" gives 97·2^56 + 98·2^48.
     */
    public final long computeNameOrder(String name) {
        long nameOrderValue = 0;

        if (name == null || name.length() == 0) {
            return nameOrderValue;
        }

        final String convertedName = CompatStringUtil.convertText(name);
        char[] chars = convertedName.toCharArray();
        // packs at most the first 8 chars, the first one in the highest byte
        int count = convertedName.length() > 8 ? 8 : convertedName.length();
        for (int i = 0; i < count; i++) {
            nameOrderValue += (long) chars[i] << (7 - i) * 8;
        }
        return nameOrderValue;
    }

    /**
     * Emits one key/string pair for the plist dict; xmlInteger and xmlDate differ only in the
     * value tag.
     */
    public final String xmlString(final String key, final String value) {
        String result = "";
        result += "<key>" + key + "</key>\n";
        result += "<string>" + value + "</string>\n";
        return result;
    }

    public final String xmlInteger(final String key, final String value) {
        String result = "";
        result += "<key>" + key + "</key>\n";
        result += "<integer>" + value + "</integer>\n";
        return result;
    }

    public final String xmlDate(final String key, final String value) {
        String result = "";
        result += "<key>" + key + "</key>\n";
        result += "<date>" + value + "</date>\n";
        return result;
    }

    /**
     * Describes a plain source file: size and timestamp come from the file on disk, type from the
     * name's extension or an empty string, and the given Base64 key goes in the aes entry.
     */
    public String buildFileEntry(File file, final String keyString, final String name) {
        String result = "";

        long nameOrderValue = computeNameOrder(name);
        String nameOrder = String.valueOf(nameOrderValue);

        String size = String.valueOf(file.length());

        String type = SyveViaUtils.extension(name) == null ? "" : SyveViaUtils.extension(name);

        // The space in the formatted time is replaced by T and a Z is appended, giving an ISO
        // 8601-style value.
        String modified = DateFormats.formatDateTime(new Date(file.lastModified())).replace(" ", "T") + "Z";

        result += xmlString("name", name);
        result += xmlInteger("nameorder", nameOrder);
        result += xmlString("type", type);
        result += xmlInteger("size", size);
        result += xmlString("aes", keyString);
        result += xmlDate("createtime", modified);
        return result;
    }

    /**
     * Describes an existing document from its stored fields; createTime must be non-null, since
     * replace is called on it directly.
     */
    public String buildDocEntry(SyveViaData data) {
        String result = "";

        long nameOrderValue = computeNameOrder(data.name);
        String nameOrder = String.valueOf(nameOrderValue);

        String createTime = data.createTime.replace(" ", "T") + "Z";

        result += xmlString("name", data.name);
        result += xmlInteger("nameorder", nameOrder);
        result += xmlString("type", data.type);
        result += xmlInteger("size", String.valueOf(data.size));
        result += xmlString("aes", data.aesKey);
        result += xmlDate("createtime", createTime);
        return result;
    }

    /**
     * Keeps both file names and moves the data file before the manifest; if the first move throws,
     * the second is skipped and the error is only logged.
     */
    public void moveTo(final String dirPath) {
        final String nextDirPath = dirPath + "/"
                + SyveViaUtils.fileName(path);
        final String nextManifestDirPath = dirPath + "/"
                + SyveViaUtils.fileName(manifestPath);

        try {
            FileUtils.moveFile(new File(path), new File(nextDirPath));
            FileUtils.moveFile(new File(manifestPath), new File(nextManifestDirPath));
        } catch (IOException e) {
            Logger.error(tag, "move file failed, dest:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Re-encodes an existing document's metadata, as the encrypt job does for each copy; no data
     * file is written here.
     */
    public void saveManifest(SyveViaData data) throws IOException {
        String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        xmlString += "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n";
        xmlString += "<plist version=\"1.0\">\n";
        xmlString += "<dict>\n";
        xmlString += buildDocEntry(data);
        xmlString += "</dict>\n</plist>";

        // The temp file takes the manifest's file name inside the current user's temp folder and
        // is removed after encryption.
        String tempManifestPath = AppPaths.rootPath + AppState.getInstance().getUserId() + File.separator + "temp" + File.separator + SyveViaUtils.fileName(manifestPath);
        File tempManifestFile = new File(tempManifestPath);
        FileOutputStream ostream = new FileOutputStream(tempManifestFile);
        ostream.write(xmlString.getBytes());
        ostream.flush();
        ostream.close();
        LocalCrypto localCrypto = new LocalCrypto();
        localCrypto.encryptFileWithId(tempManifestPath, manifestPath, AppState.getInstance().getUserId());
        FileUtils.deleteFile(tempManifestFile);
    }

    /**
     * Encrypts srcPath into this writer's data path and writes its manifest; a missing source is
     * logged and nothing is written.
     */
    public void saveLocal(String srcPath, String name, int userId) throws IOException {
        if (!new File(srcPath).exists()) {
            Logger.error(tag, "saveLocal not find src file :" + srcPath);
            return;
        }

        LocalCrypto localCrypto = new LocalCrypto();

        AesRsaCrypto arc = new AesRsaCrypto();
        // These key bytes are Base64-stored in the manifest's aes entry and used below as the file
        // cipher key, so the two always match.
        final byte[] key = arc.getIv();
        String aesKey = Base64.encodeToString(key, Base64.NO_WRAP);

        String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        xmlString += "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n";
        xmlString += "<plist version=\"1.0\">\n";
        xmlString += "<dict>\n";
        xmlString += buildFileEntry(new File(srcPath), aesKey, name);
        xmlString += "</dict>\n</plist>";

        String tempManifestPath = AppPaths.rootPath + AppState.getInstance().getUserId() + File.separator + "temp" + File.separator + SyveViaUtils.fileName(manifestPath);
        File tempFile = new File(tempManifestPath);
        FileOutputStream ostream = new FileOutputStream(tempFile);
        byte[] data = xmlString.getBytes();
        ostream.write(data);
        ostream.flush();
        ostream.close();

        // The manifest is encrypted with the userId argument, while the temp path uses the current
        // AppState user.
        boolean saveRet = localCrypto.encryptFileWithId(tempManifestPath, manifestPath, userId);
        FileUtils.deleteFile(tempFile);

        FileCipher cipher = new FileCipher(key);
        // A negative encryptFile result or a failed manifest encryption deletes the manifest, so
        // no manifest is left for a failed save.
        if (cipher.encryptFile(srcPath, path) < 0 || !saveRet) {
            Logger.error(tag, "saveLocal file failed :" + path);
            FileUtils.deleteFile(new File(manifestPath));
        } else {
            Logger.info(tag, "saveLocal file success :" + path);
            app.log.Logger.log("document");
        }
    }

    /**
     * Removes the data file, its manifest and any temp copies of both, named after them in the
     * user's temp folder.
     */
    public void deleteFiles() {
        Logger.error(tag, "delete file:" + path);
        FileUtils.deleteFile(new File(path));
        FileUtils.deleteFile(new File(manifestPath));
        FileUtils.deleteFile(new File(AppPaths.rootPath + AppState.getInstance().getUserId() + File.separator + "temp" + File.separator + SyveViaUtils.fileName(path)));
        FileUtils.deleteFile(new File(AppPaths.rootPath + AppState.getInstance().getUserId() + File.separator + "temp" + File.separator + SyveViaUtils.fileName(manifestPath)));
    }
}
