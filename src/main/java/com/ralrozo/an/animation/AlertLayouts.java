/*
 * Builds a shared catalogue of AnimatedSprite objects held in public static fields, so any code
 * can read them once they are set. Each sprite is constructed from a leading int, optionally an
 * image file name, and eight more ints. The static initSquareAlert sets only squareAlert, while
 * the instance method initAlerts assigns the other alert sprites, including six entries in
 * alertFrames. A field stays null until the init method that assigns it has run, so callers must
 * run the matching init before reading it.
 */
package com.ralrozo.an.animation;

public class AlertLayouts {
    public static AnimatedSprite fbAlertWide;
    public static AnimatedSprite fbAlertShort;
    public static AnimatedSprite fbAlertCompact;
    public static AnimatedSprite squareAlert;
    public static AnimatedSprite squareAlertSmall;
    public static AnimatedSprite squareAlertMedium;
    public static AnimatedSprite squareAlertLarge;
    public static AnimatedSprite placeholderAlert;
    /**
     * Created with length 6 by initAlerts and filled by its loop; null before that call.
     */
    public static AnimatedSprite[] alertFrames;
    public static AnimatedSprite fbAlertCard;
    public static AnimatedSprite fbAlertBanner;
    public static AnimatedSprite tallPanel;
    public static AnimatedSprite tallBanner;
    public static AnimatedSprite fbAlertMedium;
    public static AnimatedSprite largePanel;
    public static AnimatedSprite squareAlertXl;
    public static AnimatedSprite fbAlertStandard;
    public static AnimatedSprite rateItAlert;
    public static AnimatedSprite commonAlert;
    public static AnimatedSprite commonAlertWide;
    public static AnimatedSprite largePanelAlt;
    public static AnimatedSprite fbAlertSlim;
    public static AnimatedSprite fbAlertBold;
    public static AnimatedSprite fbAlertPlain;
    public static AnimatedSprite fbAlertLight;
    public static AnimatedSprite squareAlertBig;
    public static AnimatedSprite posterPanel;
    public static AnimatedSprite fbAlertNarrow;
    public static AnimatedSprite noMoreTapsAlert;
    public static AnimatedSprite fbAlertTall;
    
    /**
     * Static, so it can run without an instance; it touches only squareAlert, which initAlerts
     * never assigns.
     */
    public static void initSquareAlert() {
        squareAlert = new AnimatedSprite(-95381962, "alert_square.png", 260, 260, 160, 240, 260, 260, 300, 300);
    }
    
    /**
     * Writes static fields from an instance method, so a caller needs an object just to trigger
     * it; each call replaces every sprite it sets with a new object.
     */
    public void initAlerts() {
        fbAlertShort = new AnimatedSprite(-96305483, "fb_alert.png", 280, 175, 160, 240, 280, 175, 300, 300);
        fbAlertNarrow = new AnimatedSprite(-95381962, "fbalert.png", 190, 240, 160, 260, 228, 288, 300, 500);
        squareAlertMedium = new AnimatedSprite(-95381962, "alert_square.png", 260, 260, 160, 260, 260, 260, 300, 300);
        squareAlertLarge = new AnimatedSprite(-95381962, "alert_square.png", 260, 260, 160, 260, 260, 260, 300, 300);
        noMoreTapsAlert = new AnimatedSprite(-95381962, "no_moretaps_alert.png", 256, 217, 160, 260, 267, 200, 300, 300);
        fbAlertWide = new AnimatedSprite(-96305483, "fb_alert.png", 280, 210, 160, 240, 280, 210, 320, 300);
        fbAlertTall = new AnimatedSprite(-95381962, "fbalert.png", 190, 260, 160, 260, 190, 260, 230, 280);

        alertFrames = new AnimatedSprite[6];
        // The loop bound of 6 must match the array length above, or the loop overruns or leaves
        // null slots.
        for (int i = 0; i < 6; i++) {
            // Uses the constructor overload without a file name, and all six frames get identical
            // arguments.
            alertFrames[i] = new AnimatedSprite(17827667, 256, 256, 160, 240, 256, 256, 320, 320);
        }

        fbAlertCard = new AnimatedSprite(-96305483, "fb_alert.png", 250, 156, 160, 240, 220, 138, 320, 300);
        fbAlertBanner = new AnimatedSprite(-96305483, "fb_alert.png", 320, 200, 160, 240, 260, 163, 300, 300);
        tallPanel = new AnimatedSprite(264984597, 300, 350, 160, 240, 264, 308, 400, 480);
        tallBanner = new AnimatedSprite(264984597, 256, 512, 160, 240, 256, 512, 400, 700);
        fbAlertPlain = new AnimatedSprite(-96305483, "fb_alert.png", 250, 175, 160, 240, 250, 175, 320, 300);
        // Same arguments as fbAlertPlain, but still a separate instance.
        fbAlertMedium = new AnimatedSprite(-96305483, "fb_alert.png", 250, 175, 160, 240, 250, 175, 320, 300);
        // The seventh and eighth arguments are half the third and fourth: 388/2 = 194 and 544/2 =
        // 272.
        largePanel = new AnimatedSprite(131687633, 388, 544, 160, 240, 194, 272, 300, 350);
        squareAlertXl = new AnimatedSprite(-95381962, "alert_square.png", 260, 260, 160, 240, 260, 260, 300, 300);
        fbAlertStandard = new AnimatedSprite(-96305483, "fb_alert.png", 250, 175, 160, 240, 250, 175, 300, 300);

        // Common Alert
        commonAlert = new AnimatedSprite(-95381962, "alert_common.png", 280, 340, 160, 250, 260, 316, 320, 400);
        commonAlertWide = new AnimatedSprite(-95381962, "alert_common.png", 280, 340, 160, 280, 260, 316, 400, 400);

        // Same arguments as largePanel, built as its own object.
        largePanelAlt = new AnimatedSprite(131687633, 388, 544, 160, 240, 194, 272, 300, 350);
        fbAlertLight = new AnimatedSprite(-96305483, "fb_alert.png", 250, 175, 160, 240, 250, 175, 300, 300);
        squareAlertBig = new AnimatedSprite(-95381962, "alert_square.png", 280, 280, 160, 250, 280, 280, 320, 320);
        fbAlertSlim = new AnimatedSprite(-96305483, "fb_alert.png", 240, 130, 160, 240, 240, 130, 300, 300);
        fbAlertBold = new AnimatedSprite(-96305483, "fb_alert.png", 280, 210, 160, 240, 240, 180, 320, 300);
        // Here the scale factor is 0.4: 650 × 0.4 = 260 and 990 × 0.4 = 396.
        posterPanel = new AnimatedSprite(1083338784, 650, 990, 160, 240, 260, 396, 300, 420);

        //RateIt
        rateItAlert = new AnimatedSprite(-96305483, "rateit_alert.png", 260, 140, 160, 240, 220, 118, 300, 300);

        squareAlertSmall = new AnimatedSprite(-95381962, "alert_square.png", 260, 260, 160, 240, 260, 260, 300, 300);
        fbAlertCompact = new AnimatedSprite(-96305483, "fb_alert.png", 280, 210, 160, 240, 280, 210, 320, 300);
    }

}
