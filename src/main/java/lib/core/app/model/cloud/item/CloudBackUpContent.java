package lib.core.app.model.cloud.item;

public class CloudBackUpContent {
}
