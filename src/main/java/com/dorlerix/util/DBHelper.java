/*
 * Opens ylsz.db at schema version 1, creating a Message table, and offers insert, query-all and
 * delete-by-id keyed by TableName constant names. One SQLiteDatabase handle is fetched lazily,
 * cached and reused until colse.
 */
package com.dorlerix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlerix.entity.TableName;

public class DBHelper extends SQLiteOpenHelper {
    private SQLiteDatabase db;
    /**
     * title, news and time are TEXT; _id autoincrements and is the column del matches.
     */
    private final String CREATE_TBL_MSG = "CREATE TABLE Message (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,news TEXT,time TEXT)";  
    public DBHelper(Context c){
        super(c,"ylsz.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs inside the first getWritableDatabase or getReadableDatabase call, so the
        // handle is cached here as well.
        this.db = db;
        db.execSQL(CREATE_TBL_MSG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    public boolean insert(TableName table,ContentValues values){
        if(db == null) db = getWritableDatabase();
        // table.name() is the enum constant name, so a constant must be spelled exactly like its
        // table, such as Message for the one created here.
        long value = db.insert(table.name(), null, values);
        return -1!=value?true:false;
    }

    public Cursor query(TableName table){
        // Reuses whatever handle is already cached, whichever getter opened it.
        if(db == null) db = getReadableDatabase();
        return db.query(table.name(), null, null, null, null, null, null);
    }

    public boolean del(TableName table,int id){
        if(db == null) db = getWritableDatabase();
        int value = db.delete(table.name(), "_id=?", new String[]{String.valueOf(id)});
        // delete returns the count of removed rows; 0 means no row had that _id.
        return 0==value?false:true; 
    }
    
    public void colse(){
        // The cached field is not cleared, so this helper must not be used after colse.
        if(db!=null) db.close();
    }
}
