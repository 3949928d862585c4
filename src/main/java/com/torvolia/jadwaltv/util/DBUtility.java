/*
 * Keeps the channel list in an SQLite table and records in shared preferences that it has been
 * filled. Rows come either from the built-in name and link arrays via insertChanel or from
 * caller-supplied items via insertFavorite, and both finish by calling updatePref. queryMenu reads
 * every row back as ItemMenu objects. Opening the helper creates only chanel_table.
 */
package com.torvolia.jadwaltv.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvolia.jadwaltv.R;

import java.util.ArrayList;

public class DBUtility extends SQLiteOpenHelper {

    static String DB_Name = "jadwaltv";
    Context context;

    String TABLE_CHANEL = "chanel_table";
    String TABLE_MAINMENU = "menu_utama";
    String CREATE_TABLE_CHANEL =
            "CREATE TABLE if not exists " +TABLE_CHANEL+" (" +
                    "no INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "chanel TEXT NOT NULL, " +
                    "link TEXT NOT NULL" +
                    ");";

    String CREATE_TABLE_MAINMENU =
            "CREATE TABLE if not exists " +TABLE_MAINMENU+" (" +
                    "no INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT NOT NULL, " +
                    "icon INTEGER, " +
                    "type INTEGER, " +
                    "id INTEGER" +
                    ");";

    String[] menuItem = {"JADWAL","Sepakbola","Bein Sport 1","Bein Sport 2","Bein Sport 3","KLASEMEN",
            "Premier League","Seri A","La Liga","Bundesliga"};

    int[] type = {0,1,1,1,0,1,1,1};

    String[] chanel = {"SEPAKBOLA", "RCTI", "SCTV", "METRO TV", "ANTV", "TRANS TV", "TRANS 7", "GLOBAL TV",
            "INDOSIAR", "MNC TV", "TVONE", "KOMPAS TV", "NET", "RTV", "INEWS","JAKTV","DAAITV" };

    /**
     * Paired with chanel by index: entry i is the link for chanel[i], so both arrays must keep the
     * same order and length.
     */
    String[] chanelLink = {"bola",
            "https://www.jadwaltv.net/channel/rcti",
            "https://www.jadwaltv.net/channel/sctv",
            "https://www.jadwaltv.net/channel/metrotv",
            "https://www.jadwaltv.net/channel/antv",
            "https://www.jadwaltv.net/channel/transtv",
            "https://www.jadwaltv.net/channel/trans7",
            "https://www.jadwaltv.net/channel/gtv",
            "https://www.jadwaltv.net/channel/indosiar",
            "https://www.jadwaltv.net/channel/mnctv",
            "https://www.jadwaltv.net/channel/tvone",
            "https://www.jadwaltv.net/channel/kompastv",
            "https://www.jadwaltv.net/channel/nettv",
            "https://www.jadwaltv.net/channel/rtv",
            "https://www.jadwaltv.net/channel/inewstv",
            "http://www.dokitv.com/jadwal-jaktv",
            "http://www.dokitv.com/jadwal-daaitv"
    };

    int[] iconChanel ={R.drawable.ic_sepakbola, R.drawable.ic_rcti, R.drawable.ic_sctv};


    public DBUtility(Context context) {
        // Schema version 6; opening a database stored with an older version runs onUpgrade, which
        // drops and recreates the channel table.
        super(context, DB_Name, null, 6);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try{
            db.execSQL(CREATE_TABLE_CHANEL);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Appends each item as a new row without checking for existing ones, so calling twice stores
     * duplicates; a failing row is logged and the loop goes on.
     */
    public void insertFavorite(ArrayList<ItemMenu> array){

        SQLiteDatabase db = this.getWritableDatabase();
        for(int i = 0; i<array.size();i++){
            try{
                ContentValues values = new ContentValues();
                values.put("chanel",array.get(i).chanel);
                values.put("link",array.get(i).link);

                db.insert(TABLE_CHANEL, null, values);

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Runs even if some inserts failed.
        updatePref();
    }

    public void insertChanel(){

        SQLiteDatabase db = this.getWritableDatabase();
        // Loops over chanel's length and reads chanelLink at the same index; an out-of-range index
        // is caught by the try and only that row is skipped.
        for(int i = 0; i < chanel.length; i++){
            try{
                ContentValues values = new ContentValues();
                values.put("chanel",chanel[i]);
                values.put("link",chanelLink[i]);

                db.insert(TABLE_CHANEL, null, values);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        updatePref();
    }

    private void updatePref(){
        SharedPreferences prefs = context.getSharedPreferences("first",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores 6 under isFirst in the private prefs file named first, the same number as the
        // schema version; commit() saves before returning.
        editor.putInt("isFirst",6);
        editor.commit();
    }

    public ArrayList<ItemMenu> queryMenu(){

        ArrayList<ItemMenu> arrayList = new ArrayList<>();

        String query = "SELECT  * FROM " + TABLE_CHANEL;
        SQLiteDatabase db = this.getReadableDatabase();
        // No ORDER BY, so row order is whatever SQLite returns; an empty table gives an empty
        // list.
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                ItemMenu item = new ItemMenu();

                // Columns are read by position: with SELECT * the order follows the create
                // statement, so 0 is no, 1 chanel and 2 link.
                item.chanel = cursor.getString(1);
                item.link = cursor.getString(2);

                arrayList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return arrayList;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade discards all stored channel rows, leaving the table empty until something
        // inserts again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANEL);

        onCreate(db);
    }
}
