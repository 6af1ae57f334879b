/*
 * Turns the current board state into a 0 to 3 star count for the active game mode and animates
 * star sprites when that count changes. updateStarRating() reads mode-specific progress from the
 * mode classes, scales it by how full the board is, clamps it and writes Board.starCount. When the
 * count differs from Board.lastStarCount, animateStars() rewinds the tween of each sprite that
 * appears or disappears. initStarSprites() must run before updateStarSprites() or a rating change,
 * since both index starSprites. initMeters() fills the meter and progress-bar arrays.
 */
package com.ralrozo.an.animation;

import com.ralrozo.an.board.BringMeDownMode;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.ButterflyMode;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.MiningGems;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.board.RevealItMode;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.IGT_GameActivity;

public class StarRatings
{
   private final static AnimationPair []meters = new AnimationPair[3];
   private final static StarSprite []starSprites = new StarSprite[3];
   /**
    * Three emitters, each built with 50 passed to its constructor.
    */
   public static final ParticleEmitter[] progressBars = new ParticleEmitter[3];
   
   public static void initMeters()
   {
	      for( int i=0; i < 3; i++)
	      {
	    	  meters[i] = new AnimationPair();
	    	  progressBars[i] = new ParticleEmitter( 50 );

	      }
   }
	  
	   
   public static void initStarSprites()
   {
	   
	      for( int i=0; i < 3; i++)
	      {
	    	  // Sprites sit at x = 40, 90 and 140, y = 100, each 50 by 50.
	    	  starSprites[i] = new StarSprite( i*50 + 40, 100, 
	    			  50, 50, 0, 0, 0, 0);
	      }
	   
   }
   
   public static void updateStarSprites()
   {
	   // Every slot must already be filled by initStarSprites().
	   for( final StarSprite starSprite: starSprites )
	   {
		   
		   starSprite.update();
	   }
	   
   }
   
   
   public static void updateStarRating()
   {
      
	   // Height bands: with maxHeight 10, fourStarPercent is .5 and threeStarPercent .7, so a
	   // board at most half full allows up to three stars, one up to 70% full allows two, and a
	   // fuller one allows one.
	   final float fourStarPercent = (Board.maxHeight - 5)/(float)Board.maxHeight;
	   final float threeStarPercent = (Board.maxHeight - 3)/(float)Board.maxHeight;
	   final float maxDeficit = Board.maxHeight;
	   
	   // Starting value; the default branch keeps it for unlisted modes.
	   Board.starCount = 1;
	   
	   float score = IGT_GameActivity.preferences.getInt( 99, 0, false);
	   
	   // Once fillHeight reaches maxHeight, height is capped at maxHeight, so heightFactor is then
	   // exactly 1.
	   float height = (Board.maxHeight - Board.fillHeight <= 0) ? Board.maxHeight : Board.fillHeight;
	   
	   switch( Board.ratingMode )
	   {
	   case 1:
	   {
		   float heightFactor = height/Board.maxHeight;
		   float scoreFactor = score*1.0f/(Board.maxScore*1.0f);
		   if( scoreFactor > 1)
		   {
			   scoreFactor = 1;
		   }
		   
		   // Worked example with scoreFactor .8: round(2.4) = 2 in the top band, round(1.6) = 2 in
		   // the middle band, round(.8) = 1 in the bottom band.
		   if( heightFactor <= fourStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*3 );
		   }
		   else if( heightFactor <= threeStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*2 );
		   }
		   else
		   {
			   Board.starCount = Math.round( scoreFactor*1 );
		   }
		   break;
	   }
	   case 2:
	   {
		   // three lives give the full rating
		   float livesFactor = ButterflyMode.lives/3.0f;
		   // For example, 2 lives give 2/3*3 = 2 stars.
		   Board.starCount = Math.round( (livesFactor > 1 ? 1.0f : livesFactor)*3 );
		   break;
	   }
	   case 3:
	   {
		   float heightFactor = height/Board.maxHeight;
		   int gemRemaining = 0;
		   int totalGems = 0;
		   for( int i=0; i < GemManiaModes.slotCount; i++)
		   {
			   // Sums slots[i][1] minus slots[i][2] over the slots; if totalGems is 0 the ratio is
			   // NaN, and Math.round(NaN) gives 0.
			   gemRemaining += GemManiaModes.slots[i][1] - GemManiaModes.slots[i][2];
			   totalGems += GemManiaModes.slots[i][1];
		   }
		   float scoreFactor = (float)(gemRemaining > totalGems ? totalGems : gemRemaining)/totalGems;
		   if( scoreFactor > 1)
		   {
			   scoreFactor = 1;
		   }
		   
		   if( heightFactor <= fourStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*3 );
		   }
		   else if( heightFactor <= threeStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*2 );
		   }
		   else
		   {
			   Board.starCount = Math.round( scoreFactor*1 );
		   }
		   break;
	   }
	   case 4:
	   {
		   float heightFactor = height/Board.maxHeight;
		   // progressPercent() is treated as a value from 0 to 100.
		   float scoreFactor = WordManiaGame.progressPercent()/100f;
		   if( scoreFactor > 1)
		   {
			   scoreFactor = 1;
		   }
		   
		   if( heightFactor <= fourStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*3 );
		   }
		   else if( heightFactor <= threeStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*2 );
		   }
		   else
		   {
			   Board.starCount = Math.round( scoreFactor*1 );
		   }
		   break;
	   }
	   case 5:
	   {
		   float heightFactor = height/Board.maxHeight;
		   // Completed share of the quota: totalQuota 20 with 5 remaining gives .75, so
		   // round(2.25) = 2 stars in the top band.
		   float completion = (float)(BringMeDownMode.totalQuota-BringMeDownMode.remaining)/BringMeDownMode.totalQuota;
		   if( completion > 1)
		   {
			   completion = 1;
		   }
		   
		   if( heightFactor <= fourStarPercent )
		   {
			   Board.starCount = Math.round( completion*3 );
		   }
		   else if( heightFactor <= threeStarPercent )
		   {
			   Board.starCount = Math.round( completion*2 );
		   }
		   else
		   {
			   Board.starCount = Math.round( completion*1 );
		   }
		   break;
	   }
	   case 6:
	   {
		   float heightFactor = height/Board.maxHeight;
		   float scoreFactor = score/Board.maxScore;
		   if( scoreFactor > 1)
		   {
			   scoreFactor = 1;
		   }
		   
		   if( heightFactor <= fourStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*3 );
		   }
		   else if( heightFactor <= threeStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*2 );
		   }
		   else
		   {
			   Board.starCount = Math.round( scoreFactor*1 );
		   }
		   break;
	   }
	   case 7:
	   {
		   float heightFactor = height/Board.maxHeight;
		   float scoreFactor = score/Board.maxScore;
		   if( scoreFactor > 1)
		   {
			   scoreFactor = 1;
		   }
		   
		   if( heightFactor <= fourStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*3 );
		   }
		   else if( heightFactor <= threeStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*2 );
		   }
		   else
		   {
			   Board.starCount = Math.round( scoreFactor*1 );
		   }
		   break;
	   }
	   case 8:
	   {
		   float heightFactor = height/Board.maxHeight;
		   // Share of placed gems no longer counted in gemCount.
		   float gemFactor = (float)(MiningGems.placedCount-MiningGems.gemCount)/MiningGems.placedCount;
		   if( gemFactor > 1)
		   {
			   gemFactor = 1;
		   }
		   
		   if( heightFactor <= fourStarPercent )
		   {
			   Board.starCount = Math.round( gemFactor*3 );
		   }
		   else if( heightFactor <= threeStarPercent )
		   {
			   Board.starCount = Math.round( gemFactor*2 );
		   }
		   else
		   {
			   Board.starCount = Math.round( gemFactor*1 );
		   }
		   break;
	   }
	   case 9:
	   {
		   float heightFactor = height/Board.maxHeight;
		   float progress = (float)GemModeLogic.maxGemSeen/GemModeLogic.gemTarget;
		   if( progress > 1)
		   {
			   progress = 1;
		   }
		   
		   if( heightFactor <= fourStarPercent )
		   {
			   Board.starCount = Math.round( progress*3 );
		   }
		   else if( heightFactor <= threeStarPercent )
		   {
			   Board.starCount = Math.round( progress*2 );
		   }
		   else
		   {
			   Board.starCount = Math.round( progress*1 );
		   }
		   break;
	   }
	   case 10:
	   {
		   float heightFactor = height/Board.maxHeight;
		   // RevealItMode.score is treated as a percentage.
		   float revealFactor = RevealItMode.score/100.0f;
		   if( revealFactor > 1)
		   {
			   revealFactor = 1;
		   }
		   
		   if( heightFactor <= fourStarPercent )
		   {
			   Board.starCount = Math.round( revealFactor*3 );
		   }
		   else if( heightFactor <= threeStarPercent )
		   {
			   Board.starCount = Math.round( revealFactor*2 );
		   }
		   else
		   {
			   Board.starCount = Math.round( revealFactor*1 );
		   }
		   break;
	   }
	   case 11:
	   {
		   float heightFactor = height/Board.maxHeight;
		   float scoreFactor = score/Board.maxScore;
		   if( scoreFactor > 1)
		   {
			   scoreFactor = 1;
		   }
		   
		   if( heightFactor <= fourStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*3 );
		   }
		   else if( heightFactor <= threeStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*2 );
		   }
		   else
		   {
			   Board.starCount = Math.round( scoreFactor*1 );
		   }
		   break;
	   }
	   case 12:
	   {
		   // Mode 12 ignores height and uses absolute score bands: 20000 or more gives 3, 5000 or
		   // more gives 2, less gives 1.
		   if( score >= 20000 )
		   {
			   Board.starCount = 3;
		   }
		   else if( score >= 5000 && score < 20000 )
		   {
			   Board.starCount = 2;
		   }
		   else if( score < 5000 )
		   {
			   Board.starCount = 1;
		   }
		   
		   if( Board.starCount >= 3 )
		   {
			   Board.starCount = 3;
		   }
		   break;
	   }
	   case 13:
	   {
		   float heightFactor = height/Board.maxHeight;
		   float scoreFactor = score/Board.maxScore;
		   if( scoreFactor > 1)
		   {
			   scoreFactor = 1;
		   }
		   
		   if( heightFactor <= fourStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*3 );
		   }
		   else if( heightFactor <= threeStarPercent )
		   {
			   Board.starCount = Math.round( scoreFactor*2 );
		   }
		   else
		   {
			   Board.starCount = Math.round( scoreFactor*1 );
		   }
		   break;
	   }
	   default:
		   break;
	   }
	   
	   // Upper clamp keeps the count a valid index bound for the three sprites in animateStars().
	   if( Board.starCount >= 3 )
	   {
		   Board.starCount = 3;
	   }
	   
	   // A zero or negative count becomes one star once the score passes 200.
	   if( Board.starCount <= 0 && score > 200 )
	   {
		   Board.starCount = 1;   
	   }
	   
	   // Animate before storing, so animateStars() can compare against the previous count.
	   if( Board.starCount != Board.lastStarCount )
	   {
		   animateStars( Board.starCount);
		   Board.lastStarCount = Board.starCount;
	   }
	   
	   // The perfectMode override comes after lastStarCount is stored, so sprites and the next
	   // comparison follow the computed count, not the forced 3.
	   if(GameFlow.perfectMode )
	   {
		   Board.starCount = 3;
	   }
	   
   }
   
   
 /**
  * Expects both counts to be at most 3. Rising from 1 to 3 rewinds sprites 1 and 2 with width 0
  * and height 50; falling from 3 to 1 rewinds sprites 2 and 1 with width 50 and height 0.
  */
 private static void animateStars( int starCount)
 {
	 if( starCount >= Board.lastStarCount )
	 {
		 for( int i=Board.lastStarCount; i < starCount; i++ )
		 {
			   starSprites[i].tween.resetProgress();
			   starSprites[i].width = 0;
			   starSprites[i].height = 50;
		 }
	 }
	 else
	 {
		 // When the count falls to zero, every previously shown sprite is reset.
		 if( starCount >= 1 )
		 {
			 for( int i=Board.lastStarCount-1; i > starCount-1; i-- )
			 {
				   starSprites[i].tween.resetProgress();
				   starSprites[i].width = 50;
				   starSprites[i].height = 0;
			 }
		 }
		 else
		 {
			 for( int i=Board.lastStarCount-1; i >= 0; i-- )
			 {
				   starSprites[i].tween.resetProgress();
				   starSprites[i].width = 50;
				   starSprites[i].height = 0;
			 }
		 }
	 }
 }
  
}
