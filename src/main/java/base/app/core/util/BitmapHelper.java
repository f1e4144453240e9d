package base.app.core.util;

public class BitmapHelper {
}
