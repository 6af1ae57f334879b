/*
 * Draws a leaderboard card for each of six map regions, skipping the whole pass when the Facebook
 * connection state is 1 or 3. Each card is sized to 200 units at the region's coordinates and
 * drawn only when GateRenderer reports it as on screen. While GameScreen.ready is inactive, only
 * the card background is drawn. Otherwise the card also shows the region name, a caption, the
 * matching ranked player's picture, name and score for that region's mode, and a frame topped by a
 * crown.
 */
package com.ralrozo.an.bonus;

import android.graphics.Color;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.an.friends.LeaderboardSync2;
import com.ralrozo.an.friends.ScoreEntry;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.gllibrary.text.TextRenderer;
import com.ralrozo.an.map.Projector;
import com.ralrozo.tappedgeo.FontStyles;

public class RegionPainter
{

    /**
     * Indexed by region; this painter reads only columns 1 and 2, as the card's x and y.
     */
    public final static int[][] regionCoords = new int[6][6];
    public static final int anchorPoints[][] = 
    {
    		
	    	{2415, 2950},
    		{1773, 2105},
    		{3405, 1785},
    		{3521, 2601},   		
    		{4548, 1475},
    		{5125, 3150},
    		{5500, 3472},
    		{2270, 3619}

    };

    /**
     * Indexed in step with regionCoords, AlertLayouts.alertFrames and the ranked player list.
     */
    private final static String[] regionNames = {"South America", "North America", "Europe", "Africa", "Asia", "Australia"};
    public final static int[] regionValues = {1,6,5,2,5,2,3,4,2,1,5,3,2};
    private final static Projector boundsHelper = new Projector();
    public static void paintRegions()
    {      
    	if (FacebookManager.getConnectionState() != 1 
    			&& FacebookManager.getConnectionState() != 3)
    	{
    		// Inactive state: only the background card is drawn for each visible region.
    		if (GameScreen.ready.isActive() == false)
    		{
    			for (int i = 0; i < 6; i++)
    			{
    				// The same 0.5/0.9 anchors go to intersectsRect and to setPlacement, so the
    				// visibility test matches the placed card.
    				boundsHelper.updateRect(regionCoords[i][1], regionCoords[i][2], 200f, 200f, 0.5f, 0.9f);
    				// Each frame is resized before placement, so setPlacement works from a 200 by
    				// 200 card on every call.
    				AlertLayouts.alertFrames[i].resizeTo(200f, 200f);

						{
		    				if (GateRenderer.intersectsRect(boundsHelper.outX, boundsHelper.outY, boundsHelper.outWidth, boundsHelper.outHeight, 0.5f,0.9f))
		    				{
		    					AlertLayouts.alertFrames[i].setPlacement(boundsHelper.outX, boundsHelper.outY, boundsHelper.outWidth, boundsHelper.outHeight, 0.5f,0.9f);		    		
		    					SpriteRenderer2.drawAtlasFrame(17827667, "playerboard_s2_1.png", false, AlertLayouts.alertFrames[i].posX, AlertLayouts.alertFrames[i].posY, AlertLayouts.alertFrames[i].width, AlertLayouts.alertFrames[i].height, 0.5f, 0.9f);		    				  				
		    				}		    			
						}
    			}
    		}
    		else
    		{
    			for (int i = 0; i < 6; i++)
    			{
    				// Repeats the sizing and visibility test of the inactive path, then adds text
    				// and the player block.
    				boundsHelper.updateRect(regionCoords[i][1], regionCoords[i][2], 200f, 200f, 0.5f, 0.9f);
    				AlertLayouts.alertFrames[i].resizeTo(200f, 200f);

						{
		    				if (GateRenderer.intersectsRect(boundsHelper.outX, boundsHelper.outY, boundsHelper.outWidth, boundsHelper.outHeight, 0.5f,0.9f))
		    				{
		    					AlertLayouts.alertFrames[i].setPlacement(boundsHelper.outX, boundsHelper.outY, boundsHelper.outWidth, boundsHelper.outHeight, 0.5f,0.9f);		    		
		    					SpriteRenderer2.drawAtlasFrame(17827667, "playerboard_s2_1.png", false, AlertLayouts.alertFrames[i].posX, AlertLayouts.alertFrames[i].posY, AlertLayouts.alertFrames[i].width, AlertLayouts.alertFrames[i].height, 0.5f, 0.9f);		    				    		
		    					// Text alpha follows the ready value; for example, a value of 0.5
		    					// gives 127.5.
		    					FontStyles.carterPlainStyle.drawTextBlock(20, regionNames[i]+"", AlertLayouts.alertFrames[i].toX(125), AlertLayouts.alertFrames[i].toY(67), AlertLayouts.alertFrames[i].width,AlertLayouts.alertFrames[i].height, AlertLayouts.alertFrames[i].getScaleFactor(0.53f), -4, Color.rgb(0, 255, 255), 255 * GameScreen.ready.getValue(), 0);
		    					FontStyles.carterPlainStyle.drawTextBlock(10, "Topper", AlertLayouts.alertFrames[i].toX(128),AlertLayouts.alertFrames[i].toY(80 + 12) , AlertLayouts.alertFrames[i].width,AlertLayouts.alertFrames[i].height, AlertLayouts.alertFrames[i].getScaleFactor(0.5f), -4, Color.rgb(255, 255, 255), 255 * GameScreen.ready.getValue(), 0);		    				    		

		    					// Region i shows ranked entry i and that entry's modeScores[i].
		    					// The list needs more than i entries, and a score of zero or less
		    					// hides the picture, name and score.
		    					if (LeaderboardSync2.rankedPlayers != null)
		    					{
		    						if (LeaderboardSync2.rankedPlayers.size() > i)
		    						{
		    							ScoreEntry e = LeaderboardSync2.rankedPlayers.get(i);
		    							if (e.modeScores[i] > 0L)
		    							{
				    								
		    								// Scales a 46-unit size to the card and converts it
		    								// with toWorldPoint; the two returned values serve as
		    								// the picture's width and height.
		    								float[] bitmapPoint = SpriteRenderer2.toWorldPoint(AlertLayouts.alertFrames[i].scaledWidthFor(23*2), AlertLayouts.alertFrames[i].scaledHeightFor(23*2));
				
		    								//profile pic minx, miny, width height		    								
			    							if (FacebookManager.getCachedBitmap(e.playerId) != null)
			    							{
			    								// The player's cached bitmap is used when present;
			    								// otherwise a default picture is drawn at the same
			    								// spot and size.
			    								SpriteRenderer2.drawBitmap(FacebookManager.getCachedBitmap(e.playerId), AlertLayouts.alertFrames[i].toX(70), AlertLayouts.alertFrames[i].toY(142), bitmapPoint[0], bitmapPoint[1], GameScreen.ready.getValue(), 0.5f, 0.5f);		        					        								
			    							}
			    							else
			    							{		    								
			    								SpriteRenderer2.drawAtlasFrame(-100154333, "default_fb.jpg", false, AlertLayouts.alertFrames[i].toX(70), AlertLayouts.alertFrames[i].toY(142), bitmapPoint[0], bitmapPoint[1], GameScreen.ready.getValue(), 0.5f, 0.5f);			    								
			    							}
							    					String score = e.playerName;
							    					// The current user's own entry is labelled "Me";
							    					// this needs a current user, because userId is read
							    					// directly.
							    					if (FacebookManager.getCurrentUserFromMap().userId.equals(e.playerId)) score = "Me";
							    					// Names made only of ASCII letters and digits,
							    					// including an empty name, use the style font; any
							    					// other name goes through TextRenderer.drawText2
							    					// with carterWhitePaint.
							    					if (score.matches("^[a-zA-Z0-9]*$") == true) 
							    					{			    						
							    		    			FontStyles.blankCarterStyle.drawTextBlock(10, ""+score, AlertLayouts.alertFrames[i].toX(170) ,AlertLayouts.alertFrames[i].toY(128) , AlertLayouts.alertFrames[i].width,AlertLayouts.alertFrames[i].height, AlertLayouts.alertFrames[i].getScaleFactor(0.6f), -4, Color.rgb(255, 255, 255), 255 * GameScreen.ready.getValue(), 0);		    					    								
							    					}
							    					else
							    					{		    					    										
							    						TextRenderer.drawText2(""+score, AlertLayouts.alertFrames[i].toX(170),AlertLayouts.alertFrames[i].toY(128), AlertLayouts.alertFrames[i].width, AlertLayouts.alertFrames[i].height, AlertLayouts.alertFrames[i].getScaleFactor(0.6f), 0.0f , Color.WHITE, 0, FontStyles.carterWhitePaint, 1);		    					    								
							    					}		
							    					FontStyles.poetsenAlphabetStyle.drawTextBlock(10, ""+e.modeScores[i] ,AlertLayouts.alertFrames[i].toX(170),AlertLayouts.alertFrames[i].toY(151) , AlertLayouts.alertFrames[i].width,AlertLayouts.alertFrames[i].height, AlertLayouts.alertFrames[i].getScaleFactor(0.6f), -3, Color.rgb(255, 255, 55), 255 * GameScreen.ready.getValue(), 0);		    					    								
							    					
		    							}		    				    	
		    						}		    						
		    					}
		    					
	    		    			// The area frame is drawn even when no player is shown, and the
	    		    			// point it returns anchors the crown.
	    		    			float[] framePoint = SpriteRenderer2.drawAtlasFrame(-100154333,"areaframe.png", true, AlertLayouts.alertFrames[i].toX(70), AlertLayouts.alertFrames[i].toY(142), AlertLayouts.alertFrames[i].scaledWidthFor(50), AlertLayouts.alertFrames[i].scaledHeightFor(50), GameScreen.ready.getValue() , 0.5f, 0.5f);		    		    				
								// This scene, built with 320 around the frame point, wraps only
								// the crown draw and is closed right after it.
								SpriteRenderer2.beginScene(320.0f, framePoint[0], framePoint[1], 0.0f,0.0f, 0.0f, 1.0f);
		    					SpriteRenderer2.drawAtlasFrame(17827667, "crown_gold.png", true, framePoint[0] , framePoint[1],AlertLayouts.alertFrames[i].scaledWidthFor(32), AlertLayouts.alertFrames[i].scaledHeightFor(15) , GameScreen.ready.getValue() , 0.5f, 0.2f);
								SpriteRenderer2.endScene();
		    						    					    					    					
		    				}		    			
						}
    			}
    		}
    		
    	}
    }
    
}
