// Stand-in for the mukesh country picker: a country (ISO code, English name, placeholder flag).
package com.mukesh.countrypicker;

public class Country {
    private final String code;
    private final String name;
    private final int flag;

    Country(String code, String name, int flag) {
        this.code = code;
        this.name = name;
        this.flag = flag;
    }

    /** The ISO 3166 two-letter code, upper case. */
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** A drawable resource id; every country shares one placeholder flag. */
    public int getFlag() {
        return flag;
    }
}
