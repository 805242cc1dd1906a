/*
 * Wraps one recognised text line as an item for GraphicOverlay, holding that line together with a
 * yellow outline paint and a yellow text paint. Its draw method throws IllegalStateException when
 * the line is null and otherwise draws nothing onto the canvas.
 */
package com.seldevan.scancard.safaricom.ocr;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.seldevan.scancard.safaricom.others.GraphicOverlay;
import com.google.firebase.ml.vision.text.FirebaseVisionText;

public class TextGraphic extends GraphicOverlay.OverlayItem {
    private final Paint textPaint;
    private final Paint boxPaint;
    private FirebaseVisionText.Line line;

    /**
     * Package-private, so only classes in the ocr package, such as the recognition processor,
     * create these items.
     */
    TextGraphic(GraphicOverlay overlay, FirebaseVisionText.Line line) {
        super(overlay);
        this.line = line;
        boxPaint = new Paint();
        boxPaint.setColor(Color.YELLOW);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(1.0f);
        textPaint = new Paint();
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextSize(54.0f);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (line == null) {
            throw new IllegalStateException("Attempting to draw a null text.");
        }
    }
}
