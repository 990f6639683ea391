/*
 * Describes construction period buckets, each with a label resource, a text overkizKey and an int
 * gacomaKey, and offers one lookup for each representation. Every lookup returns Undefined instead
 * of null when nothing matches.
 */
package com.drarefen.atlantic.middleware.model.enums;

import com.drarefen.atlantic.R;

public enum HouseYear {
    Undefined(R.string.empty, "", 0),
    Before1948(R.string.build_date_before_1948, "build_date_before_1948", 1),
    Between1948and1974(R.string.build_date_1948_1974, "build_date_1948_1974", 2),
    Between1975and1988(R.string.build_date_1975_1988, "build_date_1975_1988", 3),
    Between1989and2005(R.string.build_date_1989_2005, "build_date_1989_2005", 4),
    Between2006and2012(R.string.build_date_2006_2012, "build_date_2006_2012", 5),
    After2012(R.string.build_date_after_2012, "build_date_after_2012", 6),
    NewBuild(R.string.build_date_new, "build_date_i_dont_know", 7);

    private int stringResource;
    private String overkizKey;
    private int gacomaKey;

    HouseYear(int stringResource, String overkizKey, int gacomaKey) {
        this.stringResource = stringResource;
        this.overkizKey = overkizKey;
        this.gacomaKey = gacomaKey;
    }

    /**
     * Compares the text key exactly and case-sensitively: "build_date_1948_1974" gives
     * Between1948and1974. A key with different casing gives Undefined, as does null.
     */
    public static HouseYear fromOverkizKey(String overkizKey) {
        if (overkizKey == null) {
            return Undefined;
        }
        for (HouseYear year : HouseYear.values()) {
            if (year.getOverkizKey().equals(overkizKey)) {
                return year;
            }
        }
        return Undefined;
    }

    /**
     * Searches by int key, so no null case is needed: fromGacomaKey(3) gives Between1975and1988.
     * An out-of-range 9 gives Undefined, and so does 0, which is Undefined's own key.
     */
    public static HouseYear fromGacomaKey(int gacomaKey) {
        for (HouseYear year : HouseYear.values()) {
            if (year.gacomaKey == gacomaKey) {
                return year;
            }
        }
        return Undefined;
    }

    /**
     * Matches the constant name ignoring case, so "after2012" gives After2012. This differs from
     * fromOverkizKey, which takes the snake_case key.
     */
    public static HouseYear fromString(String str) {
        if (str == null) {
            return Undefined;
        }
        for (HouseYear year : HouseYear.values()) {
            if (year.toString().equalsIgnoreCase(str)) {
                return year;
            }
        }
        return Undefined;
    }

    public String getOverkizKey() {
        return overkizKey;
    }

    public int getStringResource() {
        return stringResource;
    }

    public int getGacomaKey() {
        return gacomaKey;
    }
}
