package com.drarefen.epos.parsers;

import com.drarefen.epos.models.EPError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads a JSON response of the cloud API. An object response is kept in {@link #mResponseObject},
 * an array response in {@link #mResponseArray}. An object with an "errorCode" or "error" key is the
 * server's error: it is kept in {@link #getError()} and {@link #hasError()} tells it.
 * <p>
 * Subclasses override {@link #parse(InputStream)}, call it on super first and read the kept
 * response; {@link #parse(String)} goes through it too.
 */
public class JSONDefaultParser {

    protected JSONObject mResponseObject;
    protected JSONArray mResponseArray;
    protected EPError mError;

    /**
     * Reads the stream as UTF-8 JSON. False when the stream is null, can't be read or holds no
     * JSON object or array; an error response still returns true.
     */
    public boolean parse(InputStream is) {
        mResponseObject = null;
        mResponseArray = null;
        mError = null;
        if (is == null) {
            return false;
        }
        String content;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            content = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return false;
        }
        try {
            Object value = new JSONTokener(content).nextValue();
            if (value instanceof JSONObject) {
                mResponseObject = (JSONObject) value;
                if (mResponseObject.has("errorCode") || mResponseObject.has("error")) {
                    mError = new EPError(mResponseObject.optString("errorCode"), mResponseObject.optString("error"));
                }
                return true;
            }
            if (value instanceof JSONArray) {
                mResponseArray = (JSONArray) value;
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    /**
     * Same as {@link #parse(InputStream)} on the UTF-8 bytes of content; false for null.
     */
    public boolean parse(String content) {
        if (content == null) {
            return false;
        }
        return parse(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    }

    public boolean hasError() {
        return mError != null;
    }

    public EPError getError() {
        return mError;
    }
}
