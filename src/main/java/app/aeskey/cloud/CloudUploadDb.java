package app.aeskey.cloud;

public class CloudUploadDb {
}
