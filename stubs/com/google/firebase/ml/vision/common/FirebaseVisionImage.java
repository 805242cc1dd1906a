// Stand-in for Firebase ML Vision's on-device text recognizer; the recognition work is handed to
// the tesseract command-line program. This holds an image until tesseract is given it as a file.
package com.google.firebase.ml.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FirebaseVisionImage {

    // Either a camera frame with its metadata, or the bytes of an image file.
    private final byte[] frame;
    private final FirebaseVisionImageMetadata metadata;
    private final byte[] fileBytes;

    private FirebaseVisionImage(byte[] frame, FirebaseVisionImageMetadata metadata, byte[] fileBytes) {
        this.frame = frame;
        this.metadata = metadata;
        this.fileBytes = fileBytes;
    }

    // Copies the buffer's remaining bytes, so the caller may reuse the buffer at once.
    public static FirebaseVisionImage fromByteBuffer(ByteBuffer buffer, FirebaseVisionImageMetadata metadata) {
        ByteBuffer source = buffer.duplicate();
        byte[] bytes = new byte[source.remaining()];
        source.get(bytes);
        return new FirebaseVisionImage(bytes, metadata, null);
    }

    public static FirebaseVisionImage fromFilePath(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return new FirebaseVisionImage(null, null, in.readAllBytes());
        } finally {
            in.close();
        }
    }

    // Used by the stand-in recognizer, not part of Firebase's API. Writes the image to a new temp
    // file that tesseract can read: a frame as an upright grey PGM, a file's bytes as they are.
    // The caller deletes the file.
    public File writeTempFile() throws IOException {
        byte[] bytes;
        String suffix;
        if (frame != null) {
            if (metadata.getFormat() != FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21) {
                throw new IOException("Unsupported image format " + metadata.getFormat());
            }
            bytes = toPgm(frame, metadata.getWidth(), metadata.getHeight(), metadata.getRotation());
            suffix = ".pgm";
        } else {
            bytes = fileBytes;
            suffix = ".img";
        }
        File file = File.createTempFile("visionimage", suffix);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return file;
    }

    // Takes the luma plane (the first width * height bytes) of an NV21 frame, turns it
    // rotation * 90 degrees clockwise and returns it as a binary PGM (P5) file.
    static byte[] toPgm(byte[] nv21, int width, int height, int rotation) throws IOException {
        if (width <= 0 || height <= 0 || nv21.length < width * height) {
            throw new IOException("Frame of " + nv21.length + " bytes is too small for "
                    + width + "x" + height);
        }
        if (rotation < 0 || rotation > 3) {
            throw new IOException("Bad rotation " + rotation);
        }
        boolean quarterTurn = rotation == 1 || rotation == 3;
        int outWidth = quarterTurn ? height : width;
        int outHeight = quarterTurn ? width : height;
        byte[] header = ("P5\n" + outWidth + " " + outHeight + "\n255\n").getBytes(StandardCharsets.US_ASCII);
        byte[] pgm = new byte[header.length + outWidth * outHeight];
        System.arraycopy(header, 0, pgm, 0, header.length);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int outX;
                int outY;
                if (rotation == 0) {
                    outX = x;
                    outY = y;
                } else if (rotation == 1) {
                    outX = height - 1 - y;
                    outY = x;
                } else if (rotation == 2) {
                    outX = width - 1 - x;
                    outY = height - 1 - y;
                } else {
                    outX = y;
                    outY = width - 1 - x;
                }
                pgm[header.length + outY * outWidth + outX] = nv21[y * width + x];
            }
        }
        return pgm;
    }
}
