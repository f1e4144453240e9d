package core.app.common.data;

public class KexinData {
}
