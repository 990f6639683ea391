package com.drarefen.epos.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A place of the setup: the home (the root place) or a room. The type is a number held as text,
 * e.g. "30"; the metadata is free JSON text.
 */
public class Place implements Serializable {

    private String placeOID;
    private String label;
    private String placeType;
    private String metadata;
    private String parentPlaceOID;
    private long creationTime;

    public Place() {
    }

    /**
     * @param placeOID       null for a place not created yet
     * @param parentPlaceOID null for the root place
     * @param creationTime   unix time in ms, 0 when unknown
     */
    public Place(String label, String placeOID, String placeType, String metadata, String parentPlaceOID, long creationTime) {
        this.label = label;
        this.placeOID = placeOID;
        this.placeType = placeType;
        this.metadata = metadata;
        this.parentPlaceOID = parentPlaceOID;
        this.creationTime = creationTime;
    }

    /**
     * Reads "placeOID" (or "oid"), "label", "type", "metadata", "parentPlaceOID" and
     * "creationTime". Absent text keys give null, an absent time 0.
     */
    public Place(JSONObject json) {
        this(optText(json, "label"),
                json.has("placeOID") ? optText(json, "placeOID") : optText(json, "oid"),
                optText(json, "type"),
                optText(json, "metadata"),
                optText(json, "parentPlaceOID"),
                json.optLong("creationTime"));
    }

    private static String optText(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getPlaceOID() {
        return placeOID;
    }

    /** Same as {@link #getPlaceOID()}. */
    public String getOid() {
        return placeOID;
    }

    /** The place as a resource of the setup, identified by its OID. */
    public ResourceIdentifier getResourceIdentifier() {
        return placeOID == null ? null : new ResourceIdentifier(placeOID);
    }

    public String getLabel() {
        return label;
    }

    /** The name shown to the user, which is the label. */
    public String getPlaceName() {
        return label;
    }

    public String getPlaceType() {
        return placeType;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getParentPlaceOID() {
        return parentPlaceOID;
    }

    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public String toString() {
        return label + "(" + placeOID + ", type " + placeType + ")";
    }
}
