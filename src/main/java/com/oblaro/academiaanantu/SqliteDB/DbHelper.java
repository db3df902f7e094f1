/*
 * Each cache is written as a whole list inside one transaction, replacing rows whose primary key
 * already exists, and is read back in full. The delete methods empty a table without dropping it.
 * The translation reader also chooses, per key, which of the two stored texts to return.
 */
package com.oblaro.academiaanantu.SqliteDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblaro.academiaanantu.Modules.Dashboard.Models.CurrencyDto;
import com.oblaro.academiaanantu.Modules.Login.TranslationKeys;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local database with two caches: the mobile translations saved at login (read by
 * TranslationManager) and the active currencies saved by the dashboard (read by the fee screens).
 * Both are dropped at logout.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising the version runs onUpgrade, which drops and recreates both tables. That loses only
     * cached rows, which the next save fills again.
     */
    private static final String DATABASE_NAME = "academia.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_TRANSLATION = "translation";
    private static final String TABLE_CURRENCY = "currency";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // keyName and the currency id are the primary keys. CONFLICT_REPLACE in the insert methods
        // therefore overwrites the row with the same key instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_TRANSLATION + " (id TEXT, keyName TEXT PRIMARY KEY, "
                + "defaultValue TEXT, customerDefineValue TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CURRENCY + " (id TEXT PRIMARY KEY, name TEXT, currencyCode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSLATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENCY);
        onCreate(db);
    }

    // ---------------------------------------- translations ----------------------------------------

    /** Saves the translations; a key already stored is replaced. */
    public void insertAllTranslation(ArrayList<TranslationKeys> list) {
        // One transaction covers the whole list. If any insert throws, endTransaction runs without
        // setTransactionSuccessful and every row of this call is rolled back. An empty list
        // commits nothing.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (TranslationKeys keys : list) {
                ContentValues values = new ContentValues();
                values.put("id", keys.getId());
                values.put("keyName", keys.getKeyName());
                values.put("defaultValue", keys.getDefaultValue());
                values.put("customerDefineValue", keys.getCustomerDefineValue());
                db.insertWithOnConflict(TABLE_TRANSLATION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteTranslationDB() {
        // Removes every row but keeps the table, so a later insertAllTranslation needs no
        // onCreate.
        getWritableDatabase().delete(TABLE_TRANSLATION, null, null);
    }

    /**
     * Text per key name: the school's own text when it has one, else the server default. Keys with
     * neither are left out. A JSON null read with optString arrives as "null" and counts as none.
     */
    public HashMap<String, String> getAllTranslation() {
        HashMap<String, String> map = new HashMap<>();
        Cursor cursor = getReadableDatabase().query(TABLE_TRANSLATION,
                new String[]{"keyName", "defaultValue", "customerDefineValue"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection above: 0 is keyName, 1 is defaultValue, 2
                // is customerDefineValue. For example, a customer value of "null" with a default
                // of "Fees" gives "Fees", and two blank values leave the key out of the map.
                String text = cursor.getString(2);
                if (isEmpty(text)) {
                    text = cursor.getString(1);
                }
                if (!isEmpty(text)) {
                    map.put(cursor.getString(0), text);
                }
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    private static boolean isEmpty(String text) {
        // Unlike ProjectUtils.getCorrectedString, the "null" check here is case-sensitive, so
        // "NULL" counts as text. A value of only whitespace counts as empty.
        return text == null || text.trim().isEmpty() || text.equals("null");
    }

    // ---------------------------------------- currencies ----------------------------------------

    /** Saves the currencies; an id already stored is replaced. */
    public void insertAllCurrency(ArrayList<CurrencyDto> list) {
        // Uses the same all-or-nothing transaction as insertAllTranslation.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (CurrencyDto currency : list) {
                ContentValues values = new ContentValues();
                values.put("id", currency.getId());
                values.put("name", currency.getName());
                values.put("currencyCode", currency.getCurrencyCode());
                db.insertWithOnConflict(TABLE_CURRENCY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteCurrencyDB() {
        getWritableDatabase().delete(TABLE_CURRENCY, null, null);
    }

    /** Every stored currency; empty when the dashboard has not cached any yet. */
    public ArrayList<CurrencyDto> getAllCurrency() {
        ArrayList<CurrencyDto> list = new ArrayList<>();
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cursor = getReadableDatabase().query(TABLE_CURRENCY,
                new String[]{"id", "name", "currencyCode"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // The constructor arguments follow the projection order: id, name, currencyCode.
                list.add(new CurrencyDto(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
