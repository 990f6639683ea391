package com.drarefen.epos.parsers;

import java.io.InputStream;

/**
 * Reads the answer of a creation request: {"oid": "..."}, the OID of the new object.
 */
public class JSONOidParser extends JSONDefaultParser {

    private String mOid;

    /**
     * True only for an answer holding a non-empty "oid"; an error answer gives false.
     */
    @Override
    public boolean parse(InputStream is) {
        mOid = null;
        if (!super.parse(is) || hasError() || mResponseObject == null) {
            return false;
        }
        String oid = mResponseObject.optString("oid");
        if (oid.isEmpty()) {
            return false;
        }
        mOid = oid;
        return true;
    }

    public String getOid() {
        return mOid;
    }
}
