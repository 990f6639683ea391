/*
 * Four server choices, each with a display label, plus lookups from text to a constant and to that
 * constant's position in declaration order.
 */
package com.drarefen.atlantic.middleware;

import java.util.Locale;

public enum ServerType {
    ha110("HA-110"),
    std14("STD-14"),
    ha111("HA-111"),
    test("TEST");


    private String label;

    ServerType(String status) {
        this.label = status;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Gives the declaration index of the constant fromString picks, so "std14" gives 1; null and
     * unknown text give 0, the index of ha110.
     */
    public static int getPosition(String string){

        if(string==null){
            return 0;
        }

        ServerType type = ServerType.fromString(string);

        for(int i = 0; i<ServerType.values().length;i++){
            if (ServerType.values()[i] == type){
                return i;
            }
        }

        return  0;
    }

    /**
     * Matches text against constant names ignoring case, not against labels, so "HA-110" finds no
     * match and falls back to ha110, as null and unknown text do.
     */
    public static ServerType fromString(String text) {
        if(text==null)
            return ha110;
        for (ServerType b : ServerType.values()) {
            if (text.equalsIgnoreCase(b.toString().toLowerCase(Locale.getDefault()))) {
                return b;
            }
        }
        return ServerType.ha110;
    }

}
