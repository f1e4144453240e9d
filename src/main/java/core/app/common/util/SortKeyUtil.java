package core.app.common.util;

public class SortKeyUtil {
}
