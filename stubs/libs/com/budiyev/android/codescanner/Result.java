/*
 * Stand-in for the decoded result that the code-scanner library (com.budiyev.android.codescanner),
 * which no registry serves, hands to its DecodeCallback. Written from the app's calls
 * (ScanQRCodeFragment reads its text). Only the members the app calls.
 */
package com.budiyev.android.codescanner;

/**
 * A decoded code.
 */
public class Result {

    private final String text;

    Result(String text) {
        this.text = text;
    }

    /**
     * @return the content of the code
     */
    public String getText() {
        return text;
    }
}
