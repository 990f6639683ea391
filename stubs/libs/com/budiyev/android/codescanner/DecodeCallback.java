/*
 * Stand-in for DecodeCallback of the code-scanner library (com.budiyev.android.codescanner), which
 * no registry serves. Written from the app's calls (ScanQRCodeFragment). Only the members the app
 * calls.
 */
package com.budiyev.android.codescanner;

/**
 * Told of each code the scanner decodes.
 */
public interface DecodeCallback {

    void onDecoded(Result result);
}
