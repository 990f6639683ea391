/*
 * Stand-in for ErrorCallback of the code-scanner library (com.budiyev.android.codescanner), which
 * no registry serves. Written from the app's calls (ScanQRCodeFragment). Only the members the app
 * calls.
 */
package com.budiyev.android.codescanner;

/**
 * Told when the scanner cannot run (e.g. the camera may not be used).
 */
public interface ErrorCallback {

    void onError(Throwable error);
}
