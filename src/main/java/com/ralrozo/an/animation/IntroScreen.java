/*
 * Runs the game's intro: an Android VideoView inside a FrameLayout that slides in, plus a GL-drawn
 * sequence of six timed captions over a background sprite, ending in transitions into the level.
 * createViews must run before attachListeners and startVideo, since they use the views it builds.
 * reset must run before drawFrame reaches states 2 to 5, because it creates the transition Tween
 * and fills the scene array. drawFrame is called each frame and branches on state: 2 plays
 * captions, 3 freezes caption timing while a skip dialog is open, 4 and 5 run Tween-driven exit
 * transitions, and other values draw nothing. currentScene, introDone and textFader are static, so
 * caption progress is shared by every instance.
 */
package com.ralrozo.an.animation;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.GameScreen;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.control.ControlState;
import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.gllibrary.music.MusicServiceConnection;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.InputDialog;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

public class IntroScreen {

    private VideoView videoView;
    private FrameLayout container;
    /**
     * Drives the exit transitions of states 4 and 5; reset replaces it with a new Tween, and it is
     * rewound whenever a transition finishes so the next one starts from zero.
     */
    private Tween transition;
    /**
     * Milliseconds the current scene has been shown, recorded each frame in state 2 so that state
     * 3 can rebuild shownAt from it and keep the timer frozen.
     */
    private long sceneElapsed;
    /**
     * Six captions in display order, indexed by currentScene; rebuilt on every reset so their
     * timestamps and tweens start fresh.
     */
    private final IntroScene[] sceneHolder=new IntroScene[6];
    /**
     * Virtual Y of the caption line; stays at -100 until the video is prepared, then is computed
     * from the screen size.
     */
    private float textY =-100;
    /**
     * State saved by pauseForSkipPrompt and restored by either skip-video dialog button.
     */
    private int prevMode=0;
    public boolean enabled=false;
    public boolean loaded=false;
    /**
     * Index into sceneHolder; static, so all instances share it, and it keeps its value until
     * reset sets it back to 0.
     */
    private static int currentScene;
    /**
     * Drawing mode read by drawFrame: 0 after reset, 2 once the video starts, 3 while the
     * skip-video dialog is open, 4 and 5 for the exit transitions, and 1 after the split
     * transition finishes.
     */
    public int state =0;

    /**
     * Returns the intro to its first caption and enables it, creating fresh scenes and a new
     * transition. If music is on, the main menu and renderer are both in state 1 and a music
     * service is available, the music fades out over 1000 ms.
     */
    public void reset(){

        skipping=false;
        currentScene =0;
        enabled = true;
        state=0;
        transition = new Tween();
        transition.resetProgress();
        textFader.resetProgress();
        sceneHolder[0] = new IntroScene("Tom playing outside his home","", 2000,1000);
        sceneHolder[1] = new IntroScene("Aliens abduct him","",1500, 1000);
        sceneHolder[2] = new IntroScene("Alien spaceship hit by a missile","",1500,1000);
        sceneHolder[3] = new IntroScene("Tom escape aliens ","",2000,1000);
        sceneHolder[4] = new IntroScene("Solve puzzles en route","",3000,1000);
        sceneHolder[5] = new IntroScene("Tackle alien fruit puzzles,","help tom reach his home",1000,0);

        // Rewinds each scene's tween and clears fadeStartAt, because drawTitleFade treats a zero
        // fadeStartAt as a fade-out that has not started yet.
        for (int i = 0; i < 6; i++) {
            sceneHolder[i].tween.resetProgress();
            sceneHolder[i].fadeStartAt = 0;
        }
        introDone=false;
        if (MainMenuScreen.isMusicOn() && MainMenuScreen.getState() == 1
                && GameRenderer.gameState == 1 && MusicServiceConnection.getService() != null) {
            MusicServiceConnection.getService().fadeOut(1000);
        }

    }


    /**
     * Must run after createViews. Moves the container one screen width to the left so it starts
     * off screen, sets textY once the video is prepared, and on completion hides the video and
     * stores the played flag.
     */
    public void attachListeners() {
        container.setX(container.getX() - IGT_GameActivity.measuredWidth);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Half the screen height plus half of 85% of the width, converted to virtual
                // coordinates; on a 1080 by 1920 screen this is 960 + 459 = 1419 pixels before
                // conversion.
                textY = SpriteRenderer2.toVirtualY((IGT_GameActivity.measuredHeight* 0.5f) + (((IGT_GameActivity.measuredWidth*0.85f))) / 2f);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.setVisibility(View.INVISIBLE);
                IGT_GameActivity.preferences.setBoolean("VideoPlayed", true, true);
            }
        });
    }

    /**
     * Builds a full-screen, centered container holding an invisible VideoView that points at the
     * intro clip in the app's raw resources; the video reuses the container's layout params, so it
     * also fills the parent.
     */
    public void createViews(Context context) {

        container = new FrameLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));
        videoView = new VideoView(context);
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.intro_video);
        videoView.setVideoURI(uri);
        videoView.setLayoutParams(container.getLayoutParams());
        videoView.setVisibility(View.INVISIBLE);
        container.addView(videoView);

    }



    /**
     * Switches drawFrame to caption mode, shows and starts the video, and slides the container in
     * from the left.
     */
    public void startVideo() {
        state = 2;
        videoView.setVisibility(View.VISIBLE);
        videoView.start();

        // Setting X to minus one width and then animating the translation by the same width always
        // ends at X = 0, whatever offset attachListeners applied; the overshoot interpolator makes
        // it pass slightly beyond before settling.
        container.setX(-IGT_GameActivity.measuredWidth);
        container.animate().translationXBy(IGT_GameActivity.measuredWidth)  // Slide in
                .setDuration(800)
                .setInterpolator(new OvershootInterpolator()); // Nice bounce

        IGT_GameActivity.preferences.setBoolean("VideoPlayed", true, true);}

        public FrameLayout getContainer(){
        return container;
        }


    /**
     * Draws according to state; states 4 and 5 also advance the transition tween and switch to
     * state 2 or 1 when it is done.
     */
    public void drawFrame() {

        if(state ==4){//flip down fade out side;

            float easedFlipY = transition.easeFixed(10f,240f,0f,15f,28);
            float easedFlipA = Easing.interpolate(0f,240f,100f,0f,easedFlipY);
            // Leaves the flip when the eased value is at or below 15 or the tween has finished, so
            // a tween that ends short of 15 still exits. The transition is rewound for reuse, and
            // the level is started only if ControlState reports it is not ready yet.
            if(easedFlipY <= 15f || transition.isDone()){
                IGT_GameActivity.messageHandler.sendEmptyMessage(8);
                state = 2;
                transition.resetProgress();

                if(!ControlState.levelReady){
                    MainMenuScreen.startLevel();
                }

            }

            // easedFlipA is on a 0 to 100 scale, hence the division to get the sprite's 0 to 1
            // alpha.
            SpriteRenderer2.drawSprite(R.drawable.bg_loading6,
                    160f,240f,
                    320f,480f,
                    MainMenuScreen.regionU,MainMenuScreen.regionV,MainMenuScreen.regionW,MainMenuScreen.regionH,
                    easedFlipA/100f,0.5f,0.5f);
        }else if(state ==5) {//split and fade out both halves;

            // Here the eased value runs from 0 up to 240 and is the distance each half moves away
            // from Y 240, while the same alpha mapping fades both halves together.
            float easedFlipY = transition.easeFixed(10f, 0f, 240f, 10f, 28);
            float easedFlipA = Easing.interpolate(0f, 240f, 100f, 0f, easedFlipY);
            // On completion, and only while the level is not ready: for levels other than 1 the
            // tutorial is hidden, the HUD animation rewound, gestures turned off and this intro
            // disabled, while level 1 keeps gestures on. Gate and friends-panel values are then
            // reset, and state 1 ends the drawing.
            if (transition.isDone()) {
                if (!ControlState.levelReady) {

                    if (LevelMap.getCurrentLevel() != 1) {
                        GameScreen.showTutorial = false;
                        MainMenuScreen.hudAnimation.resetProgress();
                        AppContext.getRenderer().gestureHandler.setActive(false);
                        AppContext.getActivity();
                        IGT_GameActivity.introScreen.enabled = false;

                    }else{
                        AppContext.getRenderer().gestureHandler.setActive(true);
                    }
                    GateRenderer.frameIndex = 1;
                    GateRenderer.offsetY = 0f;
                    GateRenderer.offsetX = 0f;
                    GateRenderer.sc = 0f;
                    for(int i=0; i < 2; i++){
                        FriendsPanel.shakeOffsets[i]=-30f;
                    }
                    FriendsPanel.panelState =5;

                }
                state = 1;
                transition.resetProgress();
            }

            // Packs the top half's arguments in the same order as the positional drawSprite calls:
            // position, size, region, alpha and two trailing values, which match the 0.5, 1 pair
            // used for the top half in states 2 and 3.
            float[] topHalf = new float[11];
            topHalf[0] = 160f;
            // Subtracting moves the top half up by the eased distance; the bottom half below moves
            // down by the same amount.
            topHalf[1] = 240f - easedFlipY;
            topHalf[2] = 320f;
            topHalf[3] = 480f;
            topHalf[4] = MainMenuScreen.regionU;
            topHalf[5] = MainMenuScreen.regionV;
            topHalf[6] = MainMenuScreen.regionW;
            topHalf[7] = MainMenuScreen.regionH * 0.5f;
            // Kept so the bottom half fades in step with the top half.
            float alpha = topHalf[8] = easedFlipA/100f;
            topHalf[9] = 0.5f;
            topHalf[10] = 1f;
            SpriteRenderer2.drawSprite(R.drawable.bg_loading6, topHalf);

            SpriteRenderer2.drawSprite(R.drawable.bg_loading6,
                    160f, easedFlipY + 240f,
                    320f,480f,
                    MainMenuScreen.regionU,MainMenuScreen.regionV+MainMenuScreen.regionH*0.5f,
                    MainMenuScreen.regionW,MainMenuScreen.regionH,alpha,0.5f,0f);

        }else if (state ==2) { //draw intro

            // Draws the background as two halves taken from the upper and lower parts of the
            // region, the same pair that state 5 later pulls apart, then the timed captions.
            SpriteRenderer2.drawSprite(R.drawable.bg_loading6,
                    160f, 240f,
                    320f, 480f,
                    MainMenuScreen.regionU, MainMenuScreen.regionV, MainMenuScreen.regionW,
                    MainMenuScreen.regionH * 0.5f, 1f,0.5f,1f);

            SpriteRenderer2.drawSprite(R.drawable.bg_loading6,
                    160f, 240f,
                    320f, 480f,
                    MainMenuScreen.regionU, MainMenuScreen.regionV + MainMenuScreen.regionH * 0.5f,
                    MainMenuScreen.regionW, MainMenuScreen.regionH, 1f,0.5f,0f);
                drawTitleFade();

        }else if(state ==3){
            // Same background as state 2, but the captions are drawn with drawSceneText, which
            // does not advance scene timing.
            SpriteRenderer2.drawSprite(R.drawable.bg_loading6,
                    160f, 240f,
                    320f, 480f,
                    MainMenuScreen.regionU, MainMenuScreen.regionV, MainMenuScreen.regionW,
                    MainMenuScreen.regionH * 0.5f, 1f,0.5f,1f);

            SpriteRenderer2.drawSprite(R.drawable.bg_loading6,
                    160f, 240f,
                    320f, 480f,
                    MainMenuScreen.regionU, MainMenuScreen.regionV + MainMenuScreen.regionH * 0.5f,
                    MainMenuScreen.regionW, MainMenuScreen.regionH, 1f,0.5f,0f);

            drawSceneText();
            // Pushes shownAt, and fadeStartAt once set, forward by the pause, so sceneElapsed and
            // holdElapsed stay constant and scene timing resumes where it stopped.
            sceneHolder[currentScene].shownAt = System.currentTimeMillis() - sceneElapsed;
            if (!introDone && sceneHolder[currentScene].fadeStartAt != 0) {
                sceneHolder[currentScene].fadeStartAt = System.currentTimeMillis() - holdElapsed;
            }
        }

    }


    /**
     * Static tween for the final title slide, shared across instances and rewound by reset.
     */
    private static final Tween textFader=new Tween();
    /**
     * Start and end values for each caption's alpha tween: 0 to 255 fades a caption in, and they
     * are swapped to 255 to 0 once its delay has passed.
     */
    private float textAlpha =0,imageAlpha =255f;

    /**
     * Last alpha computed by drawTitleFade; drawSceneText reuses it so a paused caption keeps its
     * brightness.
     */
    private float titleAlpha=0;

    /**
     * Redraws the current caption at its last alpha without touching the timers, for use while the
     * skip dialog pauses the intro; the last scene also draws a subtitle 20 units lower.
     */
    private void drawSceneText() {
        if(!introDone) {

            if(currentScene >=5) {
                FontStyles.blankCarterStyle.drawTextBlock(40,""+ sceneHolder[currentScene].title,
                        160f, textY, 320f, 100f, 0.5f, -3f, 0xFFFFFFFF, titleAlpha, 0);
                FontStyles.blankCarterStyle.drawTextBlock(40,""+ sceneHolder[currentScene].subtitle,
                        160f, textY+20f, 320f, 100f, 0.5f, -3f, 0xFFFFFFFF, titleAlpha, 0);
            }else {
                FontStyles.blankCarterStyle.drawTextBlock(40,""+ sceneHolder[currentScene].title,
                        160f, textY, 320f, 100f, 0.5f, -3f, 0xFFFFFFFF, titleAlpha, 0);
            }

        }
    }



    /**
     * Milliseconds since the current scene began fading out, kept so state 3 can hold fadeStartAt
     * in place.
     */
    private long holdElapsed;

    /**
     * Each scene fades in, starts fading out once delay ms have passed since shownAt, and advances
     * when hold ms have passed since that fade began; after the last scene it sets introDone and
     * plays the title exit instead. For example, with delay 2000 and hold 1000 the fade-out starts
     * at 2000 ms and the next scene appears at 3000 ms.
     */
    private void drawTitleFade() {
        if(!introDone) {
            titleAlpha = sceneHolder[currentScene].tween.ease(1000f, 10f, textAlpha, imageAlpha, 8f, 27);
            if(currentScene >=5) {
                FontStyles.blankCarterStyle.drawTextBlock(40,""+ sceneHolder[currentScene].title,
                        160f, textY, 320f, 100f, 0.5f, -3f, 0xFFFFFFFF, titleAlpha, 0);
                FontStyles.blankCarterStyle.drawTextBlock(40,""+ sceneHolder[currentScene].subtitle,
                        160f, textY+20f, 320f, 100f, 0.5f, -3f, 0xFFFFFFFF, titleAlpha, 0);
            }else {
                FontStyles.blankCarterStyle.drawTextBlock(40,""+ sceneHolder[currentScene].title,
                        160f, textY, 320f, 100f, 0.5f, -3f, 0xFFFFFFFF, titleAlpha, 0);
            }

            // A shownAt of 0 means the scene is on screen for the first time, so its start time is
            // recorded here.
            if(sceneHolder[currentScene].shownAt==0){
                sceneHolder[currentScene].shownAt = System.currentTimeMillis();
            }
            sceneElapsed = System.currentTimeMillis()-sceneHolder[currentScene].shownAt;

            if((System.currentTimeMillis()-sceneHolder[currentScene].shownAt)>= sceneHolder[currentScene].delay) {
                // Done once per scene: the swapped alpha endpoints and the rewound tween turn the
                // fade-in into a fade-out from full brightness.
                if (sceneHolder[currentScene].fadeStartAt == 0) {
                    sceneHolder[currentScene].fadeStartAt = System.currentTimeMillis();
                    textAlpha=255f;
                    imageAlpha=0f;
                    sceneHolder[currentScene].tween.resetProgress();
                }
                    holdElapsed = System.currentTimeMillis()-sceneHolder[currentScene].fadeStartAt;
                if(holdElapsed >= sceneHolder[currentScene].hold){
                    // Restoring 0 and 255 makes the next scene fade in; its own tween was rewound
                    // by reset.
                    textAlpha=0f;
                    imageAlpha=255f;
                    currentScene++;
                    // Past the last scene, index 5 stays on screen, and its fadeStartAt becomes
                    // the clock for the three-second wait in the final phase.
                    if(currentScene >=6){
                        currentScene =5;//show last scene continously
                        sceneHolder[5].fadeStartAt = System.currentTimeMillis();
                        sceneHolder[currentScene].tween.resetProgress();
                        introDone = true;
                    }
                }
            }

        } else {

            // Final phase: the last caption's tween takes a value from 255 to 0, which here raises
            // the sprite's alpha while the text stays fully opaque.
            float _titleAlpha = sceneHolder[currentScene].tween.ease(1000f, 10f, 255f, 0f, 5f, 27);

            float textSize=0.5f;
            float _titleY=textY;
            // Once that value is at or below 30, textFader slides the title from textY to Y 260
            // and its size grows from 0.5 to at most 0.55 in step with the slide; 3000 ms after
            // fadeStartAt the split transition of state 5 begins.
            if(_titleAlpha<=30) {
                _titleY = textFader.ease(2000f, 10f, _titleY, 260f, 10f, 19);
                textSize = Easing.interpolate(textY, 260f, 0.5f, 0.55f, _titleY);
                if(textSize >=0.55f){textSize=0.55f;}

                if((System.currentTimeMillis()-sceneHolder[currentScene].fadeStartAt)>= 3000){
                    state=5;
                }

            }

            // The alpha (255 - value) / 255 rises from 0 to 1 as the value falls; at 30 it is
            // already about 0.88.
            SpriteRenderer2.drawSpriteScaled(-1712082339, true,
                    160f,240f, 90f, 90f,
                  0f, 0f, 0.125f, 1f, ((255f - _titleAlpha) / 255f),0.5f,1f);

            if(currentScene >=5) {
                FontStyles.blankCarterStyle.drawTextBlock(40,""+ sceneHolder[currentScene].title,
                        160f, _titleY, 320f, 100f, textSize, -3f, 0xFFFFFFFF, 255f, 0);
                FontStyles.blankCarterStyle.drawTextBlock(40,""+ sceneHolder[currentScene].subtitle,
                        160f, _titleY+20f, 320f, 100f, textSize, -3f, 0xFFFFFFFF, 255f, 0);
            }else {
                FontStyles.blankCarterStyle.drawTextBlock(40, "" + sceneHolder[currentScene].title,
                        160f, _titleY, 320f, 100f, textSize, -3f, 0xFFFFFFFF, 255f, 0);
            }

        }
    }

    /**
     * Set while a skip-video prompt is open and kept true after Yes, so pauseForSkipPrompt does
     * nothing until reset clears it.
     */
    private boolean skipping =false;
    private static boolean introDone; // set once the last scene's text is shown

    /**
     * Yes restores the saved state, hides the video and jumps straight to the last caption with
     * introDone set, so drawTitleFade moves to its final title phase; No restores the state,
     * resumes playback and allows another prompt.
     */
    private void showSkipVideoDialog(Context context) {

        new InputDialog(context, R.style.EditTextTintTheme, true)
                .setColor(R.color.indigo)
                .setTitle((CharSequence) "Skip Video")
                .setMessage("Do you want to skip intro video?")
                .setCancelable(false)
                .setYesButton("Yes", new InputDialog.YesCallback() {
                    @Override
                    public void onYes() {
                        if (MainMenuScreen.isMusicOn()) {
                            SoundPlayer.playSound(R.raw.button_sud);
                        }
                        state = prevMode;
                        videoView.setVisibility(View.INVISIBLE);
                        skipping = true;
                        currentScene = 5;
                        sceneHolder[currentScene].fadeStartAt = System.currentTimeMillis();
                        sceneHolder[currentScene].tween.resetProgress();
                        introDone = true;
                    }
                })
                .setNoButton("No", new InputDialog.NoCallback() {
                    @Override
                    public void onNo() {
                        if (MainMenuScreen.isMusicOn()) {
                            SoundPlayer.playSound(R.raw.button_sud);
                        }
                        state = prevMode;
                        videoView.start();
                        skipping = false;
                    }
                })
                .show();

    }
    public boolean skipDialogShown=false;

    /**
     * Yes sets the renderer gesture handler's introStep to 10; both buttons clear skipDialogShown
     * so promptSkipAnim can show the dialog again.
     */
    public void showSkipAnimDialog(Context context) {
        new InputDialog(context, R.style.EditTextTintTheme, true)
                .setColor(R.color.indigo)
                .setTitle((CharSequence) "Skip Animation")
                .setMessage("Do you want to skip intro anim?")
                .setCancelable(false)
                .setYesButton("Yes", new InputDialog.YesCallback() {
                    @Override
                    public void onYes() {
                        if (MainMenuScreen.isMusicOn()) {
                            SoundPlayer.playSound(R.raw.button_sud);
                        }
                        AppContext.getRenderer().gestureHandler.introStep=10;
                        skipDialogShown =false;
                    }
                })
                .setNoButton("No", new InputDialog.NoCallback() {
                    @Override
                    public void onNo() {
                        if (MainMenuScreen.isMusicOn()) {
                            SoundPlayer.playSound(R.raw.button_sud);
                        }
                        skipDialogShown =false;
                    }
                })
                .show();
    }


    /**
     * Only one skip-video dialog is open at a time: the current state is saved, state 3 freezes
     * caption timing in drawFrame, and the video stays paused until a button is chosen.
     */
    public void pauseForSkipPrompt(Context context) {
        if(!skipping) {
            skipping = true;
            prevMode = state;
            state = 3;// pause video while deciding
            videoView.pause();
            showSkipVideoDialog(context);
        }
    }
    /**
     * Prevents stacking skip-animation dialogs while one is still open.
     */
    public void promptSkipAnim(Context context) {
        if(!skipDialogShown) {
            skipDialogShown = true;
            showSkipAnimDialog(context);
        }
    }

}
