/*
 * Channel name and link, the row shape DBUtility writes and reads.
 */
package com.torvolia.jadwaltv.util;

public class ItemMenu {

    public String chanel;
    public String link;

}
