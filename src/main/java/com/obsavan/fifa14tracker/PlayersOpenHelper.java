/*
 * Stores tracked players in one SQLite table, PLAYERS, with NAME and PLATFORM columns used for
 * matching and the whole Player serialized as JSON in DATA. A process-wide instance built on the
 * application context serves every call, and each data method opens the database, runs its
 * statement and closes it again. Reads rebuild players from DATA with Gson, so the JSON, not the
 * NAME and PLATFORM columns, decides the returned objects' fields.
 */
package com.obsavan.fifa14tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class PlayersOpenHelper extends SQLiteOpenHelper {
    private static PlayersOpenHelper _instance;
    public static PlayersOpenHelper getInstance(Context context)
    {
        if(_instance == null)
            _instance = new PlayersOpenHelper(context.getApplicationContext());
        return _instance;
    }

    /**
     * SQLiteOpenHelper calls onCreate for a new database file and onUpgrade only when this number
     * exceeds the version stored in the file.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * No key or unique constraint, so duplicate handles are kept out only by PlayerManager's check
     * before insert.
     */
    private static final String PLAYERS_TABLE_CREATE = "CREATE TABLE PLAYERS (NAME TEXT, PLATFORM TEXT, DATA TEXT);";
    PlayersOpenHelper(Context context) {
        super(context, "FIFA12Tracker", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(PLAYERS_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public boolean addPlayer(Player playerToAdd) {
        SQLiteDatabase sql = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("NAME", playerToAdd.handle);
        values.put("PLATFORM", playerToAdd.platform);
        // Serializes every field Gson can see, including stats, and this JSON is what getPlayers
        // reads back.
        values.put("DATA", new GsonBuilder().create().toJson(playerToAdd));

        // The insert result is not checked; the method returns true in every case.
        sql.insert("PLAYERS", null, values);
        sql.close();
        return true;
    }

    public List<Player> getPlayers() {

        List<Player> playerList = new ArrayList<Player>();
        String selectQuery = "SELECT * FROM PLAYERS";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // An empty table makes moveToFirst false, so the result is an empty list.
        if (cursor.moveToFirst()) {
            do {
                // Index 2 is DATA, following the NAME, PLATFORM, DATA column order of the CREATE
                // TABLE statement that SELECT * returns.
                String json = cursor.getString(2);
                Player player = new Gson().fromJson(json, Player.class);
                playerList.add(player);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return playerList;
    }

    public void updatePlayers(List<Player> players) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (Player player : players) {
            String json = new GsonBuilder().create().toJson(player);
            // Only DATA is rewritten; a player with no matching row updates zero rows and is
            // skipped, and String.valueOf turns a null handle or platform into the text "null".
            ContentValues args = new ContentValues();
            args.put("DATA", json);
            // NOCASE makes the match case-insensitive for ASCII, unlike the exact match in
            // removePlayer.
            db.update("PLAYERS", args, "NAME = ? COLLATE NOCASE AND PLATFORM = ? COLLATE NOCASE",
                    new String[]{String.valueOf(player.handle), String.valueOf(player.platform)});
        }
        db.close();
    }

    public Player getPlayerByHandle(String playerName) {
        Player player = null;
        // Returns the first row whose NAME matches ignoring ASCII case, or null when none does.
        String selectQuery = "SELECT * FROM PLAYERS WHERE NAME = ? COLLATE NOCASE";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(playerName)});
        if (cursor.moveToFirst()) {
            String json = cursor.getString(2);
            player = new Gson().fromJson(json, Player.class);
        }
        cursor.close();
        db.close();
        return player;
    }

    public void removePlayer(Player playerToRemove) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches both columns exactly and case-sensitively.
        db.delete("PLAYERS", "NAME=? AND PLATFORM=?", new String[]{playerToRemove.handle, playerToRemove.platform});
        db.close();
    }
}
