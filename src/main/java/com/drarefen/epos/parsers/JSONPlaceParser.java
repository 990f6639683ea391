package com.drarefen.epos.parsers;

import com.drarefen.epos.models.Place;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the places of the setup: the root place, whose "subPlaces" hold the rooms, each of which
 * may hold its own "subPlaces".
 * <pre>
 * {"oid": "...", "label": "...", "type": "0", "metadata": "...", "creationTime": 0,
 *  "subPlaces": [{"oid": "...", "label": "...", "type": "30", ...}, ...]}
 * </pre>
 * The root place goes to {@link #getRootPlace()}, every other place to {@link #getAllPlaces()}
 * with the OID of the place holding it as parent.
 */
public class JSONPlaceParser extends JSONDefaultParser {

    private Place mRootPlace;
    private final List<Place> mAllPlaces = new ArrayList<>();

    /**
     * False for an answer that is no object; an error answer returns true with no places.
     */
    @Override
    public boolean parse(InputStream is) {
        mRootPlace = null;
        mAllPlaces.clear();
        if (!super.parse(is) || mResponseObject == null) {
            return false;
        }
        if (hasError()) {
            return true;
        }
        mRootPlace = toPlace(mResponseObject, null);
        addSubPlaces(mResponseObject, mRootPlace.getPlaceOID());
        return true;
    }

    private void addSubPlaces(JSONObject place, String parentOID) {
        JSONArray subPlaces = place.optJSONArray("subPlaces");
        if (subPlaces == null) {
            return;
        }
        for (int i = 0; i < subPlaces.length(); i++) {
            JSONObject subPlace = subPlaces.optJSONObject(i);
            if (subPlace != null) {
                Place parsed = toPlace(subPlace, parentOID);
                mAllPlaces.add(parsed);
                addSubPlaces(subPlace, parsed.getPlaceOID());
            }
        }
    }

    private static Place toPlace(JSONObject json, String parentOID) {
        return new Place(json.optString("label"), json.optString("oid"), json.optString("type"),
                json.optString("metadata"), parentOID, json.optLong("creationTime"));
    }

    public Place getRootPlace() {
        return mRootPlace;
    }

    public List<Place> getAllPlaces() {
        return mAllPlaces;
    }
}
