package com.drarefen.epos.parsers;

import com.drarefen.epos.models.CheckPasswordResult;

import java.io.InputStream;

/**
 * Reads the answer of a password check: {"score": 3, "weaknesses": [{"key": "..."}, ...]}.
 */
public class JSONPasswordParser extends JSONDefaultParser {

    private CheckPasswordResult mCheckPasswordResult;

    /**
     * False for an answer that is no object or is an error.
     */
    @Override
    public boolean parse(InputStream is) {
        mCheckPasswordResult = null;
        if (!super.parse(is) || hasError() || mResponseObject == null) {
            return false;
        }
        mCheckPasswordResult = new CheckPasswordResult(mResponseObject);
        return true;
    }

    public CheckPasswordResult getCheckPasswordResult() {
        return mCheckPasswordResult;
    }
}
