/*
 * Draws one sticker bitmap inside a padded frame with four round corner buttons (erase, close,
 * flip, paint) and lets the user drag it with one finger or pinch it to scale and rotate.
 * onTouchEvent passes every event to a scale detector and a GestureDetector. On ACTION_DOWN it
 * decides whether a corner button was hit; on ACTION_UP it fires the matching
 * StickerActionListener callback, and otherwise MOVE events translate the view. setBitmap must be
 * called first, because it sets the bitmap, the 30-pixel offsets and the FrameLayout size that
 * drawing and hit-testing use. Drag, scale and rotation change the View's translation, pivot,
 * scale and rotation properties, while flipping replaces the bitmap with a mirrored copy.
 */
package com.telrania.superpowerseffects.photomontages.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.utils.ScaleGestureDetector;
import com.telrania.superpowerseffects.photomontages.utils.Vector2D;

public final class NewStickerView extends AppCompatImageView {

    /**
     * Means no pointer is tracked; while it is set, findPointerIndex returns -1 and ACTION_MOVE
     * does nothing.
     */
    private static final int INVALID_POINTER_ID = -1;
    GestureDetector gestureDetector;
    /**
     * Padding added around the bitmap, half on each side: setBitmap makes the view this much
     * larger and offsets the bitmap by 30, so a 200x100 bitmap gives a 260x160 view drawn from
     * (30,30).
     */
    private static final float BUTTON_WIDTH_AND_HEIGHT = 60.0f;
    /**
     * A 5-wide stroke centred on radius 25 covers 22.5 to 27.5, so the inner fill of radius 22.5
     * meets the inner edge of the white ring.
     */
    private static final float OUTER_CIRCLE_RADIUS = 25.0f;
    private static final float INNER_CIRCLE_RADIUS = 22.5f;
    /**
     * Arm length of the close X and leg length of the flip triangles, so each symbol spans 25
     * pixels across.
     */
    private static final float TRIANGLE_OFFSET = 12.5f;
    private static final float PIXEL_OFFSET = 1f;
    /**
     * Action codes are chosen on ACTION_DOWN and acted on at ACTION_UP; ACTION_NONE means the
     * touch drags the sticker.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_ERASE = 1;
    private static final int ACTION_CLOSE = 2;
    private static final int ACTION_FLIP = 3;
    private static final int ACTION_PAINT = 4;
    private Paint mPaintBorders;
    private Paint mPaintCircle;
    private Bitmap mBitmap;
    /**
     * Assigned together with mBitmap in setBitmap and flipBitmap; getBitmap returns this one, and
     * onDraw draws mBitmap.
     */
    private Bitmap mBitmapTemp;
    private Paint mPaintFlip;
    private Paint mPaintClose;
    private boolean mBorderVisibility = true;
    /**
     * Local touch position at the start of a drag or after the active pointer changes; MOVE does
     * not update it.
     */
    private float mPrevX;
    private float mPrevY;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Zero until setBitmap sets both offsets to 30, half the button padding.
     */
    private float mXOffsetBitmap;
    private float mYOffsetBitmap;
    private Bitmap mBitmapErase;
    private Bitmap mBitmapPaint;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Read by onTouchEvent and the scale listener; when false, one-finger drags and pinch-focus
     * translation are skipped.
     */
    private boolean isTranslateEnabled = true;
    private Path mPath;
    /**
     * Set on ACTION_DOWN and reset to ACTION_NONE whenever a scale gesture is in progress, so a
     * pinch never ends in a button click.
     */
    private int mAction = ACTION_NONE;
    private StickerActionListener mStickerActionListener;
    private Paint mPaintBitmap;
    /**
     * Only stored and returned here, for callers to tag the sticker.
     */
    private String mKeyValue;

    public NewStickerView(Context context) {
        super(context);
        init();
    }

    public NewStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * mapVectors applies the view's scale and rotation but not its translation, turning a finger
     * delta in the view's own coordinates into a parent-space offset. For a view scaled by 2, a
     * 10-pixel local move shifts the translation by 20.
     */
    private void adjustTranslation(View view, float deltaX, float deltaY) {
        float[] deltaVector = {deltaX, deltaY};
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    /**
     * Top-right corner button. Each draw helper sets style, width and colour before every circle,
     * so it does not depend on what an earlier helper left in the shared mPaintCircle.
     */
    private void drawCloseCircle(Canvas canvas) {
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5f);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap, OUTER_CIRCLE_RADIUS, mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.GRAY);
        canvas.drawCircle(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap, INNER_CIRCLE_RADIUS, mPaintCircle);
    }

    /**
     * Four strokes radiate diagonally from the top-right corner, 12.5 pixels each, forming an X.
     */
    private void drawCloseMark(Canvas canvas) {
        canvas.save();
        mPath.reset();
        mPath.moveTo(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap);
        mPath.lineTo(mXOffsetBitmap + mBitmap.getWidth() + TRIANGLE_OFFSET, mYOffsetBitmap - TRIANGLE_OFFSET);
        mPath.moveTo(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap);
        mPath.lineTo(mXOffsetBitmap + mBitmap.getWidth() - TRIANGLE_OFFSET, mYOffsetBitmap - TRIANGLE_OFFSET);
        mPath.moveTo(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap);
        mPath.lineTo(mXOffsetBitmap + mBitmap.getWidth() - TRIANGLE_OFFSET, mYOffsetBitmap + TRIANGLE_OFFSET);
        mPath.moveTo(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap);
        mPath.lineTo(mXOffsetBitmap + mBitmap.getWidth() + TRIANGLE_OFFSET, mYOffsetBitmap + TRIANGLE_OFFSET);
        canvas.drawPath(mPath, mPaintClose);
        canvas.restore();
    }

    /**
     * Top-left corner button, with the erase icon drawn over it by onDraw.
     */
    private void drawEraserCircle(Canvas canvas) {
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5f);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(mXOffsetBitmap, mYOffsetBitmap, OUTER_CIRCLE_RADIUS, mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.RED);
        canvas.drawCircle(mXOffsetBitmap, mYOffsetBitmap, INNER_CIRCLE_RADIUS, mPaintCircle);
    }

    /**
     * Bottom-left corner button, with the flip symbol drawn over it.
     */
    private void drawHorizontalFlipCircle(Canvas canvas) {
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5f);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(mXOffsetBitmap, mYOffsetBitmap + mBitmap.getHeight(), OUTER_CIRCLE_RADIUS, mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.RED);
        canvas.drawCircle(mXOffsetBitmap, mYOffsetBitmap + mBitmap.getHeight(), INNER_CIRCLE_RADIUS, mPaintCircle);
    }

    /**
     * An outlined right triangle on the left of the corner's vertical axis and a filled one on the
     * right form a mirrored pair; the filled half is nudged one pixel down and right.
     */
    private void drawHorizontalFlipTriangle(Canvas canvas) {
        mPaintFlip.setStyle(Paint.Style.STROKE);
        mPaintFlip.setStrokeWidth(3f);
        mPath.reset();
        mPath.moveTo(mXOffsetBitmap, mYOffsetBitmap + mBitmap.getHeight() - TRIANGLE_OFFSET);
        mPath.lineTo(mXOffsetBitmap, mYOffsetBitmap + mBitmap.getHeight() + TRIANGLE_OFFSET);
        mPath.lineTo(mXOffsetBitmap - TRIANGLE_OFFSET, mYOffsetBitmap + mBitmap.getHeight() + TRIANGLE_OFFSET);
        mPath.close();
        canvas.drawPath(mPath, mPaintFlip);
        canvas.save();
        mPaintFlip.setStyle(Paint.Style.FILL);
        mPath.reset();
        mPath.moveTo(mXOffsetBitmap, mYOffsetBitmap + mBitmap.getHeight() - TRIANGLE_OFFSET);
        mPath.lineTo(mXOffsetBitmap, mYOffsetBitmap + mBitmap.getHeight() + TRIANGLE_OFFSET + PIXEL_OFFSET);
        mPath.lineTo(mXOffsetBitmap + TRIANGLE_OFFSET, mYOffsetBitmap + mBitmap.getHeight() + TRIANGLE_OFFSET + PIXEL_OFFSET);
        mPath.lineTo(mXOffsetBitmap + PIXEL_OFFSET, mYOffsetBitmap + mBitmap.getHeight() - TRIANGLE_OFFSET + PIXEL_OFFSET);
        canvas.drawPath(mPath, mPaintFlip);
        canvas.restore();
    }

    /**
     * Bottom-right corner button, with the paint icon drawn over it by onDraw.
     */
    private void drawPaintCircle(Canvas canvas) {
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5f);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap + mBitmap.getHeight(), OUTER_CIRCLE_RADIUS, mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.RED);
        canvas.drawCircle(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap + mBitmap.getHeight(), INNER_CIRCLE_RADIUS, mPaintCircle);
    }

    private void init() {
        // Icons are scaled without filtering to 50x50, the diameter of the outer circle.
        mBitmapErase = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_sticker_erase), 50, 50, false);
        mBitmapPaint = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_sticker_paint), 50, 50, false);
        //Initialize the mPaintBitmap
        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
        //Initialize the mPaintBorders
        mPaintBorders = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBorders.setColor(Color.WHITE);
        mPaintBorders.setStyle(Paint.Style.STROKE);
        mPaintBorders.setStrokeWidth(2.0f);
        //Initialize the mPaintCircle
        mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCircle.setColor(Color.RED);
        //Initialize the mPaintFlip
        mPaintFlip = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintFlip.setColor(Color.WHITE);
        //Initialize the mPaintClose
        mPaintClose = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintClose.setColor(Color.WHITE);
        mPaintClose.setStyle(Paint.Style.STROKE);
        mPaintClose.setStrokeWidth(3.0f);
        mPaintClose.setStrokeJoin(Paint.Join.ROUND);
        mPaintClose.setStrokeCap(Paint.Cap.ROUND);
        // Initialize the mScaleGestureDetector
        mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
        // Used only for double taps, which are forwarded to the listener.
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
        //Initialize the mPath
        mPath = new Path();
    }


    /**
     * A -1 x-scale passed to createBitmap mirrors the image horizontally into a new bitmap of the
     * same size. Both fields then point at the copy, so later draws and getBitmap see the flipped
     * image.
     */
    public void flipBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        mBitmap = mBitmapTemp = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
    }

    /**
     * Returns the bitmap as shown: the one passed to setBitmap, or its flipped copy after
     * flipBitmap.
     */
    public Bitmap getBitmap() {
        if (mBitmapTemp == null) {
            throw new NullPointerException("Set Bitmap must be called  before get bitmap");
        }
        return mBitmapTemp;
    }

    /**
     * This alpha applies only to the sticker bitmap; the border and buttons use other paints, and
     * the icons are drawn with no paint.
     */
    public int getBitmapAlpha() {
        return mPaintBitmap.getAlpha();
    }

    public boolean getBorderVisibility() {
        return mBorderVisibility;
    }

    public String getKeyValue() {
        return mKeyValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setBitmap, since mBitmap is still null.
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mXOffsetBitmap, mYOffsetBitmap, mPaintBitmap);
            // Hiding the border also hides the buttons and, through the mBorderVisibility checks
            // in onTouchEvent, disables them.
            if (mBorderVisibility) {
                canvas.drawRect(mXOffsetBitmap, mYOffsetBitmap, mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap + mBitmap.getHeight(), mPaintBorders);
                // the corner buttons, the 50x50 icons centred in their circles
                drawEraserCircle(canvas);
                canvas.drawBitmap(mBitmapErase, mXOffsetBitmap - 25, mYOffsetBitmap - 25, null);
                drawCloseCircle(canvas);
                drawCloseMark(canvas);
                drawHorizontalFlipCircle(canvas);
                drawHorizontalFlipTriangle(canvas);
                drawPaintCircle(canvas);
                canvas.drawBitmap(mBitmapPaint, mXOffsetBitmap + mBitmap.getWidth() - 25, mYOffsetBitmap + mBitmap.getHeight() - 25, null);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Called for every event, including moves and multi-touch, before any gesture handling.
        if (mStickerActionListener != null) {
            mStickerActionListener.onTouch(this);
        }
        // Both detectors get every event before the translate check, so pinch and double tap still
        // work when translation is off.
        mScaleGestureDetector.onTouchEvent(this, ev);
        gestureDetector.onTouchEvent(ev);
        if (!isTranslateEnabled) {
            return true;
        }
        int action = ev.getAction();
        // Masking removes the pointer index bits, so secondary pointer events compare as
        // ACTION_POINTER_UP.
        int actionCode = action & MotionEvent.ACTION_MASK;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                // Raises this sticker above its siblings, so the one touched last draws on top.
                bringToFront();
                // Button hit areas extend by the bitmap offset around each corner
                if (ev.getX() > 0 && ev.getY() > 0 && ev.getX() < BUTTON_WIDTH_AND_HEIGHT && ev.getY() < BUTTON_WIDTH_AND_HEIGHT && mBorderVisibility) {
                    // Erase is the 60x60 box at the view's top-left, covering the button circle
                    // centred at (30,30).
                    mAction = ACTION_ERASE;
                } else if (ev.getX() > mXOffsetBitmap + mBitmap.getWidth() - mXOffsetBitmap && ev.getY() > 0 && ev.getX() < mXOffsetBitmap + mBitmap.getWidth() + mXOffsetBitmap && ev.getY() < BUTTON_WIDTH_AND_HEIGHT && mBorderVisibility) {
                    // With both offsets at 30 and a 200-wide bitmap, close is hit when 200 < x <
                    // 260 and 0 < y < 60, the box around the top-right circle.
                    mAction = ACTION_CLOSE;
                } else if (ev.getX() > 0 && ev.getY() > mYOffsetBitmap + mBitmap.getHeight() - mXOffsetBitmap && ev.getX() < BUTTON_WIDTH_AND_HEIGHT && ev.getY() < mYOffsetBitmap + mBitmap.getHeight() + mXOffsetBitmap && mBorderVisibility) {
                    // Flip uses the same x range as erase; for a 100-high bitmap, 100 < y < 160.
                    mAction = ACTION_FLIP;
                } else if (ev.getX() > mXOffsetBitmap + mBitmap.getWidth() - mXOffsetBitmap && ev.getY() > mYOffsetBitmap + mBitmap.getHeight() - mXOffsetBitmap && ev.getX() < mXOffsetBitmap + mBitmap.getWidth() + mXOffsetBitmap && ev.getY() < mYOffsetBitmap + mBitmap.getHeight() + mXOffsetBitmap && mBorderVisibility) {
                    // Paint combines the close x range with the flip y range, the bottom-right
                    // box.
                    mAction = ACTION_PAINT;
                } else {
                    mAction = ACTION_NONE;
                    // A touch outside the corner boxes starts a drag anchored at this pointer.
                    mPrevX = ev.getX();
                    mPrevY = ev.getY();
                    mActivePointerId = ev.getPointerId(0);
                }
                // If a pinch is already running, a new down cannot start a button action.
                if (mScaleGestureDetector.isInProgress()) {
                    mAction = ACTION_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mScaleGestureDetector.isInProgress()) {
                    mAction = ACTION_NONE;
                }
                // Clicks fire on release, not on press, and only if the border is still shown.
                switch (mAction) {
                    case ACTION_ERASE:
                        if (mStickerActionListener != null && mBorderVisibility) {
                            mStickerActionListener.onEraseButtonClick(this);
                        }
                        break;
                    case ACTION_CLOSE:
                        if (mStickerActionListener != null && mBorderVisibility) {
                            mStickerActionListener.onCloseButtonClick(this);
                        }
                        break;
                    case ACTION_FLIP:
                        if (mStickerActionListener != null && mBorderVisibility) {
                            mStickerActionListener.onFlipButtonClick(this);
                            // The listener is notified before the flip, so getBitmap inside
                            // onFlipButtonClick still returns the unflipped bitmap.
                            flipBitmap();
                            invalidate();
                        }
                        break;
                    case ACTION_PAINT:
                        if (mStickerActionListener != null && mBorderVisibility) {
                            mStickerActionListener.onPaintButtonClick(this);
                        }
                        break;
                }
            // ACTION_UP has no break and continues here, so every release also clears the active
            // pointer.
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScaleGestureDetector.isInProgress()) {
                    mAction = ACTION_NONE;
                }
                // Button presses never drag; only a touch that started outside the corner boxes
                // moves the sticker.
                if (mAction == ACTION_NONE) {
                    int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    if (pointerIndex != -1) {
                        float x = ev.getX(pointerIndex);
                        float y = ev.getY(pointerIndex);
                        if (!mScaleGestureDetector.isInProgress()) {
                            float dx = x - mPrevX;
                            float dy = y - mPrevY;
                            // mPrevX is not updated: the view moves so the finger stays over the
                            // same local point, and the next delta is again measured from the down
                            // position.
                            adjustTranslation(this, dx, dy);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Index of the pointer that lifted, taken from the high bits of the action.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // Hands tracking to the other of the first two pointers and resets the anchor
                    // so the drag does not jump.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mPrevX = ev.getX(newPointerIndex);
                    mPrevY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
        }
        // Returning true consumes every event, so this view receives the rest of each gesture.
        return true;
    }


    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            // Throws instead of accepting null, since onDraw and the hit tests read the bitmap's
            // size.
            throw new NullPointerException("Cannot draw null bitmap");
        } else {
            this.mBitmap = bitmap;
            this.mBitmapTemp = bitmap;
            mXOffsetBitmap = BUTTON_WIDTH_AND_HEIGHT / 2;
            mYOffsetBitmap = BUTTON_WIDTH_AND_HEIGHT / 2;
            // Replaces any existing layout params with centred FrameLayout params sized bitmap
            // plus 60 in each direction, leaving 30 pixels around the bitmap for the buttons.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (this.mBitmap.getWidth() + BUTTON_WIDTH_AND_HEIGHT), (int) (this.mBitmap.getHeight() + BUTTON_WIDTH_AND_HEIGHT));
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
            invalidate();
        }
    }

    public void setBitmapAlpha(int alpha) {
        // Paint alpha ranges from 0, transparent, to 255, opaque.
        mPaintBitmap.setAlpha(alpha);
        invalidate();
    }

    public void setBorderVisibility(boolean shouldBorderBeVisible) {
        // Also enables or disables the corner buttons, since every hit test and click checks this
        // flag.
        mBorderVisibility = shouldBorderBeVisible;
        invalidate();
    }

    public void setKeyValue(String keyValue) {
        this.mKeyValue = keyValue;
    }

    public void setListener(StickerActionListener listener) {
        this.mStickerActionListener = listener;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Holds the outer view passed in init, handed to onDoubleTap.
         */
        NewStickerView newStickerView;

        GestureListener(NewStickerView newStickerView) {
            this.newStickerView = newStickerView;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mStickerActionListener != null) {
                mStickerActionListener.onDoubleTap(newStickerView);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Bounds on the absolute view scale, applied in move after each pinch step.
         */
        private final float minimumScale = 0.1f;
        private final float maximumScale = 3.0f;
        private Vector2D mPrevSpanVector = new Vector2D();
        private float mPivotX;
        private float mPivotY;
        private boolean isRotateEnabled = true;
        private boolean isScaleEnabled = true;

        /**
         * Wraps a rotation back into -180..180; for example, 170 plus a 30-degree step gives 200,
         * returned as -160.
         */
        private float adjustAngle(float degrees) {
            if (degrees > 180.0f) {
                degrees -= 360.0f;
            } else if (degrees < -180.0f) {
                degrees += 360.0f;
            }
            return degrees;
        }

        /**
         * Changing the pivot of a scaled or rotated view shifts where it appears. The code maps
         * the local origin before and after the change and subtracts the difference from the
         * translation, so the sticker stays still on screen. It returns early if the pivot is
         * unchanged.
         */
        private void computeRenderOffset(View view, float pivotX, float pivotY) {
            if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
                return;
            }
            float[] prevPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);
            view.setPivotX(pivotX);
            view.setPivotY(pivotY);
            float[] currPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);
            float offsetX = currPoint[0] - prevPoint[0];
            float offsetY = currPoint[1] - prevPoint[1];
            view.setTranslationX(view.getTranslationX() - offsetX);
            view.setTranslationY(view.getTranslationY() - offsetY);
        }

        /**
         * The pivot is set before scaling and rotating, so the new scale and rotation happen
         * around the pinch focus recorded at the gesture start.
         */
        private void move(View view, TransformInfo info) {
            computeRenderOffset(view, info.pivotX, info.pivotY);
            adjustTranslation(view, info.deltaX, info.deltaY);
            float scale = view.getScaleX() * info.deltaScale;
            // Clamps the product: at scale 2.8 with a 1.2 factor, 3.36 becomes 3.0, and nothing
            // goes below 0.1.
            scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);
            float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
            view.setRotation(rotation);
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            // Builds the per-step change: the scale factor and angle come from the detector, and
            // the translation is the focus distance from the pivot fixed in onScaleBegin.
            TransformInfo info = new TransformInfo();
            info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
            // mPrevSpanVector is set only in onScaleBegin, so the angle is measured against the
            // two-finger span at the gesture start.
            info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector()) : 0.0f;
            info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;
            info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;
            info.pivotX = mPivotX;
            info.pivotY = mPivotY;
            info.minimumScale = minimumScale;
            info.maximumScale = maximumScale;
            move(view, info);
            return false;
        }

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            // Records the starting focus as the pivot and the initial span between the fingers,
            // which onScale measures against.
            mPivotX = detector.getFocusX();
            mPivotY = detector.getFocusY();
            mPrevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        /**
         * Holds one pinch step's deltas, pivot and scale limits for move.
         */
        private class TransformInfo {
            private float deltaX;
            private float deltaY;
            private float deltaScale;
            private float deltaAngle;
            private float pivotX;
            private float pivotY;
            private float minimumScale;
            private float maximumScale;
        }
    }

    /**
     * Callbacks for the four corner buttons, double taps and every raw touch; each receives the
     * sticker that raised it.
     */
    public interface StickerActionListener {
        void onCloseButtonClick(NewStickerView sticker);
        void onDoubleTap(NewStickerView sticker);

        void onEraseButtonClick(NewStickerView sticker);

        void onFlipButtonClick(NewStickerView sticker);

        void onPaintButtonClick(NewStickerView sticker);

        /**
         * Called at the start of onTouchEvent for every event, before any button or drag logic.
         */
        void onTouch(NewStickerView sticker);
    }
}
