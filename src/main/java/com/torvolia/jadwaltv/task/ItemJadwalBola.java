/*
 * Holds one football fixture as public fields; text fields start empty rather than null, while
 * isBigmatch defaults to 0.
 */
package com.torvolia.jadwaltv.task;

public class ItemJadwalBola {

    public String homeClub ="";
    public String club = "";
    public String awayClub = "";
    public String league = "";
    public String chanel = "";
    public String time = "";
    public String date = "";
    public String homeScore ="";
    public String awayScore ="";
    public String eventFlag = "";
    public String id = "";
    public int isBigmatch;

}
