/*
 * Keeps a small local SQLite table of friend leaderboard rows (id, rank, name, picture bytes) plus
 * an in-memory cache of rounded profile pictures keyed by user id. Each public method opens the
 * database, calls ensureTable so that the table and its seed rows exist, runs its query, and
 * closes the database in a finally block. updateFriendEntry downloads a friend's picture, stores
 * the square JPEG in a row and caches a rounded copy; findFriend fills the cache from the stored
 * bytes when a picture is missing. makeCircularBitmap produces the rounded copies for both paths.
 */
package com.ralrozo.an.friends;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.facebook.FriendRef;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class FriendDatabase {

	

	/**
	 * Maps user ids to rounded pictures; the cached ids are the rows updateFriendEntry skips when
	 * it chooses a row to overwrite.
	 */
	private static final HashMap<String,Bitmap> pictureCache = new HashMap<String,Bitmap>();
	/**
	 * Writes this friend over its own stored row if present, else over the first stored row whose
	 * id has no cached picture. If every row is
	 * cached, or the picture fetch fails, nothing is written.
	 */
	public static void updateFriendEntry(FriendRef friend,int newRank)
	{
		SQLiteDatabase dbNytd = null;
		StringBuilder sb = new StringBuilder();
		// Adding "0" keeps the seed row with id 0 out of the candidates, so that row is never
		// replaced.
		pictureCache.put("0", null);
		// Builds one "?" per cached id, joined by commas, with cachedIds as the bound values; a
		// cache holding "0" and "42" gives "?,?" and the arguments {"0","42"}.
		String[] cachedIds = new String[pictureCache.size()];
        Iterator<String> i = pictureCache.keySet().iterator();
        int j = 0;
        while (i.hasNext()){
            cachedIds[j] = i.next();
            sb.append("?");
            if (j < pictureCache.size()-1)
            {
            	sb.append(",");
            }
            j++;
        }
		try 
		{
			
			// Each call opens and closes the database itself, so no connection is held between
			// calls.
			dbNytd = AppContext.getContext().openOrCreateDatabase("MYLOCALFBDATABASE", SQLiteDatabase.OPEN_READWRITE, null);
			ensureTable(dbNytd);
			// the first stored row whose picture is not cached yet is overwritten with this friend
			Cursor emails = dbNytd.rawQuery("SELECT * FROM MYLOCALFBTABLE where id not in (" + sb + ")", cachedIds);
			try {
	    	if(emails != null)
	    	{
	    		if(emails.getCount() > 0)
	    		{
	    			emails.moveToFirst();
	    			String oldId = emails.getString(emails.getColumnIndex( "id"));
	    			
	                try 
	                {     
	                	 // The Graph base URL can be overridden with the "igt.graph.url" system
	                	 // property; the requested size is 100 dp in pixels on each axis.
	                	 InputStream in = (InputStream)new URL(System.getProperty("igt.graph.url", "https://graph.facebook.com/") + friend.userId + "/picture?" + "width=" + FacebookManager.dpToPxWidth(100f) + "&" + "height="+FacebookManager.dpToPxHeight(100f)).getContent();
	                	 Bitmap mIcon;
	                	 // The stream is closed even if decoding throws; a null decode is turned
	                	 // into an IOException, so nothing is written.
	                	 try {
	                		 mIcon = BitmapFactory.decodeStream(in);
	                	 } finally {
	                		 in.close();
	                	 }
	                	 if (mIcon == null)
	                		 throw new IOException("Picture could not be decoded");
	                	 Bitmap bitmap = Bitmap.createScaledBitmap(mIcon,(int)100, (int)100, true);
	                	 // The 100 by 100 copy is compressed to JPEG before rounding, so the
	                	 // stored bytes hold the square picture. This order is required because
	                	 // makeCircularBitmap recycles the bitmap it is given.
	                	 ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    		     bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		    		     // The radius is 15 dp relative to 100 dp, scaled to the bitmap width; for
		    		     // a width of 100 it is about 15 pixels at any screen density.
		    		     float radius = (((float)FacebookManager.dpToPxWidth(15f))*1f/(float)FacebookManager.dpToPxWidth(100f))*(float)bitmap.getWidth();
		    		     bitmap = makeCircularBitmap(bitmap,radius);
	    		      byte[] bArray = stream.toByteArray();
	                     ContentValues cv = new ContentValues(); 
	                     cv.put("id",friend.userId);
	                     cv.put("rank", newRank);
	                     // Names longer than 11 characters are cut to 11, and the shortened name
	                     // is written back into the friend object.
	                     if (friend.userName.length() >= 11)
	                    	 friend.userName = friend.userName.substring(0, 11);
	                     cv.put("name", friend.userName);
	                     cv.put("dp",bArray);
	                     // The friend's own row is updated if it exists; otherwise the replaced row
	                     // takes the friend's id as its new primary key.
	                     if (dbNytd.update("MYLOCALFBTABLE", cv, "id = ?", new String[] { String.valueOf(friend.userId) }) == 0)
	                    	 dbNytd.update("MYLOCALFBTABLE", cv, "id = ?", new String[] { String.valueOf(oldId) });
	                     // Once the friend's id is cached, its row drops out of later replacement
	                     // candidates.
	                     pictureCache.put(friend.userId,bitmap);
	                } 
	                catch (MalformedURLException e) {
	                    e.printStackTrace();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	    			while (emails.moveToNext())
	    			{
		    			LeaderEntry e = new LeaderEntry();
		    			e.rank = emails.getInt(emails.getColumnIndex( "rank"));
		    			e.name = emails.getString(emails.getColumnIndex( "name"));
		    			e.id = emails.getString(emails.getColumnIndex( "id"));
	    			}
	    			
	    		}
	    	}
			} finally {
				if (emails != null)
					emails.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally
		{
			if (dbNytd != null)
				dbNytd.close();
		}
		
	}
	public static void loadFriends()
	{
		SQLiteDatabase dbNytd = null;
		StringBuilder sb = new StringBuilder();
        Iterator<String> i = pictureCache.keySet().iterator();
        int j = 0;
        while (i.hasNext()){
            sb.append(i.next() + "");
            if (j < pictureCache.size()-1)
            {
            	sb.append(",");
            }
            j++;
        }
		try 
		{
			
			dbNytd = AppContext.getContext().openOrCreateDatabase("MYLOCALFBDATABASE", SQLiteDatabase.OPEN_READWRITE, null);
			ensureTable(dbNytd);
			// Reads every row, seed rows included, into LeaderEntry objects.
			Cursor emails = dbNytd.rawQuery("SELECT * FROM MYLOCALFBTABLE", null);
	    	if(emails != null)
	    	{
	    		if(emails.getCount() > 0)
	    		{
	    			while (emails.moveToNext())
	    			{
	    			LeaderEntry e = new LeaderEntry();
	    			e.rank = emails.getInt(emails.getColumnIndex( "rank"));
	    			e.name = emails.getString(emails.getColumnIndex( "name"));
	    			e.id = emails.getString(emails.getColumnIndex( "id"));
	    			}
	    			
	    		}
	    		emails.close();
	    	}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally
		{
			if (dbNytd != null)
				dbNytd.close();
		}
		
	}
	public static LeaderEntry findFriend(String userId)
	{
		// Stays null when no row has this id; otherwise rank and name come from the row and the id
		// is the argument.
		LeaderEntry e = null;
		SQLiteDatabase dbNytd = null;
		try 
		{
			
			dbNytd = AppContext.getContext().openOrCreateDatabase("MYLOCALFBDATABASE", SQLiteDatabase.OPEN_READWRITE, null);
			ensureTable(dbNytd);
			Cursor emails = dbNytd.rawQuery("SELECT * FROM MYLOCALFBTABLE  WHERE id =?", new String[] { String.valueOf(userId) });
	    	if(emails != null)
	    	{
	    		if(emails.getCount() > 0)
	    		{
	    			emails.moveToFirst();
	    			e = new LeaderEntry();
	    			e.rank = emails.getInt(emails.getColumnIndex( "rank"));
	    			e.name = emails.getString(emails.getColumnIndex( "name"));
	    			e.id = userId;
	    			// The stored picture is decoded and rounded only on a cache miss, so repeated
	    			// lookups reuse the cached bitmap.
	    			if (!pictureCache.containsKey(userId))
	    			{
	                     byte[] imgByte = emails.getBlob(emails.getColumnIndex("dp"));
	                     Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0 , imgByte.length);
			    		 // Uses the same radius rule as updateFriendEntry, so cached pictures
			    		 // match whichever path filled them.
			    		 float radius = (((float)FacebookManager.dpToPxWidth(15f))*1f/(float)FacebookManager.dpToPxWidth(100f))*(float)bitmap.getWidth();
			    		 bitmap = makeCircularBitmap(bitmap,radius);
	                     pictureCache.put(userId,bitmap);
	    			}
	    		}
	    		emails.close();
	    	}
		} catch (SQLException exception) {
			exception.printStackTrace();
		}
		finally
		{
			if (dbNytd != null)
			dbNytd.close();
		}
		return e;
	}
	
	public static boolean hasFriend(String userId)
	{
		SQLiteDatabase dbNytd = null;
		// Set to true when a row with this id exists, seed ids 0 to 4 included.
		boolean hasBs = false;
		try 
		{
			
			dbNytd = AppContext.getContext().openOrCreateDatabase("MYLOCALFBDATABASE", SQLiteDatabase.OPEN_READWRITE, null);
			ensureTable(dbNytd);
			Cursor emails = dbNytd.rawQuery("SELECT id FROM MYLOCALFBTABLE  WHERE id =?", new String[] { String.valueOf(userId) });
	    	if(emails != null)
	    	{
	    		if(emails.getCount() > 0)
	    		{
	    			emails.moveToFirst();
	    			emails.getString(emails.getColumnIndex( "id"));
	    			hasBs = true;
	    		}
	    			
	    		emails.close();
	    	}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally
		{
			if (dbNytd != null)
			dbNytd.close();
		}
		return hasBs;
	}
	// rounds the corners of the picture, draws a white border and recycles the source
	private static Bitmap makeCircularBitmap(Bitmap bitmap,float radius)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
	              bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	      Canvas canvas = new Canvas(output);
	      final int color = 0xff424242;
	      final Paint paint = new Paint();
	      final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	      final RectF rectF = new RectF(rect);
	      paint.setAntiAlias(true);
	      paint.setFilterBitmap(true);

	      canvas.drawARGB(0, 0, 0, 0);
	      paint.setColor(color);
	      
	      // The gray rounded rectangle acts as a mask: SRC_IN then keeps the picture's pixels only
	      // where the mask was drawn, so the corners stay transparent.
	      canvas.drawRoundRect(rectF, radius, radius, paint);
	      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	      canvas.drawBitmap(bitmap, rect, rect, paint); 
	      
	      FacebookManager.dpToPxWidth(100f);
	      FacebookManager.dpToPxWidth(100f);
	      bitmap.getWidth();
	      
	      // A 2-pixel white stroke along the same rounded outline forms the border.
	      paint.setStrokeWidth(2);
	      paint.setStyle(Paint.Style.STROKE);
	      paint.setColor(Color.WHITE);
	      
	      canvas.drawRoundRect(rectF, radius, radius, paint);
	      
	      // After this the caller must not use the input bitmap.
	      if (!bitmap.isRecycled())
	      {
	    	  bitmap.recycle();
	      }
	      return output;
	}
	// creates the table and, once per install, seeds five placeholder rows
	private static void ensureTable(SQLiteDatabase dbNytd)
	{
		 dbNytd.execSQL("CREATE TABLE IF NOT EXISTS MYLOCALFBTABLE (id VARCHAR PRIMARY KEY,rank INT,name VARCHAR, dp BLOB)");
		// The "tappedinserted" preference defaults to true, so seeding runs on first use and the
		// flag is then set to false.
		if (IGT_GameActivity.preferences.getBoolean("tappedinserted", true, false))
		{
		// Seeds ids 0 to 4 with rank 0, the name "Player" and a dp of 0; these are the rows
		// updateFriendEntry can overwrite. If the flag were reset, insert on an existing id
		// returns -1 instead of throwing.
		for (int i = 0;i < 5;i++)
		{
			 ContentValues cv = new ContentValues(); 
             cv.put("id",i);
             cv.put("rank", 0);
             cv.put("name", "Player");
             cv.put("dp",0);
             dbNytd.insert("MYLOCALFBTABLE",null, cv);
		}
		IGT_GameActivity.preferences.setBoolean("tappedinserted", false, true);
		}
	}
}
