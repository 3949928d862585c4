/*
 * Pairs a programme's time text with its acara text.
 */
package com.torvolia.jadwaltv.task;

public class ItemJadwalTv {

    public String time;
    public String acara;

}
