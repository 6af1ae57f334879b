/*
 * Keeps friends and their profile pictures in a private SQLite database, in igt_facebook_table
 * with an id, a name and a JPEG blob. It also serves rounded picture bitmaps from an in-memory map
 * keyed by user id. saveFriendsToDb writes names, plus a bundled resource picture for new rows,
 * and then starts refreshPicturesAsync. On a background thread, refreshPicturesAsync downloads the
 * large Graph picture for each id that already has a row, overwrites the blob and rebuilds
 * pictureCache. reloadPictureCache walks FacebookManager's friend order, so that order must be
 * filled, for example by loadFriendCaches, before any pictures appear. Each method opens and
 * closes its own database handle and re-creates the table if it is missing.
 */
package com.ralrozo.facebook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProfilePicCache {

	/**
	 * Upserts each friend whose pictureResId decodes to a bitmap: the name is cut to 11 characters
	 * and the resource picture is stored as a square JPEG. Friends whose resource yields no bitmap
	 * are not written at all.
	 */
	public static void storeFriendRecords(Context context, ArrayList<Friend>list) {

		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("igt_Fb_DataBase", Context.MODE_PRIVATE, null);
			createFriendTable(db);

			for (int i = 0; i < list.size(); i++) {
				String id = list.get(i).userId;
				String name = list.get(i).name;

				// The table has no key, so this row count is what decides insert versus update
				// below and keeps one row per id.
				Cursor cursor = db.rawQuery("SELECT id FROM igt_facebook_table  WHERE id = ?", new String[] { String.valueOf(id) });

				Bitmap bitmap = null;
				try{
					bitmap = BitmapFactory.decodeResource(context.getResources(), list.get(i).pictureResId);
				}catch(Exception e){
					e.printStackTrace();
				}

				if(bitmap != null){
					// The side is 100 dp in pixels, capped at 256. For example, if
					// dpToPxWidth(100) returns 300, the stored picture is 256 by 256.
					int pictureSize = FacebookManager.dpToPxWidth(100);

					if(pictureSize > 256){
						pictureSize = 256;
					}
					name = truncateName(name, 11);
					Bitmap reducedPP = Bitmap.createScaledBitmap(bitmap, pictureSize, pictureSize, true);


					// Convert to byte array
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// JPEG at quality 100; any transparency in the source is lost in this format.
					reducedPP.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] byteArray = stream.toByteArray();

					ContentValues values = new ContentValues();
					values.put("id", id);
					values.put("name", name);
					values.put("profilePic", byteArray);

					if(cursor.getCount() < 1)
						db.insert("igt_facebook_table", null, values);
					else
						db.update("igt_facebook_table", values, "id = ?", new String[] { String.valueOf(id) });

				}
				// The cursor is closed on every pass, including when no picture was decoded and
				// nothing was written.
				if(cursor != null) cursor.close();
			}

		}catch (SQLiteException e) {
			// Database errors are ignored here
		}finally{
			if(db != null) db.close();
		}
	}

	/**
	 * Holds rounded pictures keyed by user id. Only reloadPictureCache fills it, and it holds this
	 * map's lock while clearing and refilling.
	 */
	static final Map<String, Bitmap> pictureCache = new HashMap<String, Bitmap>();
	/**
	 * When true, roundCorners also draws an outline in strokeColor, with strokeWidth dp scaled the
	 * same way as the corner radius.
	 */
	private static boolean strokeEnabled =  false; // shape stroke
	private static int strokeColor = Color.BLACK;
	private static int strokeWidth = 5;

	/**
	 * Works on a new thread. With flag false it only rebuilds pictureCache from the stored blobs.
	 * With flag true it first downloads a fresh picture for each listed id that already has a row,
	 * skipping ids not yet stored, then rebuilds. Either way it ends by reading the table again.
	 * The synchronized modifier covers only starting the thread, not the work inside it.
	 */
	static synchronized void refreshPicturesAsync(final Context context,
			final ArrayList<Friend> list, boolean flag) {
		new Thread(new Runnable() {
			SQLiteDatabase db = null;
			public void run() {

				if (!flag) {
					reloadPictureCache(context);
				} else {
					try {
						db = context.openOrCreateDatabase("igt_Fb_DataBase",Context.MODE_PRIVATE, null);
						createFriendTable(db);
						for (int i = 0; i < list.size(); i++) {
							String id = list.get(i).userId;
							Cursor cursor = db.rawQuery("SELECT id FROM igt_facebook_table  WHERE id = ?", new String[] { String.valueOf(id) });
							if (cursor.getCount() < 1)
								continue;
							Bitmap bitmap = null;
							
							long l = System.currentTimeMillis();
							try {	
								InputStream in = (InputStream) new URL(System.getProperty("igt.graph.url", "https://graph.facebook.com/")+ id + "/picture" + "?type=large").getContent();
								try {
									bitmap = BitmapFactory.decodeStream(in);
								} finally {
									in.close();
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							long l2 = System.currentTimeMillis();
							// A failed download leaves bitmap null, and the existing blob stays
							// untouched.
							if (bitmap != null) {
								int j = FacebookManager.dpToPxWidth(100);
								if (j > 256)
									j = 256;
								Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, j, j, true);
								ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
								bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
								

								byte[] abyte0 = bytearrayoutputstream.toByteArray();
								ContentValues contentvalues = new ContentValues();
								contentvalues.put("profilePic", abyte0);
								// Only the picture column is updated, so the stored name is kept.
								db.update("igt_facebook_table", contentvalues,"id= ?", new String[] { id });
							}
							if (cursor != null)
								cursor.close();

						}

						// The cache is rebuilt once, after all downloads; loadPicture opens its
						// own handle for each id.
						reloadPictureCache(context);
					} catch (SQLiteException sqliteexception) {
						sqliteexception.printStackTrace();
					}
					finally{
						if(db != null) db.close();
					}

				}

				loadFriendsFromDb(context);

			}
		}).start();
	}

	/**
	 * With flag true it writes each friend's id and shortened name. New ids are inserted with the
	 * resource picture when it decodes, or with no blob otherwise. Existing ids only get their
	 * name updated, which keeps any downloaded picture. With flag false nothing is written. Both
	 * cases then read the table and start refreshPicturesAsync with the same flag.
	 */
	static synchronized void saveFriendsToDb(Context context,
			ArrayList<Friend> alist, boolean flag) {
		SQLiteDatabase db = null;
		try {
			if (flag) {
				db = context.openOrCreateDatabase("igt_Fb_DataBase",
						Context.MODE_PRIVATE, null);
				createFriendTable(db);

				for (int i = 0; i < alist.size(); i++) {
					String id = alist.get(i).userId;
					String name = alist.get(i).name;

					Cursor cursor = db.rawQuery(
							"SELECT id FROM igt_facebook_table  WHERE id = ?",
							new String[] { String.valueOf(id) });

					long l = System.currentTimeMillis();

					name = truncateName(name, 11);

					ContentValues values = new ContentValues();
					values.put("id", id);
					values.put("name", name);

					if (cursor.getCount() < 1) {
						// Create new record
						Bitmap bitmap = null;
						try{
							bitmap = BitmapFactory.decodeResource(context.getResources(), alist.get(i).pictureResId);
						}catch(Exception e){
							e.printStackTrace();
						}

						if(bitmap != null){

							int pictureSize = FacebookManager.dpToPxWidth(100);
							if(pictureSize > 256){
								pictureSize = 256;
							}
							name = truncateName(name, 11);
							Bitmap reducedPP = Bitmap.createScaledBitmap(bitmap, pictureSize, pictureSize, true);

							// Convert to byte array
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							reducedPP.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							byte[] byteArray = stream.toByteArray();

							values.put("profilePic", byteArray);
						}

						// The row is inserted even when no picture decoded, leaving profilePic
						// null. loadPicture then returns null for that id, and the id gets no
						// cache entry.
						db.insert("igt_facebook_table", null, values);

					} else {
						db.update("igt_facebook_table", values,
								"id= ?", new String[] { id }); // Don't touch pp
					}

					if (cursor != null)
						cursor.close();
				}

			}

			loadFriendsFromDb(context);
			// Starts while this handle is still open; the background thread opens a separate one.
			refreshPicturesAsync(context, alist, flag);
		} catch (SQLiteException sqliteexception) {
			sqliteexception.printStackTrace();
		}

		finally{
			if(db != null) db.close();
		}
	}

	/**
	 * Empties the friend table and the challenge table, each kept in its own database file. The
	 * friend handle is closed right after its delete, and the finally block closes only the
	 * challenge handle.
	 */
	static void clearTables(Context context) {
		SQLiteDatabase db = null;
		try {
			SQLiteDatabase friendDb = context.openOrCreateDatabase("igt_Fb_DataBase",
					Context.MODE_PRIVATE, null);
			createFriendTable(friendDb);
			friendDb.delete("igt_facebook_table", null, null);
			if(friendDb != null) friendDb.close();

			db = context.openOrCreateDatabase("challenge_table", Context.MODE_PRIVATE, null);
			createChallengeTable(db);
			db.delete("challenge_table", null, null);
		} catch (SQLiteException sqliteexception) {
			sqliteexception.printStackTrace();
		}
		finally{
			if (db != null) db.close();
		}
	}

	/**
	 * Reads every row of the friend table in storage order, building one Friend per row from the
	 * name and id columns.
	 */
	static void loadFriendsFromDb(Context context) {
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("igt_Fb_DataBase",
					Context.MODE_PRIVATE, null);
			createFriendTable(db);
			Cursor cursor = db.rawQuery("SELECT * FROM igt_facebook_table", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do{
						Friend friend = new Friend();
						friend.name = cursor.getString(cursor.getColumnIndex("name"));
						friend.userId = cursor.getString(cursor.getColumnIndex("id"));
						cursor.getBlob(cursor.getColumnIndex("profilePic"));
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (SQLException sqliteexception) {
			sqliteexception.printStackTrace();
		}

		finally{
			if(db != null) db.close();
		}
	}

	/**
	 * Merges stored rows into the FacebookManager collections without duplicates. Existing
	 * friendsById entries are kept. Every id goes into friendsById and friendOrder, including the
	 * current user's. Only other users, and only when the current user id is known, go into
	 * friendMap, compared ignoring case. shuffledFriends gets the ids it lacks.
	 */
	static void loadFriendCaches(Context context) {
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("igt_Fb_DataBase", Context.MODE_PRIVATE, null);
			createFriendTable(db);

			Cursor cursor = db.rawQuery("SELECT * FROM igt_facebook_table", null);

			if (cursor != null) {		
				if (cursor.moveToFirst()) {
					do{
						Friend friend = new Friend();
						friend.name = cursor.getString(cursor.getColumnIndex("name"));
						friend.userId = cursor.getString(cursor.getColumnIndex("id"));

						if(!FacebookManager.friendsById.containsKey(friend.userId)){
							FacebookManager.friendsById.put(friend.userId, friend);
						}

						if(!FacebookManager.friendOrder.contains(friend.userId)){
							FacebookManager.friendOrder.add(friend.userId);
						}
						if(FacebookManager.getCurrentUserId() != null && !FacebookManager.getCurrentUserId().equalsIgnoreCase(friend.userId)){
							FacebookManager.friendMap.put(friend.userId, friend.userId);

							// friendMap is simply overwritten with the same value, while
							// shuffledFriends is only added to, so an id already present there
							// keeps its existing value.
							if(!FacebookManager.shuffledFriends.containsKey(friend.userId)){
								FacebookManager.shuffledFriends.put(friend.userId, friend.userId);
							}
						}
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (SQLException sqliteexception) {
			sqliteexception.printStackTrace();
		}
		finally{
			if(db != null) db.close();
		}
	}

	/**
	 * Reads the blob for one id, decodes it and rounds its corners. It returns null when there is
	 * no row, when the blob is null, or on a database error. If an id has several rows, the first
	 * row returned is used.
	 */
	private static Bitmap loadPicture(Context context,String id){
		Bitmap bitmap = null;

		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("igt_Fb_DataBase", Context.MODE_PRIVATE, null);
			createFriendTable(db);
			Cursor cursor = db.rawQuery("SELECT profilePic FROM igt_facebook_table  WHERE id = ?", new String[] { String.valueOf(id) });

			if(cursor != null){
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					byte[] pp = cursor.getBlob(cursor.getColumnIndex("profilePic"));
					if(pp != null){
						bitmap = BitmapFactory.decodeByteArray(pp, 0, pp.length);

						// The radius is 15 dp relative to the 100 dp picture side, applied to the
						// real width. For example, if dpToPxWidth(15) is 45 and dpToPxWidth(100)
						// is 300, a 256 px bitmap gets 45/300 × 256 = 38.4 px.
						float roundPixels = ((float)FacebookManager.dpToPxWidth(15)*1) / ((float)FacebookManager.dpToPxWidth(100)) * ((float)bitmap.getWidth()); // calculate relative percentage of the radius
						bitmap = ProfilePicCache.roundCorners(bitmap, roundPixels);
					}
				}
				cursor.close();
			}

		} catch (SQLException sqliteexception) {
			sqliteexception.printStackTrace();
		}
		finally{
			if(db != null) db.close();
		}
		return bitmap;
	}

	/**
	 * Clears and refills the cache under its lock, opening the database once per id in
	 * getFriendOrder(). Ids without a stored picture get no entry. The list is fetched again on
	 * each step, so the loop uses its current size.
	 */
	static void reloadPictureCache(Context context) {
		synchronized (pictureCache) {
			pictureCache.clear();
			for(int i = 0; i < FacebookManager.getFriendOrder().size(); i++){
				Bitmap bmp = loadPicture(context, (String) FacebookManager.getFriendOrder().get(i));
				if(bmp != null){
					pictureCache.put(FacebookManager.getFriendOrder().get(i), bmp);
				}
			}
		}
	}

	/**
	 * Names of at most smax characters come back unchanged. A longer name with spaces returns its
	 * first word longer than three characters, cut to smax. Otherwise the result is the first smax
	 * characters. With smax 11, "Ab Cdefghijkl Mn" gives "Cdefghijkl", and "abc def ghi jk" has no
	 * word over three characters, so it gives "abc def ghi".
	 */
	static String truncateName(String name, int smax){
		if(name.length() <= smax) return name;

		if(name.contains(" ")){
			String[] parts = name.split(" ");
			for(int i = 0; i < parts.length; i++){
				if(parts[i].length() > 3){
					if(parts[i].length() > smax){
						return parts[i].substring(0, smax);
					}else{
						return parts[i];
					}
				}
			}

		}
		return name.substring(0, smax);
	}

	/**
	 * The table has no key, so ids can repeat; callers query for an existing row before inserting.
	 */
	private static void createFriendTable(SQLiteDatabase db){
		String query = "CREATE TABLE IF NOT EXISTS igt_facebook_table (id VARCHAR, name VARCHAR, profilePic BLOB"+")";
		db.execSQL(query);
	}

	/**
	 * Used only by clearTables, so its delete works on a fresh database file.
	 */
	private static void createChallengeTable(SQLiteDatabase db){
		String query = "CREATE TABLE IF NOT EXISTS challenge_table (recipient VARCHAR(100), sent_time VARCHAR(100))";
		db.execSQL(query);
	}
	
	/**
	 * Draws a filled rounded rectangle, then draws the source with SRC_IN. Only pixels inside the
	 * rounded shape keep the picture, and the corners stay transparent. The input bitmap is
	 * recycled, so callers must use only the returned one.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float roundPixels){
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The mask only needs to be opaque; SRC_IN keeps its alpha and takes the colour from the
		// source.
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint); // Main draw

		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);


		if (strokeEnabled == true) {
			// Stroke
			float strokeActualPixels = ((float)FacebookManager.dpToPxWidth(strokeWidth)*1 / (float)FacebookManager.dpToPxWidth(100)) * ((float)bitmap.getWidth());
			paint.setStrokeWidth(strokeActualPixels);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(strokeColor);
			canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);
		}
		
		if(!bitmap.isRecycled()) bitmap.recycle();
		return output;
	}
}
