/*
 * Maps AsyncTaskBase.Status ordinals to case numbers, RUNNING to 1 and FINISHED to 2; other
 * statuses, or a constant missing at run time, stay 0.
 */
package app.image.loader;

/**
 * 将 {@link AsyncTaskBase.Status} 的各个值映射为 switch 分支编号
 */
public class StatusSwitchMap {
    public static final int[] STATUS_CASES = new int[AsyncTaskBase.Status.values().length];

    static {
        try {
            STATUS_CASES[AsyncTaskBase.Status.RUNNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            STATUS_CASES[AsyncTaskBase.Status.FINISHED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
