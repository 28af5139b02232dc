package com.telrania.superpowerseffects.photomontages.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One image sticker of the photo editor: a bitmap drawn through a Matrix. The view fills its
 * parent; when it first gets its size the bitmap is centred, shrunk to fit if it is larger. In edit
 * mode a border, a delete handle (top-left corner) and a resize/rotate handle (bottom-right corner)
 * are drawn. Touching the bitmap raises the view to the top and dragging it moves it, dragging the
 * resize handle scales and rotates it around its centre, and tapping the delete handle asks the
 * listener to delete it. Touches that miss the bitmap and its handles pass on to the views below.
 */
public class StickerView extends View {

    private static final float HANDLE_RADIUS = 30f;
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_DELETE = 3;

    private final Matrix matrix = new Matrix();
    /** The matrix when the resize handle was pressed; the resize is applied to a copy of it. */
    private final Matrix downMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    private float centreX;
    private float centreY;
    private float downDistance;
    private float downAngle;

    public StickerView(Context context) {
        super(context);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3f);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /** Like ImageView, a null bitmap (a failed download) shows nothing and takes no touches. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Placed once, on the first layout; later size changes keep the user's edits.
        if (oldw == 0 && oldh == 0 && bitmap != null) {
            float scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] p = corners();
        canvas.drawLine(p[0], p[1], p[2], p[3], linePaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], linePaint);
        canvas.drawLine(p[6], p[7], p[4], p[5], linePaint);
        canvas.drawLine(p[4], p[5], p[0], p[1], linePaint);
        // Delete handle: a red disc with a white cross.
        float arm = HANDLE_RADIUS / 2;
        handlePaint.setColor(Color.RED);
        canvas.drawCircle(p[0], p[1], HANDLE_RADIUS, handlePaint);
        canvas.drawLine(p[0] - arm, p[1] - arm, p[0] + arm, p[1] + arm, linePaint);
        canvas.drawLine(p[0] - arm, p[1] + arm, p[0] + arm, p[1] - arm, linePaint);
        // Resize/rotate handle: a blue disc with a white ring.
        handlePaint.setColor(0xff2196f3);
        canvas.drawCircle(p[6], p[7], HANDLE_RADIUS, handlePaint);
        canvas.drawCircle(p[6], p[7], arm, linePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float[] p = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inEdit && isOnHandle(p[0], p[1], x, y)) {
                    mode = MODE_DELETE;
                } else if (inEdit && isOnHandle(p[6], p[7], x, y)) {
                    mode = MODE_ZOOM;
                    // The diagonal's midpoint is the bitmap's centre however it is rotated.
                    centreX = (p[0] + p[6]) / 2;
                    centreY = (p[1] + p[7]) / 2;
                    downDistance = (float) Math.hypot(x - centreX, y - centreY);
                    downAngle = angleFromCentre(x, y);
                    downMatrix.set(matrix);
                } else if (containsPoint(x, y)) {
                    mode = MODE_DRAG;
                    lastX = x;
                    lastY = y;
                    // A touched sticker comes to the top of the canvas, then tells the listener.
                    bringToFront();
                    operationListener.onEdit(this);
                    operationListener.onTop(this);
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_ZOOM) {
                    float scale = (float) Math.hypot(x - centreX, y - centreY) / downDistance;
                    matrix.set(downMatrix);
                    matrix.postScale(scale, scale, centreX, centreY);
                    matrix.postRotate(angleFromCentre(x, y) - downAngle, centreX, centreY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A delete counts only if the finger is still on the handle when lifted.
                if (mode == MODE_DELETE && isOnHandle(p[0], p[1], x, y)) {
                    operationListener.onDeleteClick();
                }
                mode = MODE_NONE;
                break;
        }
        return true;
    }

    /** The bitmap's corners on the view: left-top, right-top, left-bottom, right-bottom (x, y each). */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, 0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth() && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    private static boolean isOnHandle(float handleX, float handleY, float x, float y) {
        return Math.hypot(x - handleX, y - handleY) <= HANDLE_RADIUS;
    }

    private float angleFromCentre(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX));
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }
}
