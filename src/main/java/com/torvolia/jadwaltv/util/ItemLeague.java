/*
 * Plain holder of league fields plus an isHeader flag; no logic.
 */
package com.torvolia.jadwaltv.util;

public class ItemLeague {

    public String id;
    public String country;
    public String countryCode;
    public String league;
    public boolean isHeader;
}
