package com.drarefen.chartlib.exceptions;

/**
 * Thrown when an X value is added out of the order of the chart's X values.
 */
public class XValueBoundException extends Exception {

    public XValueBoundException(String message) {
        super(message);
    }
}
