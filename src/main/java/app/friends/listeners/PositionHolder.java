/*
 * Keeps one process-wide x/y pair in static fields; setPosition writes both values and
 * clearPosition sets both to 0.
 */
package app.friends.listeners;

/**
 * Holds a static x/y pair.
 */
public class PositionHolder {
    public static int x;
    public static int y;

    public static void setPosition(int x, int y) {
        PositionHolder.x = x;
        PositionHolder.y = y;
    }

    public static void clearPosition() {
        x = 0;
        y = 0;
    }
}
