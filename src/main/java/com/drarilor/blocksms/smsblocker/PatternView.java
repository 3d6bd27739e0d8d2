/*
 * Turns touches into an ordered list of grid cell indexes and draws the grid, the picked cells and
 * the connecting line. onTouchEvent starts a pattern on down, extends it through addCellAt on each
 * move, and reports it on up: first to OnPatternListener's onPatternDetected, then as a string to
 * the login listener when login is on. Each change calls invalidate, so onDraw repaints from
 * mPattern. The grid geometry is worked out again from the view size on every touch and draw, so
 * no layout state is kept.
 */
package com.drarilor.blocksms.smsblocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A size x size grid of dots. Touching and dragging picks dots in order, each once; the picked
 * dots are drawn with the selected bitmap and joined by a line (no line in stealth mode). The
 * pattern string is the picked cells' indexes in order, row by row from 0 ("" when none).
 */
public class PatternView extends View {

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded();

		void onPatternDetected();
	}

	/**
	 * Cells per row and column, so indexes run from 0 to mSize*mSize-1. Changing it goes through
	 * setSize, which drops the old pattern because its indexes would no longer fit.
	 */
	private int mSize = 3;
	private final List<Integer> mPattern = new ArrayList<Integer>();
	private OnPatternListener mListener;
	private PatternChangePassActivity.OnLoginListener mLoginListener;
	private boolean mActionLoginApp;
	private Bitmap mSelectedBitmap;
	private boolean mInStealthMode;
	private boolean mInErrorStealthMode;
	private boolean mTactileFeedbackEnabled;
	private float mTouchX, mTouchY;
	/**
	 * True from down to up; decides whether the trailing line follows the finger and whether error
	 * stealth hides the line.
	 */
	private boolean mDrawing;
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDotPaint.setColor(Color.GRAY);
		mLinePaint.setColor(Color.BLUE);
		mLinePaint.setStrokeWidth(8);
	}

	public void setSize(int size) {
		mSize = size;
		clearPattern();
	}

	public void setSelectedBitmap(int resId) {
		mSelectedBitmap = BitmapFactory.decodeResource(getResources(), resId);
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		mTactileFeedbackEnabled = enabled;
	}

	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
	}

	/** Hides the line of a finished pattern, so the picked path is not left on screen. */
	public void setInErrorStealthMode(boolean inErrorStealthMode) {
		mInErrorStealthMode = inErrorStealthMode;
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	/** With login on, every finished pattern is handed to the listener's onLogin. */
	public void setActionLoginApp(PatternChangePassActivity.OnLoginListener listener, boolean login) {
		mLoginListener = listener;
		mActionLoginApp = login;
	}

	/** Readies the view to take a new pattern. */
	public void onShow() {
		clearPattern();
	}

	public void clearPattern() {
		mPattern.clear();
		mDrawing = false;
		if (mListener != null) {
			mListener.onPatternCleared();
		}
		invalidate();
	}

	public String getPatternString() {
		StringBuilder builder = new StringBuilder();
		for (int cell : mPattern) {
			builder.append(cell);
		}
		return builder.toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch starts over: the previous pattern is dropped here without
				// onPatternCleared, and only onPatternStart is reported.
				mPattern.clear();
				mDrawing = true;
				if (mListener != null) {
					mListener.onPatternStart();
				}
				addCellAt(mTouchX, mTouchY);
				break;
			case MotionEvent.ACTION_MOVE:
				addCellAt(mTouchX, mTouchY);
				break;
			case MotionEvent.ACTION_UP:
				mDrawing = false;
				// A touch that never came near a dot yields no pattern and reports nothing.
				if (!mPattern.isEmpty()) {
					if (mListener != null) {
						mListener.onPatternDetected();
					}
					if (mActionLoginApp && mLoginListener != null) {
						mLoginListener.onLogin(getPatternString());
					}
				}
				break;
			default:
				// Other actions, such as cancel, are not consumed and leave the pattern and
				// mDrawing as they were.
				return false;
		}
		invalidate();
		return true;
	}

	/** Picks the dot under (x, y), if it is near enough to its centre and not picked yet. */
	private void addCellAt(float x, float y) {
		float cellWidth = getWidth() / (float) mSize;
		float cellHeight = getHeight() / (float) mSize;
		int column = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		// A drag can leave the view, and touches outside the grid pick nothing.
		if (column < 0 || row < 0 || column >= mSize || row >= mSize) {
			return;
		}
		float dx = x - (column + 0.5f) * cellWidth;
		float dy = y - (row + 0.5f) * cellHeight;
		// The hit radius is a third of the smaller cell side. Example: a 300x300 view with mSize 3
		// has 100-pixel cells. A touch at (160, 40) lands in column 1, row 0, whose centre is
		// (150, 50); the squared distance of 200 is under 33.3 squared, so cell 1 is added.
		float radius = Math.min(cellWidth, cellHeight) / 3;
		int cell = row * mSize + column;
		// A dot already in the pattern is skipped, so dragging back across it adds nothing.
		if (dx * dx + dy * dy > radius * radius || mPattern.contains(cell)) {
			return;
		}
		mPattern.add(cell);
		if (mTactileFeedbackEnabled) {
			((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
		}
		if (mListener != null) {
			mListener.onPatternCellAdded();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) mSize;
		float cellHeight = getHeight() / (float) mSize;
		// The drawing radius is a sixth of the smaller cell side. A picked dot's bitmap fills a
		// square four radii wide, which is two thirds of the cell, and an unpicked dot is a circle
		// of half a radius.
		float radius = Math.min(cellWidth, cellHeight) / 6;
		for (int cell = 0; cell < mSize * mSize; cell++) {
			float cx = (cell % mSize + 0.5f) * cellWidth;
			float cy = (cell / mSize + 0.5f) * cellHeight;
			if (mPattern.contains(cell) && mSelectedBitmap != null) {
				canvas.drawBitmap(mSelectedBitmap, null,
						new RectF(cx - 2 * radius, cy - 2 * radius, cx + 2 * radius, cy + 2 * radius), null);
			} else {
				canvas.drawCircle(cx, cy, radius / 2, mDotPaint);
			}
		}
		if (mInStealthMode || (mInErrorStealthMode && !mDrawing) || mPattern.isEmpty()) {
			return;
		}
		for (int i = 0; i < mPattern.size(); i++) {
			int cell = mPattern.get(i);
			float cx = (cell % mSize + 0.5f) * cellWidth;
			float cy = (cell / mSize + 0.5f) * cellHeight;
			if (i + 1 < mPattern.size()) {
				int next = mPattern.get(i + 1);
				canvas.drawLine(cx, cy, (next % mSize + 0.5f) * cellWidth,
						(next / mSize + 0.5f) * cellHeight, mLinePaint);
			} else if (mDrawing) {
				canvas.drawLine(cx, cy, mTouchX, mTouchY, mLinePaint);
			}
		}
	}
}
