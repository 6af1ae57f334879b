/*
 * Runs a picture-reveal mode: a picture is hidden under a block of board cells, and each reveal
 * step sends those cells flying into a second grid that rebuilds the picture, centred at x 160 and
 * boardOffsetY. initialize must run first, because loadLevels fills the level table and
 * loadSpriteTables fills the texture tables that loadLevel, generateBoard and showLevelPreview
 * read. loadLevel resets Board.cells, places the hidden region with generateBoard and lays out the
 * target grid in cells. From then on, revealTiles moves each eligible masked cell one revealState
 * further (0 hidden, 1 glowing, 2 shown, 3 finished), and updateTiles, updateFlipping, drawTiles,
 * updateScores, updateRegions and animateRevealSweep animate and score that change through shared
 * static fields. stage goes from 0 to 1 when every masked cell is shown, and to 2 when the closing
 * sweep sets levelComplete, which updateLevelState then reports.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.Particle;
import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.animation.StarRatings;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.DifficultyManager;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RevealItMode{
	
	/**
	 * Set true only at the end of animateRevealSweep's second phase and cleared by generateBoard;
	 * once true, updateRegions stops scanning and isBusy reports busy.
	 */
	public static boolean levelComplete = false;	
	private static boolean tileAnimating = false;//true while a mask tile is still fading
	/**
	 * Set by updateTiles when the region is moved to revealState 3, so the display sound plays
	 * once per level; cleared by loadLevel and at the end of the sweep.
	 */
	public static boolean cueDone = false;	
		
	/**
	 * Each such cell passes two reveal steps in revealTiles (0 to 1, then 1 to 2), so doubling
	 * lets revealedCount reach totalTiles exactly when every cell is shown.
	 */
	private static int totalTiles = 0;//twice the number of cells that show part of the image
	/**
	 * 0 makes drawTiles play animateIntro, 1 makes it draw the landed tiles; updateFlipping
	 * switches it to 1 the first time every region cell has settled.
	 */
	private static int playPhase = 0;
	
	private static int revealedCount = 0;//Total number of tiles that have been flipped
		
	private static int stage = 0;//0 = playing, 1 = region uncovered, 2 = finished
					
	/**
	 * Percentage from 0 to 100; it only grows when a flying score label lands in updateScores.
	 */
	public static int score = 0;
	/**
	 * Difference between the new percentage computed in revealTiles and score, held until the
	 * flying label lands and updateScores adds it.
	 */
	private static int pendingScore = 0;

	private static int gridRows = 0;//Number of rows in the grid
	private static int gridCols = 0;//Number of columns in the grid
	private static int startRow = 0;//fallback first row of the region
	private static int startCol = 0;//fallback first column of the region
	
	/**
	 * The 9 by 9 size matches Board.cells, which every loop here walks as 9 by 9.
	 */
	public static final Counter tiles[][] = new Counter[9][9];
	/**
	 * Filled by loadLevels, one entry per data line; levelToString reads levels[id-1], so ids run
	 * from 1 to 21.
	 */
	public static LevelInfo levels[];
	
    /**
     * Receives the selected level id and its stored fields before loadLevel resets the cells.
     */
    private static final ScoreAdjuster levelLoader = new ScoreAdjuster(); 
	
	/**
	 * Reallocated by loadLevel, with a length chosen from the region's cell count.
	 */
	private static Particle sparkles[];
	private static PointF hotSpot = new PointF();
	
	/**
	 * Texture index of the picture for the current level, taken from hiddenSprites by table id;
	 * used for the masks, the flying and landed tiles and the sweep.
	 */
	private static int hiddenTexture;
	/**
	 * Glow texture index for the same picture, taken from glowSprites; drawn while a cell is in
	 * revealState 1.
	 */
	private static int glowTexture;
	
	private static final Tile[] pool = new Tile[50];
	
	//region trackers
	private static final int[] regionCols = new int[4];//first column of each region
	private static final int[] regionRows = new int[4];//first row of each region
	private static final int[] regionTextures = new int[4];//mask texture of each region
	/**
	 * generateBoard writes only slot 0, and loadLevel sets regionTotal and groupCount to 1, so the
	 * region loops visit one entry; randomPoint, updateFlipping and animateRevealSweep read slot 0
	 * directly.
	 */
	private static final int[][] regionSizes = new int[4][2];//rows and columns of each region
	
	/**
	 * Target layout of the rebuilt picture, sized gridRows by gridCols in loadLevel: startX and
	 * startY give the centre (y relative to boardOffsetY), lastX and lastY the size, prevX, prevY,
	 * velocityX and velocityY the uv rectangle, and pointerId stays -1 until the tile lands and
	 * then holds its revealState.
	 */
	private static TouchState[][] cells;//the cells in the grid
	
	/**
	 * Number of cells that carry a mask after generateBoard; this class sets it only in loadLevel.
	 */
	public static int unrevealedCount = 0;
	
	/**
	 * Keys are the table id read from parts[30]; each AssetInfo holds the texture index used by
	 * loadTextures, the asset path, a width and a height. generateBoard and showLevelPreview call
	 * get with that id, so they need this table filled and an id from 0 to 19.
	 */
	private static void loadSpriteTables(){
		hiddenSprites.put(Integer.valueOf(0), new AssetInfo(981992105, "Game/GameTextures/RevealIt/hidd_2x2.png", 64, 64));
		hiddenSprites.put(Integer.valueOf(1), new AssetInfo(982915626, "Game/GameTextures/RevealIt/hidd_2x3.png",64,96));
		hiddenSprites.put(Integer.valueOf(2), new AssetInfo(983839147, "Game/GameTextures/RevealIt/hidd_2x4.png", 64, 128));
		hiddenSprites.put(Integer.valueOf(3), new AssetInfo(984762668, "Game/GameTextures/RevealIt/hidd_2x5.png", 64, 160));
		
		hiddenSprites.put(Integer.valueOf(4), new AssetInfo(1870419307, "Game/GameTextures/RevealIt/hidd_3x3.png",96,96));
		hiddenSprites.put(Integer.valueOf(5), new AssetInfo(1871342828, "Game/GameTextures/RevealIt/hidd_3x4.png", 96, 128));
		hiddenSprites.put(Integer.valueOf(6), new AssetInfo(1872266349, "Game/GameTextures/RevealIt/hidd_3x5.png", 96, 160));
		hiddenSprites.put(Integer.valueOf(7), new AssetInfo(1873189870, "Game/GameTextures/RevealIt/hidd_3x6.png", 96, 192));
				
		hiddenSprites.put(Integer.valueOf(8), new AssetInfo(-1537967829, "Game/GameTextures/RevealIt/hidd_4x2.png",128,64));
		hiddenSprites.put(Integer.valueOf(9), new AssetInfo(-1536120787, "Game/GameTextures/RevealIt/hidd_4x4.png", 128, 128));
		hiddenSprites.put(Integer.valueOf(10), new AssetInfo(-1535197266, "Game/GameTextures/RevealIt/hidd_4x5.png", 128, 160));
      	hiddenSprites.put(Integer.valueOf(11), new AssetInfo(-1534273745, "Game/GameTextures/RevealIt/hidd_4x6.png", 128, 192));
		
		hiddenSprites.put(Integer.valueOf(12), new AssetInfo(-649540627, "Game/GameTextures/RevealIt/hidd_5x3.png",160,96));
 		hiddenSprites.put(Integer.valueOf(13), new AssetInfo(-648617106, "Game/GameTextures/RevealIt/hidd_5x4.png", 160, 128));
	   
 		hiddenSprites.put(Integer.valueOf(14), new AssetInfo(237039533, "Game/GameTextures/RevealIt/hidd_6x2.png",192,64));
 		hiddenSprites.put(Integer.valueOf(15), new AssetInfo(237963054, "Game/GameTextures/RevealIt/hidd_6x3.png", 192, 96));
		hiddenSprites.put(Integer.valueOf(16), new AssetInfo(240733617, "Game/GameTextures/RevealIt/hidd_6x6.png", 192, 192));
		
		// Keys 17, 18 and 19 repeat the assets of keys 9, 6 and 15, so those ids show the same
		// pictures.
		hiddenSprites.put(Integer.valueOf(17), new AssetInfo(-1536120787, "Game/GameTextures/RevealIt/hidd_4x4.png", 128, 128));
		hiddenSprites.put(Integer.valueOf(18), new AssetInfo(1872266349, "Game/GameTextures/RevealIt/hidd_3x5.png", 96, 160));		
		hiddenSprites.put(Integer.valueOf(19), new AssetInfo(237963054, "Game/GameTextures/RevealIt/hidd_6x3.png", 192, 96));
		
		//glow infos
		
		glowSprites.put(Integer.valueOf(0), new AssetInfo(-70640722, "Game/GameTextures/RevealIt/hiddg_2x2.png",64,64));
		glowSprites.put(Integer.valueOf(1), new AssetInfo(-69717201, "Game/GameTextures/RevealIt/hiddg_2x3.png",64,96));
		glowSprites.put(Integer.valueOf(2), new AssetInfo(-68793680, "Game/GameTextures/RevealIt/hiddg_2x4.png",80,160));
		glowSprites.put(Integer.valueOf(3), new AssetInfo(-67870159, "Game/GameTextures/RevealIt/hiddg_2x5.png", 80, 200));
		
		glowSprites.put(Integer.valueOf(4), new AssetInfo(817786480, "Game/GameTextures/RevealIt/hiddg_3x3.png",120,120));
		glowSprites.put(Integer.valueOf(5), new AssetInfo(818710001, "Game/GameTextures/RevealIt/hiddg_3x4.png", 120, 160));
		glowSprites.put(Integer.valueOf(6), new AssetInfo(819633522, "Game/GameTextures/RevealIt/hiddg_3x5.png", 120, 200));
		glowSprites.put(Integer.valueOf(7), new AssetInfo(820557043, "Game/GameTextures/RevealIt/hiddg_3x6.png", 120, 240));
		
		glowSprites.put(Integer.valueOf(8), new AssetInfo(1704366640, "Game/GameTextures/RevealIt/hiddg_4x2.png",160,80));
		glowSprites.put(Integer.valueOf(9), new AssetInfo(1706213682, "Game/GameTextures/RevealIt/hiddg_4x4.png", 160, 160));
		glowSprites.put(Integer.valueOf(10), new AssetInfo(1707137203, "Game/GameTextures/RevealIt/hiddg_4x5.png", 160, 200));
		glowSprites.put(Integer.valueOf(11), new AssetInfo(1708060724, "Game/GameTextures/RevealIt/hiddg_4x6.png", 160, 240));
		
		glowSprites.put(Integer.valueOf(12), new AssetInfo(-1702173454, "Game/GameTextures/RevealIt/hiddg_5x3.png",200,120));
 		glowSprites.put(Integer.valueOf(13), new AssetInfo(-1701249933, "Game/GameTextures/RevealIt/hiddg_5x4.png", 240, 160));
 		
 		glowSprites.put(Integer.valueOf(14), new AssetInfo(-815593294, "Game/GameTextures/RevealIt/hiddg_6x2.png",240,80));
 		glowSprites.put(Integer.valueOf(15), new AssetInfo(-814669773, "Game/GameTextures/RevealIt/hiddg_6x3.png",240,120));
		glowSprites.put(Integer.valueOf(16), new AssetInfo(-811899210, "Game/GameTextures/RevealIt/hiddg_6x6.png", 240, 240));
 		
		glowSprites.put(Integer.valueOf(17), new AssetInfo(1706213682, "Game/GameTextures/RevealIt/hiddg_4x4.png",160,160));
		glowSprites.put(Integer.valueOf(18), new AssetInfo(819633522, "Game/GameTextures/RevealIt/hiddg_3x5.png",120,200));
		glowSprites.put(Integer.valueOf(19), new AssetInfo(-814669773, "Game/GameTextures/RevealIt/hiddg_6x3.png",240,120));
	}
	/**
	 * These maps are declared after loadSpriteTables; this works because they are filled only when
	 * initialize calls it at run time, after class initialization.
	 */
	private static final HashMap<Integer,AssetInfo> hiddenSprites = new HashMap<Integer,AssetInfo>();
	private static final HashMap<Integer,AssetInfo> glowSprites = new HashMap<Integer,AssetInfo>();
	
  	/**
  	 * bounceState picks the intro part (0 spin, 1 bounce, 2 both); bounceCount counts full turns
  	 * or bounce series; bounceStep counts dips within a series.
  	 */
  	private static int bounceState = 0;
    private static int bounceCount = 0;
    private static int bounceStep = 0;
    
    /**
     * spinAngle and swayAngle are radians advanced by animateIntro; swayAmplitude is the current
     * bounce height.
     */
    private static float spinAngle = 0;
    private static float swayAngle = 0;
    private static float swayAmplitude = 0;
  		
  	/**
  	 * Reset by updateFlipping the first time all tiles have settled.
  	 */
  	private final static SpriteAnimator sound = new SpriteAnimator(false);  
    
    private final static Tween idleTween = new Tween();
    
    /**
     * Drives drawSpinner's pass; reset when each pass ends, so the next pass starts from the
     * beginning.
     */
    private final static Tween timer = new Tween();    
    
	/**
	 * Added to every target-grid y and to the intro and burst position, so changing it moves the
	 * whole rebuilt picture.
	 */
	public static float boardOffsetY = 0;

	/**
	 * Order matters: levels must exist before loadLevels writes into it, and tiles and the sprite
	 * tables must be filled before any loadLevel.
	 */
	public void initialize(Context context)
	 {
	 	levels = new LevelInfo[21];
	 	
	 	for( int i = 0; i < levels.length; i++ )
	 	{
	 		levels[i] = new LevelInfo();
	 	}
	 	
	 	for (int i = 0; i < 9; i++)//constructs a grid of cells used by the level
	  	{
	  		for (int j = 0; j < 9; j++) 
	  		{
	  			tiles[i][j] = new Counter();
	  		}
	  	}	 	
 	
	 	// Also writes the default level strings on first run, which needs levels already parsed,
	 	// since levelToString reads them.
	 	loadLevels(context);
		
	 	for(int i = 0; i < pool.length; i++){
	  		pool[i] = new Tile();
	  	}
	 	
		loadSpriteTables();
	 }
	 
	 /**
	  * Reads one LevelInfo per data line from the asset file, then, only while the stored flag is
	  * false, writes a default level string for each of the 21 levels.
	  */
	 public void loadLevels(Context context)
	 {	    
		AssetManager am = context.getAssets();
		InputStream instream = null;
		InputStreamReader inputreader = null;
		
		try 
		{			
			// The whole file is read line by line; lines starting with "//" and blank lines are
			// skipped and do not take a level slot.
			instream = am.open("Game/Mode_LevelFiles/RevealIt.txt");

			inputreader = new InputStreamReader(instream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String buf = null;

			String[] splitter;
			int point;
			point = 0;

			do {			
				buf = buffreader.readLine();//reads a line from file

				if (buf != null) 
				{
					if (!buf.startsWith("//") && buf.trim().length() != 0) 
					{//checks for comment or empty lines

						// Fields 0 to 16 are always read, and field 17 only when field 16 is 1; a
						// line with too few fields, or a field that is not a number, throws and
						// ends reading at that line.
						splitter = buf.split("~");//splits the file text into string array

						levels[point].type = Integer.parseInt(splitter[0]);
						levels[point].moveLimit = Integer.parseInt(splitter[1]);
						levels[point].blockCount = Integer.parseInt(splitter[2]);
						levels[point].blocks[0] = Integer.parseInt(splitter[3]);
						levels[point].blocks[1] = Integer.parseInt(splitter[4]);
						levels[point].blocks[2] = Integer.parseInt(splitter[5]);
						levels[point].blocks[3] = Integer.parseInt(splitter[6]);
						levels[point].blocks[4] = Integer.parseInt(splitter[7]);
						levels[point].blocks[5] = Integer.parseInt(splitter[8]);
						levels[point].mapIndex = Integer.parseInt(splitter[9]);
						levels[point].tableId = Integer.parseInt(splitter[10]);
						levels[point].colorIndex = Integer.parseInt(splitter[11]);
						levels[point].moveCount = Integer.parseInt(splitter[12]);
						levels[point].extras = Integer.parseInt(splitter[13]);
						levels[point].rewardBase = Integer.parseInt(splitter[14]);
						levels[point].rewardType = Integer.parseInt(splitter[15]);
						levels[point].rewardId = Integer.parseInt(splitter[16]);
						
						if(levels[point].rewardId == 1){//an extra value follows only when the flag is set
						levels[point].rewardAmount = Integer.parseInt(splitter[17]);							
						}
					
						// Counts data lines only, so the n-th data line fills levels[n-1]; levels
						// holds 21 entries, so a 22nd data line would throw here.
						point++;
					}
				}
			} while (buf != null);

			instream.close();
			inputreader.close();
		} 
		catch (Exception e) 
			{
				e.printStackTrace();
				System.err.println(e.toString());
			}
		finally
			{
				try
				{
					if(inputreader != null) inputreader.close();
					if(instream != null) instream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		
	   // Runs only while the flag is false and sets it true afterwards, so the default strings are
	   // written once and then left as stored.
	   if(!IGT_GameActivity.preferences.getBoolean("DefModes10", false, false)){//writes the default level entries once
			int d;
			int index = 0;
			int endCount = 21;
			for (d = 0; d < endCount; d++) {
				index = d + 1;

				// The prefix has 14 fields (0 to 13), so levelToString's first field lands at
				// field 14 and its mapIndex at field 24; for d 0 the level number written is 1.
				String defPre = "0~0~0"+ "~"+ "10"+ "~"+ index 
						+ "~false~false~false~0~0"							
						+ "~false~"+ -1 + "~"+ -1 + "~" + 0 + "~";	
								
				defPre += levelToString(0, d + 1);
				
				// The same string is stored as both the pre-generated and the default entry for
				// mode 10.
				GameProgress.putPreGen(10, d+1, defPre, false);

				GameProgress.putDefLevel(10, d+1, defPre, false);
			}

			IGT_GameActivity.preferences.setBoolean("DefModes10", true, true);

			// Committed once, after all 21 entries and the flag are set.
			GameProgress.commitLevels();			
		}//end of default value loader    	 
	 }
	 
	 /**
	  * Resets the board, reads the grid size and placement from the stored fields, places the
	  * region with generateBoard, then lays out the target grid and sparkles. Sparkles are made
	  * after generateBoard because randomPoint reads the region it records.
	  */
	 public void loadLevel() {		

		int selectedLevelId = GateRenderer.getSelectedLevelId();
		String[] parts = GameProgress.getPointsParts(selectedLevelId);
		levelLoader.applyLevel(selectedLevelId, parts);
		
		// Clears every cell's mask, uv and reveal fields so nothing from the previous level is
		// drawn or counted.
		for (int i = 0; i < 9; i++)//resets tiles
		{
			for (int j = 0; j < 9; j++) {
					tiles[i][j].reset();
					
				    Board.cells[i][j].maskTexture = -1;
					Board.cells[i][j].glowTexture = -1;
					
					Board.cells[i][j].revealProgress = 0;
					Board.cells[i][j].masked = false;
					Board.cells[i][j].maskX = 0;
					Board.cells[i][j].maskY = 0;
					Board.cells[i][j].uvLeft = 0;
					Board.cells[i][j].uvTop = 0;
			
					Board.cells[i][j].revealState = 0;
					Board.cells[i][j].isFlipping = false;
			}
		}
		
		// updateRegions checks this many region slots.
		regionTotal = 1;
		
		// Field 24 gives the move total and field 16 the level number; movesLeft starts equal to
		// the total.
		Board.totalMoves = Integer.parseInt(parts[24]);
		Board.movesLeft = Board.totalMoves;	  						
		Board.levelNumber = Integer.parseInt(parts[16]);
		
		Board.resetBoard();			
		
		Board.levelTotal = LevelTable.getTotal(Board.currentIndex);
		
		PowerManager2.powerType = Integer.parseInt(parts[17]);
		
		NegativePowerMode.mode = -1;
		NegativePowerMode.modeActive = false;
		
		// The negative mode starts only when field 14 is 1; any other value leaves it off with
		// mode -1.
		if(Integer.parseInt(parts[14])== 1){
			NegativePowerMode.modeActive = true;
			NegativePowerMode.mode = Integer.parseInt(parts[15]);
			NegativePowerMode.start(Integer.parseInt(parts[14]), Integer.parseInt(parts[15]));
		}
		
		// groupCount bounds the region loop in updateTiles.
		groupCount = 1;
		// Fields 26 and 27 size both the hidden region and the target grid; fields 28 and 29 give
		// the start cell used when no random spot fits.
		gridRows = Integer.parseInt(parts[26]);
		gridCols = Integer.parseInt(parts[27]);
		startRow = Integer.parseInt(parts[28]);
		startCol =Integer.parseInt(parts[29]);

		// Table id used to pick the picture and glow textures.
		int id = Integer.parseInt(parts[30]);		
		
		// Cleared before generateBoard; in tutorial mode it is set to 0 afterwards and its first
		// step is shown.
		GameFlow.modeIndex = -1;
		GameFlow.refresh();
		
		generateBoard(id);
		
		if(GameFlow.tutorialMode){
			GameFlow.modeIndex = 0;
			GameFlow.showStep(0);
		}
		
		// Counts cells that kept a mask, which excludes cells that generateBoard found fully
		// transparent.
		unrevealedCount = 0;
		
		for (int i = 0; i < 9; i++)//counts the masked cells
		{
			for (int j = 0; j < 9; j++) 
			 {
				if(Board.cells[i][j].maskTexture != -1){
					unrevealedCount++;
				}
			 }
		}
		
		cells = new TouchState[gridRows][gridCols];
		
		// updateFlipping compares its settled count with this, and the sparkle count is chosen
		// from it.
		cellCount = gridRows * gridCols;
		
		// Both w and h are divided by the larger axis so cells stay square; with 2 rows and 4
		// columns, ctr is 4 and the grid is as wide as gridSize but half as tall.
		float ctr = gridRows >= gridCols ? gridRows : gridCols;
		
		float[] gridSize = SpriteRenderer2.toWorldPoint(58, 58);
		
		float w = gridSize[0]/ctr;//this base on the biggest axis to keep square proportions
		float h = gridSize[1]/ctr;
		
		// Each target cell shows one slice of the picture; with 4 columns each slice is 0.25 wide.
		float uvw = 1.000f/gridCols;
		float uvh = 1.000f/gridRows;
		
		float gridAreaHeight = h * gridRows;
		
		float pivotX = 0.000f;
		float pivotY = 0.000f;

		for (int hh=0;hh<gridRows;hh++)
		{
		  for (int ww=0;ww<gridCols;ww++)
		  { 
		   cells[hh][ww] = new TouchState();   
		   cells[hh][ww].pointerId = -1;
		   // Centres the columns on x 160; with 4 columns and w 20 the centres are 130, 150, 170
		   // and 190.
		   cells[hh][ww].startX = 160 - (gridCols*w)/2 + (ww*w) + w/2;
		   // Centred on y 0; boardOffsetY is added when drawing, so the grid follows it.
		   cells[hh][ww].startY = 0 - (gridAreaHeight)/2 + (hh*h + h/2);
		   // Final drawn size of the tile, which updateFlipping eases to as the tile lands.
		   cells[hh][ww].lastX = w;
		   cells[hh][ww].lastY = h;
		   // For column 2 of 4 this gives u from 0.5 to 0.75, and the same pattern applies to v by
		   // row.
		   cells[hh][ww].prevX = pivotX * uvw;
		   cells[hh][ww].velocityX = (pivotX + 1.000f)*uvw;
		   cells[hh][ww].prevY = pivotY * uvh;
		   cells[hh][ww].velocityY = (pivotY + 1.000f)*uvh;
		   // pivotX counts columns within a row and is reset for each row, while pivotY counts
		   // rows.
		   pivotX++;
		  }
		  pivotX = 0;
		  pivotY++;
		}	

		// Larger regions get more sparkles: up to 6 cells get 50, up to 10 get 100, up to 15 get
		// 130, and more get 150.
		if(cellCount <=6){
			sparkles = new Particle[50];
		}else if(cellCount<=10){
			sparkles = new Particle[100];
		}else if(cellCount<=15){
			sparkles = new Particle[130];
		}else{
			sparkles = new Particle[150];
		}
		
		for(int d = 0; d < sparkles.length; d++){
			int kind = Board.random(4);
			// Life is 1800 plus a multiple of 200; drawSparkles uses it as the length of one
			// grow-and-shrink cycle.
			float life = Board.random(10)*200+1800.0f;
			float size = Board.random(8)+5;
			PointF spot = randomPoint();		
			sparkles[d] = new Particle(kind, spot.x, spot.y, size, life, 0);		
		}
		
		// Copies the first colour set's 8 colours into the active palette.
		System.arraycopy(Board.colorSets[0], 0, Board.activeColors, 0, 8);
		
		//other resets
		waiting = false;
		// These flags feed isBusy and drawTiles; clearing them starts the level at the intro
		// animation with nothing pending.
		playPhase = 0;
		tileAnimating = false;
		bonusReady = false;
		
		pulseTime = 0.000f;
		pulseScale = 0;
		pulsing = false;
		
		cueDone = false;
		 
 		// swayAmplitude starts at 0, so the first bounce series in animateIntro is flat until it
 		// is set to 8.
 		bounceState = 0;
        bounceCount = 0;
        bounceStep = 0;
                 
        spinAngle = 0;
   		elapsedTime = 0;
   		swayAngle = 0;
   		swayAmplitude = 0;
     
    }	 
	
	//draws two spinning sprites, once every three seconds
	public static void drawSpinner(){		
		// Draws only when 3000 ms have passed since the last finished pass; lastSpinTime starts at
		// 0, so the first call draws at once.
		if(System.currentTimeMillis() - lastSpinTime >= 3000){			
			
			// ax drives everything below; the sprites' size and spacing follow its sine.
			float ax = timer.ease(2200, 1.000f, 0, 180, 1.000f, 10);

			// Size peaks at 25 when ax is 90 and falls to 0 at 0 and 180, so the sprites grow and
			// then vanish.
			float az = (float)Math.sin(Math.toRadians(ax))*25;

			// bb grows from 0 to 78 as ax goes from 0 to 180.
			float bb = (float)Math.sin(Math.toRadians(ax/2.0f))*78;// distance				
			float angle = ax*2 % 360;//speed

			// At ax 0 the sprites sit at x 198 and 122; at ax 180 they sit at 120 and 200, so they
			// cross over each other.
			float by2 = 198 - bb;
			float by = bb + 122;

			SpriteRenderer2.beginScene(angle, by2, 24, 0, 0, 0, 1.000f);			
			SpriteRenderer2.drawSpriteScaled(896163559, true, by2, 24, az, az,0.5f,0.5f);  
			SpriteRenderer2.endScene();
			
			SpriteRenderer2.beginScene(angle, by, 85, 0, 0, 0, 1.000f);			
			SpriteRenderer2.drawSpriteScaled(896163559, true, by, 85, az, az,0.5f,0.5f);  
			SpriteRenderer2.endScene();
			
			// Recording the time here starts the next 3 s wait and restarts the tween for the next
			// pass.
			if(timer.isDone()){
				lastSpinTime = System.currentTimeMillis();
				timer.resetProgress();
			}
		}
	}

	/**
	 * Time the last spinner pass finished; 0 makes the first pass run at once.
	 */
	private static long lastSpinTime = 0;
	public static float labelY;

	
	/**
	 * Draws score as a percentage at (162, labelY); while Board.scoreTween runs, the sine of its
	 * eased angle adds up to 0.1 to the 0.34 argument, so the label pulses after each score
	 * change.
	 */
	public static void drawPercent(){
			
			float angle = Board.scoreTween.ease(1000.000f, 1.000f, 0.000f, 180.000f, 1.000f,4);
			
			float offsetY = ((float)Math.sin(Math.toRadians(angle)))*0.1f;
			
	    FontStyles.merkinNumberStyle.drawTextBlock(5, score+"%",162, labelY, 
			200, 100, offsetY+0.34f, -3, Color.rgb(126, 253, 0), 255, 0);	   
	}
	
    /**
     * Used by updateLevelState to hold off the failure check until reveals, flights, score tweens
     * and the region cue have finished.
     */
    public static boolean isBusy() {
        return levelComplete || waiting || tileAnimating || !Board.scoreTween.isDone() || cueDone || pendingScore>0;
    }
	/**
	 * gridRows times gridCols, set in loadLevel.
	 */
	private static int cellCount;
	/**
	 * True from the moment a glow or mask fade finishes in updateTiles until updateFlipping finds
	 * every region cell settled; while true, updateTiles will not mark the region finished.
	 */
	public static boolean waiting = false;		
	private static float elapsedTime = 0;
	/**
	 * Set by checkBonus before any reveal and cleared by the first cell that revealTiles moves.
	 */
	public static boolean bonusReady = false;
	
	//wobbles and bounces the question sprite until the region is uncovered
	private static void animateIntro(){
		
		// Frame time in milliseconds; all three intro parts advance by it, so their speed does not
		// depend on frame rate.
		float frameTime = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		// 0.00628 per ms is about 2π per 1000 ms, so spinAngle makes one turn per second and
		// swayAngle a half cycle every 500 ms; a 16 ms frame adds about 0.1.
		float delay = 0.0062800003f*frameTime;
		
		switch(bounceState){			
			case 0://part 1		
								
				spinAngle+=delay;
				elapsedTime+=frameTime;
				
				// After each full turn, the turn counter moves on; after 2 plus Board.random(2)
				// turns (drawn again at each check), the intro moves to bouncing.
				if(spinAngle>=6.28f){
					bounceCount++;
					spinAngle = 0;	
					
					if(bounceCount>=2 + Board.random(2)){					
						bounceCount = 0;
						bounceState = 1;
					}
				}
				
				// The sprite rocks by up to 10 degrees either way.
				float wobble = (float)Math.sin(spinAngle)*10;
				
				SpriteRenderer2.beginScene(wobble, 160, boardOffsetY, 0, 0, 0, 1.000f);			
				SpriteRenderer2.drawSpriteScaled(-966404647, true, new float[]{160, boardOffsetY, 50, 50, 0, 0, 0.125f, 1.000f, 0.5f, 0.5f});  
				SpriteRenderer2.endScene();	            
	            
			break;
			case 1://2nd part 
				swayAngle+=delay;
				elapsedTime+=frameTime;
				
				if(swayAngle>=3.140f){					
					swayAngle = 0;
				}
								
				// bm lifts the sprite by swayAmplitude times the sine, so each half cycle is one
				// hop.
				float bm =swayAmplitude * (float) Math.sin(swayAngle);				
						
			    // The exact equality holds only on the frame where swayAngle was just set to 0, so
			    // each hop is counted once.
			    if(swayAngle ==0){
			    	// Heights halve at each hop: from 8 they run 8, 4, 2 and 1, and on the fourth
			    	// step they are set back to 8 and one series is counted.
			    	swayAmplitude = swayAmplitude * 0.5f;
			    	bounceStep++;
			    	
			    	if(bounceStep >= 4){
			    		bounceStep = 0;
			    		swayAmplitude = 8;
			    		bounceCount++;
			    	}	
			    	
			    	if(bounceCount >= 2+ Board.random(2)){
			    		bounceCount = 0;			    		
			    		bounceState = 2;
			    	}
			    }	
										    	
				SpriteRenderer2.beginScene(0, 160, boardOffsetY, 0, 0, 0, 1.000f);			
				SpriteRenderer2.drawSpriteScaled(-966404647, true, new float[]{160, boardOffsetY - bm, 50, 50, 0, 0, 0.125f, 1.000f, 0.5f, 0.5f});  
				SpriteRenderer2.endScene();	
				
			break;
			case 2://3rd part
				 
				// Combines the rocking of part 1 with the hops of part 2; after enough series it
				// returns to part 0, so the intro loops until playPhase changes.
				spinAngle+=delay;
				elapsedTime+=frameTime;
				
				if(spinAngle>=6.28f){						
					spinAngle = 0;					
				}
				
				float wWobble = (float)Math.sin(spinAngle)*10;
						
				swayAngle+=delay;				
					
				 if(swayAngle>=3.140f){					
					swayAngle = 0;
				}
								
				float bz =swayAmplitude * (float) Math.sin(swayAngle);				
						
			    if(swayAngle ==0){
			    	swayAmplitude = swayAmplitude * 0.5f;
			    	bounceStep++;
			    	
			    	if(bounceStep >= 4){
			    		bounceStep = 0;
			    		swayAmplitude = 8;
			    		bounceCount++;
			    	}	
			    	
			    	if(bounceCount >= 2+ Board.random(2)){
			    		bounceCount = 0;
			    		bounceState = 0;
			    	}
			    }
							   
				SpriteRenderer2.beginScene(wWobble, 160, boardOffsetY, 0, 0, 0, 1.000f);			
				SpriteRenderer2.drawSpriteScaled(-966404647, true, new float[]{160, boardOffsetY - bz, 50, 50, 0, 0, 0.125f, 1.000f, 0.5f, 0.5f});  
				SpriteRenderer2.endScene();	           
							
			break;
		}		
	}

	 /**
	  * Moves each flying score label along a curve and, when it lands, adds pendingScore to score
	  * and refreshes the progress bar, score tween and stars.
	  */
	 public static void updateScores(){
	     // Progress grows by frame time over 1500, so a label takes about 1.5 s to land.
	     float delay = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime)/1500.000f;
	     int x =0;
	     int y =0;
	     
		 for (int a=0;a<9;a++)
		  {
		    for (int b=0;b<9;b++)
		    {
		    	// Quadratic Bézier from the cell (columnX, rowY), through a control point 1.4
		    	// times the cell's offset coordinates, to (160, 5); at progress 0.5, x is 0.25 of
		    	// the start, 0.5 of the control and 0.25 of 160.
		    	if(Board.cells[a][b].scoreFlying){		    		 
		    		//moves the score label along a curve from the cell to the top of the screen
		    		   x = (int)(
		      				  (1-Board.cells[a][b].scoreProgress) * (1-Board.cells[a][b].scoreProgress)*Board.columnX(b) 
		                       + 2*(1-Board.cells[a][b].scoreProgress) * Board.cells[a][b].scoreProgress*((Board.columnX(b)+5)*1.4f) 
		                                                  + Board.cells[a][b].scoreProgress * Board.cells[a][b].scoreProgress*160); 
		      	    
		      	    y = (int)(
		      				  (1-Board.cells[a][b].scoreProgress) * (1-Board.cells[a][b].scoreProgress)*Board.rowY(a) 
		                       + 2*(1-Board.cells[a][b].scoreProgress) * Board.cells[a][b].scoreProgress*((Board.rowY(a)+30)*1.4f) 
		                                                  + Board.cells[a][b].scoreProgress * Board.cells[a][b].scoreProgress*5);

		    		Board.cells[a][b].scoreProgress += delay;
		    		// On landing the label stops and the pending amount is moved into score, so
		    		// score changes only here.
		    		if(Board.cells[a][b].scoreProgress >= 1)
		    		{
		    		Board.cells[a][b].scoreProgress = 0;
		    		Board.cells[a][b].scoreFlying = false;
		    		score += pendingScore;
		    		Layers.sharedLayer.restart(true);//refresh progress bar
		    		Board.scoreTween.resetProgress();
		    		pendingScore = 0;
		    		StarRatings.updateStarRating();//paints new stars
		    		}
		    		
		    		// The label shows the pending amount, not the total.
		    		FontStyles.blankMerkinStyle.drawTextBlock(5, pendingScore+"%", x, y, 
		    				200, 100, 0.4f, -2, Color.WHITE, 255, 0);
		    	}	
		     
		    }
		  }  
	}
	 
	/**
	 * Fades glows and masks on masked cells and reports when the region is done. Cells in
	 * revealState 1 fade the glow in over about 1000 ms; cells in state 2 fade the glow out and
	 * the mask in over about 500 ms.
	 */
	public static void updateTiles(){
		
      // Frame time in milliseconds, scaled by the per-state speeds below.
      float delay = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
	  int y=0;	  
	  boolean reliefDone = false;

	  for (int a=0;a<9;a++)
	  {
	    for (int j=0;j<9;j++)
	    {
	      
		  // Cells without a mask are skipped, so transparent parts of the picture never animate.
		  if (Board.cells[a][j].masked)
	      { 
	    	  if (Board.cells[a][j].revealState == 1)
	    	  {
	    		 if( Board.cells[a][j].revealProgress < 1.000f )
	    		 { 
	    			 // 0.001 per ms reaches 1 in about 1000 ms.
	    			 Board.cells[a][j].revealProgress += 0.001f*delay;//growth speed		    			 
	    			 tileAnimating = true;
	    			 
	    			 // reliefDone ends up reflecting the last cell in row-major order that was
	    			 // still fading this frame: true if it just finished, false if it is still
	    			 // fading.
	    			 if(Board.cells[a][j].revealProgress >= 1.000f)
	    			 {
	    				 Board.cells[a][j].revealProgress = 1.000f;	    				
	    				 tileAnimating = false;    		    
	    				 reliefDone = true;
	    			 }else{
	    				 reliefDone = false;    				
	    			 }
	    			 
	    		 }
	    		 
	    		 // The glow is drawn at the cell's mask position with its slice of the picture,
	    		 // passing revealProgress, which rises from 0 to 1.
	    		 SpriteRenderer2.drawSprite(Board.cells[a][j].glowTexture, Board.cells[a][j].maskX, Board.cells[a][j].maskY, Board.tileWidth, Board.tileHeight, Board.cells[a][j].uvLeft, Board.cells[a][j].uvTop, Board.cells[a][j].uvRight, Board.cells[a][j].uvBottom,Board.cells[a][j].revealProgress,  0.5f, 0.5f);
	    		 
	    		 // y marks that a glow is still on screen this frame, which holds off the
	    		 // finishing step below.
	    		 y =1;    		
	    	  }
		      else if (Board.cells[a][j].revealState == 2)
			    { 
			    	if( Board.cells[a][j].revealProgress < 1.000f )
			   		 { 
			   			 // 0.002 per ms reaches 1 in about 500 ms.
			   			 Board.cells[a][j].revealProgress += 0.002f*delay; //relief's shink speed
			   			 tileAnimating = true;
			   			 
			   			 if(Board.cells[a][j].revealProgress >= 1.000f)
			   			 {			   			
				   			 Board.cells[a][j].revealProgress = 1.000f;
				    		 tileAnimating = false;  				    		 
				    		 reliefDone = true;
			   			 }else{
			   				 // The glow goes from 1 to 0 as the mask goes from 0 to 1, so they
			   				 // cross-fade.
			   				 SpriteRenderer2.drawSprite(Board.cells[a][j].glowTexture, Board.cells[a][j].maskX, Board.cells[a][j].maskY, Board.tileWidth, Board.tileHeight, Board.cells[a][j].uvLeft, Board.cells[a][j].uvTop, Board.cells[a][j].uvRight, Board.cells[a][j].uvBottom, 1- Board.cells[a][j].revealProgress,  0.5f, 0.5f);				    		 
				    		 reliefDone = false;
				    		 y = 1;
			   			 }
			   		 }
			    	 
			    	 // The mask is drawn on every frame in state 2, including after it reaches 1,
			    	 // so the shown slice stays on the board.
			    	 SpriteRenderer2.drawSprite(Board.cells[a][j].maskTexture, Board.cells[a][j].maskX, Board.cells[a][j].maskY, Board.tileWidth, Board.tileHeight, Board.cells[a][j].uvLeft, Board.cells[a][j].uvTop, Board.cells[a][j].uvRight, Board.cells[a][j].uvBottom, Board.cells[a][j].revealProgress,  0.5f, 0.5f);
			    	
			    }
	      }    
	    }
	  }
	  
	  // waiting blocks this from firing again until updateFlipping clears it, so the sound plays
	  // once per batch.
	  if (reliefDone && !waiting)
	  {	    
	 	   waiting = true;
	 	       	   	     		     
	 	    if(MainMenuScreen.isSoundOn())
		    {		    	
                SoundPlayer.playSound(R.raw.rvl_objmove_sud);                
            }
	  }
	  
	  // Fires only after updateRegions has set stage 1, no glow is showing and no flight is
	  // pending; every region cell goes to state 3, which updateTiles, revealTiles and
	  // updateRegions no longer treat as pending.
	  if ((stage == 1 && y == 0) && !waiting)
	  {			    
		 	for(int i =0;i<groupCount;i++){
			  
			 int t1 = regionRows[i];
			 int t2 = regionCols[i];	
			 
			  int r = t1+ regionSizes[i][0];
			  int c = t2+ regionSizes[i][1];						
							
			  for (int a = t1;a< r;a++)
			  {
				for (int j = t2;j<c;j++)
				{
					 Board.cells[a][j].revealState =3;//total reveal state
				}
			  }
		      	
		}
		 	
		 	// cueDone stops the display sound from repeating on later frames.
		 	if(MainMenuScreen.isSoundOn() && !cueDone)
		    {		    	
	            SoundPlayer.playSound(R.raw.revealitdisplay_sud);
	        }
		 	
		 	cueDone = true;
	  } 
	}
	
	
	 /**
	  * pulseTime times each sweep phase from 0 to 1, pulseScale sets the ring's rotation, and
	  * pulsing selects the second phase.
	  */
	 private static float pulseTime = 0;
	 private static float pulseScale = 0;
	 private static boolean pulsing = false;
	 
	 //spins a ring over the uncovered region, then marks the level as finished
	 public static void animateRevealSweep(){
	 
	 // Two phases: the first lasts about 1 s, rocks the picture by up to 10 degrees, and grows it
	 // and the ring by 20; the second lasts about 1.5 s with the ring still turning, then sets
	 // stage 2 and levelComplete.
	 float delay = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;

	 // Only region slot 0 is swept.
	 int y = 0;
	  
	 // The first column's x shifted back half a tile and forward half the region's width, and the
	 // same for y by rows.
	 float editX = Board.columnX(regionCols[y])-Board.tileWidth/2.0f + (regionSizes[y][1] * Board.tileWidth )/2.0f;
	 float editY = Board.rowY(regionRows[y])-Board.tileHeight/2.0f + (regionSizes[y][0] * Board.tileHeight)/2.0f;
	 float width =(regionSizes[y][1] * Board.tileWidth);
	 float height=(regionSizes[y][0] * Board.tileHeight);	 
	 // The ring uses the longer side of the region so it covers all of it.
	 float diameter = Math.max(width, height); 
	 
	  if(!pulsing){//normal
		  
		  // 0.001 per ms makes this phase last about 1000 ms.
		  pulseTime+=0.001f*delay;			 		  
		  float progress = pulseTime;
		  
		  // The ring turns once every 1500 ms; the value is capped at 1 for drawing, then wrapped
		  // to 0 below so the turning continues.
		  pulseScale+=0.00066666666f*delay;
		  
		  pulseScale = (pulseScale>=1)? 1:pulseScale;
		
		  if(progress>=1){
			  pulseTime = 0;
			  pulsing = true;
			  progress = 1;
		  }	
		  
		  float rotationAngle = pulseScale*360;
		  // One full sine over the phase, so the picture rocks out and back once.
		  float push = 10 * (float) Math.sin(2 * Math.PI * progress);
		  // Rises from 0 to 1 over the phase, so the extra 20 grows in and then holds.
		  float grow = (float) Math.sin(progress * (Math.PI / 2));
		  float widthPlus = width + grow * 20;	
		  float heightPlus = height + grow * 20;	
		  float circleDiameter = diameter + 20 * grow;		  
		  
		  SpriteRenderer2.beginScene(rotationAngle, editX, editY, 0, 0, 0, 1.000f);
		  SpriteRenderer2.drawSpriteScaled(978443008, true, editX , editY, circleDiameter,circleDiameter, 0.5f, 0.5f);		
		  SpriteRenderer2.endScene();
		
		  SpriteRenderer2.beginScene(push, editX, editY, 0, 0.5f, 0.5f, 1.000f);
		  SpriteRenderer2.drawSprite(hiddenTexture, new float[]{editX , editY, widthPlus ,heightPlus, 0.5f, 0.5f});		  
		  SpriteRenderer2.endScene();
		  
		  pulseScale = (pulseScale>=1)? 0:pulseScale;		
		  
	  }else{//invert
		  
		  // Both counters advance at the 1500 ms rate, so this phase lasts about 1.5 s.
		  float step = 0.00066666666f*delay;
		  pulseTime+=step;
		  pulseScale+=step;
		  pulseScale = (pulseScale>=1)? 1:pulseScale;
		
		  // Ending here sets stage 2 and levelComplete, which updateLevelState turns into a level
		  // result, and clears cueDone.
		  if(pulseTime>=1){
			  pulseTime = 0;
			  pulsing = false;	
			  
			  //trigger effects
			  stage = 2;
			  levelComplete = true;
			  cueDone = false;
		  }	

		  float rotationAngle = pulseScale*360;
		  
		  SpriteRenderer2.beginScene(rotationAngle, editX, editY, 0, 0, 0, 1.000f);
		  SpriteRenderer2.drawSpriteScaled(978443008, true, new float[]{editX , editY, diameter+20,diameter+20, 0.5f, 0.5f});		
		  SpriteRenderer2.endScene();
		  
		  // The picture is drawn without rotation at the full extra 20 it grew to in the first
		  // phase.
		  SpriteRenderer2.drawSprite(hiddenTexture, new float[]{editX , editY, width+20,height+20, 0.5f, 0.5f});
		  
		  pulseScale = (pulseScale>=1)? 0:pulseScale;		
	  }	    
	  }
	    
	 /**
	  * Set to 1 by loadLevel; bounds updateTiles' region loop.
	  */
	 static private int groupCount = 0;
	    
	 /**
	  * Moves every masked cell with revealState below 2 and negative tileType one state on, starts
	  * its flight to the target grid, and recomputes the pending percentage. Each call adds one to
	  * revealedCount per moved cell.
	  */
	 public static void revealTiles(){
	  
		// y lets only the first moved cell carry the score label.
		int y = 0;
		int revealCount3row= 0;
	
	    	 for (int a=0;a<9;a++)
	         {
	           for (int j=0;j<9;j++)
	           { 
	             if( Board.cells[a][j].maskTexture!=-1 && Board.cells[a][j].revealState<2 && Board.cells[a][j].tileType < 0) 
	             {
	             	revealCount3row++;   
	             	       
	             	Board.cells[a][j].revealProgress = 0.000f;
	             	// 0 becomes 1 (glow) and 1 becomes 2 (shown); revealProgress restarts so
	             	// updateTiles fades the new state in from 0.
	             	Board.cells[a][j].revealState++;
	             	
	             	Board.cells[a][j].isFlipping = true;
	             	Board.cells[a][j].flipProgress = 0;
	             	Board.cells[a][j].flipAngle = 0;
	             	// -1 in both coordinates tells updateFlipping to compute a new arc control
	             	// point on the cell's next frame.
	             	Board.cells[a][j].controlX = -1;
	             	Board.cells[a][j].controlY = -1;
	             	if(bonusReady){
	          		 bonusReady = false;
	          	}                
	             	
	             	// The state was below 2 before the increment, so this test holds for every
	             	// cell that reaches it.
	             	if(Board.cells[a][j].revealState<=2){
	             		revealedCount++;
	         		   
	         		   Layers.sharedLayer.restart(true);//refresh progress bar
	 	    			
	         		if(y == 0 && Board.cells[a][j].revealState >= 1){//only the first revealed cell carries the score label
	                    Board.cells[a][j].scoreFlying = true;
	                    Board.cells[a][j].scoreProgress = 0;                     
	                    y = 1;
	         		}
	             }	    
	          }                 
	        }
	    }
	    	 
	    	 // (int) truncates; with totalTiles 12, each step is about 8.33, so 3 reveals give 25.
	    	 int calc = (int) ((100.000f/totalTiles)*revealedCount);
	    	 
	    	 // Holds the change until the flying label lands; if a new call comes before that, the
	    	 // pending amount is recomputed from the same score.
	    	 pendingScore = calc - score;
		
	    	// Three or more cells moved in one call play a reaction, while Board.reactionCount is
	    	// below 10 and sound is on.
	    	if(revealCount3row >= 3 && Board.reactionCount < 10 && MainMenuScreen.isSoundOn()){
		    	LevelBanner.playReaction();
	    	}		    	
	}
	 
	
	 /**
	  * Arms bonusReady only before any cell has been revealed and when Board.colorCount is 4.
	  */
	 public static void checkBonus(){
		 
			if(revealedCount == 0 && !bonusReady){
				if(Board.colorCount == 4){
					 bonusReady = true;	                	
				}
			}
	  }
	  	 
	/**
	 * Set to 1 by loadLevel; bounds updateRegions' loop.
	 */
	static private int regionTotal;	 
		
		/**
		 * Flies each flipping cell of region 0 along an arc from its board cell to its target
		 * cell, spinning it, and marks it landed when done. When no region cell is in flight, it
		 * clears waiting and, the first time, switches to playPhase 1 with a burst.
		 */
		public static void updateFlipping(){
			
		   float delay = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		  
			PointF point;		
		   
			// y is 1 so y - 1 selects region slot 0.
			int y = 1;
			int settledCount = 0;
			boolean landed = false;
			
			int a = regionRows[y - 1];
			int bb = regionCols[y - 1];
			// Scans the region's gridRows by gridCols block starting at its first row and column.
			int xLimit = a+gridRows;
			int yLimit = bb+gridCols;
			  
				for (int i = a;i< xLimit;i++)
				{
				  for (int j = bb;j<yLimit;j++)
				  {
					  if(Board.cells[i][j].isFlipping){
						  
						  int h = i - regionRows[y-1];//maps to cell row
						  int q = j - regionCols[y-1];//maps to cell col
						  
						  // The sentinel set by revealTiles means a new flight: the control point
						  // is computed once and kept for the rest of it.
						  if(Board.cells[i][j].controlX == -1 && Board.cells[i][j].controlY == -1){
							  float delta_x = Board.cells[i][j].centerX - cells[h][q].startX;
							  float delta_y = Board.cells[i][j].centerY - (cells[h][q].startY + boardOffsetY);
							  
							  // The control point lies half the straight-line distance from the
							  // start, turned 45 degrees to a randomly chosen side, so the path
							  // bows one way or the other.
							  float distance = (float)Math.sqrt(delta_y*delta_y + delta_x*delta_x)/2;		
							  
							  float angle = (float) Math.toDegrees(Math.atan2(delta_y, delta_x));										        
	 												        
						        //point that will produce a diagonal arc projection							
								if(Board.random(2) == 0){
									Board.cells[i][j].controlX = Board.cells[i][j].centerX + (float)Math.cos(Math.toRadians(angle + 45)) * distance;
									Board.cells[i][j].controlY = Board.cells[i][j].centerY + distance * (float) Math.sin(Math.toRadians(angle + 45));									
								}else{
									Board.cells[i][j].controlX = Board.cells[i][j].centerX + (float)Math.cos(Math.toRadians(angle - 45)) * distance;
									Board.cells[i][j].controlY = Board.cells[i][j].centerY + distance * (float) Math.sin(Math.toRadians(angle - 45));	
								}								
		
						   }				            
						      
						          // 0.00125 per ms gives about 800 ms of flight, and 0.45 degrees
						          // per ms gives one full spin in the same time; both are clamped
						          // at their end values.
						          Board.cells[i][j].flipProgress+=0.00125f*delay;						          
						          Board.cells[i][j].flipAngle+=0.45f*delay;						          
						         
						        if(Board.cells[i][j].flipProgress>= 1)
						          {
						          Board.cells[i][j].flipProgress = 1;
						          }
						        if(Board.cells[i][j].flipAngle >= 360){
						          Board.cells[i][j].flipAngle = 360;	   
						        }
						
						// Start is the board cell centre, end is the target cell centre with
						// boardOffsetY added, so the tile lands where drawTiles will draw it.
						point = Board.bezierPoint(Board.cells[i][j].flipProgress, Board.cells[i][j].centerX, Board.cells[i][j].centerY, Board.cells[i][j].controlX, Board.cells[i][j].controlY, cells[h][q].startX, cells[h][q].startY+boardOffsetY);
						
						float sx = 0.000f,sy = 0.000f;
						
					      // The size eases from the board tile size up by 10 in the first half of
					      // the flight, then from there to the target size in the second half.
					      if (Board.cells[i][j].flipProgress <= 0.5f){		     	       
									     	         
						    	 sx =  cells[h][q].strokeFrom[0].easeFixed(1.000f, Board.tileWidth, Board.tileWidth+10, 0.5f, 0x000b);
							     sy =  cells[h][q].strokeFrom[1].easeFixed(1.000f, Board.tileHeight, Board.tileHeight+10, 0.5f, 0x000b);
							   								       
						  }
							 
						  else if (Board.cells[i][j].flipProgress > 0.5f){
						       	      
				             		sx =  cells[h][q].strokeTo[0].easeFixed(0.5f, Board.tileWidth+10, cells[h][q].lastX, 0.25f, 0x000b);
							        sy =  cells[h][q].strokeTo[1].easeFixed(0.5f, Board.tileHeight+10, cells[h][q].lastY, 0.25f, 0x000b);								     							          
						  }
									
						  // A cell in state 1 flies with the glow texture; state 2 or more uses
						  // the picture.
						  if (Board.cells[i][j].revealState == 1){      
						            	      	            	
								 SpriteRenderer2.beginScene(Board.cells[i][j].flipAngle, point.x, point.y, 0, 0, 0, 1.000f); 
						         SpriteRenderer2.drawSprite(glowTexture, new float[]{point.x , point.y, sx, sy, Board.cells[i][j].uvLeft, Board.cells[i][j].uvTop, Board.cells[i][j].uvRight, Board.cells[i][j].uvBottom, 0.5f, 0.5f});
	                             SpriteRenderer2.endScene();							
								
	                     }else if (Board.cells[i][j].revealState >= 2)  {							                  
	                        	
							 SpriteRenderer2.beginScene(Board.cells[i][j].flipAngle, point.x, point.y, 0, 0, 0, 1.000f); 
	                         SpriteRenderer2.drawSprite(hiddenTexture, new float[]{point.x, point.y, sx, sy, Board.cells[i][j].uvLeft, Board.cells[i][j].uvTop, Board.cells[i][j].uvRight, Board.cells[i][j].uvBottom, 0.5f, 0.5f});
	                         SpriteRenderer2.endScene();							
			            }				 
							  
		                   if(!(Board.cells[i][j].flipProgress >= 1)){
		                	   continue;//still in flight, not counted as settled
		                   }
		                   
		                   //arc ends
				           Board.cells[i][j].isFlipping = false;
				           landed = true;
				           // Resetting the tweens lets the same target cell run the size easing
				           // again on its next flight.
				           cells[h][q].strokeTo[0].resetProgress();
				           cells[h][q].strokeTo[1].resetProgress();								   
						   cells[h][q].strokeFrom[0].resetProgress();
						   cells[h][q].strokeFrom[1].resetProgress();						   
						   // drawTiles reads this to draw the landed tile with the glow (1) or the
						   // picture (2 or more).
						   cells[h][q].pointerId = Board.cells[i][j].revealState;							   
					  }
					  // Counts every region cell not in flight, including cells that never
					  // flipped, so the test below passes once nothing is moving.
					  settledCount++;
				  }
				}
					  
				if(settledCount >= cellCount){			
					waiting = false;
					
					// The first time everything is still, the intro ends: playPhase 1 stops
					// animateIntro and a burst is shown at the intro position.
					if(playPhase == 0){						  
						playPhase = 1;						  
						landed = true;
						Board.addBurst(-907003891, 160, boardOffsetY, 0, 1.000f);
						sound.reset();	
					}
					
					// The landing sound plays on the frame a tile lands and on the frame the intro
					// ends.
					if(landed && MainMenuScreen.isSoundOn())
						SoundPlayer.playSound(R.raw.giftbox_sud);
				}
		   }
		  
		  
	/**
	 * In phase 0 only the intro sprite is drawn; in phase 1 each landed target cell is drawn at
	 * its centre and size with its slice of the glow or picture texture.
	 */
	public static void drawTiles(){
		
		switch(playPhase){
			case 0://beginning sequence
				animateIntro();
			break;
			case 1://draw tile in play
				
				for(int a = 0; a< gridRows; a++)
				{  	for (int j=0;j<gridCols;j++)
				   {
						if( cells[a][j].pointerId != -1)
						{ 
							if(cells[a][j].pointerId == 1)
							{	
								SpriteRenderer2.drawSprite(glowTexture, new float[]{cells[a][j].startX, cells[a][j].startY+boardOffsetY, cells[a][j].lastX, cells[a][j].lastY, cells[a][j].prevX, cells[a][j].prevY, cells[a][j].velocityX, cells[a][j].velocityY, 0.5f, 0.5f});						
							}
							 
							else if (cells[a][j].pointerId >= 2)
							{									
								 SpriteRenderer2.drawSprite(hiddenTexture, new float[]{cells[a][j].startX, cells[a][j].startY+boardOffsetY, cells[a][j].lastX, cells[a][j].lastY, cells[a][j].prevX, cells[a][j].prevY, cells[a][j].velocityX, cells[a][j].velocityY, 0.5f, 0.5f});								
							}									
						}
				   
					}	    			
			    }
			break;	
		}
		
	}
			
	    /**
	     * Sets stage 1 once no masked cell in the region is below revealState 2; it never sets
	     * stage back to 0 and does nothing after levelComplete.
	     */
	    public static void updateRegions(){
	    	if(levelComplete)
	    	 return;  
	    	
			 for(int i = 0; i< regionTotal; i++){
			
				 boolean freeCellsFound = false;
				 
				 int t1 = regionRows[i];
				 int t2 = regionCols[i];	
				 
				  int r = t1+ regionSizes[i][0];
				  int c = t2+ regionSizes[i][1];	
						
						OUTLOOP:for (int a = t1;a< r;a++)
						{
							for (int j = t2;j<c;j++)
							{
								// The labelled break ends both loops at the first hidden cell,
								// since one is enough to keep the region open.
								if(Board.cells[a][j].revealState < 2  && Board.cells[a][j].masked)//still hidden
								{  
									freeCellsFound = true; 
									break OUTLOOP;
								}
							}
						}
					
					if(!freeCellsFound){
						 stage = 1;//moves to pulsing effects
					}
				}
			}	 
	    
	/**
	 * Picks a spot for a gridRows by gridCols region, gives each cell in it the table's textures
	 * and its slice of the picture, and masks only cells whose slice has a visible pixel.
	 * Counters, score and stage are reset here, so the level starts at 0%.
	 */
	private static void generateBoard(int tableGroupId){		
		
		totalTiles = 0;
		revealedCount = 0;
		levelComplete = false;
		stage = 0;
		
		score = 0;
		pendingScore = 0;
		
		int gcols = gridCols;//build mask
		int grows = gridRows;
		
		// Clears every mask first, so canPlace's masked test sees a clean board.
		for (int j=0;j<9;j++)//resets grid data
		 {
		    for (int i=0;i<9;i++)
			{
			  Board.cells[j][i].masked = false;
			  Board.cells[j][i].glowTexture = -1;
		      Board.cells[j][i].maskTexture = -1;
		      Board.cells[j][i].revealState = 0;//no relieve at the start of a level
			}	  
		 } 	 
				 
		 int failedAttempts = 0;//tells how many random spots were tried	 
		 
			int x = 0;
			int y = 0;
			        
			// x is used as the first row and y as the first column; the loop stops at the first
			// spot that fits or after more than 100 tries.
			do{
				failedAttempts++;
							
				x = Board.random(9);
				y = Board.random(9);		
				
				// Tutorial mode always tries row 5, column 4; if that does not fit, all tries fail
				// and the start cell from the level fields is used.
				if(GameFlow.tutorialMode){
					x = 5;
					y = 4;
				}			
			}while(!canPlace(x,y, grows,gcols) && failedAttempts <= 100);
			
			int fallback;
	        if(failedAttempts > 100){
	        	fallback = 1;
	    	}else{
	    		fallback = 0;
	    	}
	    			
	    if(fallback == 0)
	    {
		    float w = 1.000f/gcols;
			float h = 1.000f/grows;	
			
			// tableGroupId must be a key from 0 to 19, as loadSpriteTables fills only those.
			hiddenTexture = hiddenSprites.get(tableGroupId).index;
			glowTexture = glowSprites.get(tableGroupId).index;			
		   
			float fixedRow = 0;
		   for (int a=x;a<x+grows;a++)
			   {
			     float fixedCol = 0;
				 for (int j=y;j<y+gcols;j++)
				 {  
					 Board.cells[a][j].maskTexture = hiddenTexture;		  
					 Board.cells[a][j].glowTexture = glowTexture;		 
					 
					 // Each cell gets its slice in picture coordinates; with 4 columns the third
					 // cell spans u 0.5 to 0.75.
					 Board.cells[a][j].uvLeft = fixedCol*w;
					 fixedCol++;
					 Board.cells[a][j].uvRight = fixedCol*w;
					 
					 Board.cells[a][j].uvTop = fixedRow*h;
					 Board.cells[a][j].uvBottom = (fixedRow+1.000f)*h; 
					 
					// Cells whose slice is fully transparent lose their textures, so they are not
					// drawn, counted, revealed or scored.
					if(canShowOpaque(Board.cells[a][j].maskTexture, tableGroupId, Board.cells[a][j].uvLeft, Board.cells[a][j].uvTop, Board.cells[a][j].uvRight, Board.cells[a][j].uvBottom)){
						Board.cells[a][j].masked = true;	
						totalTiles++;
					}else{
						Board.cells[a][j].masked = false;	
						Board.cells[a][j].maskTexture = -1;
						Board.cells[a][j].glowTexture = -1;
					}		    				    
					 
				 }
				 
				 fixedRow++;
			   }		
		   
		   // Recorded for the region loops, the sweep, randomPoint and updateFlipping.
		   regionCols[0] = y;
		   regionRows[0] = x;
		   regionTextures[0] = hiddenTexture;
		   regionSizes[0][0] = grows;// row's height
		   regionSizes[0][1] = gcols;// columns's width

		   levelComplete = false;
	    }	
       	 
	    // Same steps as the branch above, using the start row and column from the level fields
	    // without checking canPlace.
	    if(fallback != 0)//no random spot fits, so the level's own start cell is used
	    {	        	 
			int row = startRow;
	        int col = startCol; 
	        
		    float w = (1.000f/gcols);
			float h = (1.000f/grows);
   
		   Board.random(1);
		   
		   hiddenTexture = hiddenSprites.get(tableGroupId).index;
		   glowTexture = glowSprites.get(tableGroupId).index;
			
		   float fixedRow = 0;
		   for (int a=row;a<row+grows;a++)
		   {
			 float fixedCol = 0;
			 for (int j=col;j<col+gcols;j++)
			 {
				 Board.cells[a][j].maskTexture = hiddenTexture;		  
				 Board.cells[a][j].glowTexture = glowTexture;				 
				 Board.cells[a][j].uvLeft = fixedCol*w;
				 fixedCol++;
				 Board.cells[a][j].uvRight = fixedCol*w;
				 Board.cells[a][j].uvTop = fixedRow*h;
				 Board.cells[a][j].uvBottom = (fixedRow+1.000f)*h;  
				 
				 if(canShowOpaque(Board.cells[a][j].maskTexture, tableGroupId, Board.cells[a][j].uvLeft, Board.cells[a][j].uvTop, Board.cells[a][j].uvRight, Board.cells[a][j].uvBottom)){
					 Board.cells[a][j].masked = true;	
					 totalTiles++;
				 }else{
					 Board.cells[a][j].masked = false;	
					 Board.cells[a][j].maskTexture = -1;
					 Board.cells[a][j].glowTexture = -1;
					}
			 }
			 
			 fixedRow++;
		   }
		        	 
			regionCols[0] = col;
			regionRows[0] = row;
			regionTextures[0] = hiddenTexture;
			regionSizes[0][0] = grows;// row's height
			regionSizes[0][1] = gcols;// columns's width
			
			levelComplete = false;
		  }
	    // Doubled here, after both branches, because each masked cell is counted twice by
	    // revealTiles.
	    totalTiles *=2;
	 } 
			
	/**
	 * Returns true only if every cell of the block is inside the board, enabled and not masked;
	 * the bounds test comes first so Board.cells is never indexed outside the grid.
	 */
	private static boolean canPlace(int startRow, int startCol, int rows, int columns){
		for (int a=startRow;a<startRow+rows;a++)
		{
		  for (int j=startCol;j<startCol+columns;j++)
		  {   		  
		    // the region must stay on usable, still unmasked cells
		    if (!Board.isInBounds(a,j))
		    {      	
		      return false;
		    }
		    else 
		        if (!Board.cells[a][j].enabled)
		        {
		          return false;
		        }
		        else if (Board.cells[a][j].masked)
		        {
		          return false;
		        }
		   }
		 }
		
		return true;
	}	    
	
	/**
	 * Decodes the picture for the given table id from its asset path and scales it to the pixel
	 * size of 160 by 200 world units.
	 */
	private static Bitmap loadScaledTexture(int id){
		
		InputStream ins = MainMenuScreen.openAsset(hiddenSprites.get(id).label);
		
		Bitmap bitmap = null;
		
		// A new bitmap is decoded on every call, so generateBoard decodes once per region cell.
		bitmap = BitmapFactory.decodeStream(ins);
		try {
			if(ins != null) ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap = Bitmap.createScaledBitmap(bitmap, 
				SpriteRenderer2.toPixelX(160), 
				SpriteRenderer2.toPixelY(200),
				true);
		
		return bitmap;
	}
	
	//true when the image has a visible pixel inside the given uv rectangle
	private static boolean canShowOpaque(int hidden, int levelId,float uleft, float utop, float uright, float ubottom){
		
		// Converts the uv rectangle to pixels and returns true at the first pixel with nonzero
		// alpha, ignoring a 3-pixel border on each side.
		int alphaValueCount = 0;
		
		int x = 0, y = 0, w = 0, h = 0;
		
		boolean opaqueFlag = false;
		
		Bitmap bitmap = loadScaledTexture(levelId);//map texture
		
		if(bitmap == null){
			opaqueFlag = false;
			return opaqueFlag;
		}
		
		// With a 160-pixel-wide bitmap and 4 columns, the second column spans x 40 to 80 and is
		// scanned from 43 to 76.
		x = (int)(uleft*bitmap.getWidth());
		y = (int)(utop*bitmap.getHeight());
		w = (int)(uright*bitmap.getWidth());
		h = (int)(ubottom*bitmap.getHeight());
		
		// A slice 6 pixels wide or less has no inner pixels, so it reports false and is left
		// unmasked.
		for(int u = x+3; u< w-3; u++ ){			
			for(int v = y+3; v< h-3; v++){
				
				alphaValueCount = Color.alpha(bitmap.getPixel(u, v));
				
				if(alphaValueCount !=0){
					opaqueFlag = true;
					return opaqueFlag;
				}			
			}
		}
		
		return opaqueFlag;	
	}
	    
	/**
	 * Draws the level's picture in the alert and then the banner with the level's points, power
	 * and negative mode fields.
	 */
	public static void showLevelPreview(MapPoint point, String[] parts){
		
		int tableId = Integer.parseInt(parts[30]);
				
		int obj = Integer.parseInt(parts[24]);//points
	
		AssetInfo hidden = hiddenSprites.get(tableId);
		
		// size is reduced before the first check, so the first try is 0.65; it drops by 0.05 until
		// both sides fit in 23% of the alert. For a 192 by 192 picture and a 400-wide alert, the
		// limit is 92 and 0.45 gives 86.4.
		float size = 0.700f;
		float wid = 0;
		float hit = 0;

		do{
			size -= 0.05f;
			wid = hidden.width*size;
			hit = hidden.height*size;			
		}while(wid> (AlertLayouts.squareAlertMedium.width*0.23f) || hit >(AlertLayouts.squareAlertMedium.height*0.23f));		
		
		SpriteRenderer2.drawSpriteScaled(hidden.index, true, 
				AlertLayouts.squareAlertMedium.toX(65), 
				AlertLayouts.squareAlertMedium.toY(215), wid, hit, 0.5f, 0.5f);
		
		GameScreen.drawAlertBanner(10, point.lastScore, obj, Integer.parseInt(parts[17]), Integer.parseInt(parts[14]),Integer.parseInt(parts[15]), null);
	}
	
	
	/**
	 * Grows and shrinks each sparkle over its cycle and moves it to a new random point in the
	 * region when the cycle ends.
	 */
	public static void drawSparkles(){			
		float delta = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;//time between the frames		
		float x = 0, y = 0, z = 0;	
		float rotation = 0;
		
		for(int d = 0; d < sparkles.length; d++){
			
			    // radius goes from 0 to 180 over the particle's delay in milliseconds.
			    sparkles[d].radius += 180.0f/sparkles[d].delay*delta;
			    
			    if(sparkles[d].radius >= 180){
			    	
			    	sparkles[d].radius = 0;
			    	PointF spot = randomPoint();
			    	
			    	sparkles[d].startX = spot.x;
			    	sparkles[d].startY = spot.y;			    	
			    }
			   
			    x = sparkles[d].startX;
			    y = sparkles[d].startY;
				// The sine of radius in degrees makes the sparkle grow to timeScale and shrink
				// back to 0 over one cycle.
				z = (float)(Math.sin(Math.toRadians(sparkles[d].radius)) * sparkles[d].timeScale); 
															
				// index picks one quarter of the glitter texture across u; index 0 also spins,
				// turning twice as fast as radius.
				if (sparkles[d].index == 0){
					rotation = (sparkles[d].radius*2);
					rotation = (rotation >=360)? 0:rotation;
				
					SpriteRenderer2.beginScene(rotation, x, y, 0, 0, 0, 1.000f);				
				    SpriteRenderer2.drawSpriteScaled(5505980, true, new float[]{x , y, z ,z,0,0,0.25f,1.000f,0.5f,0.5f});
					SpriteRenderer2.endScene();				
				}else if (sparkles[d].index == 1){
					SpriteRenderer2.drawSpriteScaled(5505980, true, new float[]{x , y, z ,z,0.25f,0,0.5f,1.000f,0.5f,0.5f});				
				}else if (sparkles[d].index == 2){
					SpriteRenderer2.drawSpriteScaled(5505980, true, new float[]{x , y, z ,z,0.5f,0,0.75f,1.000f,0.5f,0.5f});				
				}else if (sparkles[d].index == 3){
					SpriteRenderer2.drawSpriteScaled(5505980, true, new float[]{x , y, z ,z,0.75f,0,1.000f,1.000f,0.5f,0.5f});				
				}				
			}
		}	
	
	//random point inside the bounds of the masked region
	private static PointF randomPoint(){
		// The x offset is drawn up to the region's width from its left edge and redrawn if it
		// passes ll; y works the same way by rows.
		PointF point = new PointF();
		
		int u = regionRows[0];
		int j = regionCols[0];	
		
		float currentTilePivotX =  (Board.columnX(j)-Board.tileWidth/2.0f);
		float currentTilePivotY =  (Board.rowY(u)-Board.tileHeight/2.0f);
		
		float ll = (Board.columnX(j+gridCols)+Board.tileWidth/2.0f);//x
		float b = (Board.rowY(u+ gridRows)+Board.tileHeight/2.0f);
				
		float cc;
		do{			
				cc = Board.random(gridCols*Board.tileWidth) + currentTilePivotX;//x
		}while(cc > ll);
		
		float yy;
		do{
			yy = Board.random(gridRows*Board.tileHeight) + currentTilePivotY;
		}while( yy > b);		
			
			point.x = cc;
			point.y = yy;			
		
		return point;
	}	
	
	/**
	 * Sets a win once the level is complete at 100% and the board is idle, and a loss when moves
	 * or possible moves run out before that, with nothing still animating.
	 */
	public void updateLevelState(){
		
		if(Board.playState > 0){
			// While playing, the result is recomputed on each call and falls back to 0 until every
			// win condition holds.
			if(levelComplete && score >= 100 && Board.isIdle()){//tile completion
				Board.levelResult = 1;//level is scheduled to end
			}else{
				Board.levelResult = 0;
			}						
		}
		
		// isBusy keeps a level from failing while a final reveal is still flying or scoring.
		if((Board.movesLeft <= 0 || !Board.hasMoves(2)) && !levelComplete && score < 100 && !isBusy() && Board.isIdle()){
			Board.playState = 0; 						
			Board.levelResult = 2;//level scheduled to halt
		}		
	}
	
	/**
	 * Joins 20 fields of levels[id-1] with "~", starting with rewardId; when oName is not 0 it
	 * also resets that level's stored MapPoint from the same entry.
	 */
	public String levelToString(int oName, int id){//converts level selected to text
		String levelInput = "";		
		
		levelInput = levels[id-1].rewardId + "~" + levels[id-1].rewardAmount
		+ "~"+ levels[id-1].moveLimit + "~" + levels[id-1].blockCount
		+ "~"+ levels[id-1].blocks[0] + "~"+ levels[id-1].blocks[1]+ "~" + levels[id-1].blocks[2]
		+ "~"+ levels[id-1].blocks[3]+ "~"+ levels[id-1].blocks[4]+ "~" + levels[id-1].blocks[5]	
		+ "~"+ levels[id-1].mapIndex + "~"+ levels[id-1].tableId+ "~" + levels[id-1].colorIndex
		+ "~"+ levels[id-1].moveCount+ "~"+ levels[id-1].extras + "~" + levels[id-1].rewardBase
		+ "~"+ levels[id-1].rewardType + "~"+ levels[id-1].extraValue+ "~" + levels[id-1].extraCount
		+ "~"+ levels[id-1].extraType;
		
		// With oName 0, as used by the default writer, only the string is built.
		if(oName!=0){
			MapPoint point = GameProgress.getLevel(oName);
				
			point.mapIndex = levels[id-1].mapIndex;
			point.sortKey = 0;
			point.colorIndex = levels[id-1].colorIndex;
			point.moveCount = levels[id-1].moveCount;
			point.lastScore = 0;
			
		  GameProgress.putLevel(oName,point);
		}
			
		return levelInput;
	}
	
	
	/**
	 * Reads the default fields for the level, lowers the points target by the difficulty page and
	 * rebuilds the fields from 14 on with that target in place of field 24.
	 */
	public String levelSettingsString(int levelNumber, MapPoint point){
	    
		String[] parts = GameProgress.getDefLevel(10, levelNumber);		
										
		boolean usesGoals = (Integer.parseInt(parts[14])>=1);//triggers
		
		int goalsIndex = Integer.parseInt(parts[15]);
		
		point.hasReward = usesGoals;
		point.rewardValue = goalsIndex;

		int obj = Integer.parseInt(parts[24]);//points
		
		int minObj = Integer.parseInt(parts[25]);
		
		int col = Integer.parseInt(parts[26]);
		
		int moves = Integer.parseInt(parts[27]);
		
		Integer.parseInt(parts[23]);
		
		// With 10 points, page 2 and a minimum of 8: 10 minus 3 is 7, which is raised to 8.
		int diffAdjust = 1 * (DifficultyManager.currentPage + 1);			  
		obj -= diffAdjust;
		
		obj = (obj > minObj)? obj:minObj;		  
	  
		point.mapIndex = obj;
		point.sortKey = 0;
		point.colorIndex = col;
		point.moveCount = moves;
		point.lastScore = 0;
		
	StringBuilder builder = new StringBuilder();	
	String data;
		
		// Field 14 starts the output, and each field but the last is followed by "~".
		int index = 14;
		
		while(index < parts.length){			
			if(index < parts.length -1){				
				
				// Only field 24 is replaced; every other field is copied as stored.
				if(index == 24){//points index
					data = obj+"~";
				}else{
					data = parts[index]+"~";
				}
				
				builder.append("").append(data);	        
			}else{						
				// The last field is appended without a trailing separator.
				builder.append("").append(parts[index]);					
			}
			index++;
        }		
		return builder.toString();
	}
	
	/**
	 * Loads each picture and glow texture under the same index used in loadSpriteTables, plus the
	 * board, glitter, ring, question and burst textures used by the draw methods.
	 */
	public void loadTextures(){
	
		SpriteRenderer2.loadAssetTexture(981992105, 
				"Game/GameTextures/RevealIt/hidd_2x2.png", false);
		
		SpriteRenderer2.loadAssetTexture(982915626, 
				"Game/GameTextures/RevealIt/hidd_2x3.png", false);
				
		SpriteRenderer2.loadAssetTexture(983839147, 
				"Game/GameTextures/RevealIt/hidd_2x4.png", false);
		
		SpriteRenderer2.loadAssetTexture(984762668, 
				"Game/GameTextures/RevealIt/hidd_2x5.png", false);
		
		SpriteRenderer2.loadAssetTexture(1870419307, 
				"Game/GameTextures/RevealIt/hidd_3x3.png", false);
		
		SpriteRenderer2.loadAssetTexture(1871342828, 
				"Game/GameTextures/RevealIt/hidd_3x4.png", false);
		
		SpriteRenderer2.loadAssetTexture(1872266349, 
				"Game/GameTextures/RevealIt/hidd_3x5.png", false);
		
		SpriteRenderer2.loadAssetTexture(1873189870, 
				"Game/GameTextures/RevealIt/hidd_3x6.png", false);
		
		SpriteRenderer2.loadAssetTexture(-1537967829, 
				"Game/GameTextures/RevealIt/hidd_4x2.png", false);
		
		SpriteRenderer2.loadAssetTexture(-1536120787, 
				"Game/GameTextures/RevealIt/hidd_4x4.png", false);
		
		SpriteRenderer2.loadAssetTexture(-1535197266, 
				"Game/GameTextures/RevealIt/hidd_4x5.png", false);
		
		SpriteRenderer2.loadAssetTexture(-1534273745,
				"Game/GameTextures/RevealIt/hidd_4x6.png", false);
		
		SpriteRenderer2.loadAssetTexture(-649540627, 
				"Game/GameTextures/RevealIt/hidd_5x3.png", false);
		
		SpriteRenderer2.loadAssetTexture(-648617106, 
				"Game/GameTextures/RevealIt/hidd_5x4.png", false);
		
		SpriteRenderer2.loadAssetTexture(237039533, 
				"Game/GameTextures/RevealIt/hidd_6x2.png", false);
		
		SpriteRenderer2.loadAssetTexture(237963054, 
				"Game/GameTextures/RevealIt/hidd_6x3.png", false);
		
		SpriteRenderer2.loadAssetTexture(240733617, 
				"Game/GameTextures/RevealIt/hidd_6x6.png", false);
		
		//glow
		
     SpriteRenderer2.loadAssetTexture(-70640722, 
		    		"Game/GameTextures/RevealIt/hiddg_2x2.png", false);
		
		SpriteRenderer2.loadAssetTexture(-69717201, 
		    		"Game/GameTextures/RevealIt/hiddg_2x3.png", false);
				
		SpriteRenderer2.loadAssetTexture(-68793680, 
		    		"Game/GameTextures/RevealIt/hiddg_2x4.png", false);
		
		SpriteRenderer2.loadAssetTexture(-67870159, 
				"Game/GameTextures/RevealIt/hiddg_2x5.png", false);
		
		SpriteRenderer2.loadAssetTexture(817786480, 
		    		"Game/GameTextures/RevealIt/hiddg_3x3.png", false);
		
		SpriteRenderer2.loadAssetTexture(818710001, 
		    		"Game/GameTextures/RevealIt/hiddg_3x4.png", false);
		
		SpriteRenderer2.loadAssetTexture(819633522, 
		    		"Game/GameTextures/RevealIt/hiddg_3x5.png", false);
		
		SpriteRenderer2.loadAssetTexture(820557043, 
		    		"Game/GameTextures/RevealIt/hiddg_3x6.png", false);
		
		SpriteRenderer2.loadAssetTexture(1704366640, 
		    		"Game/GameTextures/RevealIt/hiddg_4x2.png", false);
		
		SpriteRenderer2.loadAssetTexture(1706213682, 
		    		"Game/GameTextures/RevealIt/hiddg_4x4.png", false);
		
		SpriteRenderer2.loadAssetTexture(1707137203, 
		    		"Game/GameTextures/RevealIt/hiddg_4x5.png", false);
		
		SpriteRenderer2.loadAssetTexture(1708060724, 
  				"Game/GameTextures/RevealIt/hiddg_4x6.png", false);
		
		SpriteRenderer2.loadAssetTexture(-1702173454, 
		    		"Game/GameTextures/RevealIt/hiddg_5x3.png", false);
		
		SpriteRenderer2.loadAssetTexture(-1701249933, 
		    		"Game/GameTextures/RevealIt/hiddg_5x4.png", false);
		
		SpriteRenderer2.loadAssetTexture(-815593294, 
		    		"Game/GameTextures/RevealIt/hiddg_6x2.png", false);
		
		SpriteRenderer2.loadAssetTexture(-814669773, 
		    		"Game/GameTextures/RevealIt/hiddg_6x3.png", false);
		
		SpriteRenderer2.loadAssetTexture(-811899210, 
	    		"Game/GameTextures/RevealIt/hiddg_6x6.png", false);
		
		// The ids below match the draw calls: 5505980 in drawSparkles, 978443008 in
		// animateRevealSweep, -966404647 in animateIntro and -907003891 in updateFlipping's burst.
		SpriteRenderer2.loadAssetTexture(-1607358687, 
			"Game/GameTextures/board.png", false);		
		
		SpriteRenderer2.loadAssetTexture(5505980, 
			"Game/GameTextures/glitter2.png", false);
		
		SpriteRenderer2.loadAssetTexture(978443008, 
				"Game/GameTextures/RevealIt/turning.png", false);
		
		SpriteRenderer2.loadAssetTexture(-966404647, 
				"Game/GameTextures/RevealIt/revealitquestion.png", false);
		
		SpriteRenderer2.loadAssetTexture(-907003891, 
				"Game/GameTextures/questionblast.png", false);	
	}
	
}
