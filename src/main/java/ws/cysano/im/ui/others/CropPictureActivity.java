/*
 * Lets the user drag, pinch-zoom and rotate a photo behind a fixed square frame, then returns the
 * framed area as JPEG bytes. initData decodes the file named by the "headPath" extra, places the
 * square as a screen-wide box centred vertically, and scales and centres the image to fill it.
 * Each touch rebuilds the image matrix from a snapshot taken when the gesture began, then
 * limitScale and limitTranslate clamp it before it is applied. On confirm, cropBitmap captures the
 * window, cuts out the square and scales it to 140x140, and the JPEG bytes go back in the "bitmap"
 * extra.
 */
package ws.cysano.im.ui.others;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import app.core.common.ui.image.decode.BitmapLoader;
import app.core.common.ui.image.decode.PhotoDecoder;
import app.util.StringUtil;
import lib.app.core.util.LogUtil;
import app.core.common.util.BitmapUtil;

import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;
import ws.cysano.im.ui.user.MyProfileEditActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ClipView;
import ws.cysano.sentry.R;

/**
 * Crop profile
 * 
 *
 */
public class CropPictureActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
	public Button rotateButton, sureButton;
	public ImageView cropImageView;
	public ClipView clipView;
	public String headPath = null;
	
	/**
	 * matrix is the live transform shown by cropImageView; savedMatrix is its snapshot at gesture
	 * start, and every move recomputes from the snapshot so offsets and scales do not pile up.
	 */
	public Matrix matrix = new Matrix();
	public Matrix savedMatrix = new Matrix();
	
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	public int mode = NONE; // 判断当前触点模式,初始化为NONE

	/**
	 * First-finger position at ACTION_DOWN; drags translate by the total offset from it.
	 */
	public PointF startPoint = new PointF(); // 拖动控制
	public PointF midPoint = new PointF(); // 中点坐标控制
	/**
	 * Pinch factor is current distance over this one, e.g. fingers moving from 200 to 300 pixels
	 * apart give 1.5.
	 */
	public float oldDistance = 1f; // 两指开始按下时，手指间的距离
	public float minScale; // 手机最小缩放值
	public float maxScale = 5f;// 缩放最大上限
	public float startDistance = 1f;
	
	public int screenWidth;
	public int screenHeight;
	public int bitmapWidth;
	public int bitmapHeight;
	public int savedWidth = 0;
	public int savedHeight = 0;
	public int savedRotation = 0;
	public String comeFrom = null;
	public Bitmap srcBitmap = null;
	
	/**
	 * The crop square in screen coordinates; matrixValues is a reusable buffer for limitScale.
	 */
	public RectF selectRect = new RectF();
	public float[] matrixValues = new float[9];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop);
		
		// 初始化Activity控件
		initViews();
		initData();

	}
	
	/**
	 * Initialize activity resources

	 */
	public final void initData() {
		Display dm;
		dm = getWindowManager().getDefaultDisplay();
		screenWidth = dm.getWidth();
		screenHeight = dm.getHeight();
		
		Intent intent = getIntent();
		if (intent != null) {
			headPath = intent.getStringExtra("headPath");
			if (!StringUtil.isEmpty(headPath)) {
				File file = new File(headPath);
				// 判断文件是否存在
				if ((file.isFile()) && (file.exists())) {
					// 解析图片
					try {
						// The screen size is passed as the decode bounds; if this throws or yields
						// null, BitmapLoader is tried next.
						srcBitmap = PhotoDecoder.decodeFile(screenHeight, screenWidth, headPath);
					} catch (IOException e1) {
						String message = e1.getMessage();
						LogUtil.error("savePhoto", "exception e = " + message);
					}
					if (srcBitmap == null) {
						// 使用其他方法解析图片
						srcBitmap = BitmapLoader.loadBitmap(screenHeight, screenWidth, headPath);
					}
				}
			}
			
			if (srcBitmap != null) {
				// 头像原始高度和宽度
				bitmapWidth = srcBitmap.getWidth();
				bitmapHeight = srcBitmap.getHeight();
				// 使用支持矩阵变换的ImageView展示图片
				cropImageView.setImageBitmap(srcBitmap);
				// Set caller's type.
				comeFrom = intent.getStringExtra("come");
			} else {
				// finish() does not return, so the rest of initData still runs; the srcBitmap
				// checks below keep it from touching a missing bitmap.
				Toast.makeText(this, R.string.select_file, Toast.LENGTH_LONG)
						.show();
				finish();
			}
		}

		// 将屏幕中央留出一个正方形
		float dx = (screenWidth - bitmapWidth) / 2.0f;
		float dy = (screenHeight - bitmapHeight) / 2.0f;
		// For a 1080x1920 screen, containerY is 420, giving a square from (0,420) to (1080,1500).
		float containerY = ((screenHeight - screenWidth) / 2.0f);
		
		// 计算中央正方形位置（select_rect）
		selectRect.set(0, containerY, screenWidth, containerY + screenWidth);
		
		// 矩阵相关
		midPoint = new PointF(dx, dy); // 中心点
		
		// 设置初始化矩阵
		if (srcBitmap != null) {
			// 计算放大倍数
			initMinScale();
			// 居中显示
			center(true, true);
		}
		// The matrix is applied even with no bitmap, leaving it as the identity.
		cropImageView.setImageMatrix(matrix);
	}
	
	/**
	 * Initialize activity resources

	 */
	public final void initViews() {
		rotateButton = (Button) findViewById(R.id.crop_round_btn);
		rotateButton.setOnClickListener(this);
		sureButton = (Button) findViewById(R.id.crop_sure_btn);
		sureButton.setOnClickListener(this);
		
		cropImageView = (ImageView) findViewById(R.id.crop_src_imageview);
		cropImageView.setOnTouchListener(this);
		
		clipView = (ClipView) findViewById(R.id.crop_clipview);
	}
	
	/**
	 * Center the picture in the selection box
	 * 
	 * @param horizontal
	 * @param vertical
	 */
	public void center(boolean horizontal, boolean vertical) {
		// Works on a copy to measure where the image lands now, then shifts the real matrix once.
		Matrix temp = new Matrix();
		temp.set(matrix);
		
		float deltaY = 0.0f, deltaX = 0.0f;
		RectF rect = new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		temp.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		
		if (vertical) {
			int boxSize = (int) selectRect.width();
			if (height < boxSize) {
				// An image shorter than the square is centred over the square's height measured
				// from 0; a taller one has its top or bottom edge pulled to the square's edge.
				deltaY = (boxSize - height) / 2 - rect.top;
			} else if (rect.top > selectRect.top) {
				deltaY = -rect.top + selectRect.top;
			} else if (rect.bottom < selectRect.bottom) {
				deltaY = selectRect.bottom - rect.bottom;
			}
		}
		
		if (horizontal) {
			int boxSize = (int) selectRect.width();
			// An image wider than the square whose right edge passes it is recentred: width 1440
			// at left 0 gives deltaX = (1080 - 1440) / 2 = -180.
			if (width < boxSize) {
				deltaX = (boxSize - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right > boxSize) {
				deltaX = (boxSize - width) / 2 - rect.left;
			}
		}
		
		matrix.postTranslate(deltaX, deltaY);
	}
	
	/**
	 * Touch and handle pictures
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Masking strips the pointer index, so second-finger down and up events match the cases
		// below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		// 副点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			// Pinch start: distance and midpoint use pointers 0 and 1, which this event
			// guarantees.
			oldDistance = distance(event);
			savedMatrix.set(matrix);
			midPoint(midPoint, event);
			mode = ZOOM;
			LogUtil.debug("11", "mode=ZOOM");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; moves then do nothing until a new ACTION_DOWN.
			mode = NONE;
			break;
		// 手指移动
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// 拖动
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
			} else if (mode == ZOOM) {
				// 放缩
				float endDis = distance(event);
				float scale = endDis / oldDistance;
				matrix.set(savedMatrix);
				midPoint(midPoint, event);
				matrix.postScale(scale, scale, midPoint.x, midPoint.y);
			}
			break;
		}
		
		// 设置矩阵变换到mMatrix
		limitScale();
		limitTranslate();
		view.setImageMatrix(matrix);
		return true;
	}
	
	/**
	 * Limit the size of the picture
	 */
	public final void limitScale() {
		// Takes the larger of entries 0 and 1 as the current scale and acts only during a pinch.
		matrix.getValues(matrixValues);
		// float[0] 是缩放比例
		float x = Math.abs(matrixValues[0]);
		// float[1] 是倾斜度
		float xx = Math.abs(matrixValues[1]);
		float max = Math.max(x, xx);
		if (mode == ZOOM) {
			if (max < minScale) {
				// 回弹矩阵到最小  最小缩小倍数
				matrix.postScale(minScale / max, minScale / max);
			}
			if (max > maxScale) {
				// 回弹矩阵到最大
				matrix.set(savedMatrix);
			}
		}
	}
	
	/**
	 * Limit the reach of the picture
	 */
	public final void limitTranslate() {
		// Pushes the image so the square stays covered: a gap at top or left, or a bottom or right
		// edge inside the square, is closed; the top rule wins over the bottom one.
		Matrix temp = new Matrix();
		temp.set(matrix);
		
		if (srcBitmap != null) {
			float deltaY = 0.0f, deltaX = 0.0f;
			RectF rect = new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
			temp.mapRect(rect);
			if (rect.top > selectRect.top) {
				deltaY = -rect.top + selectRect.top;
			} else if (rect.bottom < selectRect.bottom) {
				deltaY = selectRect.bottom - rect.bottom;
			}
			if (rect.left > 0) {
				// Example: dragging right so the left edge sits at 50 gives deltaX = -50.
				deltaX = -rect.left;
			} else {
				if (rect.right < selectRect.right) {
					deltaX = selectRect.right - rect.right;
				}
			}
			
			matrix.postTranslate(deltaX, deltaY);
		}
	}
	
	/**
	 * Two-point distance
	 * 
	 * @param event
	 * @return
	 */
	public final float distance(MotionEvent event) {
		// Needs two pointers; it is called only at pointer-down and in zoom mode, which ends when
		// a finger lifts.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Plus the point coordinates of the two points as the midpoint coordinates
	 * 
	 * @param point
	 * @param event
	 */
	public final void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Can limit the minimum volume
	 */
	public final void initMinScale() {
		// 图片宽度与控件宽度
		float widthScale = Math.min((float) srcBitmap.getWidth() / selectRect.width(),
				(float) srcBitmap.getHeight() / selectRect.width());
		// Example: with a 540x720 bitmap and a 1080 box, widthScale = 0.5 and coverScale =
		// max(2, 1.5) = 2.
		// The image becomes 1080x1440, covering the box, and minScale = 2. A bitmap at least as
		// large as the box on both sides is left unscaled, with minScale = 1.
		if (widthScale < 1) {
			float coverScale = Math.max(selectRect.width() / (float) srcBitmap.getWidth(),
					selectRect.width() / (float) srcBitmap.getHeight());
			matrix.postScale(coverScale, coverScale);
			minScale = 1 / widthScale;
		} else {
			minScale = 1;
		}
		
		// The zoom range is always five units wide, e.g. minScale 2 allows up to 7.
		maxScale = minScale + 5.0f;
	}
	
	/**
	 * Window capture screen
	 * @return
	 */
	public final Bitmap captureScreen() {
		// 获取windows中最顶层的view
		View view = getWindow().getDecorView();
		// 允许当前窗口保存缓存信息
		view.setDrawingCacheEnabled(true);
		
		// 获取状态栏高度
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height.
		int statusBarHeight = frame.top;
		
		// 获取屏幕长和高
		int winWidth = getWindowManager().getDefaultDisplay().getWidth();
		int winHeight = getWindowManager().getDefaultDisplay().getHeight();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap == null) {
			return null;
		}
		
		int startHeight = statusBarHeight;
		int cacheHeight = bitmap.getHeight();
		// Height is capped by the captured bitmap, minus the status bar: a 1920 cache with a 60
		// bar gives 1860 rows starting at row 60.
		if (winHeight > cacheHeight) {
			winHeight = cacheHeight - startHeight;
		} else {
			winHeight = winHeight - startHeight;
		}
		
		return Bitmap.createBitmap(bitmap, 0, startHeight, winWidth, winHeight);
	}
	
	/**
	 * Clipping selects the middle picture in the positive arrangement
	 * @return
	 */
	public final Bitmap cropBitmap() {
		Bitmap finalBitmap = null;
		Bitmap originalBitmap = captureScreen();
		if (originalBitmap != null) {
			Bitmap scaledBitmap = null;
			try {
				// Cuts a square one pixel in from each side: x from 1, width and height of the
				// square's width minus 2, starting at the square's top.
				finalBitmap = Bitmap.createBitmap(originalBitmap, 1, (int) selectRect.top, (int) selectRect.width() - 2, (int) selectRect.width() - 2);
			} catch (Throwable e) {
				e.printStackTrace();
				finalBitmap = null;
			} finally {
				// The capture is recycled unless createBitmap handed back the same object.
				if (originalBitmap != null && !originalBitmap.equals(null) && !originalBitmap.equals(finalBitmap)) {
					originalBitmap.recycle();
					originalBitmap = null;
				}
			}
			
			if (finalBitmap != null) {
				try {
					// Fixed 140x140 output; the unscaled crop is recycled unless scaling returned
					// it unchanged.
					scaledBitmap = Bitmap.createScaledBitmap(finalBitmap, 140, 140, true);
				} catch (Throwable e) {
					LogUtil.printException(e);
				} finally {
					if (!scaledBitmap.equals(finalBitmap)) {
						BitmapUtil.recycle(finalBitmap);
					}
				}
				finalBitmap = scaledBitmap;
			}

		}
		return finalBitmap;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_round_btn:
			//将图片旋转90度
			try {
				int degress = 90;
				// After rotating, the square, matrix, minimum scale and centring are all rebuilt
				// from a reset matrix, so the new orientation starts fresh.
				srcBitmap = BitmapUtil.rotate(srcBitmap, degress);
				cropImageView.setImageBitmap(srcBitmap);
				
				float dx = (screenWidth / 2.0f) - (bitmapWidth / 2.0f);
				float dy = (screenHeight / 2.0f) - (bitmapHeight / 2.0f);
				float containerY = (screenHeight - screenWidth) / 2.0f;
				selectRect.set(0, containerY, screenWidth, containerY + screenWidth);
				midPoint = new PointF(dx, dy); // 中心点
				matrix.reset();
				if (srcBitmap != null) {
					initMinScale();
					center(true, true);
				}
				cropImageView.setImageMatrix(matrix);
			} catch (Throwable e) {
				LogUtil.printException(e);
			}
			break;
			
		case R.id.crop_sure_btn:
			// Stays null if cropping or compression fails, and null is still sent back in the
			// result.
			byte[] bitmapByte = null;
			// 注意回收
			Bitmap mybitmap = cropBitmap();
			if (mybitmap != null) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					mybitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
					bitmapByte = baos.toByteArray();
				} catch (Throwable e) {
					LogUtil.printException(e);
				}
			}
			BitmapUtil.recycle(mybitmap);
			
			Intent in = new Intent();
			if (comeFrom.equals("MyProfileEditActivity")) {
				in.setClass(this, MyProfileEditActivity.class);
			} else if (comeFrom.equals("ContactsDetailsEditActivity")) {
				in.setClass(this, ContactsDetailsEditActivity1.class);
			}
			
			in.putExtra("bitmap", bitmapByte);
			setResult(RESULT_OK, in);
			// A source path ending in ".zip" is deleted once the result is set.
			if (!StringUtil.isEmpty(headPath)) {
				if (headPath.endsWith(".zip")) {
					File tempFile = new File(headPath);
					if (tempFile.isFile() && tempFile.exists()) {
						tempFile.delete();
					}
				}
			}
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		// Only the source bitmap is freed here; the cropped copies were recycled in onClick and
		// cropBitmap.
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
			srcBitmap = null;
		}
		super.onDestroy();
	}
}
