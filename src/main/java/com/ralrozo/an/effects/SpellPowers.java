/*
 * Manages three spell powers (ids 101, 102 and 103) and an entry with id 100 that stands for no
 * spell. It registers them, keeps owned and used counts in the game preferences, draws a buy panel
 * and a bottom bar of power icons, and sends board touches to whichever spell is selected.
 * loadSpells fills spellsById, which drawPowerPanel reads, so it has to run before the panel is
 * drawn. update runs the shooter, water and knife-trail effects each time it is called, and
 * replays a queued touch through handleTouch when Board.refreshPending is set. selectedSpell,
 * spellCast, slashCount and cooldowns are static state shared by the touch handler and the drawing
 * code.
 */
package com.ralrozo.an.effects;

import android.graphics.Color;
import android.graphics.PointF;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.LevelBanner;
import com.ralrozo.an.board.ReducingCandyMode;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.an.menu.GameMenu;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.util.HashMap;
import java.util.Map;

public class SpellPowers {
	
	/**
	 * Keyed by spell id. It stays empty until loadSpells runs, and until then drawPowerPanel finds
	 * nothing and draws nothing.
	 */
	public static final Map<Integer,Spell> spellsById=new HashMap<Integer,Spell>();
	/**
	 * Four slots: the three real spells in the order genie, hammer, knife, then the id 100 entry.
	 */
	static Spell spells[]=new Spell[4];
	/**
	 * Drives the slide of the bottom power bar in drawPowerBar.
	 */
	public static final Tween panelTween=new Tween();
	/**
	 * Catalogue entry for one spell. Each row of levels is one buy option, with element 0 as the
	 * quantity shown as "x" plus the number and element 1 as the coin price.
	 */
	public static class Spell{
		public final int powerId;
		public final String glowImage;
		/**
		 * The constructor overwrites this default with the array it is given, and keeps that same
		 * array rather than a copy.
		 */
		public int levels[][]= new int[3][2];
		final String title, description;
		
		public Spell(int id, String texName, int[][]levels, String title, String description){
			this.powerId=id;
			this.glowImage=texName;
			this.levels=levels;
			this.title=title;
			this.description=description;
		}
	}
	
	/**
	 * Registers the spell textures with SpriteRenderer2 under numeric keys. The knife cut sprite
	 * comes from an Android drawable with a 32 by 32 size instead of from an asset path.
	 */
	public static void loadTextures(){
		SpriteRenderer2.loadAssetTexture(-1780622042, "Game/SplPowers/knife_anim.png", false);
		SpriteRenderer2.loadAssetTexture(486993211, "Game/GameTextures/glow_2.png", false);
		
		
		SpriteRenderer2.loadResourceTexture(R.drawable.knife_cut_32x32,32,32);

		SpriteRenderer2.loadAssetTexture(1503368284, "Game/SplPowers/genie_static.png", false);	
		
		SpriteRenderer2.loadAssetTexture(626263864, "Game/SplPowers/scatteringstars.png", false);		
		SpriteRenderer2.loadAssetTexture(1198572069, "Game/SplPowers/hammer_anim.png", false);	
	}

	/**
	 * 100 means no spell is selected. selectSpell and drawPowerPanel both test for this value.
	 */
	public static int selectedSpell=100;
	/**
	 * Set by handleTouch when a spell fires. Genie and hammer ignore new touches while it is true.
	 */
	public static boolean spellCast;


	/**
	 * One slot per spell in genie, hammer, knife order. handleTouch sets a spell's slot back to 0
	 * when that spell is cast.
	 */
	public static final int cooldowns[]={0,0,0};
	/**
	 * Drives the opening ease of the buy panel in drawPowerPanel.
	 */
	public static final Tween spellTween = new Tween();
	public static boolean enabled;
	
	/**
	 * Each table lists {quantity, price} rows. For example, the hammer's middle row sells 3 uses
	 * for 200 coins. The id 100 entry has zero prices and empty text, and it is never drawn
	 * because drawPowerPanel returns early for 100.
	 */
	public static void loadSpells(){
		int[][] c0 = {{1,50},{3,120},{5,200}};
		int[][] c1 = {{1,75},{3,200},{5,300}};
		int[][] c2 = {{1,100},{3,250},{5,400}};
		int[][] c3 = {{1,0},{3,0},{5,0}};
		spells[0] = new Spell(101,"genie_glow.png",c0,"Genie", "Matched Fruits");
		spells[1] = new Spell(102,"hammer_glow.png",c1,"Hammer", "Smash Fruits");
		spells[2] = new Spell(103,"knife_glow.png",c2,"Knife", "Slice and Dice Fruits!");
		spells[3] = new Spell(100,"knife_glow.png",c3,"", "");
		spellsById.put(101, spells[0]);
		spellsById.put(102, spells[1]);
		spellsById.put(103, spells[2]);
		spellsById.put(100, spells[3]);
	}
	/**
	 * Draws the buy panel for one spell id and returns at once for 100 or for any id that
	 * loadSpells did not register. The tween value alpha is rescaled from its 0 to 194 span into
	 * the panel's y offset (0 to 272) and the tint strength (0 to 100), so the panel and the tint
	 * animate together.
	 */
	public static void drawPowerPanel(int id){
		Spell spell = spellsById.get(id);
		if(id==100) return;
		if(spell==null) return;
		float alpha = spellTween.ease(750, 5, 0, 194, 3, 1);
		float panelY = Easing.interpolate(0, 194, 0, 272, alpha);
		Easing.interpolate(0, 194, 0, 0.6f, alpha);
		Easing.interpolate(0, 194, 0, 1, alpha);
		
		
		
		// The layout has to be set first, because every xAt, yAt and scaledWidthFor call below
		// reads from it.
		AlertLayouts.largePanelAlt.setLayout(true, 160, 240, alpha, panelY, 0.5f,0.5f);
		
		GameRenderer.drawBlackTint(Easing.interpolate(0, 194, 0, 100, alpha), 0.6f);
		
		
		SpriteRenderer2.drawSprite(AlertLayouts.largePanelAlt.index, 
							  new float[]{						
								  AlertLayouts.largePanelAlt.posX, AlertLayouts.largePanelAlt.posY,				
								  AlertLayouts.largePanelAlt.width, AlertLayouts.largePanelAlt.height,
								  0.5f,
								  0.5f,
							  });
		
		// The coin bar is anchored at its top-left corner. The returned array holds x, y, width
		// and height, which position the coin icon at 15%, the count text at 50% and the plus
		// button at 85% of the bar width.
		float[] coinBox = SpriteRenderer2.drawAtlasFrame(-1770283475, "coin_bar.png", false, AlertLayouts.largePanelAlt.xAt(0), AlertLayouts.largePanelAlt.yAt(-5), AlertLayouts.largePanelAlt.scaledWidthFor(85), AlertLayouts.largePanelAlt.scaledHeightFor(30), 0, 0);
		
		
		float coinImagePositionX = coinBox[0] + coinBox[2]*0.15f;
		// The vertical centre of the bar, moved up one unit. The coin icon, the plus button and
		// the count text all share this y.
		float coinImagePositionY = coinBox[1] + coinBox[3]/2 - 1;
		SpriteRenderer2.drawAtlasFrame(-100154333, "coin.png", false, coinImagePositionX,coinImagePositionY, AlertLayouts.largePanelAlt.scaledWidthFor(18), AlertLayouts.largePanelAlt.scaledHeightFor(18), 0.5f, 0.5f);
		
		MainMenuScreen.tapPlusButtons[1].placeFlipped(false, coinBox[0] + coinBox[2]*0.85f, coinImagePositionY, AlertLayouts.largePanelAlt.scaledWidthFor(18), AlertLayouts.largePanelAlt.scaledHeightFor(18), 0.5f, 0.5f);
		MainMenuScreen.tapPlusButtons[1].draw();
		
		int coins = CoinManager.getCoins();
		float textX = coinBox[0] + coinBox[2]*0.5f;
		
		
		// Shows the player's current coin total, taken from CoinManager on every draw.
		FontStyles.scoreDigitStyle.drawTextBlock(10, ""+coins, textX, coinImagePositionY,
				 	coinBox[2]*0.57f,coinBox[3]*0.95f,
				 	AlertLayouts.largePanelAlt.getScaleFactor(0.27f),
				 	-7,Color.rgb(255,255,255),255f,
				 	0		
							);
		
		
		// Close button placed near the panel's right edge, at layout x 386.
		MainMenuScreen.closeButtons2[3].placeAt(AlertLayouts.largePanelAlt.xAt(386), AlertLayouts.largePanelAlt.yAt(-10), AlertLayouts.largePanelAlt.scaledWidthFor(35), AlertLayouts.largePanelAlt.scaledHeightFor(35), 1f,0);
		
		MainMenuScreen.closeButtons2[3].draw();
	
		// The spell's own glow icon, centred at layout x 194, the same x the title, description
		// and buy bars use.
		SpriteRenderer2.drawAtlasFrame(-1770283475, spell.glowImage, false, AlertLayouts.largePanelAlt.xAt(194), AlertLayouts.largePanelAlt.yAt(110), AlertLayouts.largePanelAlt.scaledWidthFor(64), AlertLayouts.largePanelAlt.scaledHeightFor(64), 0.5f,0.5f);
		
		// One y per buy row. This assumes MainMenuScreen.buyButtons has at most 3 entries, like ys
		// and levels.
		int[] ys = {290,375,460};
		
		for(int i=0; i<MainMenuScreen.buyButtons.length; i++){
			
			float[] buyBarBounds = SpriteRenderer2.drawAtlasFrame(-95381962, "buy_bar.png", false, AlertLayouts.largePanelAlt.xAt(194), AlertLayouts.largePanelAlt.yAt(ys[i]), AlertLayouts.largePanelAlt.scaledWidthFor(154), AlertLayouts.largePanelAlt.scaledHeightFor(44), 0.5f, 0.5f);
			// The quantity label sits at 15% of the buy bar's width.
			float levelX = buyBarBounds[0]+buyBarBounds[2]*0.15f;
			
			FontStyles.multiplierStyle.drawTextBlock(5,"x"+spell.levels[i][0], levelX, AlertLayouts.largePanelAlt.yAt(ys[i]), AlertLayouts.largePanelAlt.scaledWidthFor(75), AlertLayouts.largePanelAlt.scaledHeightFor(75), AlertLayouts.largePanelAlt.getScaleFactor(0.55f),-2, Color.WHITE, 255, 2);
			
			// The buy button is centred at 65% of the bar width and vertically centred on the bar.
			float buyButtonX = buyBarBounds[0]+buyBarBounds[2]*0.65f;
			
			MainMenuScreen.buyButtons[i].placeAt(buyButtonX, buyBarBounds[1]+buyBarBounds[3]*0.5f, AlertLayouts.largePanelAlt.scaledWidthFor(64), AlertLayouts.largePanelAlt.scaledHeightFor(30), 0.5f, 0.5f);
			MainMenuScreen.buyButtons[i].draw();
			
			
			// After placement, vertices[0] and vertices[2] give the button's x and width. The coin
			// icon goes at 27% of that width and the price text at 48%.
			float coinImageX = MainMenuScreen.buyButtons[i].vertices[0]+MainMenuScreen.buyButtons[i].vertices[2]*0.27f;
			float priceTextX = MainMenuScreen.buyButtons[i].vertices[0]+MainMenuScreen.buyButtons[i].vertices[2]*0.48f;
			// Scales the price font with the button's real width compared with its nominal 64-unit
			// width. When vertices[2] equals scaledWidthFor(64), the scale comes out as exactly
			// getScaleFactor(0.4f).
			float priceFontScale = MainMenuScreen.buyButtons[i].vertices[2]*AlertLayouts.largePanelAlt.getScaleFactor(0.4f)/AlertLayouts.largePanelAlt.scaledWidthFor(64);
			
			SpriteRenderer2.drawAtlasFrame(-100154333, "coin.png", false, coinImageX, AlertLayouts.largePanelAlt.yAt(ys[i]), AlertLayouts.largePanelAlt.scaledWidthFor(20), AlertLayouts.largePanelAlt.scaledHeightFor(20), 0.5f, 0.5f);
			FontStyles.carterAlphabetStyle.drawTextBlock(10, ""+spell.levels[i][1], priceTextX, AlertLayouts.largePanelAlt.yAt(ys[i]), AlertLayouts.largePanelAlt.scaledWidthFor(55), AlertLayouts.largePanelAlt.scaledHeightFor(55), priceFontScale,-6, Color.WHITE, 255f, 2);
		}
		
		
		// Title, then description, both centred on the panel's middle column.
		FontStyles.lowerScriptStyle.drawTextBlock(10, spell.title, AlertLayouts.largePanelAlt.xAt(194), AlertLayouts.largePanelAlt.yAt(185), AlertLayouts.largePanelAlt.scaledWidthFor(150), AlertLayouts.largePanelAlt.scaledHeightFor(150), AlertLayouts.largePanelAlt.getScaleFactor(0.55f),-5, Color.WHITE, 255f, 0);
		FontStyles.mixedScriptStyle.drawTextBlock(30, spell.description, AlertLayouts.largePanelAlt.xAt(194), AlertLayouts.largePanelAlt.yAt(225), AlertLayouts.largePanelAlt.width, AlertLayouts.largePanelAlt.height, AlertLayouts.largePanelAlt.getScaleFactor(0.34f),-6, Color.WHITE, 255f, 0);
		
		
	}
	
	/**
	 * Per-icon flag for drawPowerBar. While it is true, the icon grows from 38 to 50 and shrinks
	 * back, and the flag is cleared once the shrink finishes.
	 */
	public static final boolean barAnimating[]=new boolean[3];
	
	/**
	 * Indexed in the same spell order as iconSizes, cooldowns and Layers.trailLayers.
	 */
	public static final String[] glowImages={
		"genie_glow.png","hammer_glow.png", "knife_glow.png",
	};
	 
	/**
	 * Each row is {spell id, resting icon size}. drawPowerBar uses the id to look up the owned
	 * count and the size while the icon is not pulsing.
	 */
	public static final int[][]iconSizes={
		//spell id, size
		{101,38},
		{102,40},
		{103,40},
		
	};
	/**
	 * Read-modify-write on the stored count. consumePower below does the same with a negative
	 * change, and neither one clamps the result.
	 */
	public static void addPower(int power, int count){
		setPowerCount(power,getPowerCount(power)+count);
	}
	public static void consumePower(int power, int count){
		setPowerCount(power,getPowerCount(power)-count);
	}
	/**
	 * Stored under "SplPowerCount" followed by the id, for example "SplPowerCount102". It reads as
	 * 0 when the key has never been written.
	 */
	public static int getPowerCount(int power){
		return IGT_GameActivity.preferences.getInt("SplPowerCount"+power,0,false);
	}
	/**
	 * Writes the capped value plus one. Stored 2 writes 3, and stored 3 reads back as 2 and writes
	 * 3 again, so the stored number stops at 3.
	 */
	public static void incrementUsedCount(int power){
		int value = getUsedCount(power);
		value++;	
		IGT_GameActivity.preferences.setInt("SplPowerUsedCount"+power,value,true);
	}
	/**
	 * Capped at 2, so a stored 3 is returned as 2.
	 */
	public static int getUsedCount(int power ){
		int value =  IGT_GameActivity.preferences.getInt("SplPowerUsedCount"+power,0,false);
		return value>2?2:value;
	}
	
	/**
	 * Sums the capped counts of the three real spells, so the result is between 0 and 6.
	 */
	public static int getTotalUsedCount(){
		return getUsedCount(101)+getUsedCount(102)+getUsedCount(103);
	}
	private static void setPowerCount(int power, int value){
		IGT_GameActivity.preferences.setInt("SplPowerCount"+power,value,true);
	}
	
	/**
	 * Going from no spell to a real spell shows the pause button and enables the board. Choosing
	 * 100 hides the pause button. Switching from one real spell to another only changes
	 * selectedSpell.
	 */
	public static void selectSpell(int spellId){
		if(spellId!=100){
			if(selectedSpell==100){
				GameMenu.pauseButton.setVisible(true);
				Board.setEnabled(true);
			}
		}else{
			GameMenu.pauseButton.setVisible(false);
		}
		selectedSpell=spellId;
	}
	
	public static int getSelectedSpell(){
		return selectedSpell;
	}
	// i, j: touched cell; k: touch position; l: touch action (0 down, 1 up, 2 move)
	private static void handleTouch(int i, int j, PointF k, int l) {
		// On level type 4, tiles with a type above 7 ignore every spell except the knife. A cell
		// index of -1 means no cell was hit, so the check is skipped.
		if(!(i == -1 || j == -1)) {
		    if(Board.levelType == 4) {
		        if(Board.cells[i][j].tileType > 7 && selectedSpell != 103)  return;
		    }
		}
		// While the board is locked, no spell reacts to any touch.
		if(Board.inputLocked) return;
		
		switch(selectedSpell) {
		
		case 101:
		    if(i == -1 || j == -1) break;
		    // The genie fires only on touch down, on an enabled cell whose tile type is from 0 to
		    // 7, and only while no cast is in progress.
		    if (l==0 && Board.cells[i][j].enabled && spellCast==false && Board.cells[i][j].tileType>=0 && Board.cells[i][j].tileType<8) {
		        // During a genie challenge, only cell row 4, column 3 is accepted.
		        if(GameFlow.challengeActive && GameFlow.challengeSpell==101) {
		            if(i!=4 || j!= 3) return;
		        }            
		        if(GameFlow.challengeActive) {
		            GameFlow.consumeCharges(1);
		        }
		        Layers.trailLayers[0].restart(true);
		        
		        SpellPowers.cooldowns[0]=0;
		        if(Board.cells[i][j].kind!=-1) PowerManager2.markExploding(i,j);
		        // The shooter is aimed at every tile of the touched tile's type, starting from the
		        // touched cell.
		        Shooter.targetColor = Board.cells[i][j].tileType; //target color
		        Board.cells[i][j].marked = true;
		        Shooter.spriteFrame = 0;
		        if(Board.cells[i][j].hasCoin){
		        	CoinManager.collectCoin(i,j);
		        	MainMenuScreen.addCoinEffect(1,1);
		        }

		        if(Board.levelType == 10) PowerManager2.targetFrames = 0;
		        Shooter.sourceRow = i;
		        Shooter.sourceCol = j;    
		        
		        // Clears the bonus counters before firing, so this shot starts counting from zero.
		        ReducingCandyMode.bonusPoints = 0;
		        ReducingCandyMode.fruitCount = 0;
		        ReducingCandyMode.maxBonus = 0;
		        ReducingCandyMode.bestSlot = -1;

		        Shooter.fire(Shooter.sourceRow, Shooter.sourceCol);
		        // Each cast uses one genie. The used count is only raised while it is below 2, so
		        // it tops out at 2 here.
		        SpellPowers.consumePower(101,1);
		        if(SpellPowers.getUsedCount(101)<2) SpellPowers.incrementUsedCount(101);
		        spellCast = true;
		        Board.actionPerformed = true;
		        NegativePowerMode.advanceIdleTimers();
		        NegativePowerMode.advanceTick();
		        Shooter.paused = false;

		        // On level type 3, the shooter is paused if the tile type matches the first value
		        // of any slot. The loop keeps going after a match, but match stays true.
		        boolean match = false;
		        if(Board.levelType == 3) {
		            for(int isc = 0; isc < GemManiaModes.slotCount; isc++) {
		                if(Board.cells[i][j].tileType == GemManiaModes.slots[isc][0])  {
		                    Shooter.paused = true;
		                    match = true;
		                }
		            }
		        }
		        // Equivalent to levelType != 3 || !match. So on level type 3, a matching tile
		        // leaves spawning as it was.
		        if (Board.levelType!=3 || (Board.levelType==3 && !match)) Shooter.spawnEnabled = true;
		        
		       if(MainMenuScreen.isSoundOn()) SoundPlayer.playSoundOn(R.raw.genie_sud, true);
		        LevelBanner.showScore(Board.cells[i][j].cellX,Board.cells[i][j].cellY);
		    }
		    
		    
		    break;
		    
		case 102:
		    if(i  == -1 || j == -1) break;
		    
		    // The hammer needs a touch down on an enabled cell and no cast in progress. It has no
		    // tile-type limit except on level type 11, where it refuses empty (-1) cells.
		    if(l==0 && Board.cells[i][j].enabled && spellCast==false) {
		        if(GameFlow.challengeActive && GameFlow.challengeSpell==102) {
		            if(i!=4 || j!= 3) return;
		        }            
		        if(Board.levelType==11 && Board.cells[i][j].tileType==-1) return;
		        
		        if(GameFlow.challengeActive) {
		            GameFlow.consumeCharges(1);
		        }
		        
		        Layers.trailLayers[1].restart(true);
		        
		        SpellPowers.cooldowns[1] = 0;
		        // Starting a hammer round sets the shared slash counter back to 0.
		        SpellPowers.slashCount = 0;
		        
		        WaterEffects.startRound(i,j);
		       
		        spellCast = true;
		        Board.actionPerformed = true;
		        NegativePowerMode.advanceIdleTimers();
		        NegativePowerMode.advanceTick();
		        LevelBanner.showScore(Board.cells[i][j].cellX,Board.cells[i][j].cellY);
		    }
		    
		    
		    break;
		    
		case 103:
		    // The knife returns for a touch that hit no cell, before it stores the touch position.
		    if(i==-1||j==-1) return;
		    Board.touchX = k.x;
		    Board.touchY = k.y;        
		    
		    // Any action other than down (0) or move (2) ends here. Only up (1) does anything, and
		    // other values just break.
		    if(l!=0 && l!=2) {
		        if(l==1) {
		            //tap up
		            if(Board.levelType!=9) { 
		                if(KnifeTrail.cutting) {
		                	// On lift, fewer than 3 slashes resets the challenge charges. In a
		                	// knife challenge, 3 or more slashes uses one knife and one charge.
		                	if (slashCount<3) GameFlow.resetCharges();
		                	if(GameFlow.challengeActive && GameFlow.challengeSpell == 103 && slashCount >= 3 ) {
		                        SpellPowers.consumePower(103,1);
		                        GameFlow.consumeCharges(1);
		                    } 
		                    
		                    KnifeTrail.finishSlice();
		                }
		            }
		            // On level type 9, a lift only ends the slice while spawnCounter is 0.
		            if(Board.levelType==9 && KnifeTrail.cutting && GemModeLogic.spawnCounter==0) {
		                KnifeTrail.finishSlice();
		            }
		            // Marks the slice for flushing. On level type 9, update stops drawing the
		            // trail while this is set.
		            KnifeTrail.flushPending = true;
		        }
		        break;
		    }
		    
		    if(Board.levelType==9 && KnifeTrail.flushPending && GemModeLogic.needsReset) return;
		    //first tap: start trail if needed
		    if(!KnifeTrail.cutting && Board.canClear(i,j) && Board.cells[i][j].enabled && Board.cells[i][j].tileType>=0) {
		        //start slice
		    	  if((Board.levelType==6) && (Board.cells[i][j].iceLevel > 0)){
		        	 
		        	  if(MainMenuScreen.isSoundOn()){
		        		  SoundPlayer.releaseSound(R.raw.ice_break_sud);
		        	  SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
		        	  }
		               
		          }
		          
		        // Starts a new slice. The path gets a single point through moveTo and lineTo at
		        // the same spot, so the measured length begins at 0 before any movement.
		        ReducingCandyMode.bonusPoints = 0;
		        ReducingCandyMode.fruitCount = 0;
		        ReducingCandyMode.maxBonus = 0;
		        ReducingCandyMode.bestSlot = -1;                
		        KnifeTrail.reset();
		        KnifeTrail.cutting = true;
		        KnifeTrail.trailPath.reset();
		        KnifeTrail.trailPath.moveTo(k.x,k.y);
		        KnifeTrail.trailPath.lineTo(k.x,k.y);
		        KnifeTrail.trailMeasure.setPath(KnifeTrail.trailPath,false);
		        spellCast = true;
		        Board.actionPerformed = true;
		        NegativePowerMode.advanceIdleTimers();
		        NegativePowerMode.advanceTick();

		        // A knife is used when the first cut succeeds, except during an active knife
		        // challenge. In that case it is charged on lift, or in the overdue branch, once 3
		        // slashes are reached.
		        if(KnifeTrail.tryCut(i,j)) {
		            if(GameFlow.challengeSpell!=103 || (GameFlow.challengeActive==false && GameFlow.challengeSpell == 103)) {
		                SpellPowers.consumePower(103,1);
		            }
		        }
		        
		        Layers.trailLayers[2].restart(true);
		        
		        SpellPowers.cooldowns[2] = 0;
		        LevelBanner.showScore(Board.cells[i][j].cellX,Board.cells[i][j].cellY);
		        KnifeTrail.flushPending = false;
		    } 
		    // Without an active slice, a move or a down that could not start one does nothing
		    // more.
		    if(!KnifeTrail.cutting) break;
		    //on trail
		    if(System.currentTimeMillis() - KnifeTrail.lastSpawnTime < 3750 && KnifeTrail.trailMeasure.getLength() < 400 && ((Board.levelType!=9 && slashCount<15) || (Board.levelType==9 && GemModeLogic.spawnCounter < 15))) {
		        //normal
		    	  if((Board.levelType==6) && (Board.cells[i][j].iceLevel > 0)){
		        	  if(MainMenuScreen.isSoundOn()){
		        	  SoundPlayer.releaseSound(R.raw.ice_break_sud);
		        	  SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
		        	  }
		          }

		        // The trail keeps growing while the last spawn was under 3750 ms ago, the path is
		        // shorter than 400, and there are fewer than 15 slashes (or fewer than 15 spawns
		        // on level type 9). Each move tries a cut at the current cell and then extends the
		        // measured path.
		        KnifeTrail.tryCut(i,j);
		        KnifeTrail.trailPath.lineTo(k.x,k.y);
		        KnifeTrail.trailMeasure.setPath(KnifeTrail.trailPath,false);
		        break;
		    }
		    // On level type 9, going past the limits does not end the slice here. It ends on lift
		    // instead.
		    if(Board.levelType==9) break;
		    //overdue: cut and stop trail
		    if(GameFlow.challengeActive && slashCount>=3) {
		        // Past the limits in a challenge with 3 or more slashes, one charge is used. A
		        // knife is used only if the challenge spell is the knife.
		        GameFlow.consumeCharges(1);                        
		        if(GameFlow.challengeSpell==103) SpellPowers.consumePower(103,1);
		    } else {
		        if(GameFlow.challengeActive && slashCount<3)  {
		            //reset charges
		            GameFlow.resetCharges();
		        }
		    }
		    // Ends the slice and returns, skipping the rest of the switch.
		    KnifeTrail.finishSlice();
		    return;
		    
		default:
		    break;
		}
	}
	
	/**
	 * Compared against 3 for challenge charging and against 15 as the knife's slash limit. A
	 * hammer cast resets it.
	 */
	public static int slashCount;
	
	

	 /**
	  * Runs in this order: shooter and its effects, water bubbles and particles, the queued touch,
	  * then the knife trail and the water overlays drawn on top.
	  */
	 public static void update(){
	        
	        if(Shooter.spawnEnabled) {
	            Shooter.render();
	            if(PowerManager2.hasExploding) PowerManager2.drawPowerEffects();
	        }
	       
	        if(Shooter.shooting && !Shooter.ready)   Shooter.selectTarget();
	        else if(Shooter.shooting && Shooter.ready)  Shooter.update();
	        
	        WaterEffects.updateBubbles();
	        WaterEffects.updateParticles();
	        
			
	        // replays the touch queued for the power
	        if(Board.refreshPending) {
	            // Replays the queued touch, with the queued count passed as the touch action. The
	            // flag is cleared afterwards, so each queued touch is handled once.
	            handleTouch(PowerManager2.targetRow, PowerManager2.targetCol, PowerManager2.tapPosition, PowerManager2.powerCount);   
	            Board.refreshPending = false;
	        }
	        
	        
	        // On level types other than 9, the trail is drawn for the whole slice. On level type
	        // 9, it is hidden once a flush is pending.
	        if(KnifeTrail.cutting && ((Board.levelType!=9) || (Board.levelType==9 && !KnifeTrail.flushPending))) {
	            KnifeTrail.drawTrail();
	        }
	        
	        
	        if(WaterEffects.running) WaterEffects.updateAndDraw();
	        if(WaterEffects.warned)   WaterEffects.drawDroplets();
	        
	    }

	// slides the power bar in or out and draws the power icons with their counts
	public static void drawPowerBar(boolean show){
		// An offset of 120 keeps the bar below the screen and 0 shows it fully. Showing eases 120
		// down to 0 and snaps to 0 when finished, and a hidden bottom bar keeps it at 120. Hiding
		// eases 0 up to 120 and stays at 120 once the tween is done.
		float offsetY = 120.0f;
		if(show){
			if(!Board.bottomBarHidden){
				offsetY = panelTween.animate(7.0f, 120.0f, 0.0f, 5.0f, 1);
				if(panelTween.isFinished()) offsetY = 0.0f;
			}
		}else{
			float value = panelTween.animate(7.0f, 0.0f, 120.0f, 5.0f, 0);
			if(!panelTween.isFinished()) offsetY = value;
		}
		// The pause button moves with the bar's offset, so it slides in and out with it.
		GameMenu.pauseButton.placeAt(20.0f, 460.0f + offsetY, 35.0f, 35.0f, 0.5f, 0.5f);
		for(int i=0; i<3; i++){
			if(barAnimating[i]){
				float size;
				// First phase grows the icon from 38 to 50 while the layer is not looping. Second
				// phase shrinks it back from 50 to 38 and clears the flag when that tween
				// finishes.
				if(!Layers.trailLayers[i].isLooping()){
					size = Layers.trailLayers[i].animate(5.0f, 38.0f, 50.0f, 3.0f, 4);
				}else{
					size = Layers.trailLayers[i].animate(5.0f, 50.0f, 38.0f, 3.0f, 4);
					if(Layers.trailLayers[i].isFinished()) barAnimating[i] = false;
				}
				SpriteRenderer2.drawAtlasFrame(-1770283475, glowImages[i], true, MainMenuScreen.powerIconPositions[i].x, MainMenuScreen.powerIconPositions[i].y + 25.0f + offsetY, size, size, 0.5f, 1.0f);
			}else{
				// Resting icon drawn at its size from iconSizes and anchored at the bottom centre.
				float[] iconRect = new float[6];
				iconRect[0] = MainMenuScreen.powerIconPositions[i].x;
				iconRect[1] = MainMenuScreen.powerIconPositions[i].y + 25.0f + offsetY;
				iconRect[2] = iconSizes[i][1];
				iconRect[3] = iconSizes[i][1];
				iconRect[4] = 0.5f;
				iconRect[5] = 1.0f;
				SpriteRenderer2.drawAtlasFrame(-1770283475, glowImages[i], true, iconRect);
			}
			// Each base is 80 units apart, at x 120, 200 and 280. The returned bounds place the
			// count at 45% of its width and the plus button at 90%.
			float[] baseBounds = SpriteRenderer2.drawAtlasFrame(-1770283475, "sp_base.png", true, i * 80 + 120, 481.0f + offsetY, 50.0f, 24.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.5f, 1.0f);
			float countX = baseBounds[0] + baseBounds[2]*0.45f;
			float countY = baseBounds[1] + baseBounds[3]*0.49f;
			MainMenuScreen.powerButtons[i].placeAt(baseBounds[0] + baseBounds[2]*0.9f, countY, 20.0f, 20.0f, 0.5f, 0.5f);
			MainMenuScreen.powerButtons[i].draw();
			// The count is read from preferences on every draw, so it shows purchases and uses
			// right away.
			int count = getPowerCount(iconSizes[i][0]);
			FontStyles.merkinNumberStyle.drawTextBlock(5, ""+count, countX, countY, baseBounds[2], baseBounds[3], 0.4f, -4.0f, -1, 255.0f, 0);
		}
	}
}
