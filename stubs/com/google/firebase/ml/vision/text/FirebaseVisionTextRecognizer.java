// Stand-in for Firebase ML Vision's on-device text recognizer; the recognition work is handed to
// the tesseract command-line program, run on a background thread.
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FirebaseVisionTextRecognizer {

    // One worker thread, which ends when idle, so a recognizer nobody closes holds no thread.
    private final ThreadPoolExecutor executor;

    // Used by FirebaseVision.
    public FirebaseVisionTextRecognizer() {
        executor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                runnable -> {
                    Thread thread = new Thread(runnable, "text-recognizer");
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    // The task completes off the main thread; listeners added without an executor still run on
    // the main looper, as the Task library arranges.
    public Task<FirebaseVisionText> processImage(final FirebaseVisionImage image) {
        final TaskCompletionSource<FirebaseVisionText> source = new TaskCompletionSource<>();
        if (image == null) {
            source.setException(new FirebaseMLException("No image to process"));
            return source.getTask();
        }
        try {
            executor.execute(() -> {
                try {
                    source.setResult(recognize(image));
                } catch (FirebaseMLException e) {
                    source.setException(e);
                } catch (Exception e) {
                    source.setException(new FirebaseMLException("Text recognition failed: " + e.getMessage(), e));
                }
            });
        } catch (RejectedExecutionException e) {
            source.setException(new FirebaseMLException("The text recognizer is closed"));
        }
        return source.getTask();
    }

    // Work already queued still finishes; later calls to processImage fail.
    public void close() throws IOException {
        executor.shutdown();
    }

    private static FirebaseVisionText recognize(FirebaseVisionImage image) throws IOException, FirebaseMLException {
        List<List<TextLine>> parsed;
        File file = image.writeTempFile();
        try {
            parsed = recognizeFile(file);
        } finally {
            file.delete();
        }
        List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();
        for (List<TextLine> parsedBlock : parsed) {
            List<FirebaseVisionText.Line> lines = new ArrayList<>();
            for (TextLine line : parsedBlock) {
                lines.add(new FirebaseVisionText.Line(line.text,
                        new Rect(line.left, line.top, line.right, line.bottom)));
            }
            blocks.add(new FirebaseVisionText.TextBlock(lines));
        }
        return new FirebaseVisionText(blocks);
    }

    // Runs tesseract on an image file and returns its blocks, each a list of lines.
    static List<List<TextLine>> recognizeFile(File image) throws FirebaseMLException {
        return parseTsv(runTesseract(image));
    }

    static String runTesseract(File image) throws FirebaseMLException {
        File errors;
        try {
            errors = File.createTempFile("tesseract", ".err");
        } catch (IOException e) {
            throw new FirebaseMLException("Cannot create a temp file", e);
        }
        try {
            ProcessBuilder builder = new ProcessBuilder("tesseract", image.getPath(), "stdout", "tsv");
            builder.redirectError(errors);
            Process process;
            try {
                process = builder.start();
            } catch (IOException e) {
                throw new FirebaseMLException("Cannot run tesseract", e);
            }
            try {
                process.getOutputStream().close();
                String output;
                try (InputStream in = process.getInputStream()) {
                    output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                int exit = process.waitFor();
                if (exit != 0) {
                    String message = new String(Files.readAllBytes(errors.toPath()), StandardCharsets.UTF_8).trim();
                    throw new FirebaseMLException("tesseract exited with " + exit + ": " + message);
                }
                return output;
            } catch (IOException e) {
                process.destroy();
                throw new FirebaseMLException("Cannot read tesseract's output", e);
            } catch (InterruptedException e) {
                process.destroy();
                Thread.currentThread().interrupt();
                throw new FirebaseMLException("Interrupted while waiting for tesseract", e);
            }
        } finally {
            errors.delete();
        }
    }

    // Groups the word rows (level 5) of tesseract's TSV into lines (by block, paragraph and line
    // number) and the lines into blocks (by block number). A line's text is its words joined by
    // single spaces and its box the union of theirs. Rows without text are skipped, so lines and
    // blocks without words never appear.
    static List<List<TextLine>> parseTsv(String tsv) {
        Map<String, Map<String, TextLine>> blocks = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] fields = row.split("\t", -1);
            if (fields.length < 12 || !fields[0].equals("5")) {
                continue;
            }
            String word = fields[11].trim();
            if (word.isEmpty()) {
                continue;
            }
            int left = Integer.parseInt(fields[6]);
            int top = Integer.parseInt(fields[7]);
            int right = left + Integer.parseInt(fields[8]);
            int bottom = top + Integer.parseInt(fields[9]);
            String blockKey = fields[1] + ":" + fields[2];
            String lineKey = fields[3] + ":" + fields[4];
            Map<String, TextLine> lines = blocks.computeIfAbsent(blockKey, key -> new LinkedHashMap<>());
            TextLine line = lines.get(lineKey);
            if (line == null) {
                lines.put(lineKey, new TextLine(word, left, top, right, bottom));
            } else {
                line.text = line.text + " " + word;
                line.left = Math.min(line.left, left);
                line.top = Math.min(line.top, top);
                line.right = Math.max(line.right, right);
                line.bottom = Math.max(line.bottom, bottom);
            }
        }
        List<List<TextLine>> result = new ArrayList<>();
        for (Map<String, TextLine> lines : blocks.values()) {
            result.add(new ArrayList<>(lines.values()));
        }
        return result;
    }

    // One recognized line as plain data: its text and its box (right and bottom exclusive).
    static final class TextLine {
        String text;
        int left;
        int top;
        int right;
        int bottom;

        TextLine(String text, int left, int top, int right, int bottom) {
            this.text = text;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public String toString() {
            return "\"" + text + "\" [" + left + "," + top + " - " + right + "," + bottom + "]";
        }
    }
}
