/*
 * Runs on-device text recognition on NV21 camera frames and picks out the first recognised line
 * that lies wholly inside a centred horizontal strip and carries enough digits. process submits a
 * frame only when no earlier frame is still being recognised, guarded by a busy flag that the
 * success and failure callbacks clear. On success, onTextDetected clears the overlay, scans blocks
 * and lines in order, stores the first match through StaticText, notifies the hosting activity and
 * adds a TextGraphic for that line. stop closes the recognizer.
 */
package com.seldevan.scancard.safaricom.ocr;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.util.Log;

import com.seldevan.scancard.safaricom.MainActivity;
import com.seldevan.scancard.safaricom.adapter.StaticText;
import com.seldevan.scancard.safaricom.others.Bounds;
import com.seldevan.scancard.safaricom.others.GraphicOverlay;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextRecognitionProcessor {

    /**
     * The strip a line must fall inside; it is computed once, on the first recognised line, and
     * then reused, so later changes in overlay width or frame rotation do not move it.
     */
    Rect textBounds;
    boolean boundsReady;

    public interface TextListener {
        void onDetected();
    }

    private TextListener listener;
    /**
     * True while a frame is with the recognizer; process drops every incoming frame until one of
     * the callbacks resets it.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private final FirebaseVisionTextRecognizer recognizer;

    public TextRecognitionProcessor(Activity activity) {
        // The activity must implement TextListener, otherwise this cast throws ClassCastException.
        listener = (TextListener)activity;
        recognizer = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
    }

    private void detectText(FirebaseVisionImage image, final Bounds bounds,  final GraphicOverlay graphicOverlay) {
        Task<FirebaseVisionText> possibleText = processImage(image);
        possibleText.addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
            @Override
            public void onSuccess(FirebaseVisionText text) {
                busy.set(false);
                onTextDetected(text, bounds, graphicOverlay);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                busy.set(false);
                TextRecognitionProcessor.this.onFailure(e);
            }
        });
        busy.set(true);
    }

    // Centered strip spanning 90% of the overlay width, one ninth as tall as it is wide
    private Rect computeBounds(Bounds bounds, GraphicOverlay graphicOverlay) {
        final double stripWidth = graphicOverlay.getWidth() * 0.9;
        final double stripHeight = stripWidth / 9;
        // The frame turned upright: a quarter turn, as on a portrait screen, swaps its sides.
        boolean turned = bounds.getRotation() % 2 == 1;
        int uprightHeight = turned ? bounds.getWidth() : bounds.getHeight();
        int uprightWidth = turned ? bounds.getHeight() : bounds.getWidth();
        // For a 400-wide overlay and an unrotated 640 by 480 frame, the strip is 360 by 40 and
        // lands at left 140, top 220, right 500, bottom 260.
        Rect strip = new Rect();
        strip.left = (int) ((uprightWidth - stripWidth) / 2);
        strip.top = (int) ((uprightHeight - stripHeight) / 2);
        strip.right = (int) (strip.left + stripWidth);
        strip.bottom = (int) (strip.top + stripHeight);
        return strip;
    }

    protected Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return recognizer.processImage(image);
    }

    protected void onFailure(Exception e) {
        Log.w("TextRecProc", "Text detection failed." + e);
    }

    public void notifyListener() {
        listener.onDetected();
    }

    protected void onTextDetected(FirebaseVisionText text, Bounds bounds, GraphicOverlay graphicOverlay) {
        // Clearing first means each result replaces the earlier highlight, even when no line
        // matches.
        graphicOverlay.clearGraphics();
        List<FirebaseVisionText.TextBlock> blocks = text.getTextBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            List<FirebaseVisionText.Line> lines = blocks.get(i).getLines();
            for (int j = 0; j < lines.size(); j++) {
                if (!boundsReady){
                    textBounds = computeBounds(bounds, graphicOverlay);
                    boundsReady = true;
                }

                // Rect.contains needs the whole bounding box inside the strip, so a line crossing
                // its edge is skipped.
                if (textBounds.contains(lines.get(j).getBoundingBox())) {
                    String textFound = lines.get(j).getText();
                    // For these three numberLength values any line with ten or more digits
                    // matches; for any other value the digit count must equal numberLength
                    // exactly, e.g. "12 34 56 78 90" reduces to ten digits.
                    if (MainActivity.numberLength == 1220 || MainActivity.numberLength == 1020 || MainActivity.numberLength == -1) {
                        if (digitsOnly(textFound).length() >= 10) {
                            StaticText.setValue(textFound);
                            notifyListener();
                            TextGraphic textGraphic = new TextGraphic(graphicOverlay, lines.get(j));
                            graphicOverlay.addGraphic(textGraphic);
                            // Returning here stops at the first match, so at most one line is
                            // reported and highlighted per frame.
                            return;
                        }
                    } else if (digitsOnly(textFound).length() == MainActivity.numberLength) {
                        StaticText.setValue(textFound);
                        notifyListener();
                        TextGraphic textGraphic = new TextGraphic(graphicOverlay, lines.get(j));
                        graphicOverlay.addGraphic(textGraphic);
                        return;
                    }
                }
            }
        }
    }

    public void process (ByteBuffer data, Bounds bounds, GraphicOverlay graphicOverlay) throws FirebaseMLException {
        if (busy.get()) {
            return;
        }
        // Width, height and rotation come from the same Bounds later used to place the strip, so
        // the image metadata and the strip share one frame size.
        FirebaseVisionImage image = FirebaseVisionImage.fromByteBuffer(data, new FirebaseVisionImageMetadata.Builder()
                .setFormat(ImageFormat.NV21)
                .setWidth(bounds.getWidth()).setHeight(bounds.getHeight())
                .setRotation(bounds.getRotation())
                .build());
        detectText(image, bounds, graphicOverlay);
    }

    String digitsOnly(String original) {
        // Removes every non-digit character, e.g. "12-34 5" becomes "12345".
        return original.replaceAll("[^0-9]", "");
    }

    public void stop() {
        try {
            // A failure to close is logged rather than rethrown, so stop never throws.
            recognizer.close();
        } catch (IOException e) {
            Log.e("TextRecProc", "Exception thrown while trying to close Text Detector: " + e);
        }
    }
}
