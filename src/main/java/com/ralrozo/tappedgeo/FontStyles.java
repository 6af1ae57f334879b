/*
 * Builds the app's text styles into public static fields that the rest of the UI reads directly.
 * initStyles creates each bitmap-font renderer from a character string and loads it from a font
 * asset with its colour and float arguments. It then builds five Android Paint objects for text
 * drawn on a canvas. Every field stays null until initStyles runs, so it must be called, with
 * AppContext already able to supply a Context, before any screen reads a style. A second call
 * replaces every renderer and paint with new objects.
 */
package com.ralrozo.tappedgeo;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.gllibrary.text.FontRenderer;

/**
 * Holds no instance state; every member is static and shared, so a caller that changes a Paint or
 * renderer it reads from here changes it for every other reader too.
 */
public class FontStyles {

	/**
	 * The five Paint fields are built last in initStyles from Typefaces loaded from the PoetsenOne
	 * and CarterOne assets, for text drawn through android.graphics rather than through a
	 * FontRenderer.
	 */
	public static Paint yellowPoetsenPaint;
	public static Paint strokePoetsenPaint;
	public static Paint carterWhitePaint;
	public static Paint carterShadowPaint;
	public static Paint poetsenWhitePaint;

	/**
	 * Each FontRenderer field below is assigned in initStyles, and its constructor string, font
	 * asset and colours together define that style. Styles sharing a font can still differ, as
	 * with the eleven built from script1rager.ttf.
	 */
	public static FontRenderer scriptLetterStyle;
	public static FontRenderer scoreDigitStyle;
	public static FontRenderer lowerScriptStyle;	
	public static FontRenderer mixedScriptStyle;
	/**
	 * One of four styles, with blankCarterStyle, blankMerkinStyle and blankLemonStyle, built with
	 * the no-argument FontRenderer constructor instead of a character string.
	 */
	public static FontRenderer blankStyle;
	public static FontRenderer mixedNumberScriptStyle;
	public static FontRenderer comboStyle;
	public static FontRenderer syncStatusStyle;
	public static FontRenderer alphabetScriptStyle;
	public static FontRenderer multiplierStyle;
	public static FontRenderer refillDaysStyle;
	public static FontRenderer readyGoStyle;
	public static FontRenderer connectStyle;
	
	public static FontRenderer carterAlphabetStyle;
	public static FontRenderer carterPlainStyle;
	public static FontRenderer blankCarterStyle;
	
	public static FontRenderer storeyLevelStyle;
	public static FontRenderer storeyUpdateStyle;
	/**
	 * The array reference is final and holds exactly five slots, indices 0 to 4, but initStyles
	 * fills each slot; a caller computing an index must keep it in that range or Java throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final FontRenderer[] colorVariantStyles = new FontRenderer[5];
	public static FontRenderer scoreTitleStyle;
	
	public static FontRenderer poetsenAlphabetStyle;
	public static FontRenderer poetsenDigitStyle;
	public static FontRenderer poetsenLowerStyle;
	public static FontRenderer purpleDigitStyle;
	public static FontRenderer titanDigitStyle;
	public static FontRenderer blankMerkinStyle;
	public static FontRenderer merkinNumberStyle;
	
	public static FontRenderer wrongDirectStyle;
	
	public static FontRenderer blankLemonStyle;
	public static FontRenderer lemonTextStyle;
	
	// Builds the bitmap font renderers and the text paints used by the UI.
	public static void initStyles(){
		// assetName starts as null and holds the font path for each block from the
		// TT_Masters_Black heading onward; the script1rager and CarterOne blocks above that
		// heading pass their path as a literal instead.
		String assetName=null;
		// tf carries the Typeface loaded by the most recent createFromAsset call and is read by
		// the paint block that follows it.
		Typeface tf=null;
		
		//script1rager
		FontStyles.scriptLetterStyle = new FontRenderer("ABCEHIKLMNOPRSTWYZ ");
		// Color.rgb packs three 0-255 channels into an opaque ARGB int, so rgb(242, 201, 139)
		// becomes 0xFFF2C98B; every colour argument in this method is either such a packed value
		// or an android.graphics.Color constant.
		FontStyles.scriptLetterStyle.loadFont(AppContext.getContext(), "Font/script1rager.ttf",
						30.0f, Color.rgb(242, 201, 139),
						true, 7.0f, Color.rgb(84, 43, 20),
						2.0f,1.0f,1.0f, Color.rgb(84, 43, 20));

		// The first float is 30.0f in most calls; it is raised to 40 here, 54 for readyGoStyle and
		// 56 for the colour variants, and lowered to 28, 25 and 20 in three later styles.
		FontStyles.scoreDigitStyle = new FontRenderer("-0123456789");
		FontStyles.scoreDigitStyle.loadFont(AppContext.getContext(), "Font/script1rager.ttf",
						40.0f, Color.rgb(255, 255, 255),
						true, 4.0f, Color.rgb(148, 54, 44),
						1.0f,1.0f,1.0f, Color.rgb(148, 54, 44));
		FontStyles.lowerScriptStyle = new FontRenderer(" acefGhHikKLlmnruWy");
		FontStyles.lowerScriptStyle.loadFont(AppContext.getContext(), "Font/script1rager.ttf",
				30.0f, Color.rgb(236, 250, 19),
				true, 5.0f, Color.rgb(198, 68, 10),
				1.0f,1.0f,1.0f, Color.rgb(170, 36, 41));
		// mixedScriptStyle and blankStyle pass -1.0f for the second and third trailing floats,
		// where most styles pass positive values.
		FontStyles.mixedScriptStyle = new FontRenderer("a!CcdDe&FhilmMnoprSstu ");
		FontStyles.mixedScriptStyle.loadFont(AppContext.getContext(), "Font/script1rager.ttf",
				30.0f, Color.rgb(255, 255, 255),
				true, 4.0f, Color.rgb(37, 86, 14),
				3.0f,-1.0f,-1.0f,  Color.rgb(37, 86, 14));
		FontStyles.blankStyle = new FontRenderer();
		FontStyles.blankStyle.loadFont(AppContext.getContext(), "Font/script1rager.ttf",
				30.0f, Color.rgb(255, 255, 255),
				true, 4.0f, Color.rgb(122, 41, 35),
				3.0f,-1.0f,-1.0f,  Color.rgb(122, 41, 35));
		FontStyles.mixedNumberScriptStyle = new FontRenderer("1234567890aDd%-sxy ");
		FontStyles.mixedNumberScriptStyle.loadFont(AppContext.getContext(), "Font/script1rager.ttf",
				30.0f, Color.rgb(255, 255, 255),
				true, 5.0f, Color.rgb(18, 60, 2),
				3.0f,1.0f,1.0f, Color.rgb(18, 60, 2));

			// comboStyle swaps the usual pairing: the dark red (148, 54, 44) that scoreDigitStyle
			// uses as its second colour is the main colour here, with white in both later colour
			// slots.
			FontStyles.comboStyle = new FontRenderer("Combo12 ");
			FontStyles.comboStyle.loadFont(AppContext.getContext(), "Font/script1rager.ttf",
					30.0f, Color.rgb(148, 54, 44),
					true, 7.0f, Color.rgb(255, 255, 255),
					1.0f,1.0f,1.0f, Color.rgb(255, 255, 255));
			FontStyles.syncStatusStyle = new FontRenderer("SyncChekAlptsdProg");
			FontStyles.syncStatusStyle.loadFont(AppContext.getContext(), "Font/script1rager.ttf",
					30.0f, Color.WHITE,
					true, 5.0f, Color.rgb(7, 43, 101),
					1.0f,1.0f,1.0f, Color.DKGRAY);
			FontStyles.alphabetScriptStyle = new FontRenderer(" ABCDFGLOQRSTUPENa!bcdeghfi+kl-mno0p12r3s4t5u6v789y:w");
			FontStyles.alphabetScriptStyle.loadFont(AppContext.getContext(), "Font/script1rager.ttf",
					30.0f, Color.WHITE,
					true, 5.0f, Color.rgb(55, 10, 10),
					1.0f,1.0f,1.0f, Color.DKGRAY);
			FontStyles.multiplierStyle = new FontRenderer("x1350");
			FontStyles.multiplierStyle.loadFont(AppContext.getContext(), "Font/script1rager.ttf",
					30.0f, Color.rgb(255, 255, 255),
					true, 5.0f, Color.rgb(198, 68, 10),
					1.0f,1.0f,1.0f, Color.rgb(198, 68, 10));
			FontStyles.refillDaysStyle = new FontRenderer("RefilDays0123456789 ");
			FontStyles.refillDaysStyle.loadFont(AppContext.getContext(), "Font/script1rager.ttf",
					30.0f, Color.rgb(255, 255, 255),
					true, 5.0f, Color.rgb(153, 11, 61),
					1.0f,1.0f,1.0f, Color.rgb(153, 11, 61));
			//CarterOne
			FontStyles.carterAlphabetStyle = new FontRenderer("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 *%.-&$+!:?/,''");
			
			// carterAlphabetStyle shares its white and (18, 60, 2) green with carterWhitePaint
			// near the end, which uses that green as its shadow colour.
			FontStyles.carterAlphabetStyle.loadFont(AppContext.getContext(), "Font/CarterOne.ttf",
					30.0f, Color.rgb(255, 255, 255),
					true, 5.0f, Color.rgb(18, 60, 2),
					1.0f,1.0f,1.0f, Color.rgb(18, 60, 2));
			
			FontStyles.blankCarterStyle = new FontRenderer();
			FontStyles.blankCarterStyle.loadFont(AppContext.getContext(), "Font/CarterOne.ttf",
					30.0f, Color.rgb(11, 34, 134),
					true, 3.0f, Color.WHITE,
					2.0f,1.0f,2.0f, Color.WHITE);
			// readyGoStyle is the only CarterOne style whose first float is not 30.0f; it uses
			// 54.0f.
			FontStyles.readyGoStyle = new FontRenderer("ReadyGo.");
			FontStyles.readyGoStyle.loadFont(AppContext.getContext(), "Font/CarterOne.ttf",
					54.0f, Color.WHITE,
					true, 4.0f, Color.BLACK,
					2.0f,1.0f,2.0f, Color.BLACK);
			FontStyles.connectStyle = new FontRenderer("oCnectFabokAhivms pld:0123456789/");
			FontStyles.connectStyle.loadFont(AppContext.getContext(), "Font/CarterOne.ttf",
					30.0f, Color.rgb(255, 255, 255),
					true, 5.0f, Color.rgb(122, 41, 35),
					2.0f,1.0f,1.0f, Color.rgb(122, 43, 35));
			FontStyles.carterPlainStyle = new FontRenderer("ABCDEFGHIJKLMNOPQRSTUVWXY.oabcedfghijkmln:qrstuvwxyz1234567890 'p-%&$+!?/,*=");
			FontStyles.carterPlainStyle.loadFont(AppContext.getContext(), "Font/CarterOne.ttf",
					30.0f, Color.WHITE,
					true, 2.0f, Color.BLACK,
					2.0f,1.0f,1.0f, Color.DKGRAY);
			//TT_Masters_Black
		
			assetName="Font/TT_Masters_Black.otf";
			// storeyUpdateStyle and storeyLevelStyle read assetName, so the TT_Masters_Black path
			// assigned just above must come first; moving these blocks above that assignment would
			// pass the initial null.
			FontStyles.storeyUpdateStyle = new FontRenderer("spdateSTOREYCLUPDAr0123456789.");
			
			FontStyles.storeyUpdateStyle.loadFont(AppContext.getContext(), assetName,
					30.0f, Color.rgb(255,255,255),
					true, 5.0f, Color.rgb(58,89,26),
					1.0f,1.0f,1.0f, Color.rgb(58,89,26));
			
			FontStyles.storeyLevelStyle = new FontRenderer("oaterNOLevladrsATER0123456789 ");
			FontStyles.storeyLevelStyle.loadFont(AppContext.getContext(), assetName,
					30.0f, Color.WHITE,
					true, 5.0f, Color.rgb(122, 41, 35),
					1.0f,1.0f,1.0f, Color.rgb(122, 41, 35));
			//TT_Masters_Black
			assetName="Font/TT_Masters_Black.otf";
			// The five colour variants share one character string, the TT_Masters_Black font and
			// 56.0f, and differ only in colour. Index 0 is yellow with black in both later colour
			// slots. Indices 1 to 4 use (255, 0, 255), (0, 128, 0), (200, 80, 255) and (70, 50,
			// 255) with white.
			FontStyles.colorVariantStyles[0] = new FontRenderer("ACDEFGHIJLMNOPRSTUVWY !.noru");
			FontStyles.colorVariantStyles[0].loadFont(AppContext.getContext(), assetName,
								56.0f, Color.YELLOW,
								true, 4.0f, Color.BLACK,
								2.0f,1.0f,2.0f, Color.BLACK);
			FontStyles.colorVariantStyles[1] = new FontRenderer("ACDEFGHIJLMNOPRSTUVWY !.noru");
			FontStyles.colorVariantStyles[1].loadFont(AppContext.getContext(), assetName,
								56.0f, Color.rgb(255, 0, 255),
								true, 4.0f, Color.WHITE,
								2.0f,1.0f,2.0f, Color.WHITE);
			
			FontStyles.colorVariantStyles[2] = new FontRenderer("ACDEFGHIJLMNOPRSTUVWY !.noru");
			FontStyles.colorVariantStyles[2].loadFont(AppContext.getContext(), assetName,
								56.0f, Color.rgb(0, 128, 0),
								true, 4.0f, Color.WHITE,
								2.0f,1.0f,2.0f, Color.WHITE);
			
			FontStyles.colorVariantStyles[3] = new FontRenderer("ACDEFGHIJLMNOPRSTUVWY !.noru");
			FontStyles.colorVariantStyles[3].loadFont(AppContext.getContext(), assetName,
								56.0f, Color.rgb(200, 80, 255),
								true, 4.0f, Color.WHITE,
								2.0f,1.0f,2.0f, Color.WHITE);
			FontStyles.colorVariantStyles[4] = new FontRenderer("ACDEFGHIJLMNOPRSTUVWY !.noru");
			FontStyles.colorVariantStyles[4].loadFont(AppContext.getContext(), assetName,
								56.0f, Color.rgb(70, 50, 255),
								true, 4.0f, Color.WHITE,
								2.0f,1.0f,2.0f, Color.WHITE);
			
			// scoreTitleStyle still takes the TT_Masters_Black path from assetName, so it has to
			// stay above the PoetsenOne assignment below, which would otherwise change its font.
			FontStyles.scoreTitleStyle = new FontRenderer("ABCDEFGHIJKLMNOPQRSTUY 0123456789");
			FontStyles.scoreTitleStyle.loadFont(AppContext.getContext(), assetName,
					28.0f, Color.WHITE,
					true, 3.0f, Color.rgb(55, 62, 0),
					2.0f,2.0f,2.0f, Color.DKGRAY);

			//PoetsenOne
			assetName="Font/PoetsenOne.ttf";
			// purpleDigitStyle pairs a yellow fill with (126, 0, 255), the same two colours
			// yellowPoetsenPaint later uses as text colour and shadow colour.
			FontStyles.purpleDigitStyle = new FontRenderer("0123456789");
			FontStyles.purpleDigitStyle.loadFont(AppContext.getContext(), assetName,
					30.0f, Color.YELLOW,
					true, 5.0f, Color.rgb(126, 0, 255),
					2.0f,2.0f,2.0f, Color.rgb(126, 0, 255));
			
			FontStyles.poetsenAlphabetStyle = new FontRenderer("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 %.-&$+!:?/,'*=");
			FontStyles.poetsenAlphabetStyle.loadFont(AppContext.getContext(), assetName,
					30.0f, Color.WHITE,
					true, 2.0f, Color.rgb(50, 50, 50),
					2.0f,2.0f,2.0f, Color.DKGRAY);
			
			FontStyles.poetsenLowerStyle = new FontRenderer(" acCdefhilmnoRrstVWwy");
			FontStyles.poetsenLowerStyle.loadFont(AppContext.getContext(), assetName,
					30.0f, Color.rgb(41, 4, 147),
					true, 5.0f, Color.rgb(255, 255, 255),
					1.0f,1.0f,1.0f, Color.WHITE);
			
			FontStyles.poetsenDigitStyle = new FontRenderer("0123456789 ");
			FontStyles.poetsenDigitStyle.loadFont(AppContext.getContext(), assetName,
					25.0f, Color.WHITE,
					true, 1.0f, Color.WHITE,
					2.0f,2.0f,2.0f, Color.DKGRAY);
			//TITAN ONE
			assetName="Font/TitanOne.ttf";
			FontStyles.titanDigitStyle = new FontRenderer("0123456789 ");
			FontStyles.titanDigitStyle.loadFont(AppContext.getContext(), assetName,
					36.0f, Color.rgb(255, 255, 128),
					true, 3.0f, Color.BLACK,
					2.0f,2.0f,2.0f, Color.DKGRAY);
			//MERKIN
			assetName="Font/Merkin.ttf";
			// The Merkin block builds three styles, including wrongDirectStyle, which is loaded
			// from this font because assetName is not reassigned until the Lemon heading.
			FontStyles.blankMerkinStyle = new FontRenderer();
			FontStyles.blankMerkinStyle.loadFont(AppContext.getContext(), assetName,
					30.0f, Color.WHITE,
					true, 3.0f, Color.BLACK,
					2.0f,1.0f,1.0f, Color.DKGRAY);
			FontStyles.merkinNumberStyle = new FontRenderer("0123456789 %-");
			// merkinNumberStyle, blankLemonStyle and lemonTextStyle pass 0.0f for all three
			// trailing floats.
			FontStyles.merkinNumberStyle.loadFont(AppContext.getContext(), assetName,
					30.0f, Color.WHITE,
					true, 2.0f, Color.BLACK,
					0.0f,0.0f,0.0f, Color.DKGRAY);
			
			FontStyles.wrongDirectStyle = new FontRenderer("02-Wrong Diect!Slw");
			FontStyles.wrongDirectStyle.loadFont(AppContext.getContext(), assetName,
					30.0f, Color.rgb(230, 29, 71),
					true, 5.0f, Color.WHITE,
					2.0f,1.0f,2.0f, Color.WHITE);
			//Lemon
			assetName="Font/Lemon_Regular.ttf";
			FontStyles.blankLemonStyle = new FontRenderer();
			FontStyles.blankLemonStyle.loadFont(AppContext.getContext(), assetName,
					30.0f, Color.WHITE,
					true, 2.0f, Color.BLACK,
					0.0f,0.0f,0.0f, Color.GRAY);
			
			// lemonTextStyle uses 20.0f, the smallest first float in this method.
			FontStyles.lemonTextStyle = new FontRenderer(" acdegil,n.opPrsTtuvy");
			FontStyles.lemonTextStyle.loadFont(AppContext.getContext(), assetName,
					20.0f, Color.WHITE,
					true, 2.0f, Color.BLACK,
					0.0f,0.0f,0.0f, Color.GRAY);
			
			//PoetsenOne paints
			tf = Typeface.createFromAsset(AppContext.getContext().getAssets(), "Font/PoetsenOne.ttf");
			
			// yellowPoetsenPaint and strokePoetsenPaint share the PoetsenOne Typeface loaded into
			// tf just above.
			FontStyles.yellowPoetsenPaint = new Paint();
			// Each paint in this method turns on anti-aliasing, which smooths glyph edges, and
			// bitmap filtering, which only affects bitmaps drawn with the paint.
			FontStyles.yellowPoetsenPaint.setAntiAlias(true);
			FontStyles.yellowPoetsenPaint.setFilterBitmap(true);
			FontStyles.yellowPoetsenPaint.setTextSize(30.0f);
			FontStyles.yellowPoetsenPaint.setTypeface(tf);
			FontStyles.yellowPoetsenPaint.setColor(Color.YELLOW);
			// setShadowLayer takes radius, dx, dy and colour, so (2, 2, 2, purple) blurs the
			// shadow by 2 and offsets it 2 pixels right and 2 down.
			FontStyles.yellowPoetsenPaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.rgb(126, 0, 255));
			
			// strokePoetsenPaint differs from yellowPoetsenPaint in its 32.0f text size, its 2.0f
			// stroke width and its dark grey shadow.
			FontStyles.strokePoetsenPaint = new Paint();
			FontStyles.strokePoetsenPaint.setAntiAlias(true);
			FontStyles.strokePoetsenPaint.setFilterBitmap(true);
			FontStyles.strokePoetsenPaint.setTextSize(32.0f);
			FontStyles.strokePoetsenPaint.setStrokeWidth(2.0f);
			FontStyles.strokePoetsenPaint.setTypeface(tf);
			FontStyles.strokePoetsenPaint.setColor(Color.YELLOW);
			FontStyles.strokePoetsenPaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.DKGRAY);
			
			// result is not used
			Math.round(SpriteRenderer2.toVirtualY(SpriteRenderer2.unitScale*5.0f));
			
			//CarterOne paints
			tf = Typeface.createFromAsset(AppContext.getContext().getAssets(), "Font/CarterOne.ttf");
			
			// carterWhitePaint draws white text with a tighter shadow, radius 1 and offset 1, in
			// the green used by carterAlphabetStyle.
			FontStyles.carterWhitePaint = new Paint();
			FontStyles.carterWhitePaint.setAntiAlias(true);
			FontStyles.carterWhitePaint.setFilterBitmap(true);
			FontStyles.carterWhitePaint.setTextSize(30.0f);
			FontStyles.carterWhitePaint.setTypeface(tf);
			FontStyles.carterWhitePaint.setColor(Color.rgb(255, 255, 255));
			FontStyles.carterWhitePaint.setShadowLayer(1.0f, 1.0f, 1.0f, Color.rgb(18, 60, 2));
			
			tf = Typeface.createFromAsset(AppContext.getContext().getAssets(), "Font/CarterOne.ttf");

			// carterShadowPaint puts a white shadow of radius 2, offset 2 and 2, under white text,
			// so the shadow shows as a soft white edge rather than a dark drop shadow.
			FontStyles.carterShadowPaint = new Paint();
			FontStyles.carterShadowPaint.setAntiAlias(true);
			FontStyles.carterShadowPaint.setFilterBitmap(true);
			FontStyles.carterShadowPaint.setTextSize(30.0f);
			FontStyles.carterShadowPaint.setTypeface(tf);
			FontStyles.carterShadowPaint.setColor(Color.rgb(255, 255, 255));
			FontStyles.carterShadowPaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.rgb(255, 255, 255));
			
			// result is not used
			Math.round(SpriteRenderer2.toVirtualY(SpriteRenderer2.unitScale*5.0f));

			//poetsenWhitePaint
			tf = Typeface.createFromAsset(AppContext.getContext().getAssets(), "Font/PoetsenOne.ttf");

			// poetsenWhitePaint matches yellowPoetsenPaint in size and shadow geometry but draws
			// white text over a dark grey shadow, using the Typeface loaded just above.
			FontStyles.poetsenWhitePaint = new Paint();
			FontStyles.poetsenWhitePaint.setAntiAlias(true);
			FontStyles.poetsenWhitePaint.setFilterBitmap(true);
			FontStyles.poetsenWhitePaint.setTextSize(30.0f);
			FontStyles.poetsenWhitePaint.setTypeface(tf);
			FontStyles.poetsenWhitePaint.setColor(Color.rgb(255, 255, 255));
			FontStyles.poetsenWhitePaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.DKGRAY);
		
	}
}
