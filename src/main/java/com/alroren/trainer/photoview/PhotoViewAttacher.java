/*
 * Adds pinch zoom, drag, fling and double-tap zoom to an ImageView by driving its image matrix.
 * The drawn matrix is mBaseMatrix, the fit that update rebuilds on each layout, followed by
 * mSuppMatrix, the user's zoom and pan; getScale reads the zoom from mSuppMatrix alone. Touches go
 * to ScaleDragDetector, which calls onDrag, onFling and onScale, and to a platform detector that
 * catches double taps. Each callback changes mSuppMatrix, then checkAndDisplayMatrix pulls the
 * image back into bounds and shows it. A fling runs as a chain of animation frames that feed
 * onDrag until the scroller ends or a new touch stops it.
 */
package com.alroren.trainer.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.alroren.trainer.photoview.gestures.GestureDetector;
import com.alroren.trainer.photoview.gestures.OnGestureListener;

/**
 * Adds zoom to an ImageView: pinch to scale, drag and fling to move, double tap to zoom in or
 * back out. The image first fits the view (centered); zoom runs from 1x to 3x of that fit.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

	/**
	 * Zoom limits are relative to the fitted image, as read by getScale; a double tap toggles
	 * between MIN and MID.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	/** Fits the drawable into the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and move on top of the fit. */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch matrix that every getDrawMatrix call overwrites.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Scratch array for reading matrix entries in getScale.
	 */
	private final float[] mValues = new float[9];
	private final GestureDetector mScaleDragDetector;
	private final android.view.GestureDetector mDoubleTapDetector;
	/**
	 * The latest fling, kept so that the next ACTION_DOWN can stop it.
	 */
	private OverScroller mFling;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setOnTouchListener(this);
		// The view draws with the matrix passed to setImageMatrix only under the MATRIX scale
		// type.
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		// The view has no size until its first layout; the fit is computed again after each one.
		mImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				update();
			}
		});
		mScaleDragDetector = new ScaleDragDetector();
		mScaleDragDetector.setOnGestureListener(this);
		mDoubleTapDetector = new android.view.GestureDetector(imageView.getContext(),
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Example: at zoom 1.4 the target is 2 and the factor is 2/1.4, about
						// 1.43, around the tap point; at 2 or above the target is 1, so a double
						// tap at 3 zooms fully out.
						float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
						onScale(target / getScale(), e.getX(), e.getY());
						return true;
					}
				});
		// If the view has no size yet, this leaves the base matrix as identity, and the layout
		// listener redoes the fit after layout.
		update();
	}

	/**
	 * Fits the current drawable into the view again and drops any zoom.
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// Both matrices are reset, so every update, including one from a layout change, drops the
		// user's zoom and pan.
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		// With no drawable, an unmeasured view, or a drawable with no intrinsic size, the base
		// stays identity and the image draws at its own size at the top-left.
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// CENTER scales uniformly to fit, then centers: a 400x200 image in a 200x200 view
			// scales by 0.5 to 200x100 and moves down by 50.
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * The zoom on top of the fit, 1 when not zoomed.
	 */
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Only the x scale is read; onScale always posts the same factor on both axes and
		// translation leaves the scale entries alone, so this value stands for the zoom.
		return mValues[Matrix.MSCALE_X];
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies the user matrix after the fit, so zoom and pan act in view
		// coordinates.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/**
	 * Returns where the image sits on screen, by mapping the drawable's bounds through the full
	 * matrix. Precondition: the view has a drawable.
	 */
	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	/**
	 * Keeps the image on screen: centered on an axis where it is smaller than the view, with no
	 * gap at the edges where it is larger. Then shows the result.
	 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		int viewWidth = mImageView.getWidth();
		int viewHeight = mImageView.getHeight();
		// Example: in a view 300 wide, an image 600 wide with its left edge at 20 gets dx=-20 so
		// no gap shows; an image 200 wide at left 30 gets dx=(300-200)/2-30=20, which centers it
		// at 50.
		float dx = 0, dy = 0;
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		// The correction is posted after the gesture's own change, so drags, flings and zooms all
		// end inside the bounds before the image is drawn.
		mSuppMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(getDrawMatrix());
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		// A finger going down stops a running fling so it does not fight the new gesture; the
		// fling's runnable then sees isFinished and stops reposting.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mFling != null) {
			mFling.forceFinished(true);
		}
		// Both detectors get each event that gets this far, so a double tap can arrive on the same
		// events the drag detector handled.
		mScaleDragDetector.onTouchEvent(ev);
		mDoubleTapDetector.onTouchEvent(ev);
		// Returning true on ACTION_DOWN keeps the later events of the gesture coming to this
		// listener.
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// Drag deltas are in screen pixels and are posted after the zoom, so a finger move shifts
		// the image by the same amount at any zoom.
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF rect = getDisplayRect();
		// The scroll range is how far the image overhangs the view; it is 0 on an axis where the
		// image fits, so a fling cannot move it along that axis.
		int maxX = Math.max(0, Math.round(rect.width() - mImageView.getWidth()));
		int maxY = Math.max(0, Math.round(rect.height() - mImageView.getHeight()));
		// The velocity is negated below because a rightward flick moves the image right, which
		// lowers the scroll position.
		final OverScroller fling = new OverScroller(mImageView.getContext());
		// Scroll position = how far the image's left/top edge lies beyond the view's.
		fling.fling(Math.round(-rect.left), Math.round(-rect.top), Math.round(-velocityX),
				Math.round(-velocityY), 0, maxX, 0, maxY);
		mFling = fling;
		mImageView.postOnAnimation(new Runnable() {
			// Starting from the scroller's start position makes the first frame move by the first
			// step only.
			private int mCurrentX = fling.getStartX();
			private int mCurrentY = fling.getStartY();

			@Override
			public void run() {
				// computeScrollOffset returns false once the animation is done, which ends the
				// chain of posted frames.
				if (fling.isFinished() || !fling.computeScrollOffset()) {
					return;
				}
				// Each step is the previous scroll position minus the current one, turned into an
				// image move: a scroll rise of 10 moves the image 10 to the left.
				onDrag(mCurrentX - fling.getCurrX(), mCurrentY - fling.getCurrY());
				mCurrentX = fling.getCurrX();
				mCurrentY = fling.getCurrY();
				mImageView.postOnAnimation(this);
			}
		});
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		// Example: at zoom 2.5, a pinch factor of 1.5 would reach 3.75, so the factor becomes
		// 3/2.5=1.2 and the zoom lands exactly on MAX_SCALE.
		float scale = getScale() * scaleFactor;
		if (scale > MAX_SCALE) {
			scaleFactor = MAX_SCALE / getScale();
		} else if (scale < MIN_SCALE) {
			scaleFactor = MIN_SCALE / getScale();
		}
		// Scaling around the focus keeps that point still on screen, though the bounds check
		// afterwards may shift it.
		mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
		checkAndDisplayMatrix();
	}

	/**
	 * Turns the touch events into drag, fling and scale calls: one or more fingers moving drag
	 * the image by the movement of their center, a pinch scales it.
	 */
	private class ScaleDragDetector implements GestureDetector, ScaleGestureDetector.OnScaleGestureListener {

		private final ScaleGestureDetector mScaleDetector;
		/**
		 * Distance the finger center must move from the anchor before dragging starts.
		 */
		private final float mTouchSlop;
		/**
		 * Fling threshold, in pixels per second.
		 */
		private final float mMinimumVelocity;
		private OnGestureListener mListener;
		/**
		 * Exists from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and is null outside a gesture.
		 */
		private VelocityTracker mVelocityTracker;
		private float mLastX;
		private float mLastY;
		/**
		 * Becomes true once movement passes the touch slop and stays true until the next
		 * ACTION_DOWN.
		 */
		private boolean mDragging;

		ScaleDragDetector() {
			mScaleDetector = new ScaleGestureDetector(mImageView.getContext(), this);
			ViewConfiguration configuration = ViewConfiguration.get(mImageView.getContext());
			mTouchSlop = configuration.getScaledTouchSlop();
			mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees each event first, so isScaling already reflects this event
			// when MOVE is handled.
			mScaleDetector.onTouchEvent(ev);
			int action = ev.getActionMasked();
			// Center of the fingers that stay down
			int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
			float x = 0, y = 0;
			int count = 0;
			for (int i = 0; i < ev.getPointerCount(); i++) {
				if (i != skip) {
					x += ev.getX(i);
					y += ev.getY(i);
					count++;
				}
			}
			// count is at least 1, since on POINTER_UP another finger remains. Example: with
			// fingers at x 100 and 300 and the second one lifting, the center is 100.
			x /= count;
			y /= count;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mDragging = false;
				mLastX = x;
				mLastY = y;
				break;
			// Resetting the anchor when a finger joins or leaves keeps the jump in the center from
			// counting as a drag.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - mLastX;
				float dy = y - mLastY;
				if (!mDragging) {
					// The slop applies only until dragging starts; after that, each move goes
					// through.
					mDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				// While pinching, movement is left to the scale callback and the anchor stays put.
				if (mDragging && !isScaling()) {
					mListener.onDrag(dx, dy);
					mLastX = x;
					mLastY = y;
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging && mVelocityTracker != null) {
					mVelocityTracker.addMovement(ev);
					// 1000 gives velocity in pixels per second, the same unit as the minimum fling
					// velocity.
					mVelocityTracker.computeCurrentVelocity(1000);
					float vx = mVelocityTracker.getXVelocity();
					float vy = mVelocityTracker.getYVelocity();
					// Example: vx=-1200 and vy=50 with a minimum of 150 starts a fling; a slow
					// release just ends the drag.
					if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
						mListener.onFling(mLastX, mLastY, vx, vy);
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				// Reached by both up, through the fall-through, and cancel; the tracker goes back
				// to its pool and is nulled so MOVE skips it.
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			}
			return true;
		}

		@Override
		public boolean isScaling() {
			return mScaleDetector.isInProgress();
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			mListener = listener;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// getScaleFactor is the change since the last scale event, so the attacher multiplies
			// it onto the current zoom.
			mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the detector keep sending onScale for this pinch.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
}
