package com.telrania.superpowerseffects.photomontages.TextSticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer of stickers over the photo. It draws every sticker and, unless locked, a border and the
 * corner icons around the current one. One finger drags the touched sticker, two fingers scale and
 * rotate it, and a touch that starts on an icon goes to the icon's event. Touches that miss every
 * sticker and icon (and all touches while locked) pass on to the views below.
 */
public class StickerView extends FrameLayout {

    public static final int FLIP_HORIZONTALLY = 1;
    public static final int FLIP_VERTICALLY = 2;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM_WITH_TWO_FINGER = 2;
    private static final int MODE_ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The current sticker's matrix when the gesture began; moves are applied to a copy of it. */
    private final Matrix downMatrix = new Matrix();
    /** Pivot of the scale and rotation: the two fingers' midpoint, or the sticker's centre for an icon. */
    private final PointF midPoint = new PointF();
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener onStickerOperationListener;
    private boolean locked;
    private boolean constrained;
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private float oldDistance;
    private float oldRotation;

    public StickerView(Context context) {
        super(context);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The second press has already been handled, so mode says whether it hit a sticker.
                if (mode == MODE_DRAG && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDoubleTapped(handlingSticker);
                }
                return true;
            }
        });
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /** A locked view ignores touches and draws no border or icons, as in the saved picture. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** When constrained, a dragged sticker's centre stays inside this view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /** Adds the sticker centred in this view, on top of the others, and makes it current. */
    public void addSticker(Sticker sticker) {
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
    }

    /** Removes the current sticker; afterwards there is none until another is touched or added. */
    public void removeCurrentSticker() {
        Sticker removed = handlingSticker;
        stickers.remove(removed);
        handlingSticker = null;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(removed);
        }
    }

    /** Mirrors the current sticker; direction is FLIP_HORIZONTALLY (left-right) or FLIP_VERTICALLY. */
    public void flipCurrentSticker(int direction) {
        handlingSticker.flip(direction);
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerFlipped(handlingSticker);
        }
    }

    /**
     * Scales and rotates the current sticker around its centre so that the corner the icon drag
     * started from follows the finger: the scale is the ratio of the finger's distance from the
     * centre to its distance at the press, the rotation the change of its angle.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        transformFromDown(distance(midPoint.x, midPoint.y, event.getX(), event.getY()) / oldDistance,
                rotation(midPoint.x, midPoint.y, event.getX(), event.getY()) - oldRotation);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || handlingSticker == null) {
            return;
        }
        float[] p = handlingSticker.getMappedBoundPoints();
        canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
        canvas.drawLine(p[6], p[7], p[4], p[5], borderPaint);
        canvas.drawLine(p[4], p[5], p[0], p[1], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            icon.placeAt(p);
            icon.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!onTouchDown(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger on a dragged sticker turns the drag into a pinch.
                if (mode == MODE_DRAG) {
                    mode = MODE_ZOOM_WITH_TWO_FINGER;
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    downMatrix.set(handlingSticker.getMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_ZOOM_WITH_TWO_FINGER && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerZoomFinished(handlingSticker);
                }
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Picks the icon or sticker under the finger; false when there is neither. */
    private boolean onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        currentIcon = findIconAt(downX, downY);
        if (currentIcon != null) {
            mode = MODE_ICON;
            midPoint.set(handlingSticker.getMappedCenterPoint());
            oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
            oldRotation = rotation(midPoint.x, midPoint.y, downX, downY);
            downMatrix.set(handlingSticker.getMatrix());
            currentIcon.onActionDown(this, event);
        } else {
            Sticker touched = findStickerAt(downX, downY);
            if (touched == null) {
                // The current sticker stays current, so the text tools still act on it.
                mode = MODE_NONE;
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerNotClicked();
                }
                return false;
            }
            mode = MODE_DRAG;
            handlingSticker = touched;
            downMatrix.set(touched.getMatrix());
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerTouchedDown(touched);
            }
        }
        invalidate();
        return true;
    }

    private void onTouchMove(MotionEvent event) {
        switch (mode) {
            case MODE_DRAG:
                handlingSticker.getMatrix().set(downMatrix);
                handlingSticker.getMatrix().postTranslate(event.getX() - downX, event.getY() - downY);
                if (constrained) {
                    PointF centre = handlingSticker.getMappedCenterPoint();
                    handlingSticker.getMatrix().postTranslate(Math.min(Math.max(centre.x, 0), getWidth()) - centre.x,
                            Math.min(Math.max(centre.y, 0), getHeight()) - centre.y);
                }
                break;
            case MODE_ZOOM_WITH_TWO_FINGER:
                transformFromDown(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / oldDistance,
                        rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - oldRotation);
                break;
            case MODE_ICON:
                currentIcon.onActionMove(this, event);
                break;
        }
    }

    /** A release within the touch slop of the press is a click, further away the end of a drag. */
    private void onTouchUp(MotionEvent event) {
        if (mode == MODE_ICON) {
            currentIcon.onActionUp(this, event);
        } else if (mode == MODE_DRAG && onStickerOperationListener != null) {
            if (distance(downX, downY, event.getX(), event.getY()) < touchSlop) {
                onStickerOperationListener.onStickerClicked(handlingSticker);
            } else {
                onStickerOperationListener.onStickerDragFinished(handlingSticker);
            }
        }
        mode = MODE_NONE;
        currentIcon = null;
        invalidate();
    }

    private BitmapStickerIcon findIconAt(float x, float y) {
        if (handlingSticker == null) {
            return null;
        }
        float[] boundPoints = handlingSticker.getMappedBoundPoints();
        for (BitmapStickerIcon icon : icons) {
            icon.placeAt(boundPoints);
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under (x, y), or null. */
    private Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private void transformFromDown(float scale, float degrees) {
        Matrix matrix = handlingSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
        matrix.postRotate(degrees, midPoint.x, midPoint.y);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** Angle in degrees of the line from (x1, y1) to (x2, y2). */
    private static float rotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerNotClicked();

        void onStickerTouchedDown(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
