package app.core.common.util;

import app.util.ImagePathUtil;

/**
 * The kept form of file paths (convert: kept form to path, restore: path to kept form): the same
 * as ImagePathUtil, under the name the albums screen uses.
 */
public class PathConverter extends ImagePathUtil {
}
