/*
 * Parses a JSON sprite-atlas description, read from an app asset, into a map from each frame's
 * filename to an AtlasFrame. Each AtlasFrame holds the frame's packed rectangle, its trim offset
 * and trimmed size, its original size and the size of the whole atlas. loadAtlas gets the text
 * from readAsset, then walks the "frames" array once. A parse error is printed and the map is
 * returned as filled so far, so a caller can get fewer frames than the file lists, or none.
 */
package com.ralrozo.an.gllibrary.atlas;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtlasLoader {
	public static HashMap<String, AtlasFrame> loadAtlas(Context context, String file_name) {
		HashMap<String, AtlasFrame> xml_frame_data = new HashMap<String, AtlasFrame>();
		AtlasFrame ss;
		try {
			JSONObject json = new JSONObject(readAsset(context, file_name));
			JSONObject hdr = json.getJSONObject("meta");
			
			JSONObject size_e = hdr.getJSONObject("size");
			
			JSONArray frames = json.getJSONArray("frames");
	        // One AtlasFrame per array entry; a repeated filename replaces the earlier entry in
	        // the map.
	        for (int i = 0; i < frames.length(); i++) {
	               ss = new AtlasFrame();
	                JSONObject sprite = frames.getJSONObject(i);
	                String filename = sprite.getString("filename");           
	                ss.rotated = sprite.getBoolean("rotated");   
	                
	                JSONObject frame = sprite.getJSONObject("frame");           
	                JSONObject spriteSourceSize = sprite.getJSONObject("spriteSourceSize");          
	                JSONObject sourceSize = sprite.getJSONObject("sourceSize");
	              
	                ss.x = frame.getInt("x");
	                ss.y = frame.getInt("y");
	                ss.width = frame.getInt("w");
	                ss.height = frame.getInt("h");
	                // spriteSourceSize x and y say where the trimmed image sits inside the
	                // untrimmed source, so they become the draw offsets.
	                ss.offsetX = spriteSourceSize.getInt("x");
	                ss.offsetY = spriteSourceSize.getInt("y");
	                ss.trimWidth = spriteSourceSize.getInt("w");
	                ss.trimHeight = spriteSourceSize.getInt("h");
	                
	                // The atlas size comes from "meta" and is the same in every frame.
	                ss.atlasWidth = size_e.getInt("w");
	                ss.atlasHeight= size_e.getInt("h");
	                ss.sourceWidth = sourceSize.getInt("w");
	                ss.sourceHeight = sourceSize.getInt("h");
	                xml_frame_data.put(filename, ss);
	             
	   
	        }

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 return xml_frame_data;
	}
	



	
	
	/**
	 * Reads the whole asset into a String using the default charset. If opening or reading fails,
	 * the trace is printed and whatever was read is returned, possibly an empty string that
	 * loadAtlas then fails to parse.
	 */
	private static String readAsset(Context context_l, String path) {
	    AssetManager mgr = context_l.getAssets();

	    
	    ByteArrayOutputStream content = new ByteArrayOutputStream();
	    InputStream in = null;
	   
		try {
			in = mgr.open(path);
		

	     
	    // available() is only a size hint. The minimum of 1 byte matters because read into a
	    // zero-length array returns 0, never -1, and the loop would not end.
	    byte[] buffer = new byte[Math.max(in.available(), 1)];
	    int len;

	    while ((len = in.read(buffer)) != -1) {
	        content.write(buffer, 0, len);
	    }
		} catch (IOException e) {
			
			e.printStackTrace();
		} finally {
			// in stays null when open failed, so there is nothing to close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    return content.toString();

	}
	
	
}
