/*
 * Plays a looping 64-frame animation on a translucent SurfaceView drawn above the window. A
 * FrameThread starts when the surface is created and draws one resource per step, sleeping 33 ms
 * between steps. That makes about 64 × 33 = 2112 ms per pass, plus decode time. After the last
 * frame it rewinds to 0 and waits until resume() wakes it, and surfaceDestroyed stops and joins
 * the thread. The view and the thread share mCurFrame, and their wait/notify handshake relies on
 * the bNotify flag.
 */
package ws.cysano.im.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.lang.ref.WeakReference;

import app.settings.NotificationSettings;
import app.util.BitmapUtils2;

import ws.cysano.sentry.R;

public class CMSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public FrameThread mFrameThread;
    public SurfaceHolder mSurfaceHolder;
    public int mCurFrame;
    /**
     * Drawables in playback order. mCurFrame indexes them from 0 to length - 1, and reaching
     * length ends a pass.
     */
    public int[] mFrames = {
            R.drawable.gz_0001, R.drawable.gz_0002, R.drawable.gz_0003, R.drawable.gz_0004,
            R.drawable.gz_0005, R.drawable.gz_0006, R.drawable.gz_0007, R.drawable.gz_0008,
            R.drawable.gz_0009, R.drawable.gz_0010, R.drawable.gz_0011, R.drawable.gz_0012,
            R.drawable.gz_0013, R.drawable.gz_0014, R.drawable.gz_0015, R.drawable.gz_0016,
            R.drawable.gz_0017, R.drawable.gz_0018,R.drawable.gz_0019, R.drawable.gz_0020,
            R.drawable.gz_0021, R.drawable.gz_0022,R.drawable.gz_0023, R.drawable.gz_0024,
            R.drawable.gz_0025, R.drawable.gz_0026,R.drawable.gz_0027, R.drawable.gz_0028,
            R.drawable.gz_0029, R.drawable.gz_0030,R.drawable.gz_0031, R.drawable.gz_0032,
            R.drawable.gz_0033, R.drawable.gz_0034,R.drawable.gz_0035, R.drawable.gz_0036,
            R.drawable.gz_0037, R.drawable.gz_0038,R.drawable.gz_0039, R.drawable.gz_0040,
            R.drawable.gz_0041, R.drawable.gz_0042,R.drawable.gz_0043, R.drawable.gz_0044,
            R.drawable.gz_0045, R.drawable.gz_0046,R.drawable.gz_0047, R.drawable.gz_0048,
            R.drawable.gz_0049, R.drawable.gz_0050,R.drawable.gz_0051, R.drawable.gz_0052,
            R.drawable.gz_0053, R.drawable.gz_0054,R.drawable.gz_0055, R.drawable.gz_0056,
            R.drawable.gz_0057, R.drawable.gz_0058,R.drawable.gz_0059, R.drawable.gz_0060,
            R.drawable.gz_0061, R.drawable.gz_0062,R.drawable.gz_0063, R.drawable.gz_0064,
    };

    public CMSurfaceView(Context context) {
        super(context);
        initSurface();
    }

    /**
     * Each new surface gets a fresh thread, which starts at frame 0 because the previous thread
     * reset mCurFrame on exit.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        mFrameThread = new FrameThread();
        mFrameThread.start();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * terminate wakes the thread from a wait or sleep, and join then blocks until run() returns,
     * so no drawing continues past this callback.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // stop the frame thread
        mFrameThread.terminate();
        try {
            mFrameThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it.
            Thread.currentThread().interrupt();
        }
    }

    public final void initSurface() {
        setZOrderOnTop(true); // set the surface view on top of the window
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT); // support transparency
        mSurfaceHolder.addCallback(this);
    }

    public void drawFrame() {
        try {
            // When lockCanvas returns null, the frame is skipped and nothing is unlocked or
            // posted.
            Canvas canvas = mSurfaceHolder.lockCanvas();

            if (canvas != null) {
                // Each frame is decoded afresh from resources on every draw and released through
                // BitmapUtils2 once it has been drawn.
                Bitmap loadBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), mFrames[mCurFrame]);

                if (loadBitmap != null) {
                    WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(loadBitmap);
                    // CLEAR wipes the previous frame to transparent before the new one is drawn at
                    // the top-left corner.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(weakBitmap.get(),0,0,null);
                    BitmapUtils2.recycleBitmap(loadBitmap);
                }
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        } catch(Exception e) {
        }
    }

    /**
     * Makes the view visible and, if the thread exists, wakes it from either wait. Before
     * surfaceCreated, only the visibility changes.
     */
    public void resume() {
        setVisibility(View.VISIBLE);
        if (mFrameThread != null){
            mFrameThread.wake();
        }
    }

    final class FrameThread extends Thread {
        public volatile boolean bRun = true;
        public volatile boolean bNotify;

        public final void wake() {
            // bNotify is set before notify so that a wake arriving before the end-of-pass wait is
            // not lost, because run() skips that wait when the flag is already true.
            bNotify = true;

            synchronized (this) {
                this.notify();
            }
        }

        public final void terminate() {
            // Clearing bRun first stops the loop and stops the hidden-view check from waiting.
            // interrupt then breaks any sleep or wait in progress.
            mFrameThread.bRun = false;
            bNotify = true;
            try {
                mFrameThread.interrupt(); // interrupt the frame thread
            } catch(Exception e) {
                e.printStackTrace();
            }
            synchronized (this) {
                mFrameThread.notify();
            }
        }

        public void run() {
            NotificationSettings notificationSettings = new NotificationSettings();

            while(bRun) {
                // When mCurFrame equals mFrames.length (64), the pass is over and the rewind
                // branch runs.
                if (mCurFrame < mFrames.length) {
                    // While the view is GONE the thread waits once before drawing. After a wake it
                    // draws the current frame even if the view is still hidden.
                    if (CMSurfaceView.this.getVisibility() == View.GONE) {
                        synchronized (this) {
                            if (bRun) {
                                try {
                                    this.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Consumes any earlier wake so that it cannot skip the next end-of-pass wait.
                    bNotify = false;
                    drawFrame();
                    try {
                        sleep(33);
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }

                    mCurFrame++;
                } else {
                    // Rewinds first, then waits unless a wake has already arrived. Either way,
                    // bNotify is cleared before the next pass.
                    mCurFrame = 0;

                    synchronized (this) {
                        if (!bNotify) {
                            try {
                                this.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        bNotify = false;
                    }
                }
            }

            // Leaves the index at 0 so the next thread starts from the first frame.
            mCurFrame = 0;
        }
    }
}
