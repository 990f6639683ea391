package com.drarefen.epos.parsers;

import com.drarefen.epos.models.LocationUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the answer of a location query: an array of location objects.
 */
public class JSONLocationUtilsParser extends JSONDefaultParser {

    private final List<LocationUtils> mLocations = new ArrayList<>();

    /**
     * False for an answer that is no array; entries that are not objects are skipped.
     */
    @Override
    public boolean parse(InputStream is) {
        mLocations.clear();
        if (!super.parse(is) || mResponseArray == null) {
            return false;
        }
        for (int i = 0; i < mResponseArray.length(); i++) {
            JSONObject location = mResponseArray.optJSONObject(i);
            if (location != null) {
                mLocations.add(new LocationUtils(location));
            }
        }
        return true;
    }

    public List<LocationUtils> getLocations() {
        return mLocations;
    }
}
