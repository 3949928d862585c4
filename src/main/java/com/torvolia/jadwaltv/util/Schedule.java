/*
 * Plain holder of one match's fields, all kept as text, including isBigMatch; isHeader is the only
 * non-text field.
 */
package com.torvolia.jadwaltv.util;

public class Schedule {

    public String date;
    public String country;
    public String event;
    public String time;
    public String home;
    public String away;
    public String homeScore;
    public String awayScore;
    public String stade;
    public String chanel;
    public String isBigMatch;
    public boolean isHeader;
}
