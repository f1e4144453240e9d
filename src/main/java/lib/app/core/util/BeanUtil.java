package lib.app.core.util;

public class BeanUtil {
}
