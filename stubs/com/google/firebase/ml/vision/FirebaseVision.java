// Stand-in for Firebase ML Vision's on-device text recognizer; the recognition work is handed to
// the tesseract command-line program. This is the entry point that hands out recognizers.
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public class FirebaseVision {

    private static final FirebaseVision INSTANCE = new FirebaseVision();

    private FirebaseVision() {
    }

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    // A new recognizer each time, so closing one does not stop the others.
    public FirebaseVisionTextRecognizer getOnDeviceTextRecognizer() {
        return new FirebaseVisionTextRecognizer();
    }
}
