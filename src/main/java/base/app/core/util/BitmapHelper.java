package base.app.core.util;

import app.util.BitmapUtils2;

/**
 * The bitmap helpers (BitmapUtils2) under the name the album screen uses.
 */
public class BitmapHelper extends BitmapUtils2 {
}
