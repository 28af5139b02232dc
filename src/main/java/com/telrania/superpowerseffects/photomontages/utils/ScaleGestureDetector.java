package com.telrania.superpowerseffects.photomontages.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger pinch and rotate detector. It follows the first two pointers of the event: the span
 * vector runs from the first to the second, the focus is their midpoint, and the scale factor is
 * the current span length over the span of the last event the listener accepted (onScale returning
 * true), so a listener that returns false measures against the gesture's start.
 */
public class ScaleGestureDetector {

    public interface OnScaleGestureListener {
        boolean onScale(View view, ScaleGestureDetector detector);

        boolean onScaleBegin(View view, ScaleGestureDetector detector);

        void onScaleEnd(View view, ScaleGestureDetector detector);
    }

    /** Listener to extend when only some callbacks matter: it begins every gesture and keeps the start as reference. */
    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(View view, ScaleGestureDetector detector) {
            // nothing to finish by default
        }
    }

    private final OnScaleGestureListener mListener;
    private final Vector2D mCurrSpanVector = new Vector2D();
    private boolean mGestureInProgress;
    private float mFocusX;
    private float mFocusY;
    private float mCurrSpan;
    private float mPrevSpan;

    public ScaleGestureDetector(OnScaleGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mGestureInProgress && event.getPointerCount() >= 2) {
                    track(event);
                    mPrevSpan = mCurrSpan;
                    mGestureInProgress = mListener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mGestureInProgress) {
                    track(event);
                    if (mListener.onScale(view, this)) {
                        mPrevSpan = mCurrSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGestureInProgress) {
                    mGestureInProgress = false;
                    mListener.onScaleEnd(view, this);
                }
                break;
        }
        return true;
    }

    private void track(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        mCurrSpanVector.set(x1 - x0, y1 - y0);
        mCurrSpan = mCurrSpanVector.length();
        mFocusX = (x0 + x1) / 2f;
        mFocusY = (y0 + y1) / 2f;
    }

    public boolean isInProgress() {
        return mGestureInProgress;
    }

    public float getScaleFactor() {
        return mPrevSpan > 0 ? mCurrSpan / mPrevSpan : 1f;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }

    public Vector2D getCurrentSpanVector() {
        return mCurrSpanVector;
    }
}
