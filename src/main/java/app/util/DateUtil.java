package app.util;

/**
 * DateUtil under the name the chat screen imports it by (lib.app.core.util.DateUtil).
 */
public class DateUtil extends lib.app.core.util.DateUtil {
}
