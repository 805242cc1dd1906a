// Stand-in for Firebase ML Vision's on-device text recognizer; the recognition work is handed to
// the tesseract command-line program. This is the recognized text: blocks made of lines.
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

public class FirebaseVisionText {

    private final List<TextBlock> textBlocks;

    FirebaseVisionText(List<TextBlock> textBlocks) {
        this.textBlocks = Collections.unmodifiableList(textBlocks);
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = Collections.unmodifiableList(lines);
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final String text;
        private final Rect boundingBox;

        Line(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        // In the coordinates of the upright image.
        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}
