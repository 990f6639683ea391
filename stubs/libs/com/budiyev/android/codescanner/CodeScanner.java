/*
 * Stand-in for CodeScanner of the code-scanner library (com.budiyev.android.codescanner), which no
 * registry serves. Written from the app's calls (ScanQRCodeFragment). A plain stand-in for the
 * camera decoder: there is no camera here, so what the camera would decode is handed to the
 * scanner's view (CodeScannerView.scan), and the scanner passes it to its decode callback while
 * its preview runs. Only the members the app calls.
 */
package com.budiyev.android.codescanner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;

/**
 * Decodes the codes seen through a {@link CodeScannerView} while its preview runs.
 */
public class CodeScanner {

    /**
     * The formats the scanner decodes: the stand-in takes codes as text, whatever their format.
     */
    public static final List<String> ALL_FORMATS = Collections.singletonList("TEXT");

    private final Context context;
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;
    private boolean autoFocusEnabled;
    private boolean flashEnabled;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView scannerView) {
        this.context = context;
        scannerView.setCodeScanner(this);
    }

    public DecodeCallback getDecodeCallback() {
        return decodeCallback;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public boolean isAutoFocusEnabled() {
        return autoFocusEnabled;
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    /**
     * Starts the preview, and with it decoding. Without the camera permission the error callback
     * is told and the preview stays off.
     */
    public void startPreview() {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            previewActive = false;
            if (errorCallback != null)
                errorCallback.onError(new SecurityException("Camera permission not granted"));
            return;
        }
        previewActive = true;
    }

    /**
     * Stops the preview and frees the camera; decoding stops until the next startPreview.
     */
    public void releaseResources() {
        previewActive = false;
        flashEnabled = false;
    }

    /**
     * A code has been seen: decoded while the preview runs, else ignored.
     */
    void decode(String text) {
        if (previewActive && decodeCallback != null)
            decodeCallback.onDecoded(new Result(text));
    }
}
