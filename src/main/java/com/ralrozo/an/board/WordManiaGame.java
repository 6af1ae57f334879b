/*
 * Runs a word-collecting board mode: each level picks a target word from fixed per-length lists,
 * queues its letters and decoy letters into board cells with countdowns, and gathers letters that
 * reach a lane's bottom row into a row of word tiles. initialize creates the tile, counter and
 * level arrays and parses level definitions from an asset file, so it has to run before
 * startLevel. startLevel resets the shared state, chooses the word, lays out the tiles and seeds
 * the board through placeStartingLetters. During play, tickTiles advances countdowns and pulls in
 * bottom-row letters, animateTiles moves collected letters along curves, drawWordLetters draws the
 * word row, and checkLevelState decides a win or a loss. Nearly all state lives in static fields,
 * so every instance shares one game.
 */
package com.ralrozo.an.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;

import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.effects.NegativePowerMode;
import com.ralrozo.an.effects.PowerManager2;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameFlow;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.GameState;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class WordManiaGame {
	/**
	 * Letter count of the current word. letterTiles below this index are word slots, and those at
	 * or above it carry letters that are not in the word. startLevel sets it to 3 in the tutorial
	 * and from the level data otherwise.
	 */
	public static int wordLength;
	/**
	 * Chance out of 100 that pickLetter offers an already collected letter instead of a missing
	 * one. The check uses <=, so a value of 20 admits 21 of the values 0 to 99. setDifficulty sets
	 * it.
	 */
	private static int reusePercent;
	private static final ScoreAdjuster levelBuilder = new ScoreAdjuster();
	/**
	 * Holds 21 entries, which loadLevels fills in file order, one per data line.
	 */
	public static LevelInfo [] levels;
	private static final int [] rowSpacings = {30 , 30, 30 , 40, 40, 45, 50, 50, 55, 55, 60, 60, 30, 40, 65, 70, 70, 70, 70, 40, 70, 70, 40, 60, 60};
	private static final int [] cellWidths = {35 , 35, 35 , 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35};
	/**
	 * Chosen by getWordFromList in startLevel. Its characters become the word-slot labels in
	 * order.
	 */
	private static String currentWord="";
	/**
	 * Starts at .55 in startLevel and shrinks in steps of 0.01 until the word fits the width
	 * limit.
	 */
	private static float fontScale=0;
	/**
	 * Set by matchBottomRow when a letter starts flying and cleared by animateTiles once no tile
	 * is selected. checkLevelState waits for it to be false before it reports a result.
	 */
	private static boolean animating = false;
	/**
	 * When true, the next full tickTiles pass lowers each countdown by one and then clears the
	 * flag, so each setting gives exactly one decrement.
	 */
	public static boolean ticking = false;
	/**
	 * Becomes true the first time checkLevelState sees the word complete and has run updateCells.
	 * It also steers the out-of-moves branch toward setMode(7) instead of a loss.
	 */
	public static boolean bonusTriggered = false;
	public static boolean needsRefresh = false;
	/**
	 * Index into the word list for the current length: 0 in the tutorial, otherwise field 26 of
	 * the level data.
	 */
	private static int bonusIndex=-1;
	
	/**
	 * Created in initialize and reset at every startLevel.
	 */
	private static Tween tween;
	/**
	 * Letters of the word in slot order, duplicates included. It is filled in startLevel and is
	 * not changed while the level is played.
	 */
	private static final ArrayList<Character> poolLetters = new ArrayList<Character>();
	/**
	 * Rebuilt as A to Z on every decoy pick in pickLetter.
	 */
	private static final ArrayList<Character> alphabetLetters = new ArrayList<Character>();
	/**
	 * Word letters already collected. matchBottomRow moves each one here from remainingLetters.
	 */
	private static final ArrayList<Character> usedLetters = new ArrayList<Character>();
	/**
	 * Word letters not yet collected, with one entry per occurrence. A letter that appears twice
	 * in the word stays in this list until both copies are taken.
	 */
	private static final ArrayList<Character> remainingLetters = new ArrayList<Character>();
    /**
     * One Counter per 9x9 board cell, created in initialize.
     */
    private static final Counter [][] counters = new Counter[9][9];
    /**
     * 32 tiles created in initialize. Each word slot stores its label, its flight state and its
     * on-screen slot position.
     */
    public static final Tile [] letterTiles = new Tile[32];
    /**
     * One Tween per word slot, index-aligned with letterTiles. startLevel clears and refills it,
     * and animateTiles resets an entry when its letter lands so drawWordLetters plays a bounce.
     */
    public static final ArrayList<Tween> tileEffects = new ArrayList<Tween>(); 

    /**
     * Word lists by length, all uppercase so entries compare directly with cell keys.
     * getWordFromList indexes them and wordListSize reports their lengths. An index must stay
     * below the length of the chosen list.
     */
    private static final String [] threeLetterWords= {
    	"SUM","BOY","BET","ALL","LOT","HAY","JET","ASH","LIE","SUN",
    	"POT","ADD","ACT","TIP","DRY","LEG","TIE","JAR","NOW","ATE",
    	"MAN","BAG","DON","SIR","DAY","FUN","SIX","ASK","MIX","HAT",
    	"DOG","BED","SKY","BAY","DIG","ART","HUT","BUY","PIE","BAD",
    	"COW","SON","AND","MET","LOW","CAP","WAR","PER","RAW","GOD",
    	"OIL","BAG","TIN","LEE","AXE","AIR","MUD","LAW","MAY","BOB",
    	"AGE","OAR","PAN","GOD"    	
    };
    
    private static final String [] fourLetterWords = {
    	"CLUB","EARN","ALSO","ASIA","LEAD","BELT","BAND","BARE","LOST","ROCK","COOL","GAIN","PAIR","BORN","AUNT","BEAN","ONTO","HEAT",
    	"BLOW","EYES","NICE","POEM","KIDS","WEAK","THAT","ROAR","SLIP","PARK","SOAP","SOLD","HOPE","THIN","DUCK","SANG","SAND","TANK",
    	"CENT","PUSH","GRAY","SNOW","BLUE","SING","JUNE","PIKE","SURF","BUSH","BOAT","NEWS","BACK","ROOT","BEND","TAPE","RAIN","ROPE",
    	"SOON","TURN","MOSS","FELL","WORE","FAIR","FEAR","ROOF","HAIL","BOWL","ABLE","DROP","PALE","HUGE","TREE","BANK","JOIN","RAFT",
    	"JUMP","MILE","IRON","LIFT","MIND","COAT","CARD","FUEL","BELL","PAID","BURN","MAMA","MINE","SEAT","POST","AUNT","PONY","BUSY",
    	"TALK","SONG","ANTS","MARY","WISH","EDGE","TORN","EASY","RULE","PAPA","COLD","NOON","FACE","TERM","CAKE","FAME","MOON","WOLF",
    	"FORT","SHUT","SLOW","CLAY","BEER","TAIL","FEED","MEAL","SPIT","TRIP","WIRE","UPON","SEED","NOTE","CAGE","WIDE","TYPE","LACK",
    	"WING","LONG","DREW","ATOM","WOOL","MEAT","WEAR","DUTY","VAST","GREW","BEAN","SELL","REAR","FIRM","LION","TINY","FILM","ROOM",
    	"NUTS","PINE","FINE","SEEN","MARS","THUS","MICE","POUR","DEAR","SURE","PAST","DAWN","FIRE","LATE","TILL","VOTE","WILD","LEAF",
    	"SINK","TEST","MAIN","VIEW","PAIN","PLUS","JACK","PILE","YEAR","WASH","SENT","MEET","FLAG","HURT","SICK","DIRT","DEEP","POLE",
    	"WARM","SPIN","LOUD","NOUN","POOL","RICE","DULL","CASE","BARN","BENT","TOLD","POND","CAST","KING","FOOD","LADY","PLAY","CAVE",
    	"GLAD","UNIT","SHOT","PASS","DEAL","ARMY","BILL","WANT","FULL","WIFE","MOOD","HERD","TRAP","MAIL","NONE","LUCK","FOOT","PACK",
    	"TAKE","EAST","CROP","BARK","WALK","FALL","CALM","SWIM","NECK","DESK","HEAD","GIVE","BANK","PATH","BALL","REST","LAMP","FELT",
    	"WARN","PULL","PURE","LEAN","FROG","GAME","MARK","LOAD","TUNE","TIDE","FEET","FLAT","HIGH","FLOW","PORT","SWAM","TUBE","VERB",
    	"BABY","ROSE","SUIT","SHOP","HILL","TASK","COAL","GIFT","PEAK","POET","FILL","SALE","BASE","GIRL","FAST","LIPS","TOWN","MILL",
    	"SHOE","CORN","MANY","DARK","SAIL","GOOD","OHIO","SORT","SAFE","BLEW","STAR","BITE","WALL","RUSH","HUNT","LAKE","GULF","MISS",
    	"FREE","ROLL","TOOK","HOLE","TOOL","DOLL","EDDY","NOSE","COOK","DEER","MASS","LAND"    		
    };  
    private static final String [] fiveLetterWords = {
    		"SENSE","COUNT","SPELL","STONE","LINEN","SPAIN","SHELF","TRADE","AFTER","PIECE","SHORE","TIRED","RULER","BURST","AHEAD",
    		"STORY","ADORE","CATCH","CLEAN","OUTER","GRAIN","ACRES","POUND","PLATE","NAILS","SINCE","MARSH","COACH","CHOSE","QUICK",
    		"EARTH","CHAIR","BROAD","COMET","WATER","MODEL","WHALE","TODAY","GOOSE","UNTIL","LUCKY","STEAM","EXTRA","WOMEN","DRESS",
    		"SEVEN","EAGER","NORTH","SOLVE","CABIN","MAGIC","BASIC","EIGHT","GRAPH","MAJOR","STEEP","SMILE","TRIED","ROMAN","PROVE",
    		"FIFTY","APPLE","LABOR","ENJOY","LABEL","BRAIN","FIGHT","EXIST","FORTY","GUEST","THIRD","DOING","BRIEF","SLAVE","BLIND",
    		"SILLY","DRIVE","BEACH","PRIZE","MUSIC","DELTA","BELLY","CLOTH","VAPOR","FRANK","MOUTH","SOLID","CANOE","TASTE","OFFER",
    		"GRANT","STORE","BRAVE","FLIES","BEGUN","WATCH","STARS","GLOBE","CLIFF","CHEST","BROKE","FLOOR","BRIDE","STOVE","SPITE",
    		"SHIRT","LATIN","STRAW","SWEET","ARROW","THUMB","SHAKE","SHORT","BREAD","JAPAN","THROW","SPENT","CLAWS","TAKEN","STILL",
    		"ALONE","PEACE","HAPPY","SOLAR","TRAIN","COAST","LUNCH","OLDER","COALS","LOWER","BRICK","ADULT","COUGH","GUESS","ABOVE",
    		"ROUTE","INNER","MOVIE","BEARD","DROVE","EMPTY","QUIET","FOLKS","QUEEN","PARTS","REFER","SCALE","SWING","SPORT","TALES",
    		"REACH","DIRTY","WHOLE","BOUND","VALUE","APRIL","SPLIT","MONTH","CLIMB","SMELT","ALLOW","TRIBE","RHYME","CRACK","GUIDE",
    		"EXACT","HABIT","FULLY","LATER","THICK","SHOUT","LAUGH","AVOID","FIFTH","EVENT","DANCE","SCORE","PRICE","CAUSE","TRUTH",
    		"SERVE","DOZEN","SKILL","ANGLE","ALOUD","CHAIN","GUARD","ALLOW","DAILY","ACTOR","WHEEL","BLOOD","THREW","BLANK","HURRY",
    		"HUMAN","TRICK","SLOPE","RANCH","WHITE","NOISE","BRUSH","CANAL","ROUGH","NIGHT","METAL","READY","IMAGE","FIELD","THIEF",
       		"PLANE","MOTOR","AGREE","SWEPT","OUGHT","DREAD","KNIFE","TRUNK","SHEET","TRACE","LEVEL","NEEDS","KNEES","SLEEP","BREAK",
       		"NOTED","SHINE","MEANT","USUAL","OWNER","TEETH","JUDGE","HONOR","RIVER","PILOT","CROSS","ALIVE","PAPER","STIFF","SNIFF",
       		"WASTE","VOICE","UPPER","SHARP","CLEAR","TOWER","BRING","PITCH","FORCE","ENTER","BLOCK","BIRCH","FEWER","ALIKE","STORM",
       		"BOARD","LYING","MAYBE","SHOOT","BOOTS","CLOCK","BROOK","WAGON","BASIS","AGREE","BEARD","FRAME","FROST","SIDES","SIGHT",
       		"BIRTH","STAGE","FLAME","CLOUD","EQUAL","FRESH","SPEND","TRACK","APRIL","STICK","AFTER","RADIO","CHIEF","DEATH","GROWN",
       		"SEEMS","SNAKE","ABOUT","SNOUT","ORBIT","ENEMY","CREAM","PLANT","SPINE","MOUNT","SOUTH","EATEN","DRIED","HELLO","COURT"     		
    };
    private static final String [] sixLetterWords = {
    	"OFFICE","SHADOW","MOVING","BECOME","THROWN","FOURTH","SPIRIT","EUROPE","PALACE","NATION","STREAM","CHEESE","CAUGHT","NATURE",
    	"CIRCUS","CASTLE","ENTIRE","PLURAL","OBTAIN","VOLUME","HEIGHT","WOODEN","LONGER","BEAUTY","INCOME","CHOICE","COMMON","REPEAT",
    	"CLOSER","BORING","STRUCK","PUBLIC","ANYONE","SOURCE","ATTACK","POWDER","ANIMAL","SAFETY","PERSON","HARDER","DOUBLE","NATIVE",
    	"BRIGHT","ALMOST","YELLOW","OLDEST","FACING","PLENTY","CREATE","MATTER","CALLED","SUDDEN","POCKET","ALWAYS","AUGUST","POETRY",
    	"ABOARD","TAUGHT","SERIES","RUBBER","REASON","AUTHOR","NOTICE","LONELY","BRIDGE","DIVIDE","DECIDE","RESULT","MARKET","HARDLY",
    	"WILLOW","DESIGN","RUBBED","DEEPLY","THEORY","PRETTY","BANANA","STREET","SUPPLY","DRIVER","SPRUCE","BRANCH","ANYONE","CIRCLE",
    	"WITHIN","SUMMER","ADVERB","HAPPEN","POPLAR","THIRTY","COFFEE","CHANCE","SLIGHT","FINEST","MOTHER","TONGUE","ACTION","BREATH",
    	"VALLEY","ATOMIC","MELTED","FAIRLY","SEARCH","AVENUE","ROBERT","SPEECH","NEARBY","SOCIAL","CHOSEN","FINGER","GIVING","PENCIL",
    	"EFFECT","CHURCH","STARED","NEARER","STRIKE","JACKET","PHRASE","ASSIST","OLDMAN","FAMOUS","FACTOR","REGION","FRIEND","SCREEN",
    	"UNITED","LEADER","JOINED","KETTLE","UPWARD","MIRROR","POLICE","EITHER","DESERT","REPORT","COUPLE","NEARLY","USEFUL","PARTLY",
    	"RECORD","ORANGE","MANNER","FOLLOW","ACCEPT","HEALTH","AFRICA","DIRECT","BEHIND","DETAIL","RABBIT","ORIGIN","WRITER","PERMIT",
    	"PADDLE","MOMENT","SCARED","MAINLY","MOTION","STRAIT","SALMON","AFRICA","UNLESS","TROOPS","DINNER","CRAFTY","ACTUAL","FOUGHT",
    	"SINGLE","PERIOD","LIVING","ARMOUR","AUTUMN","DEPEND","FELLOW","MASTER","SISTER","REVIEW","RHYTHM","BELONG","TWELVE","MAGNET",
    	"SILENT","ELEVEN","EFFORT","BREEZE","FIERCE","HEADED","HOLLOW","MONKEY","LISTEN","BEYOND","HEAVEN","SECOND","PLEASE","RIDING",
    	"RECALL","ASLEEP","BOTTLE","WEALTH","SHELLS","NODDED","GROWTH","AFFECT","THOUGH","BORDER","RISING","EASILY","HANDLE","COTTON",
    	"READER","FASTER","SUPPER","SPRING","ISLAND","PURPLE","BESIDE","BEFORE","HARBOR","AUGUST","ANSWER","SYSTEM","MYSELF","OBJECT",
    	"MUSCLE","GARDEN","ESCAPE","DIFFER","COLUMN","SYMBOL","WEIGHT","HIDDEN","WINTER","LARGER","THROAT","DANGER","BITTER","CHOOSE",
    	"BURIED","FROZEN","LENGTH","SPIDER","MIDDAY","LOVELY","SELDOM","PEOPLE","ROCKET","ACTIVE","STAIRS","WIDELY","FORGOT","AFRAID",
    	"DOCTOR","WONDER","MUSSEL","STREAM","VESSEL","SELECT","VOYAGE","MEMBER","ARRIVE","STEADY","NEEDLE","CAMERA","BIGGER","ACCEPT",
    	"BUTTER","APPEAR","FRENCH","ATTEND","MENTAL","ANYWAY","BATTLE","REMAIN","SETTLE","LESSON","NOBODY","PLATES","ADVICE","FARMER",
    	"GENTLE","GENTLY","CHARGE","EXPECT","BROKEN","LAYERS","SILVER","RECENT","TRAVEL","MINUTE","FLIGHT","HUNTER","NEEDED","GERMAN",
    	"COPPER","MIGHTY","FIGURE","DAMAGE","SADDLE","CATTLE"  		
    };  
    private static final String [] sevenLetterWords = {
    	"DISEASE","SLIPPED","STRANGE","ALLERGY","CENTURY","TREATED","SEVERAL","PRIVATE","PERFECT","BECAUSE","HEADING","UNKNOWN","CUNNING",
    	"ANOTHER","REPLIED","EQUALLY","SERIOUS","LIMITED","COLLEGE","RESPECT","WHISTLE","QUICKLY","HISTORY","FORWARD","FURTHER","HURRIED",
    	"STUDENT","CAREFUL","REGULAR","SEAWEED","CURRENT","STUDIED","SECTION","TONIGHT","COMPASS","INCLUDE","SOCIETY","BALANCE","WEATHER",
    	"LEATHER","MORNING","MACHINE","UNHAPPY","PRODUCT","REFUSED","AGAINST","FARTHER","USUALLY","FACTORY","YOUNGER","EQUATOR","GRABBED",
    	"REQUIRE","PROCESS","ATTEMPT","RUNNING","WESTERN","VICTORY","RELATED","HUSBAND","PATTERN","REPLACE","BREATHE","PUTTING","CONTROL",
    	"IMAGINE","ARRANGE","POPULAR","PACIFIC","FEATURE","CAPITAL","CAPTAIN","PROGRAM","BENEATH","MISSING","MARRIED","PERHAPS","CUSTOMS",
    	"MISTAKE","OPINION","OUTLINE","THUNDER","WORRIED","PICTURE","SCIENCE","PLANNED","TRAFFIC","MIXTURE","VILLAGE","PREPARE","PACKAGE",
    	"TYPICAL","CLOTHES","BALLOON","SITTING","COOKIES","PRODUCE","COMPARE","ACCOUNT","NATURAL","SUPPOSE","CENTRAL","ARTICLE","DIAGRAM",
    	"HIGHWAY","CONSIST","FINALLY","PERCENT","OFFICER","ADDRESS","COURAGE","WILLING","SHELTER","CLOSELY","PLASTIC","QUARTER","CHINESE",
    	"COMBINE","EVENING","TROUBLE","RUSSIAN","ANYTIME","NERVOUS","ANCIENT","VESSELS","STOMACH","BLANKET","FIFTEEN","ELEMENT","CURIOUS",
    	"HEARING","TOBACCO","OUTSIDE","QUIETLY","SURFACE","WITHOUT","EXPLORE","FLORIDA","PRINTED","INSTANT","CHAPTER","COMPLEX","EXAMINE",
    	"SPECIES","PASSAGE","PREVENT","PROVIDE","MEASURE","HERSELF","DRIVING","VEHICLE","PRESENT","HAPPILY","SETTING","ANYBODY","SHALLOW",
    	"LEAVING","JOURNEY","COMPANY","SMALLER","COMMAND","KITCHEN","MASSAGE","HELPFUL","BIGGEST","ALRIGHT","OBSERVE","STATION","CLEARLY",
    	"TIGHTLY","PROBLEM","SUGGEST","EXACTLY","IMPROVE","BUTTONS","SHORTER","HALFWAY","BUFFALO","LARGEST","BATTERY","FOREIGN","BROTHER",
    	"BERRIES","CUTTING","BLADDER","BRITISH","CONTAIN","LIBRARY","GERMANY","STEPPED","EARLIER","AVERAGE","SOMEHOW","EXCITED","SHAKING",
    	"ENGLAND","RAPIDLY","AMERICA","NUMERAL","WETLAND","GRAVITY","WELCOME","VISITOR","CORRECT","GENERAL","CITIZEN","GREATLY","TEACHER",
    	"WARRIOR","WRITING","SUCCESS","HIGHEST","BEDROOM","MANAGED","PURPOSE","VARIETY","COLLECT","SIMILAR","SERVICE","WHETHER","DISCUSS",
    	"DROPPED","CLIMATE","MISSION","SUPPORT","DISTANT","WRITTEN","ALREADY","OCTOBER","REALIZE","DEVELOP","RECEIVE","GREATER","VARIOUS",
    	"WRAPPED","SUBJECT"		
    };
    private static final String [] eightLetterWords = {
    	"MEDICINE","SCISSORS","POSITION","WHEREVER","TROPICAL","FAVORITE","ELEPHANT","PRACTICE","TRIANGLE","POWERFUL","PREVIOUS","EXCHANGE","NEIGHBOR","PROPERTY",
    	"RAILROAD","THOUSAND","OFFICIAL","HANDSOME","PROGRESS","QUESTION","SUNLIGHT","STRONGER","SIMPLEST","FRIENDLY","FAMILIAR","SYLLABLE","FASTENED","IDENTITY",
    	"ANYTHING","FOOTBALL","DIVISION","GASOLINE","PLANNING","PROPERLY","STANDARD","BATHROOM","VALUABLE","AUDIENCE","PROBABLY","PRESSURE","ACCURATE","ORDINARY",
    	"EVERYONE","BECOMING","ENTIRELY","MILITARY","TOMORROW","ADDITION","ATLANTIC","SOMEBODY","MATERIAL","SENTENCE","CHEMICAL","MIDNIGHT","DISCOVER","MOUNTAIN",
    	"ENGINEER","NATIONAL","CONGRESS","AIRPLANE","MINERALS","SOLUTION","YOURSELF","INSTANCE","SOMETIME","WHENEVER","CONSIDER","AMERICAN","BUSINESS","FUNCTION",
    	"PARALLEL","CHANGING","ATTACHED","INVOLVED","INTERIOR","INTEREST","REMEMBER","FEATHERS","EARRINGS","EXERCISE","RESEARCH","POSSIBLY","RECENTLY","POSSIBLE",
    	"MOVEMENT","EYEBROWS","POSITIVE","SUDDENLY","BIRTHDAY","GREATEST","WHATEVER","INCREASE","OLDWOMAN","DARKNESS","FIGHTING","DECLARED","ORIGINAL","HOSPITAL",
    	"SOUTHERN","CAPTURED","FLOATING","DAUGHTER","CLOTHING","PLEASURE","EVIDENCE","SHOULDER","BASEBALL","INVENTED","PROMISED","FRIGHTEN","SMALLEST","TERRIBLE",
    	"STUDYING","STRANGER","PHYSICAL","CREATURE","COMPOSED","DESCRIBE","LOCATION","STRENGTH","DIRECTLY","NORTHERN","ACTUALLY","FOREHEAD","ALPHABET","ANYWHERE",
    	"DISTANCE","ACTIVITY","NEGATIVE","AIRPLANE","STRUGGLE","ACCIDENT","SURPRISE","SLIGHTLY","BEHAVIOR","PLEASANT","FREQUENT","ACTUALLY","SATURDAY","COMPLETE",
    	"UNIVERSE","POTATOES","OPPOSITE","COMPOUND","SETTLERS","GRANDSON","STRAIGHT","INDICATE","INDUSTRY"	
    	};
    private static final String [] nineLetterWords = {
    	"SITUATION","EDUCATION","DISAPPEAR","AVAILABLE","CLASSROOM","ADJECTIVE","RELIGIOUS","EVERYBODY","INTESTINE","BREATHING","OPERATION","PRACTICAL","POLICEMAN","DISCOVERY",
    	"YESTERDAY","FURNITURE","CONDITION","WHISPERED","INFLUENCE","COMMUNITY","CONCERNED","NATURALLY","EXCLAIMED","ACCORDING","PARTICLES","NECESSARY","ATTENTION","BREAKFAST",
    	"AUSTRALIA","DIFFICULT","SATISFIED","ESSENTIAL","WONDERFUL","ANNOUNCED","ORGANIZED","INCLUDING","AUSTRALIA","APARTMENT","SUBSTANCE","VEGETABLE","CONNECTED","EXCELLENT",
    	"AFTERNOON","PRINCIPAL","GENERALLY","PRINCIPLE","ESTABLISH","TELEPHONE","MACHINERY","CHARACTER","SELECTION","PRESIDENT","ADVENTURE","OURSELVES","FIREPLACE","DIRECTION",
    	"BEAUTIFUL","REPRESENT","AFTERNOON","THEREFORE","FORBIDDEN","APARTMENT","PARAGRAPH","CONSONANT","PERFECTLY","GRADUALLY","CONTINENT","POLITICAL","FORGOTTEN","DANGEROUS",
    	"NEWSPAPER","ADJECTIVE","STRUCTURE","CONTINUED","SOMEWHERE"
    };
    
	/**
	 * Shared generator. seededValue reseeds it, so any other caller sees a sequence restarted from
	 * that seed.
	 */
	public static final Random random = new Random();
	
	/**
	 * Reseeds the shared generator with i and draws a value from 0 to 9999. The same i always
	 * gives the same value, which lets buildLevelString map a map point id to a stable word.
	 */
	public int seededValue(int i){
		random.setSeed(i);
		int num= random.nextInt(10000);
		if(num >= 0){
			return num;
		}
		return -num;
	}

	/**
	 * Advances and draws every tile that is in flight. A word slot flies from its source cell to
	 * its slot position, which startLevel stores in the tile's scale and alpha fields as x and y.
	 * A stray letter flies toward y 480 at its starting x.
	 */
	public static void animateTiles(){
		// Progress is scaled by the frame time delta. With a delta of 16, offset grows by
		// 0.008*16*0.1 = 0.0128 per frame and needs 79 frames to reach 1.
		float diff = GameRenderer.currentFrameTime-GameRenderer.lastFrameTime;
		float velocity = 0.008f;
		// This local shadows the static flag and stays false when no tile is selected.
		boolean animating= false;
		for(int i=0; i<letterTiles.length; i++){
			if(i < wordLength){
				if(letterTiles[i].selected){
					animating=true;
					PointF coords=Board.bezierPoint(letterTiles[i].offset, letterTiles[i].startX , letterTiles[i].startY, 160, 260, 160, 220, letterTiles[i].scale, letterTiles[i].alpha);
					FontStyles.blankMerkinStyle.drawTextBlock(5, ""+letterTiles[i].label, coords.x, coords.y, 50, 50, fontScale, -2, Color.rgb(253, 238, 95), 255, 2);
					letterTiles[i].offset+=velocity*diff*0.1f;
					// The radius grows during the first half of the flight and shrinks by the same
					// step rate during the second half.
					if(letterTiles[i].offset < 0.5f){
						letterTiles[i].radius+=velocity*diff*10;
					}else{
						letterTiles[i].radius-=velocity*diff*10;
					}
					// On arrival the slot becomes visible, which is what allWordsFound and
					// progressPercent count. Its tween restarts so drawWordLetters bounces the
					// letter.
					if(letterTiles[i].offset >= 1){
						letterTiles[i].selected=false;
						letterTiles[i].visible=true;
						WordManiaGame.tileEffects.get(i).resetProgress();
					}
				}
			}else{
				if(letterTiles[i].selected){
					animating=true;
					// Each stray slot past the word bends the curve 30 units further, capped at
					// 100. Slot wordLength+2 gives 60, so the control coordinate is 180; slot
					// wordLength+4 gives 120, which is capped to 100, so the coordinate is 140.
					int offsetPointX = (i-wordLength)*30;
					if(offsetPointX > 100){
						offsetPointX =100;
					}
					PointF coords=Board.bezierPoint(letterTiles[i].offset, letterTiles[i].startX , letterTiles[i].startY, 160, 260, 160, 240-offsetPointX, letterTiles[i].startX, 480 );
					FontStyles.blankMerkinStyle.drawTextBlock(5, ""+letterTiles[i].label, coords.x, coords.y, 32, 32, .6f, -2, -1, 255, 0);
					letterTiles[i].offset+=velocity*diff*0.1f;
					if(letterTiles[i].offset < 0.5f){
						letterTiles[i].radius+=velocity*diff*10;
					}else{
						letterTiles[i].radius-=velocity*diff*10;
					}
					if(letterTiles[i].offset >= 1){
						letterTiles[i].selected=false;
					}
				}
			}
		}

		// Only clears the static flag here. Setting it is left to matchBottomRow.
		if(!animating){
			WordManiaGame.animating=false;
		}
	}
	/**
	 * Collecting bottom-row letters takes priority. If any were found, the board is refreshed and
	 * the method returns true without counting down, and ticking stays set for a later call.
	 * Otherwise countdowns run, letters whose countdown reaches zero are removed, and the return
	 * value tells whether the board changed.
	 */
	public static boolean tickTiles(){
			boolean redraw = matchBottomRow();
			if(redraw){
				Board.refreshBoard();
				return true;
			}
			redraw =false;
			for(int i=0; i<9; i++){
				for(int j=0; j<9; j++){
					// Empty cells and cells pressed this round skip the countdown. The pressed
					// flag is cleared below, so it shields a cell for only one pass.
					if(Board.cells[i][j].slotA.key==' ' ||Board.cells[i][j].slotA.pressed){
						//do nothing
					}else{
						if(WordManiaGame.ticking){
							Board.cells[i][j].slotA.index-=1;
						}
						// A countdown already at zero or below also expires here even when ticking
						// is false. If a letter is queued in slotB, pendingStatus becomes 2 so
						// findHintCell reads that letter; otherwise it becomes 0.
						if(Board.cells[i][j].slotA.index<=0){
							redraw=true;
							Board.cells[i][j].tileType = -1;
							Board.cells[i][j].cellMark = -1;
							Board.cells[i][j].isCleared=true;
							Board.cells[i][j].slotA.set(' ', 0, false);
							
							if(Board.cells[i][j].slotB.key != ' '){
								Board.cells[i][j].pendingStatus = 2;
							}else{
								Board.cells[i][j].pendingStatus = 0;
							}
						}
					}
					if(Board.cells[i][j].slotA.pressed){
						Board.cells[i][j].slotA.pressed=false;
					}
				}
			}
			WordManiaGame.ticking=false;
			if(redraw){
				Board.refreshBoard();
				return true;
			}else{
				return false;
			}
	}
	
	/**
	 * For each column i, Board.laneRow[i] names the row that counts as the bottom of that lane,
	 * and values outside 0 to 8 are skipped. Any letter found there is consumed. It flies to the
	 * first word slot with the same letter that is neither found nor in flight, or else to the
	 * first free stray slot. If every stray slot is busy, the cell is still cleared and no
	 * animation runs.
	 */
	private static boolean matchBottomRow(){
		boolean found=false;
		for(int i=0; i<9; i++){
			int rowIndex = Board.laneRow[i];
			if(rowIndex >= 0 && rowIndex < 9){
				if(Board.cells[rowIndex][i].slotA.key!=' '){
					found=true;
					GameState cellBottom = Board.cells[rowIndex][i];
					for(int j=0; j<letterTiles.length; j++){
						if(j < wordLength){
							char toFind = WordManiaGame.poolLetters.get(j);
							// With duplicate letters, the earliest matching slot wins. For ALL, a
							// first L goes to slot 1 and the next L goes to slot 2, because slot 1
							// is then selected.
							if(toFind == cellBottom.slotA.key&& !letterTiles[j].visible && !letterTiles[j].selected){
								// Only the first matching occurrence moves to usedLetters, keeping
								// one entry per remaining copy.
								for(int k=0; k<remainingLetters.size(); k++){
									if(toFind == remainingLetters.get(k)){
										remainingLetters.remove(k);
										usedLetters.add(toFind);
										break;
									}
								}
								letterTiles[j].selected=true;
								letterTiles[j].startX = cellBottom.cellX;
								letterTiles[j].startY = cellBottom.cellY;
								letterTiles[j].offset = 0;
								animating=true;
								break;
							}
						}else if(!letterTiles[j].selected){
							letterTiles[j].label=cellBottom.slotA.key;
							letterTiles[j].selected=true;
							letterTiles[j].startX = cellBottom.cellX;
							letterTiles[j].startY = cellBottom.cellY;
							letterTiles[j].offset = 0;
							animating=true;
							break;
						}
					}
				
					// The cell is cleared in every case. It keeps waiting only when slotB still
					// holds a queued letter.
					cellBottom.tileType = -1;
					cellBottom.cellMark = -1;
					cellBottom.isCleared=true;
					cellBottom.slotA.set(' ', 0, false); 
					if(cellBottom.slotB.key == ' '){
						cellBottom.isWaiting=false;
					}
						cellBottom.highlight=-1;
				}
			}
		}
		return found;
	}
	
	/**
	 * Counts a letter as found only after its flight ends and the slot becomes visible, not when
	 * it is collected. With wordLength 0 the loop does nothing and the method returns true.
	 */
	public static boolean allWordsFound(){
		for(int i=0; i<wordLength; i++){
			if(!letterTiles[i].visible){
				return false;
			}
		}
		return true;
	}
	/**
	 * Integer division rounds down, so 2 of 3 letters gives 66. wordLength must be above zero.
	 */
	public static int progressPercent(){
		int progress=0;
		for(int i=0; i<wordLength; i++){
			if(letterTiles[i].visible){
				progress+=1;
			}
		}
		return (progress*100)/wordLength;
	}
	/**
	 * Draws the letter and countdown of every enabled, shown, unfrozen cell whose tileType is 13,
	 * the value revealCell assigns. In the tutorial, locked cells are left out unless
	 * Board.allowLocked is set.
	 */
	public static void flashPending(){
		for(int i=0; i<9; i++){
			for(int j=0; j<9; j++){
				if(GameFlow.tutorialMode && Board.cells[i][j].isLocked && !Board.allowLocked){
					//locked cells are not drawn during the tutorial
				}else if(Board.cells[i][j].enabled && Board.cells[i][j].tileType == 13 && !Board.cells[i][j].isHidden && !Board.cells[i][j].isFrozen){
        			drawCellLabel(i,j,Board.cells[i][j].slotA.key, Board.cells[i][j].slotA.index);
				}
			}
		}
	}
	/**
	 * The letter is drawn at the cell position. The countdown is drawn smaller, offset by 35% of
	 * the cell width and 30% of the cell height, in red when three or fewer ticks remain and in
	 * white otherwise.
	 */
	public static void drawCellLabel(int rowIndex, int colIndex, char c, int ticks){
		FontStyles.blankMerkinStyle.drawTextBlock(5, ""+c, Board.cells[rowIndex][colIndex].cellX, 
			Board.cells[rowIndex][colIndex].cellY, 32, 32, 0.6f , -2, 0xffffffff, 255, 0);
		if(ticks <= 3){
			FontStyles.blankMerkinStyle.drawTextBlock(5, ""+ticks, Board.cells[rowIndex][colIndex].cellX+(Board.cellWidth*0.35f), 
				Board.cells[rowIndex][colIndex].cellY+(Board.cellHeight*0.3f), 32, 32, 0.4f , -2, Color.rgb(253, 0, 64), 255, 0 );
		}else{
			FontStyles.blankMerkinStyle.drawTextBlock(5, ""+ticks, Board.cells[rowIndex][colIndex].cellX+(Board.cellWidth*0.35f), 
				Board.cells[rowIndex][colIndex].cellY+(Board.cellHeight*0.3f), 32, 32, 0.4f , -2, 0xffffffff, 255, 0);
		}  	
	}
	/**
	 * Promotes the queued letter from slotB into slotA with the pressed flag set, so tickTiles
	 * skips its first countdown. pendingStatus 1 makes findHintCell read slotA, and tileType 13
	 * makes flashPending draw the cell.
	 */
	public static void revealCell(int rowIndex, int colIndex){
		if(Board.cells[rowIndex][colIndex].isWaiting){
			Board.cells[rowIndex][colIndex].isWaiting=false;
			Board.cells[rowIndex][colIndex].slotA.set(Board.cells[rowIndex][colIndex].slotB.key, Board.cells[rowIndex][colIndex].slotB.index, true);
			Board.cells[rowIndex][colIndex].pendingStatus=1;
    		Board.cells[rowIndex][colIndex].slotB.set(' ', 0, false);
    		Board.cells[rowIndex][colIndex].tileType=13;
		}
	}
	
	/**
	 * Only waiting cells get the overlay. The x position is boardLeft plus column times cellWidth,
	 * and the y position is 124 plus row times cellHeight.
	 */
	public static void drawPaperTile(int rowIndex, int colIndex){
		if(Board.cells[rowIndex][colIndex].isWaiting){
			SpriteRenderer2.drawAtlasFrame(-1770283475, "paper_tile.png", false, Board.boardLeft + colIndex*Board.cellWidth, 124+rowIndex *Board.cellHeight, Board.cellWidth, Board.cellHeight, 0, 0, 1, 1, 0, 0);
		}
	}
	
	/**
	 * Pulses every enabled cell that still waits on a queued letter. checkLevelState calls it
	 * once, when the word is first complete.
	 */
	public static void updateCells(){
		needsRefresh=false;
        for(int i=0; i<9; i++){
        	for(int j=0; j<9; j++){
        		if(Board.cells[i][j].enabled && Board.cells[i][j].isWaiting){
        			Board.pulseCell(i, j);
        		}
        	}
        }
	}
	
	/**
	 * Each slot's tween eases from 0 to 180 degrees, and the sine of that angle lifts the letter
	 * by up to 8 units. At 90 degrees the lift is the full 8, and at 180 it is back to 0. Found
	 * letters are drawn yellow and missing ones gray.
	 */
	public static void drawWordLetters(){
		for(int i=0; i<wordLength; i++){
			float animationWave= 0;
        	animationWave = tileEffects.get(i).ease(500, 1.0f, 0, 180, 1.0f, 4);
			final float sineValue = 8;
		    float delta = sineValue*((float) Math.sin(Math.toRadians(animationWave)));	
			if(letterTiles[i].visible){
        		FontStyles.blankMerkinStyle.drawTextBlock(5, ""+letterTiles[i].label, letterTiles[i].scale, letterTiles[i].alpha - delta, 50, 50, fontScale, -2, Color.rgb(253, 238, 95), 255, 2 );
        	}else{
        		FontStyles.blankMerkinStyle.drawTextBlock(5, ""+letterTiles[i].label, letterTiles[i].scale, letterTiles[i].alpha - delta, 50, 50, fontScale, -2, 0xff888888, 255, 2);
        	}		
		}
	}
  	
  	/**
  	 * Must run before loadLevels and startLevel use the arrays. Exactly 21 LevelInfo objects are
  	 * created, so at most 21 data lines fit; a 22nd line throws inside loadLevels, which its catch
  	 * reports.
  	 */
  	public void initialize(Context c){
  		tween = new Tween(c);
  		levels = new LevelInfo[21];
  		for(int i=0; i< levels.length; i++){levels[i] = new LevelInfo();}
  		for(int i=0; i<9; i++){
  			for(int j=0; j<9; j++){
  				counters[i][j] = new Counter();
  			}
  		}
  		for(int i=0; i<32; i++){letterTiles[i]=new Tile();}
  		loadLevels(c);
  	}
    
	/**
	 * Reads the level asset one line at a time, skipping blank lines and lines starting with //.
	 * Each data line is split on ~ into fields 0 to 13, with field 14 read only when rewardId is
	 * 1. On the first run, default level records and per-length word counters are written to
	 * preferences.
	 */
	public void loadLevels(Context c){	
		AssetManager assetManager = c.getAssets();	
		// Per-length word counters: entry i serves category i+3, so the slots cover word lengths 3
		// to 9.
		int []wordIndexes = {0,0,0,0,0,0,0};
		InputStream inputStream = null;
		InputStreamReader inputReader = null;
		try{
			String filename = "Game/Mode_LevelFiles/WordMania.txt";
			inputStream = assetManager.open(filename);
			inputReader = new InputStreamReader(inputStream);
			BufferedReader buffReader = new BufferedReader(inputReader);
			String line;
			int count=0;
			do {  			
				line = buffReader.readLine();
				if (line == null) break;	 			
				if (line.startsWith("//") || line.trim().length() == 0){continue;}  			
				String [] dataFields = line.split("~"); 	
				levels[count].id = Integer.parseInt(dataFields[0]); 
				levels[count].difficulty=Integer.parseInt(dataFields[1]);
				levels[count].moveLimit=Integer.parseInt(dataFields[2]);
				levels[count].thresholds[0]= Integer.parseInt(dataFields[3]);
				levels[count].thresholds[1]= Integer.parseInt(dataFields[4]);
				levels[count].thresholds[2]= Integer.parseInt(dataFields[5]);
				levels[count].thresholds[3]= Integer.parseInt(dataFields[6]); 
				levels[count].thresholds[4]= Integer.parseInt(dataFields[7]); 
				levels[count].thresholds[5]= Integer.parseInt(dataFields[8]); 
				levels[count].category= Integer.parseInt(dataFields[9]);
				levels[count].variant= Integer.parseInt(dataFields[10]);
				levels[count].goal= Integer.parseInt(dataFields[11]);
				levels[count].rewardIndex= Integer.parseInt(dataFields[12]);
				levels[count].rewardId= Integer.parseInt(dataFields[13]);
				if(levels[count].rewardId == 1){
					levels[count].rewardAmount= Integer.parseInt(dataFields[14]);
				}
				// remaining starts equal to the level id.
				levels[count].remaining = levels[count].id;
				for(int i=0; i<7; i++){
					// Only categories 3 to 9 receive a word index. Three levels of category 5 get
					// 0, 1 and 2 in file order. Level id 21 always gets 0 and does not advance the
					// counter.
					if(levels[count].category == i+3){
						if(levels[count].id==21){
							levels[count].wordIndex=0;
						}else{
							levels[count].wordIndex=wordIndexes[i];
							wordIndexes[i]+=1;
						}
					}
				}
				//the word index increments through each word length category
				count+=1;
			} while (line != null);
			
			// The streams are closed here on success and closed again in finally, whose catch
			// absorbs any error from the repeat.
			inputStream.close();
			inputReader.close();
		}catch(Exception e){
			e.printStackTrace();
			System.err.println(e.toString());
		}finally{
			try{
				if(inputReader != null) inputReader.close();
				if(inputStream != null) inputStream.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		//predefined modes index 4
		boolean modeSet=IGT_GameActivity.preferences.getBoolean("DefModes4", false, false);
		// Runs only until the DefModes4 flag is saved. For each of the 21 slots it stores a fixed
		// prefix followed by serializeLevel(0, i), both as a pre-generated level and as a default
		// level. It then commits the levels and saves each length's word count under keys such as
		// wordDefindex5 and wordindex5.
		if(!modeSet){
			
			for(int i=1; i<=21; i++){
				// Fixed leading fields. The fifth field is the slot number i, from 1 to 21.
				String itemQueue = "0~0~0~4~"+i+"~false~false~false~0~0~false~-1~-1~0~";
				itemQueue+=serializeLevel(0, i);
				GameProgress.putPreGen(4, i, itemQueue, false);
				GameProgress.putDefLevel(4, i, itemQueue, false);
			}
			IGT_GameActivity.preferences.setBoolean("DefModes4", true, true);
			GameProgress.commitLevels();
			for(int i=0; i<7; i++){
				GameProgress.pointsPrefs.setInt("wordDefindex"+(i+3), wordIndexes[i], false);
				GameProgress.pointsPrefs.setInt("wordindex"+(i+3), wordIndexes[i], false);
			}
			GameProgress.pointsPrefs.commitEditor();
		}
	}
	/**
	 * A win needs all letters landed, an idle board and no tile in flight. The first win pass runs
	 * updateCells and sets bonusTriggered, and levelResult becomes 1 unless the board timed out.
	 * Any other pass while playState is positive sets levelResult to 0. With no moves left and the
	 * word unfinished, a timeout changes nothing, a triggered bonus switches to mode 7, and
	 * otherwise the level ends with result 2.
	 */
	public void checkLevelState(){
		boolean win = allWordsFound();
		if(Board.playState > 0){
			if(win && Board.isIdle() && !animating ){
				
				if(!bonusTriggered){
					updateCells();
					bonusTriggered=true;
				}
				if(!Board.timedOut && bonusTriggered){
					Board.levelResult = 1;
				}
			}else{
				Board.levelResult=0;
			}		
		}
		if((Board.movesLeft <= 0 || !Board.hasMoves(2)) && !win && Board.isIdle() && !animating){
			if(Board.timedOut || bonusTriggered){
				if(!Board.timedOut && bonusTriggered){
					Board.setMode(7);
				}
			}else{
				Board.playState=0;
				Board.levelResult = 2;
			}
		}
	}
	/**
	 * Level data fields used here: 14 is the negative-power flag, 15 its mode, 16 the level
	 * number, 17 the power type, 24 the word length, 26 the word index and 27 the move total.
	 * tileEffects is cleared before the loop below refills it, so its entries stay aligned with
	 * the word slots.
	 */
	public void startLevel(){
		int index = GateRenderer.getSelectedLevelId();
		String [] levelData = GameProgress.getPointsParts(index);
		WordManiaGame.tileEffects.clear();
		levelBuilder.applyLevel(index, levelData);
 
  		setDifficulty(index);
  		WordManiaGame.tween.resetState();
  		WordManiaGame.ticking =false;
  		WordManiaGame.bonusTriggered = false;
  		
  		WordManiaGame.animating=false;
  		bonusIndex =-1;
  		Board.totalMoves= Integer.parseInt(levelData[27]);
  		Board.movesLeft = Board.totalMoves;
		Board.levelNumber = Integer.parseInt(levelData[16]);
  		Board.resetBoard();
  		Board.levelTotal = LevelTable.getTotal(Board.currentIndex);
    	 PowerManager2.powerType = Integer.parseInt(levelData[17]);
    	 NegativePowerMode.mode=-1;
    	 NegativePowerMode.modeActive=false;
         // The negative-power state is reset first, so a level without the flag never keeps the
         // previous level's mode.
         if(Integer.parseInt(levelData[14]) == 1){
        	 NegativePowerMode.modeActive=true;
        	 NegativePowerMode.mode= Integer.parseInt(levelData[15]);
     		NegativePowerMode.start(Integer.parseInt(levelData[14]), Integer.parseInt(levelData[15]));
         }
  		GameFlow.modeIndex=-1;
  		GameFlow.refresh();
  		
  		// The tutorial always uses word length 3 and index 0, which placeStartingLetters matches
  		// with its fixed S, U and M cells.
  		if(GameFlow.tutorialMode){
  			GameFlow.modeIndex=0;
  			GameFlow.showStep(GameFlow.modeIndex);
  			wordLength = 3;
  			bonusIndex = 0;
  		}else{
  			wordLength =Integer.parseInt(levelData[24]);
  			bonusIndex = Integer.parseInt(levelData[26]);
  		}
  		currentWord = getWordFromList(wordLength, bonusIndex);
  		WordManiaGame.poolLetters.clear();
  		WordManiaGame.usedLetters.clear();
  		WordManiaGame.remainingLetters.clear();
  		
  		
		// The word is centred on x 139: startPoint is 139 minus half the final text width.
		int screenWidth=139;
		WordManiaGame.fontScale = .55f;
		float textWidth=0;
		float spacing=4f;
		boolean scaleFound=false;
		float advance=0;
		char []letters = currentWord.toCharArray();
		//verify text length!
	   	do{
	   		scaleFound=false;
    		spacing-=1f;
    		if(spacing <= 0){
    			spacing=0f;
    			WordManiaGame.fontScale-=0.01f;
    		}
    		textWidth = FontStyles.blankMerkinStyle.measureText(currentWord, WordManiaGame.fontScale, -2, 2);
    		textWidth+=(WordManiaGame.wordLength-1)*spacing;
    		if(textWidth < 115){
    			scaleFound=true;
    		}
		}while(!scaleFound);
		advance=0;
	   	float startPoint=screenWidth-(textWidth/2.0f);
		// Each slot's x is startPoint plus the running advance, and its y is fixed at 14. The same
		// letter is added in order to poolLetters and remainingLetters.
		for(int i=0; i< wordLength; i++){
			letterTiles[i].reset();
			letterTiles[i].visible=false;
			letterTiles[i].label=letters[i];
			letterTiles[i].selected=false;
			letterTiles[i].scale= startPoint+advance;
			letterTiles[i].alpha=14;
       		WordManiaGame.poolLetters.add(i,letters[i]);
    		WordManiaGame.remainingLetters.add(i,letters[i]);
			tileEffects.add(new Tween());
			advance+=(FontStyles.blankMerkinStyle.measureText(""+letters[i], WordManiaGame.fontScale, -2, 2)+spacing);
		}
		// Runs after the tiles are labelled, because findHintCell and pickPoolLetter compare
		// against the new labels.
		placeStartingLetters();
		// Copies the first 8 colours of palette 0 into the active colours.
		System.arraycopy(Board.colorSets[0], 0, Board.activeColors, 0, 8);		
		WordManiaGame.needsRefresh=false;
  	}
  	/**
  	 * Maps the stored level value to reusePercent: 0 gives 20, 1 gives 30, 2 gives 40, 3 gives 45,
  	 * 4 and 5 give 50, and any other value gives 45.
  	 */
  	private static void setDifficulty(int index){
		int diff = GameProgress.getLevelZ(index);
		
		if(diff==0){
			reusePercent=20;
		}else if(diff == 1){
			reusePercent=30;
		}else if(diff==2){
			reusePercent=40;
		}else if(diff==3){
			reusePercent=45;
		}else if(diff==4){
			reusePercent=50;
		}else if(diff==5){
			reusePercent=50;
		}else{
			reusePercent=45;
		}
	}
  	/**
  	 * Queues a letter in slotB with a countdown of 4 plus Board.nextRandom(5), and sets
  	 * pendingStatus to 2. If a pending cell already holds a needed letter, half the draws pick a
  	 * word letter and the rest pick any letter of the alphabet. If no pending cell does, a missing
  	 * word letter is always chosen, so the board keeps offering something useful.
  	 */
  	private static void placeRandomLetter(int maxTickVal, int rowIndex, int colIndex){
  		int randNum = Board.nextRandom(10000) % 100;
    	int randTickVal=Board.nextRandom(5)+ 4;
   		 char targLetter;
   		 if(findHintCell()){
   			 if(randNum >= 50){
   				 targLetter = pickLetter(true); 
   			 }else{
   				targLetter = pickLetter(false);
   			 } 
			Board.cells[rowIndex][colIndex].slotB.set(targLetter, randTickVal, false);
			Board.cells[rowIndex][colIndex].pendingStatus = 2;
   		 }else{
   			targLetter = pickPoolLetter();
   			Board.cells[rowIndex][colIndex].slotB.set(targLetter, randTickVal, false);
   			Board.cells[rowIndex][colIndex].pendingStatus = 2;
   		 }
  	}
  	/**
  	 * The tutorial places S, U and M with a countdown of 4 at fixed cells. Other levels read row
  	 * and column pairs from the level's layout string, so 2-3-4-5 gives cells (2,3) and (4,5). The
  	 * target is 18% of the playable cells, truncated, so 50 cells give 9. Cells that already hold
  	 * or wait on a letter count toward it.
  	 */
  	public static void placeStartingLetters(){
  		if(GameFlow.tutorialMode){
        	Board.cells[5][3].isWaiting=true;
        	Board.cells[5][3].slotB.set('S', 4, false);
        	Board.cells[5][3].pendingStatus=2;
        	Board.cells[4][5].isWaiting=true;
        	Board.cells[4][5].slotB.set('U', 4, false);
        	Board.cells[4][5].pendingStatus=2;
        	Board.cells[5][6].isWaiting=true;
        	Board.cells[5][6].slotB.set('M', 4, false);
        	Board.cells[5][6].pendingStatus=2;
  		}else{
  			String [] subsets =Board.cellLayouts.get(Board.levelNumber -1).split("-");  	
  			int[][] pairs = new int[subsets.length/2][2];
  			int maxTickVal = (int) (0.18f * Board.playableCellCount);
  			for(int i=0; i<subsets.length; i+=2){
  				pairs[i/2][0] = Integer.parseInt(subsets[i]);
  				pairs[i/2][1] = Integer.parseInt(subsets[i+1]);
  			}
  			int currentCount=0;
  			for(int i=0; i<9; i++){
  				for(int j=0; j<9; j++){
  					if(Board.cells[i][j].enabled ){
  						if(Board.cells[i][j].slotA.key !=' ' || Board.cells[i][j].isWaiting){
  							currentCount+=1;
  						}
  					}
  				}
  			}
  			boolean maxReached = false;
  			int iterations=0;
  			// The condition is checked with iterations from 0 to 200, so at most 201 random picks
  			// run. A pick is used only for an enabled, empty, non-waiting, unreserved cell.
  			while(!maxReached && (iterations<=200) && currentCount < maxTickVal){
  				int randIndex = Board.nextRandom( 15000) % pairs.length;
  				int rowIndex = pairs[randIndex][0];
  				int colIndex = pairs[randIndex][1];
  				iterations+=1; //add safety mechanism
  				if(!Board.cells[rowIndex][colIndex].enabled){
  					//do nothing here	
  				}else{
  					if(!Board.cells[rowIndex][colIndex].isWaiting && Board.cells[rowIndex][colIndex].slotA.key==' ' && !Board.cells[rowIndex][colIndex].reserved){
  						Board.cells[rowIndex][colIndex].isWaiting=true;
  						placeRandomLetter(maxTickVal, rowIndex, colIndex);
  						currentCount+=1;
  						if(currentCount >= maxTickVal){
  		  					maxReached = true;
  						}
  					}
  				}
  				
  			}
  			//random picks ran out, fill the remaining cells in order
  			if(iterations > 200 && currentCount < maxTickVal){
  				for(int[] pair : pairs){
  					int rowIndex = pair[0];
  					int colIndex = pair[1];
  					if(Board.cells[rowIndex][colIndex].enabled && !Board.cells[rowIndex][colIndex].isWaiting && Board.cells[rowIndex][colIndex].slotA.key==' ' && !Board.cells[rowIndex][colIndex].reserved){
  						Board.cells[rowIndex][colIndex].isWaiting=true;
  						placeRandomLetter(maxTickVal, rowIndex, colIndex);
  						currentCount+=1;
  						if(currentCount >= maxTickVal){
  							break;
  						}
  					}
  				}
  			}
  		}
  		
		// Updates lastCellPos to the first cell that now holds a needed letter.
		findHintCell();
		Board.refreshBoard();
		Board.resetGrid();
		
  	}
    	/**
    	 * Scans rows, then columns, for an enabled pending cell whose letter matches a word slot
    	 * not yet found. It reads slotB when pendingStatus is 2 and slotA otherwise. The first
    	 * match's row and column go into lastCellPos, and the method returns true.
    	 */
    	private static boolean findHintCell(){
			for(int i=0; i<9; i++){
				for(int j=0; j<9; j++){
					if(Board.cells[i][j].enabled && Board.cells[i][j].pendingStatus != 0){
						char toFind=' ';
						if(Board.cells[i][j].pendingStatus == 2){
							toFind = Board.cells[i][j].slotB.key;
						}else{
							toFind = Board.cells[i][j].slotA.key;
						}
						for(int k=0; k < letterTiles.length; k++){
							if(k < wordLength){
								if(letterTiles[k].label==toFind && !letterTiles[k].visible){
									lastCellPos[0]=i;
									lastCellPos[1]=j;
									return true;
								}
							}else{
								break;
							}
						}
					}
				}
			}
			return false;
  	}
  	private static final int [] lastCellPos = new int[2];
  	
  	/**
  	 * Lengths outside 3 to 9 return an empty string. The index must be within the chosen list.
  	 */
  	public static String getWordFromList(int wordLength, int index){
  		String s = "";
  		switch(wordLength){
	  		case 3:
	  			s= threeLetterWords[index];
	  		break;
	  		case 4:
	  			s= fourLetterWords[index];
	  		break;
	  		case 5:
	  			s= fiveLetterWords[index];
	  		break;
	  		case 6:
	  			s= sixLetterWords[index];
	  		break;
	  		case 7:
	  			s= sevenLetterWords[index];
	  		break;
	  		case 8:
	  			s= eightLetterWords[index];
	  		break;
	  		case 9:
	  			s= nineLetterWords[index];
	  		break;
  		}
  		return s;
  	}
  	/**
  	 * Returns 0 for lengths outside 3 to 9.
  	 */
  	private static int wordListSize(int wordLength){
  		int size =0;
  		switch(wordLength){
  		case 3:
  			size= threeLetterWords.length;
  		break;
  		case 4:
  			size= fourLetterWords.length;
  		break;
  		case 5:
  			size= fiveLetterWords.length;
  		break;
  		case 6:
  			size= sixLetterWords.length;
  		break;
  		case 7:
  			size= sevenLetterWords.length;
  		break;
  		case 8:
  			size= eightLetterWords.length;
  		break;
  		case 9:
  			size= nineLetterWords.length;
  		break;
  	}
  	return size;
  	}
  	
  	/**
  	 * Keeps drawing from poolLetters until the letter matches an unfound slot. It therefore needs
  	 * at least one missing letter, or the loop never ends.
  	 */
  	private static char pickPoolLetter(){
  		boolean failed=true;
  		char result;
  		//retry until the letter is one the word is still missing
  		do{
  			result= poolLetters.get(Board.nextRandom(poolLetters.size()));
  			for(int i=0; i<wordLength; i++){
  				if(letterTiles[i].label == result && !letterTiles[i].visible){
  					failed=false;
  					break;
  				}
  			}
  		}while(failed);
  		return result;
  	}
  /**
   * A preferred pick takes a random remaining letter, swapped for a random used letter when
   * randCheck is at most reusePercent. Once nothing remains, it takes any word letter. A
   * non-preferred pick is a uniform choice from A to Z.
   */
  private static char pickLetter(boolean preferred){
    	char c;
    	if(preferred){
    		if(!remainingLetters.isEmpty()){
    			int randIndex = Board.nextRandom(remainingLetters.size());
    			c = remainingLetters.get(randIndex);
    			if(!usedLetters.isEmpty()){
    				int randCheck = Board.nextRandom(30000) % 100;
    				if(randCheck <= reusePercent){
        				randIndex = Board.nextRandom(usedLetters.size());
        				c = usedLetters.get(randIndex);
    				}
    			}
    		}else{
    			c = poolLetters.get(Board.nextRandom(poolLetters.size()));
    		}
    	}else{
    		alphabetLetters.clear();
    		char [] alphabet = {'A', 'B', 'C', 'D', 'E',
    	    		 'F', 'G', 'H', 'I', 'J',
    	    		 'K', 'L', 'M', 'N', 'O',
    	    		 'P', 'Q', 'R', 'S', 'T',
    	    		 'U', 'V', 'W', 'X', 'Y',
    	    		 'Z'};
    		for(int i=0; i<26; i++){alphabetLetters.add(i, alphabet[i]);}
    		c= alphabetLetters.get(Board.nextRandom(alphabetLetters.size()));
    	}
    	return c;
    }
  
  /**
   * Copies only the key, the countdown and the pressed flag of targA's slotA into targB's slotA.
   */
  public static void copyCell(GameState targA, GameState targB){
  	 targB.slotA.set(targA.slotA.key, targA.slotA.index, targA.slotA.pressed);
  }
  
  /**
   * slot is 1-based and reads levels[slot-1]. Eighteen fields are joined with ~ and no trailing
   * separator. Mode 0 only builds the string; any other mode also writes the goal, category and
   * word index into that mode's map point.
   */
  public String serializeLevel(int mode, int slot){
  	String idList= ""+levels[slot-1].rewardId+"~"+levels[slot-1].rewardAmount+"~"+levels[slot-1].difficulty+
  			"~"+levels[slot-1].moveLimit+"~"+levels[slot-1].thresholds[0]+"~"+levels[slot-1].thresholds[1]+"~"+levels[slot-1].thresholds[2]+"~"+levels[slot-1].thresholds[3]+"~"
  			+levels[slot-1].thresholds[4]+"~"+levels[slot-1].thresholds[5]+"~"+levels[slot-1].category+"~"+levels[slot-1].variant+"~"+levels[slot-1].wordIndex+"~"
  			+levels[slot-1].goal+"~"+levels[slot-1].completed+"~"+levels[slot-1].remaining+"~"
  			+levels[slot-1].extraA+"~"+levels[slot-1].extraB;
   	if(mode != 0){
       	MapPoint place = GameProgress.getLevel(mode);
		place.mapIndex = levels[slot-1].goal;
		place.sortKey = 0;
		place.colorIndex = levels[slot-1].category;
		place.moveCount = levels[slot-1].wordIndex;
		place.lastScore = 0;
		GameProgress.putLevel(mode, place);
	}
   	return idList;
  }
  
  /**
   * Only loads the power count texture at 24 by 24 and draws nothing.
   */
  public void drawPowerCount(){
  		SpriteRenderer2.loadResourceTexture(R.drawable.power_count, 24, 24);
  }
	/**
	 * Builds a level record from default level 4, entry index. A positive field 14 marks the point
	 * as rewarded. The word index is the seeded point id modulo the list size for the length in
	 * field 24: a seeded 9876 with a list of 300 gives 276. That length must be 3 to 9, or the
	 * modulo divides by zero.
	 */
	public String buildLevelString(int index, MapPoint point){
		String [] levelEntry = GameProgress.getDefLevel(4, index);
		boolean posReward = Integer.parseInt(levelEntry[14]) >= 1;
		int negReward=Integer.parseInt(levelEntry[15]);
		point.hasReward=posReward;
		final int BOARD_ID = Integer.parseInt(levelEntry[27]);
		final int WORD_MODE = Integer.parseInt(levelEntry[24]);
		final int INDEX_MODE = Integer.parseInt(levelEntry[26]);
	  	int wordIndex = wordListSize(WORD_MODE);
	  	int index2 = wordIndex;
	  	wordIndex = seededValue(point.pointId)%index2%wordIndex;

	    	point.mapIndex=BOARD_ID;
	    	point.sortKey=0;
	    	point.colorIndex=WORD_MODE;
	    	point.moveCount=wordIndex;
	    	point.lastScore=0;
	    	StringBuilder entryBuffer = new StringBuilder();
	    	// Returns fields 14 onward joined by ~, with field 26 replaced by the new word index.
	    	for(int i=14; i<levelEntry.length; i++){
	    		if(i < levelEntry.length-1){
		    		if(i==26){
		    			entryBuffer.append("").append(wordIndex).append("~");
		    		}else{
			    		entryBuffer.append("").append(levelEntry[i]).append("~");
		    		}
	    		}else{
		    		entryBuffer.append("").append(levelEntry[i]);
	    		}
	    	}
	    	return entryBuffer.toString();
	}
	/**
	 * Looks up the word for the record's length and index, then shows the alert banner with the
	 * move total, power type, reward fields and that word.
	 */
	public static void saveLevelResult(MapPoint point, String [] levelData){
		final int WORD_MODE = Integer.parseInt(levelData[24]);
		final int INDEX_MODE = Integer.parseInt(levelData[26]);
		final String WORD = getWordFromList(WORD_MODE, INDEX_MODE);
		GameScreen.drawAlertBanner(4, 0, Integer.parseInt(levelData[27]), Integer.parseInt(levelData[17]), Integer.parseInt(levelData[14]),
	       		 Integer.parseInt(levelData[15]), WORD);
	}
	/**
	 * Sets no state; initialize must still run before a level starts.
	 */
	public WordManiaGame(){}
}
