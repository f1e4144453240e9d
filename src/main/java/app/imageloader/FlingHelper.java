/*
 * Puts android.widget.Scroller behind an abstract fling API; create always returns the
 * Scroller-backed implementation. Callers start a fling, then call computeScrollOffset repeatedly
 * and read getCurrX and getCurrY while it returns true. forceFinished stops the animation early.
 */
package app.imageloader;

import android.content.Context;
import android.widget.Scroller;

public abstract class FlingHelper {
    public abstract boolean computeScrollOffset();

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX,
            int maxX, int minY, int maxY, int overX, int overY
            );

    public abstract void forceFinished(boolean finished);

    public static FlingHelper create(Context context) {
        return new ScrollerWrapper(context);
    }

    private static class ScrollerWrapper extends FlingHelper {
        public Scroller scroller;

        public ScrollerWrapper(Context context) {
            scroller = new Scroller(context);
        }

        @Override
        public boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                int minY, int maxY, int overX, int overY) {
            // overX and overY are not passed on, because Scroller.fling takes no overscroll
            // arguments; the fling stops at the min and max bounds.
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY
                    );
        }

        @Override
        public void forceFinished(boolean finished) {
            scroller.forceFinished(finished);
        }

    }
}
