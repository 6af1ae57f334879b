/*
 * Saves leaderboard score entries to a local SQLite table and loads them back into
 * LeaderboardSync2.scoresById. saveFriends looks up each entry by playerId and inserts new ids; it
 * overwrites an existing row only when ignore is true. loadFriends empties the shared map and
 * refills it from every row. Both methods open the database by name, create the table if it is
 * absent, and close the database in a finally block, so each call stands alone. SQLite errors are
 * printed and swallowed, and the caller gets no sign of failure.
 */
package com.ralrozo.tappedgeo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralrozo.an.friends.LeaderboardSync2;
import com.ralrozo.an.friends.ScoreEntry;

import java.util.Map;

public class FriendsDatabase
{
	/**
	 * Synchronized on the class, so two saves never interleave their lookups and writes.
	 */
	public static synchronized void saveFriends(Context context, Map<String, ScoreEntry> friends, boolean ignore)
	{
		SQLiteDatabase db = null;
		try 
		{
			db = context.openOrCreateDatabase("igt_friends_database", 0, null);
			createTable(db);
			for(String id:friends.keySet())
			{
				ScoreEntry friend = friends.get(id);
				// The lookup decides between insert and update for this id.
				Cursor cursor = db.rawQuery("SELECT fbId FROM igt_friends_table  WHERE fbId = ?", new String[]{String.valueOf(friend.playerId)});
				int count = cursor.getCount();
				// If a row exists and ignore is false, the entry is skipped and the stored row
				// stays as it was.
				if (count < 1 || ignore)
				{					
					ContentValues initialValues = new ContentValues();
					initialValues.put("fbId",friend.playerId);
					initialValues.put("fbName", friend.playerName);
					initialValues.put("currentPoint", friend.points);
					// modeScores needs at least six values: indices 0 to 5 fill areaScore1 to
					// areaScore6.
					initialValues.put("areaScore1", friend.modeScores[0]);
					initialValues.put("areaScore2", friend.modeScores[1]);
					initialValues.put("areaScore3", friend.modeScores[2]);
					initialValues.put("areaScore4", friend.modeScores[3]);
					initialValues.put("areaScore5", friend.modeScores[4]);
					initialValues.put("areaScore6", friend.modeScores[5]);
					initialValues.put("globalScore", friend.globalScore);
					
					if(count < 1)
						db.insert("igt_friends_table",null,initialValues);
					else
						db.update("igt_friends_table", initialValues, "fbId = ?", new String[]{String.valueOf(friend.playerId)});
				}
				
				if(cursor != null)
					cursor.close();
				
			}
			
		} 
		catch (SQLiteException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
				db.close();
		}
	}
	public static void loadFriends(Context context)
	{
		SQLiteDatabase db = null;
		try 
		{
			// Cleared before the database opens, so a failure leaves the map empty or only partly
			// filled.
			LeaderboardSync2.scoresById.clear();
			db = context.openOrCreateDatabase("igt_friends_database", 0, null);
			createTable(db);
			Cursor cursor = db.rawQuery("SELECT * FROM 'igt_friends_table'",null);
			if(cursor !=null ) 
			{
				if  (cursor.moveToFirst()) 
				{					
					do
					{
						int colId = 0;
						ScoreEntry friend = new ScoreEntry(6,13);
						// set the score into static structure
						friend.playerId = (cursor.getString(cursor.getColumnIndex("fbId")));
						friend.playerName= cursor.getString(cursor.getColumnIndex("fbName"));
						friend.points = cursor.getInt(cursor.getColumnIndex("currentPoint"));
						colId = cursor.getColumnIndex("areaScore1");
						friend.modeScores[0] = cursor.getInt(colId);
						colId = cursor.getColumnIndex("areaScore2");
						friend.modeScores[1] = cursor.getInt(colId);
						colId = cursor.getColumnIndex("areaScore3");
						friend.modeScores[2] = cursor.getInt(colId);
						colId = cursor.getColumnIndex("areaScore4");
						friend.modeScores[3] = cursor.getInt(colId);
						colId = cursor.getColumnIndex("areaScore5");
						friend.modeScores[4] = cursor.getInt(colId);
						colId = cursor.getColumnIndex("areaScore6");
						friend.modeScores[5] = cursor.getInt(colId);
						colId = cursor.getColumnIndex("globalScore");
						friend.globalScore = cursor.getInt(colId);
						// When two rows share an id, the first one read is kept.
						if(!LeaderboardSync2.scoresById.containsKey(friend.playerId))
							LeaderboardSync2.scoresById.put(friend.playerId, friend);
						
					}while(cursor.moveToNext());
				}
				cursor.close();
			}

		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
				db.close();
		}
	}
  
    private static void createTable(SQLiteDatabase db)
    {
    	// IF NOT EXISTS makes this a no-op after the first call, so both methods can safely run it
    	// every time.
    	db.execSQL("CREATE TABLE IF NOT EXISTS igt_friends_table (fbId VARCHAR, fbName VARCHAR, currentPoint INTEGER, areaScore1 INTEGER, areaScore2 INTEGER, areaScore3 INTEGER, areaScore4 INTEGER, areaScore5 INTEGER, areaScore6 INTEGER, globalScore INTEGER, rank INTEGER)");
    }
}
