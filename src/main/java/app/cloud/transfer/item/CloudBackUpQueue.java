package app.cloud.transfer.item;

public class CloudBackUpQueue {
}
