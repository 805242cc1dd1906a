// Stand-in for Firebase ML Vision's on-device text recognizer; the recognition work is handed to
// the tesseract command-line program. This is the exception a failed recognition reports.
package com.google.firebase.ml.common;

public class FirebaseMLException extends Exception {

    private static final long serialVersionUID = 1L;

    public FirebaseMLException(String message) {
        super(message);
    }

    public FirebaseMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
