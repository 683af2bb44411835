package com.dorlerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刮刮卡:奖品文字上盖一层灰色涂层,手指刮开涂层;刮开的面积够大时涂层消失,回调一次 complete()
 */
public class XCGuaguakaView extends View {

	public interface OnCompleteListener {
		void complete();
	}

	/** 统计刮开面积的网格,每边的格数 */
	private static final int GRID = 20;
	/** 刮开的格子达到六成即算刮完 */
	private static final float COMPLETE_RATIO = 0.6f;

	private String mText = "";
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mCoverBitmap;
	private Canvas mCoverCanvas;
	private Path mPath = new Path();
	private boolean[] mWiped = new boolean[GRID * GRID];
	private int mWipedCount;
	private boolean mComplete;
	private OnCompleteListener mListener;
	private float mLastX, mLastY;

	public XCGuaguakaView(Context context) {
		this(context, null);
	}

	public XCGuaguakaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTextPaint.setColor(Color.RED);
		mTextPaint.setTextSize(28 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mErasePaint.setStyle(Paint.Style.STROKE);
		mErasePaint.setStrokeWidth(30 * density);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
		mErasePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

	/** 涂层下的奖品文字 */
	public void setText(String text) {
		mText = text;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0)
			return;
		mCoverBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCoverCanvas = new Canvas(mCoverBitmap);
		mCoverCanvas.drawColor(Color.LTGRAY);
		mPath.reset();
		mWiped = new boolean[GRID * GRID];
		mWipedCount = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(mText, getWidth() / 2f, y, mTextPaint);
		if (!mComplete && mCoverBitmap != null)
			canvas.drawBitmap(mCoverBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mComplete || mCoverCanvas == null)
			return true;
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPath.moveTo(x, y);
			markWiped(x, y, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.lineTo(x, y);
			markWiped(mLastX, mLastY, x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (mWipedCount >= COMPLETE_RATIO * GRID * GRID) {
				mComplete = true;
				if (mListener != null)
					mListener.complete();
			}
			break;
		}
		mLastX = x;
		mLastY = y;
		mCoverCanvas.drawPath(mPath, mErasePaint);
		invalidate();
		return true;
	}

	/** 把笔画从(x0,y0)到(x1,y1)覆盖的网格记为已刮开 */
	private void markWiped(float x0, float y0, float x1, float y1) {
		float r = mErasePaint.getStrokeWidth() / 2;
		float cw = getWidth() / (float) GRID;
		float ch = getHeight() / (float) GRID;
		int steps = (int) (Math.hypot(x1 - x0, y1 - y0) / (r / 2)) + 1;
		for (int s = 0; s <= steps; s++) {
			float px = x0 + (x1 - x0) * s / steps;
			float py = y0 + (y1 - y0) * s / steps;
			for (int i = Math.max(0, (int) ((px - r) / cw)); i <= Math.min(GRID - 1, (int) ((px + r) / cw)); i++) {
				for (int j = Math.max(0, (int) ((py - r) / ch)); j <= Math.min(GRID - 1, (int) ((py + r) / ch)); j++) {
					float dx = (i + 0.5f) * cw - px;
					float dy = (j + 0.5f) * ch - py;
					if (!mWiped[j * GRID + i] && dx * dx + dy * dy <= r * r) {
						mWiped[j * GRID + i] = true;
						mWipedCount++;
					}
				}
			}
		}
	}
}
