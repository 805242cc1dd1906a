/*
 * Draws a scanner viewfinder. Each onDraw recomputes a centered band, strokes white corner
 * brackets around it and draws every registered OverlayItem under the lock. dispatchDraw, which a
 * View runs after onDraw, then clears the band and animates a red laser line inside it. The laser
 * keeps itself moving by posting an invalidate of the band area each time it draws. setFrameInfo
 * records the frame size in static fields, and onDraw derives the static scale factors from them
 * once both sizes are non-zero.
 */
package com.seldevan.scancard.safaricom.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class GraphicOverlay extends View {

    /**
     * Recreated on every dispatchDraw just before drawLaser reads it.
     */
    Paint laserPaint;

    /**
     * Guards the graphics set and the frame info between callers on other threads and the drawing
     * thread.
     */
    private final Object lock = new Object();

    /**
     * A HashSet, so adding the same item twice keeps one copy, and the drawing order is not
     * defined.
     */
    private Set<OverlayItem> graphics = new HashSet<>();

    Paint borderPaint = new Paint();
    Path borderPath = new Path();
    RectF borderBounds = new RectF();
    /**
     * Laser position relative to the band center, bouncing between about -60 and +60 in steps of
     * 2; laserReturning says which way it is moving.
     */
    private int laserOffset = 0;
    private boolean laserReturning = false;
    private boolean laserEnabled = true;

    /**
     * Static, so shared by every overlay; stays 1.0 until a non-zero frame size has been seen in
     * onDraw.
     */
    private static float scaleX = 1.0f;

    private static float scaleY = 1.0f;

    Paint framePaint = new Paint(Paint.DITHER_FLAG);

    Paint clearPaint = new Paint();

    Rect scanRect = new Rect();

    public static int frameWidth;

    public static int frameHeight;

    public static int frameRotation;

    /**
     * Base for anything drawn over the view; the overlay calls draw from onDraw while it holds its
     * lock.
     */
    public abstract static class OverlayItem {

        public GraphicOverlay overlay;

        public OverlayItem(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas.
         */
        public abstract void draw(Canvas canvas);

        /**
         * postInvalidate may be called from any thread, so an item can ask for a redraw from a
         * background callback.
         */
        public void invalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each moveTo starts a new subpath, so the four L-shaped brackets are not joined. With left
     * 50, top 950 and cornerLength 30, the top-left bracket runs from (50, 980) to (50, 950) to
     * (80, 950).
     */
    private Path buildCorners(int left, int top, int right, int bottom, int cornerLength) {
        Path path = new Path();
        path.moveTo(left, top + cornerLength);
        path.lineTo(left, top);
        path.lineTo(left + cornerLength, top);
        path.moveTo(right - cornerLength, top);
        path.lineTo(right, top);
        path.lineTo(right, top + cornerLength);
        path.moveTo(left, bottom - cornerLength);
        path.lineTo(left, bottom);
        path.lineTo(left + cornerLength, bottom);
        path.moveTo(right - cornerLength, bottom);
        path.lineTo(right, bottom);
        path.lineTo(right, bottom - cornerLength);
        return path;
    }


    /**
     * Centered band 90% of the view width wide and one ninth of that tall. For a 1000 x 2000 view
     * the span is 900 and the thickness 100, giving left 50, top 950, right 950, bottom 1050.
     */
    private Rect computeScanRect(GraphicOverlay graphicOverlay) {
        double bandWidth = 0.9d * graphicOverlay.getWidth();
        double bandHeight = bandWidth / 9.0d;
        // The band is centered in the view, in portrait and in landscape.
        int overlayHeight = getHeight();
        int overlayWidth = getWidth();

        Rect rect = new Rect();
        // Casts truncate, and right and bottom are taken from the already truncated left and top,
        // so the band can come out one pixel short of the double size.
        rect.left = (int) ((overlayWidth - bandWidth) / 2.0d);
        rect.top = (int) ((overlayHeight - bandHeight) / 2.0d);
        rect.right = (int) (rect.left + bandWidth);
        rect.bottom = (int) (rect.top + bandHeight);

        return rect;
    }

    public void addGraphic(OverlayItem graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void clearGraphics() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Starting from offset 0, the line is drawn at the band center and moves down 2 per frame. The
     * call that brings it to 60 flips laserReturning, and in that same call the return branch also
     * draws and steps back to 58, so the line turns without pausing. It then moves up to -60 and
     * turns again. The drawn line is 3 px tall, from laserTop - 1 to laserTop + 2.
     */
    public void drawLaser(Canvas canvas) {
        int laserTop = scanRect.top + (scanRect.height() / 2) + laserOffset;
        if (laserOffset < 60 && !laserReturning) {
            canvas.drawRect(scanRect.left + 2, laserTop - 1, scanRect.right - 1, laserTop + 2, laserPaint);
            laserOffset += 2;
        }
        if (laserOffset >= 60 && !laserReturning) {
            laserReturning = true;
        }
        if (laserOffset > -60 && laserReturning) {
            canvas.drawRect(scanRect.left + 2, laserTop - 1, scanRect.right - 1, laserTop + 2, laserPaint);
            laserOffset -= 2;
        }
        if (laserOffset <= -60 && laserReturning) {
            laserReturning = false;
        }
        // Invalidates only the band plus a 2 px margin with no delay, which schedules the next
        // frame and keeps the animation running.
        postInvalidateDelayed(0, scanRect.left - 2, scanRect.top - 2, scanRect.right + 2, scanRect.bottom + 2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        clearPaint.setAntiAlias(true);
        // CLEAR mode wipes the pixels under the band, including whatever onDraw painted inside it,
        // such as the inner half of the corner strokes.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(0);
        borderPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderBounds.set(scanRect);
        borderPath.addRoundRect(borderBounds, 0, 0, Path.Direction.CW);
        canvas.drawPath(borderPath, borderPaint);
        canvas.drawRoundRect(borderBounds, 0, 0, clearPaint);

        laserPaint = new Paint();
        laserPaint.setColor(Color.RED);
        laserPaint.setStyle(Paint.Style.FILL);
        if (laserEnabled) {
            drawLaser(canvas);
        }
    }

    /**
     * Written under the lock so that onDraw reads width, height and rotation as one matching set.
     */
    public void setFrameInfo(int width, int height, int rotation) {
        synchronized (lock) {
            frameWidth = width;
            frameHeight = height;
            frameRotation = rotation;
        }
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputed on every draw so a size or orientation change shows on the next frame;
        // dispatchDraw relies on this value having been set here first.
        scanRect = computeScanRect(this);

        framePaint.setStyle(Paint.Style.STROKE);
        // The 20 px stroke is centered on the band edges, so half of each bracket lies outside the
        // band.
        framePaint.setStrokeWidth(20);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeJoin(Paint.Join.MITER);
        Path path = buildCorners(scanRect.left, scanRect.top, scanRect.right, scanRect.bottom, 30);
        canvas.drawPath(path, framePaint);

        synchronized (lock) {
            // Skipped while no frame size is known, which also avoids dividing by zero; e.g. a
            // 1080-wide canvas over a 480-wide frame gives scaleX 2.25.
            if (frameWidth != 0 && frameHeight != 0) {
                scaleX = (float) canvas.getWidth() / frameWidth;
                scaleY = (float) canvas.getHeight() / frameHeight;
            }

            for (OverlayItem graphic : graphics) {
                graphic.draw(canvas);
            }
        }

    }

    /**
     * Read on the next dispatchDraw. When false, drawLaser is skipped, so no further invalidate is
     * posted and the laser stops until something else redraws the view.
     */
    public void setLaserEnabled(boolean laserEnabled) {
        this.laserEnabled = laserEnabled;
    }
}
