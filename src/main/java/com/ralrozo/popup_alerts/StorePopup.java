/*
 * Builds an offer popup that picks one of four layouts when it is constructed: a Facebook connect
 * prompt, lives bought with in-game coins, coin packs bought through the store, or a store-bought
 * combo bundle. The constructor chooses the layout, decides whether the connect reminder is due,
 * replaces the shared panel sprite in AlertLayouts.placeholderAlert, creates every button with its
 * tap listener and starts the HUD layer with restart(true). Each frame, draw() slides that panel
 * along the layer's animation, paints the chosen layout and re-places the active buttons relative
 * to the panel, so their touch areas follow it. handleTouch() forwards events only to the active
 * layout's buttons, and only once the layer reports done. draw() slides in while the layer reports
 * isLooping() and slides out otherwise, clearing shouldShowAlert once the layer is done.
 */
package com.ralrozo.popup_alerts;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.AnimatedSprite;
import com.ralrozo.an.bonus.GiftBox;
import com.ralrozo.an.bonus.LuckyWheel;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.an.friends.FriendsPanel;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.gllibrary.text.TextRenderer;
import com.ralrozo.an.menu.Sprite;
import com.ralrozo.an.menu.SpriteListener;
import com.ralrozo.tappedgeo.AdControl;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.Layers;
import com.ralrozo.tappedgeo.LifeManager;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

/**
 * Per-instance state is only the chosen layout and the buttons; the panel geometry lives in the
 * static AlertLayouts.placeholderAlert, so constructing another StorePopup replaces the panel that
 * any earlier instance draws with.
 */
public class StorePopup {
       /**
        * Static flag set to true in the constructor only when the stored reminder time has passed,
        * set to false there otherwise, and set to false again in draw() once the slide-out has
        * finished.
        */
       public static boolean shouldShowAlert;
       /**
        * scrollX is passed as both the x start and the x offset of the store-button scroll.
        * panelTop is the base from which the constructor's first button rows are offset. variant
        * selects the layout, 0 to 3. The constructor reassigns all three, so these initial values
        * only stand until it runs.
        */
       public int         scrollX        = 0, panelTop = 340, variant = 3;
       /**
        * storeButton is used by layouts 1 to 3, closeButton by all four, connectButton only by
        * layout 0 and comboButton only by layout 3; handleTouch() and draw() touch exactly those
        * sets.
        */
       public Sprite      storeButton, closeButton, connectButton, comboButton;
       
       /**
        * Three buttons each: coinButtons trade in-game coins for lives in layout 1, and
        * purchaseButtons start store purchases of coin packs in layout 2. Their listeners tell the
        * buttons apart by sprite.getLayer(), with cases 0 to 2.
        */
       public Sprite[] coinButtons, purchaseButtons;

       /**
        * The order inside matters: the variant must be settled before the switch that builds the
        * panel sprite, and the panel must exist before draw() runs, because draw() reads the
        * panel's height on its first frame.
        */
       public StorePopup(Context context) {
              scrollX = 0;
              panelTop = 335;
              
              // Reminder throttle: 6*3600*1000 is 21,600,000 ms, six hours. When the stored time
              // is now or earlier, the flag goes up and the next allowed time is pushed six hours
              // ahead. If the read yields the default passed here, that default already lies six
              // hours in the future, so the test fails and nothing is written.
              if(IGT_GameActivity.preferences.getLong("fb_connect_show_alert", (System.currentTimeMillis()+6*3600*1000), true)<=System.currentTimeMillis())
              {     
                     shouldShowAlert=true;
                     IGT_GameActivity.preferences.setLong("fb_connect_show_alert", (System.currentTimeMillis()+6*3600*1000), true);
              }
              else           
                     shouldShowAlert=false;
              // First roll: a result with rand%4==0 (0, 4, 8, and so on) picks the connect layout,
              // but only while the fb_connect preference is false, so a player with that flag set
              // never gets variant 0.
              int rand = Board.randomInt(100);
              boolean b_connect_fb= IGT_GameActivity.preferences.getBoolean("fb_connect", false, false);
              if(rand%4==0 && !b_connect_fb)
                     variant=0; // FB CONNECT
              else{
                     // Second, separate roll: above 80 gives variant 1, 51 to 80 gives variant 2,
                     // and 50 or less gives variant 3. For example, 65 fails the first test,
                     // passes the second and gives variant 2, while exactly 80 also lands on 2
                     // because the test is strictly greater.
                     rand = Board.randomInt(100);
                  if (rand > 80)
                         variant = 1; // LIVES FOR COINS
                  else if (rand > 50)
                         variant = 2; // COIN PACKS
                  else
                         variant = 3; // COMBO OFFER
              }
              // Replaces the shared panel sprite. Variant 0 passes 210 where the others pass 175,
              // and 320 where they pass 300; variants 1 to 3 pass identical arguments. Every
              // variant value set above has a case here, so the panel is always rebuilt.
              switch (getVariant()) {
                  case 0:
                         AlertLayouts.placeholderAlert = new AnimatedSprite(-96305483, "fb_alert.png", 280f, 210, 160, 240, 280, 210, 320, 300);
                         break;


                  case 1:
                         AlertLayouts.placeholderAlert = new AnimatedSprite(-96305483, "fb_alert.png", 280f, 175, 160, 240, 280, 175, 300, 300);
                         break;

                  case 2:
                         AlertLayouts.placeholderAlert = new AnimatedSprite(-96305483, "fb_alert.png", 280f, 175, 160, 240, 280, 175, 300, 300);
                         break;

                  case 3:
                         AlertLayouts.placeholderAlert = new AnimatedSprite(-96305483, "fb_alert.png", 280f, 175, 160, 240, 280, 175, 300, 300);
                         break;
              }
              
              // Puts the HUD layer into its showing animation. handleTouch() ignores input until
              // this layer reports isDone(), and draw() takes the panel's y from it every frame.
              Layers.hudLayer.restart(true);
              int i = 0;
              coinButtons = new Sprite[3];
              purchaseButtons = new Sprite[3];

              // The positions given to placeAt here are only starting values: draw() calls placeAt
              // again on every active button each frame, relative to the moving panel, before the
              // next touch is checked.
              connectButton = new Sprite(R.drawable.btn_fconnect, 0);
              connectButton.placeAt(160, 265, 100, 34, 0.5f, 0.5f);
              connectButton.setVisible(true);
              
              storeButton = new Sprite(R.drawable.btn_green2, 0);
              storeButton.placeAt(160, 240, 80, 32, 0.5f, 0.5f);
              storeButton.setVisible(true);
              
              // Starting row at x 68, 160 and 252 (68 + i*92) with y 335 - 81 = 254. Each button
              // is built with its index i as the second constructor argument.
              for (i = 0; i < coinButtons.length; i++) {
                     coinButtons[i] = new Sprite(R.drawable.btn_inapp_buy, i);
                     coinButtons[i].placeAt(68 + i * 92, panelTop - 81, 55, 23, 0.5f, 0.5f);
                     coinButtons[i].setVisible(true);
              }
              // Coin-pack buttons start at x 75, 160 and 245 (75 + i*85) with y 335 - 71 = 264,
              // built the same way with their index as the second argument.
              for (i = 0; i < purchaseButtons.length; i++) {
                     purchaseButtons[i] = new Sprite(R.drawable.btn_inapp_buy, i);
                     purchaseButtons[i].placeAt(75 + i * 85, panelTop - 71, 55, 23, 0.5f, 0.5f);
                     purchaseButtons[i].setVisible(true);
              }

              // Starting y is 335 - 63 = 272; in layout 3, draw() moves the button to the panel's
              // local y 110.
              comboButton = new Sprite(R.drawable.btn_inapp_buy, 0);
              comboButton.placeAt(160, panelTop - 63, 55, 23, 0.5f, 0.5f);
              comboButton.setVisible(true);
              // Plays the tap sound when sound is on, then starts the store purchase of the combo
              // product. The purchase starts only while billing is flagged ready and the activity
              // has a billing manager; otherwise the tap does nothing beyond the sound.
              comboButton.setListener(new SpriteListener() {
                     @Override
                     public void onSpriteTapped(Sprite sprite)
                     {
                           // If sound is on, play select sound
                           if(MainMenuScreen.isSoundOn())
                                  SoundPlayer.playSound(R.raw.button_sud);

                            if (IGT_GameActivity.billingReady && AppContext.getActivity().billingManager != null)
                                   AppContext.getActivity().billingManager.initiatePurchaseFlow("igt.30dayscombo");
                     }
              });

              // Unlike the other buttons, built from a named image file rather than an R.drawable
              // id.
              closeButton = new Sprite(-100154333, 817908739, "btn_close_2.png", 0);
              closeButton.placeAt(288, 9, 32, 32, 0.5f, 0.5f);
              closeButton.setVisible(true);
              
              // Closing releases nothing: it only calls restart(false) on the HUD layer. draw()
              // then plays the slide-out and clears shouldShowAlert when the layer is done.
              closeButton.setListener(new SpriteListener() {
                     @Override
                     public void onSpriteTapped(Sprite sprite) {
                            if(MainMenuScreen.isSoundOn())
                                   SoundPlayer.playSound(R.raw.button_sud);
                            Layers.hudLayer.restart(false);
                     }
              });

              // Starts the login and puts the friends panel into loading mode at once; this
              // listener does not close the popup, which stays until the close button is tapped.
              connectButton.setListener(new SpriteListener() {
                     @Override
                     public void onSpriteTapped(Sprite sprite) {
                            if(MainMenuScreen.isSoundOn())
                                   SoundPlayer.playSound(R.raw.button_sud);
                            // Do Connecting  => to Facebook
                            FacebookManager.login(AppContext.getContext());
                            FriendsPanel.setLoadingMode(true);
                     }
              });
              
              // Each coin button gets its own listener object with the same body; the switch on
              // sprite.getLayer() decides which row of AdControl.offerTable applies.
              for (i = 0; i < coinButtons.length; i++) {

                     coinButtons[i].setListener(new SpriteListener() {
                            @Override
                            public void onSpriteTapped(Sprite sprite) {
                                   if(MainMenuScreen.isSoundOn())
                                          SoundPlayer.playSound(R.raw.button_sud);
                                   // The coin balance is read once, before the switch, so the
                                   // affordability test uses the balance at the moment of the tap.
                                   int coins = CoinManager.getCoins();
                                   // The reward animation starts 10 units left of the button's
                                   // posX. For a button at posX 160 and posY 264, posx is 150 and
                                   // setRewardPath gets (150, 224) as its first pair, since posy -
                                   // 40 is passed.
                                   int posx = (int) sprite.posX - 10, posy = (int) sprite.posY;
                                   LifeManager.getLives();
                                   // Each case uses its own row of AdControl.offerTable: column 1
                                   // is compared with the balance and spent, and column 0 is the
                                   // amount passed to addReward and stored in pendingReward.
                                   switch (sprite.getLayer()) {
                                           case 0:

                                                 // Affordable branch: with 300 coins and a row price
                                                 // of 200, 200 coins are spent and the row's amount
                                                 // is granted through addReward(2, ...). A balance
                                                 // exactly equal to the price also passes, since the
                                                 // test is >=.
                                                 if (coins >= AdControl.offerTable[0][1]) {
                                                        CoinManager.spendCoins(AdControl.offerTable[0][1]);
                                                        MainMenuScreen.addReward(2, AdControl.offerTable[0][0]);

                                                        // Sets up the shared reward fly-in: reward type 1,
                                                        // five items, animation flag on, GiftBox mode 501
                                                        // with collected reset, then the path from the
                                                        // button towards (160, 50) and the five progress
                                                        // slots cleared.
                                                        LuckyWheel.setRewardType(1);
                                                        LuckyWheel.rewardAnimating = true;
                                                        LuckyWheel.rewardCount = 5;
                                                        MainMenuScreen.pendingReward = AdControl.offerTable[0][0];
                                                        GiftBox.collected = false;
                                                        GiftBox.mode = 501;
                                                        LuckyWheel.setRewardPath(posx, posy - 40, posx + 50, posy + 50, 160, 50, 135, 35);
                                                        // Clears exactly five progress slots, one per item
                                                        // counted by rewardCount = 5, so rewardProgress must
                                                        // hold at least five entries.
                                                        for (int k = 0; k < 5; k++)
                                                               LuckyWheel.rewardProgress[k] = 0;

                                                 } else {
                                                        // Too few coins: nothing is spent. Instead, the
                                                        // offers screen is scrolled in and reset to
                                                        // coin-pack mode (offerMode 1), so the player lands
                                                        // on the coin offers.
                                                        AdControl.scrollTarget = 160;

                                                        // Scroll from x 160, y 620 (483+137) by an offset of
                                                        // 160, -494 (-485-9), with 500 as the last argument.
                                                        GameRenderer.scroller.startScroll((int) AdControl.scrollTarget, 483 + 137, (int) AdControl.scrollTarget, -485 - 9, 500);
                                                        AdControl.resetOffers();
                                                        AdControl.offerMode = 1;
                                                        // Staggers the offer buttons' start times: button 0
                                                        // at now + 1000 ms, button 1 at now + 1100, button 2
                                                        // at now + 1200, and so on, 100 ms per button.
                                                        for (int i = 0; i < AdControl.offerButtons.length; i++) {

                                                               AdControl.offerButtons[i].update();
                                                               AdControl.offerStartTimes[i] = System.currentTimeMillis() + 1000 + i * 100;

                                                        }

                                                 }
                                                 break;
                                           // Same flow as case 0, reading row 1 of
                                           // AdControl.offerTable for both price and amount.
                                           case 1:

                                                 if (coins >= AdControl.offerTable[1][1]) {
                                                        CoinManager.spendCoins(AdControl.offerTable[1][1]);
                                                        MainMenuScreen.addReward(2, AdControl.offerTable[1][0]);

                                                        LuckyWheel.setRewardType(1);
                                                        LuckyWheel.rewardAnimating = true;
                                                        LuckyWheel.rewardCount = 5;
                                                        MainMenuScreen.pendingReward = AdControl.offerTable[1][0];
                                                        GiftBox.collected = false;
                                                        GiftBox.mode = 501;
                                                        LuckyWheel.setRewardPath(posx, posy - 40, posx + 50, posy + 50, 160, 50, 135, 35);
                                                        for (int k = 0; k < 5; k++)
                                                               LuckyWheel.rewardProgress[k] = 0;

                                                 } else {
                                                        AdControl.scrollTarget = 160;

                                                        GameRenderer.scroller.startScroll((int) AdControl.scrollTarget, 483 + 137, (int) AdControl.scrollTarget, -485 - 9, 500);
                                                        AdControl.resetOffers();
                                                        AdControl.offerMode = 1;
                                                        for (int i = 0; i < AdControl.offerButtons.length; i++) {

                                                               AdControl.offerButtons[i].update();
                                                               AdControl.offerStartTimes[i] = System.currentTimeMillis() + 1000 + i * 100;

                                                        }

                                                 }
                                                 break;

                                           // Same flow with row 2, except that setRewardPath gets
                                           // posx - 50 as its third argument where rows 0 and 1
                                           // pass posx + 50.
                                           case 2:
                                                 if (coins >= AdControl.offerTable[2][1]) {
                                                        CoinManager.spendCoins(AdControl.offerTable[2][1]);
                                                        MainMenuScreen.addReward(2, AdControl.offerTable[2][0]);

                                                        LuckyWheel.setRewardType(1);
                                                        LuckyWheel.rewardAnimating = true;
                                                        LuckyWheel.rewardCount = 5;
                                                        MainMenuScreen.pendingReward = AdControl.offerTable[2][0];
                                                        GiftBox.collected = false;
                                                        GiftBox.mode = 501;
                                                        LuckyWheel.setRewardPath(posx, posy - 40, posx - 50, posy + 50, 160, 50, 135, 35);

                                                        for (int k = 0; k < 5; k++) {
                                                               LuckyWheel.rewardProgress[k] = 0.0f;
                                                        }
                                                 } else {
                                                        AdControl.scrollTarget = 160;

                                                        GameRenderer.scroller.startScroll((int) AdControl.scrollTarget, 483 + 137, (int) AdControl.scrollTarget, -485 - 9, 500);
                                                        AdControl.resetOffers();
                                                        AdControl.offerMode = 1;
                                                        for (int i = 0; i < AdControl.offerButtons.length; i++) {

                                                               AdControl.offerButtons[i].update();
                                                               AdControl.offerStartTimes[i] = System.currentTimeMillis() + 1000 + i * 100;

                                                        }
                                                 }
                                                 break;

                                           // Any other layer value ignores the tap apart from the
                                           // sound already played.
                                           default:
                                                 break;
                                   }
                            }
                     });

              }

              for (i = 0; i < purchaseButtons.length; i++) {

                     // Buttons 0, 1 and 2 map to the 500, 1250 and 2000 coin products. Each
                     // purchase has the same guard as the combo button, so when billing is not
                     // ready a tap only plays the sound.
                     purchaseButtons[i].setListener(new SpriteListener() {
                            @Override
                            public void onSpriteTapped(Sprite sprite) {
                                   if(MainMenuScreen.isSoundOn())
                                          SoundPlayer.playSound(R.raw.button_sud);
                                   switch (sprite.getLayer()) {
                                           case 0:

                                                  if(IGT_GameActivity.billingReady && AppContext.getActivity().billingManager != null)
                                                         AppContext.getActivity().billingManager.initiatePurchaseFlow("igt.500coins");

                                                 break;
                                           case 1:
                                                 if(IGT_GameActivity.billingReady && AppContext.getActivity().billingManager != null)
                                                        AppContext.getActivity().billingManager.initiatePurchaseFlow("igt.1250coins");

                                                 break;

                                           case 2:
                                                 if(IGT_GameActivity.billingReady && AppContext.getActivity().billingManager != null)
                                                        AppContext.getActivity().billingManager.initiatePurchaseFlow("igt.2000coins");

                                                 break;

                                           default:
                                                 break;
                                   }

                            }
                     });

              }

              // Opens the offers screen and picks AdControl.offerMode from this popup's layout:
              // variant 1 sets mode 0, variant 2 sets mode 1 and variant 3 sets mode 3. Variant 0
              // sets no mode, and handleTouch() never forwards events to storeButton in variant 0.
              storeButton.setListener(new SpriteListener() {

                     @Override
                     public void onSpriteTapped(Sprite sprite) {
                            if(MainMenuScreen.isSoundOn())
                                   SoundPlayer.playSound(R.raw.button_sud);
                            AdControl.scrollTarget = 160;

                            // Same y start 620 and y offset -494 over 500 as the coin fallback,
                            // with scrollX as the x start and x offset.
                            GameRenderer.scroller.startScroll(scrollX, 483 + 137, scrollX, -485 - 9, 500);

                            // resetOffers() runs before offerMode is assigned, so the mode chosen
                            // below is the one left in place afterwards.
                            AdControl.resetOffers();
                            switch (getVariant())
                            {
                            case 1:
                                   // The lives layout also moves the friends panel's ask-life
                                   // button to (210, 360) before the offers in mode 0 are
                                   // staggered in.
                                   FriendsPanel.askLifeButton.placeAt(210, 360, 75, 30, 0.5f, 0.5f);
                                   AdControl.offerMode = 0;
                                   for (int i = 0; i < AdControl.offerButtons.length; i++) {
                                          AdControl.offerButtons[i].update();
                                          AdControl.offerStartTimes[i] = System.currentTimeMillis() + 1000 + i * 100;
                                   }
                                   break;

                            case 2:
                                   AdControl.offerMode = 1;
                                   for (int i = 0; i < AdControl.offerButtons.length; i++) {
                                          AdControl.offerButtons[i].update();
                                          AdControl.offerStartTimes[i] = System.currentTimeMillis() + 1000 + i * 100;
                                   }
                                   break;

                            case 3:
                                   AdControl.offerMode = 3;
                                   // Mode 3 staggers a fixed five offer buttons rather than the
                                   // array's length, so offerButtons must hold at least five
                                   // entries when this case runs.
                                   for (int i = 0; i < 5; i++) {
                                          AdControl.offerButtons[i].update();
                                          AdControl.offerStartTimes[i] = System.currentTimeMillis() + 1000 + i * 100;
                                   }
                                   break;
                            }

                     }
              });
       }

       /**
        * Returns the layout chosen in the constructor: 0 connect, 1 lives for coins, 2 coin packs,
        * 3 combo offer; every switch in this class branches on it.
        */
       public int getVariant() {
              return this.variant;
       }

       /**
        * Every path returns true, so the caller sees each event as consumed by the popup,
        * including events that hit no button and events dropped while busy or animating.
        */
       public boolean handleTouch(float x, float y, MotionEvent e) {

              // While AdControl reports busy, or the HUD layer's animation has not finished,
              // events are swallowed without reaching any button, so taps during the slide-in or
              // slide-out fire no purchase.
              if(AdControl.isBusy())
                     return true;
              if(!Layers.hudLayer.isDone())
                     return true;

              float ax = x, ay = y;

              int i = 0;
              switch (getVariant())
              {
              // The connect layout passes the raw action straight through, so its buttons also see
              // moves and cancels. The other three layouts forward only ACTION_DOWN and ACTION_UP
              // and drop every other action.
              case 0:
                     closeButton.onTouch(ax, ay, e.getAction());
                     connectButton.onTouch(ax, ay, e.getAction());
                     break; // fb conn
              case 1:
                     // Every button in the layout is offered each down and each up, even after an
                     // earlier one has taken it; no call stops the loop early.
                     if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            storeButton.onTouch(ax, ay, MotionEvent.ACTION_DOWN);
                            closeButton.onTouch(ax, ay, MotionEvent.ACTION_DOWN);
                            for (i = 0; i < coinButtons.length; i++) {
                                   coinButtons[i].onTouch(ax, ay, MotionEvent.ACTION_DOWN);
                            }
                     }

                     if (e.getAction() == MotionEvent.ACTION_UP) {
                            storeButton.onTouch(ax, ay, MotionEvent.ACTION_UP);
                            closeButton.onTouch(ax, ay, MotionEvent.ACTION_UP);
                            for (i = 0; i < coinButtons.length; i++) {
                                   coinButtons[i].onTouch(ax, ay, MotionEvent.ACTION_UP);
                            }
                     }

                     break;
              // Same shape as case 1, with the three coin-pack buttons in place of the life
              // buttons.
              case 2:
                     if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            storeButton.onTouch(ax, ay, MotionEvent.ACTION_DOWN);
                            closeButton.onTouch(ax, ay, MotionEvent.ACTION_DOWN);
                            for (i = 0; i < purchaseButtons.length; i++) {
                                   purchaseButtons[i].onTouch(ax, ay, MotionEvent.ACTION_DOWN);
                            }
                     }

                     if (e.getAction() == MotionEvent.ACTION_UP) {
                            storeButton.onTouch(ax, ay, MotionEvent.ACTION_UP);
                            closeButton.onTouch(ax, ay, MotionEvent.ACTION_UP);
                            for (i = 0; i < purchaseButtons.length; i++) {
                                   purchaseButtons[i].onTouch(ax, ay, MotionEvent.ACTION_UP);
                            }

                     }
                     break;
              // The combo layout offers the event to the store, close and combo buttons only.
              case 3:
                     if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            storeButton.onTouch(ax, ay, MotionEvent.ACTION_DOWN);
                            closeButton.onTouch(ax, ay, MotionEvent.ACTION_DOWN);
                            comboButton.onTouch(ax, ay, MotionEvent.ACTION_DOWN);
                     }

                     if (e.getAction() == MotionEvent.ACTION_UP) {
                            storeButton.onTouch(ax, ay, MotionEvent.ACTION_UP);
                            closeButton.onTouch(ax, ay, MotionEvent.ACTION_UP);
                            comboButton.onTouch(ax, ay, MotionEvent.ACTION_UP);
                     }
                     break;
              }

              return true;
       }

       /**
        * Must run only after the constructor, since the first thing it reads is the shared panel's
        * height. Paints a dimming tint, the panel and the chosen layout's content, and re-places
        * every active button each frame.
        */
       public void draw() {
              // 240 is the panel's resting centre y; both branches below overwrite it with the
              // animated value.
              float y = 240;
              float tint;
              // Showing: y animates from 480 plus half the panel height up to 240. Hiding: y goes
              // from 240 to minus half the height. With a panel height of 175, for example, the
              // slide-in starts at 567.5 and the slide-out ends at -87.5.
              if (Layers.hudLayer.isLooping()) {
                     y = Layers.hudLayer.animate(5, 480 + AlertLayouts.placeholderAlert.height / 2f, 240, 3, 1);
                     // Easing.interpolate gets the slide's two end positions, the paired values 0
                     // and 100 and the current y, in slide-in order here and reversed in the
                     // hiding branch.
                     tint = Easing.interpolate(480 + AlertLayouts.placeholderAlert.height / 2f, 240, 0, 100, y);

              } else {
                     y = Layers.hudLayer.animate(5, 240, -(AlertLayouts.placeholderAlert.height / 2f), 3, 0);
                     tint = Easing.interpolate(240, -(AlertLayouts.placeholderAlert.height / 2f), 100, 0, y);

                     // shouldShowAlert is cleared only here, once the hiding animation is done;
                     // the showing branch leaves it untouched.
                     if(Layers.hudLayer.isDone())
                            shouldShowAlert=false;
              }
              // Draws the backdrop tint before the panel, so the panel and its content are painted
              // over it.
              GameRenderer.drawTint(tint, 0.6f);

              // Centres the panel at x 160 and the animated y. Every xAt, yAt, scaledWidthFor and
              // scaledHeightFor below is computed after this call, each frame, so content and
              // buttons move with the panel.
              AlertLayouts.placeholderAlert.setPosition(160, y, 0.5f, 0.5f);

              switch (getVariant()) {
              case 0:
                  // The connect layout draws the panel at its own posX and posY, whereas layouts 1
                  // to 3 place it through xAt and yAt of half its pivot width and height.
                  SpriteRenderer2.drawAtlasFrame(AlertLayouts.placeholderAlert.index, AlertLayouts.placeholderAlert.spriteName, false,
                         AlertLayouts.placeholderAlert.posX, AlertLayouts.placeholderAlert.posY, AlertLayouts.placeholderAlert.width, AlertLayouts.placeholderAlert.height, 0.5f, 0.5f);
                  SpriteRenderer2.drawAtlasFrame(-96305483, "levelup_banner.png", false, AlertLayouts.placeholderAlert.xAt(140),
                         AlertLayouts.placeholderAlert.yAt(5), AlertLayouts.placeholderAlert.scaledWidthFor(190), AlertLayouts.placeholderAlert.scaledHeightFor(52), 0.5f, 0.5f);
                  
                  FontStyles.alphabetScriptStyle.drawTextBlock(15, "FB Connect", 
                         AlertLayouts.placeholderAlert.xAt(140), AlertLayouts.placeholderAlert.yAt(-4), AlertLayouts.placeholderAlert.width * 0.65f, 
                         AlertLayouts.placeholderAlert.height * 0.2f, AlertLayouts.placeholderAlert.getScaleFactor(0.42f), -5.5f, 
                         Color.rgb(250, 234, 61), 255, 0);
                  SpriteRenderer2.drawAtlasFrame(-96305483, "inapp_combo_bg.png", false, AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f),
                         AlertLayouts.placeholderAlert.yAt(90), AlertLayouts.placeholderAlert.scaledWidthFor(250), AlertLayouts.placeholderAlert.scaledHeightFor(140), 0.5f, .5f);
                  // Four icons in a column at local x 48 and y 55, 77, 99 and 120; each text line
                  // below is drawn at x 60 on the same y as its icon.
                  SpriteRenderer2.drawAtlasFrame(-95381962, "s5.png", false, AlertLayouts.placeholderAlert.xAt(48), AlertLayouts.placeholderAlert.yAt(55), AlertLayouts.placeholderAlert.scaledWidthFor(15),
                         AlertLayouts.placeholderAlert.scaledHeightFor(15), 0.5f, .5f);
                  SpriteRenderer2.drawAtlasFrame(-95381962, "s4.png", false, AlertLayouts.placeholderAlert.xAt(48), AlertLayouts.placeholderAlert.yAt(77), AlertLayouts.placeholderAlert.scaledWidthFor(15),
                         AlertLayouts.placeholderAlert.scaledHeightFor(15), 0.5f, .5f);
                  SpriteRenderer2.drawAtlasFrame(-95381962, "s2.png", false, AlertLayouts.placeholderAlert.xAt(48), AlertLayouts.placeholderAlert.yAt(99), AlertLayouts.placeholderAlert.scaledWidthFor(15),
                         AlertLayouts.placeholderAlert.scaledHeightFor(15), 0.5f, .5f);
                  SpriteRenderer2.drawAtlasFrame(-95381962, "s1.png", false, AlertLayouts.placeholderAlert.xAt(48), AlertLayouts.placeholderAlert.yAt(120), AlertLayouts.placeholderAlert.scaledWidthFor(15),
                         AlertLayouts.placeholderAlert.scaledHeightFor(15), 0.5f, .5f);

                  // The four feature lines share one style, scale factor 0.35 and width
                  // scaledWidthFor(250), differing only in text and y.
                  FontStyles.carterAlphabetStyle.drawTextBlock(40, "Store your game progress", AlertLayouts.placeholderAlert.xAt(60), 
                         AlertLayouts.placeholderAlert.yAt(55), AlertLayouts.placeholderAlert.scaledWidthFor(250), AlertLayouts.placeholderAlert.scaledHeightFor(100), 
                         AlertLayouts.placeholderAlert.getScaleFactor(0.35f), -6.8f, Color.rgb(255, 255, 255), 255, 2);
                  FontStyles.carterAlphabetStyle.drawTextBlock(40, "Play across multiple devices", AlertLayouts.placeholderAlert.xAt(60), 
                         AlertLayouts.placeholderAlert.yAt(77), AlertLayouts.placeholderAlert.scaledWidthFor(250), AlertLayouts.placeholderAlert.scaledHeightFor(100), 
                         AlertLayouts.placeholderAlert.getScaleFactor(0.35f), -6.8f, Color.rgb(255, 255, 255), 255, 2);
                  FontStyles.carterAlphabetStyle.drawTextBlock(40, "Get Free Lives from your friends", AlertLayouts.placeholderAlert.xAt(60), 
                         AlertLayouts.placeholderAlert.yAt(99), AlertLayouts.placeholderAlert.scaledWidthFor(250), AlertLayouts.placeholderAlert.scaledHeightFor(100), 
                         AlertLayouts.placeholderAlert.getScaleFactor(0.35f), -6.8f, Color.rgb(255, 255, 255), 255, 2);
                  FontStyles.carterAlphabetStyle.drawTextBlock(40, "See your friends progress", AlertLayouts.placeholderAlert.xAt(60), 
                         AlertLayouts.placeholderAlert.yAt(120), AlertLayouts.placeholderAlert.scaledWidthFor(250), AlertLayouts.placeholderAlert.scaledHeightFor(100), 
                         AlertLayouts.placeholderAlert.getScaleFactor(0.35f), -6.8f, Color.rgb(255, 255, 255), 255, 2);
                  
                  // The connect button is re-placed every frame so its touch area tracks the
                  // sliding panel; update() follows placeAt here, the same pairing used for every
                  // button in this method.
                  connectButton.placeAt(AlertLayouts.placeholderAlert.xAt(140), AlertLayouts.placeholderAlert.yAt(180), AlertLayouts.placeholderAlert.scaledWidthFor(90), 
                         AlertLayouts.placeholderAlert.scaledHeightFor(36), 0.5f, 0.5f);
                  connectButton.update();
                  
                  // The close button sits at local x 271 and y -2 in this layout, and at y 1 in
                  // the other three.
                  closeButton.placeAt(AlertLayouts.placeholderAlert.xAt(271), AlertLayouts.placeholderAlert.yAt(-2), AlertLayouts.placeholderAlert.scaledWidthFor(32), 
                         AlertLayouts.placeholderAlert.scaledHeightFor(32), 1.0f, 0.0f);
                  closeButton.update();
                  
                 break;
                 
              case 1:
                     // Panel centred through xAt and yAt of half its pivot width and height, drawn
                     // at its full width and height.
                     SpriteRenderer2.drawAtlasFrame(AlertLayouts.placeholderAlert.index, AlertLayouts.placeholderAlert.spriteName, false,
                            AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f), AlertLayouts.placeholderAlert.yAt(AlertLayouts.placeholderAlert.pivotHeight * 0.5f), 
                            AlertLayouts.placeholderAlert.width, AlertLayouts.placeholderAlert.height, 0.5f, 0.5f);
                     SpriteRenderer2.drawAtlasFrame(-96305483, "levelup_banner.png", false, AlertLayouts.placeholderAlert.xAt(140), 
                            AlertLayouts.placeholderAlert.yAt(5), AlertLayouts.placeholderAlert.scaledWidthFor(190), AlertLayouts.placeholderAlert.scaledHeightFor(52), 
                            0.5f, 0.5f);
                     FontStyles.alphabetScriptStyle.drawTextBlock(10, "Offers!", AlertLayouts.placeholderAlert.xAt(140), AlertLayouts.placeholderAlert.yAt(-4), 
                            AlertLayouts.placeholderAlert.width * 0.65f, AlertLayouts.placeholderAlert.height * 0.2f, AlertLayouts.placeholderAlert.getScaleFactor(0.42f), 
                            -5.5f, Color.rgb(250, 234, 61), 255, 0);
                     // The background is sized as fractions of the panel: 0.892 of its width and
                     // 0.57 of its height, centred at local y 82.
                     SpriteRenderer2.drawAtlasFrame(-96305483, "life_purchase_bg.png", false, 
                            AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f), AlertLayouts.placeholderAlert.yAt(82), 
                            AlertLayouts.placeholderAlert.width * 0.892f, AlertLayouts.placeholderAlert.height * 0.57f, 0.5f, .5f);

                     // x, icon y, button y, coin price
                     float[][] defParams = { { 62, 70, 105, 200 }, { 140, 70, 105, 500 }, { 217, 70, 105, 1000 } };
                     // Life counts drawn on the three hearts. These and the prices in defParams
                     // are display labels only; the listener charges and grants using
                     // AdControl.offerTable.
                     String[] lifeCounts = { "5", "20", "100" };
                     // Per column i: heart icon at (x, icon y), count over it, button at (x,
                     // button y), then a coin icon and a price drawn inside the button's placed
                     // rectangle.
                     for (int i = 0; i < coinButtons.length; i++) {
                            SpriteRenderer2.drawAtlasFrame(-100154333, "heart_2.png", false, 
                                   AlertLayouts.placeholderAlert.xAt(defParams[i][0]), AlertLayouts.placeholderAlert.yAt(defParams[i][1]), AlertLayouts.placeholderAlert.scaledWidthFor(38), 
                                   AlertLayouts.placeholderAlert.scaledHeightFor(38), 0.5f, 0.5f);
                            FontStyles.merkinNumberStyle.drawTextBlock(5, lifeCounts[i], AlertLayouts.placeholderAlert.xAt(defParams[i][0]), 
                                   AlertLayouts.placeholderAlert.yAt(defParams[i][1]), 100, 50, 
                                   AlertLayouts.placeholderAlert.getScaleFactor(0.4f), -6, Color.WHITE, 255, 0);
                            coinButtons[i].placeAt(AlertLayouts.placeholderAlert.xAt(defParams[i][0]), AlertLayouts.placeholderAlert.yAt(defParams[i][2]),
                                  AlertLayouts.placeholderAlert.scaledWidthFor(60), AlertLayouts.placeholderAlert.scaledHeightFor(25), 0.5f, 0.5f);
                            coinButtons[i].update();

                            // vertices is read right after update(), giving the placed x, width
                            // and height as named here. For an x of 100 and a width of 60, the
                            // coin lands at 100 + 13.2 = 113.2 and the price at 100 + 36.6 =
                            // 136.6.
                            float buttonX = coinButtons[i].vertices[0];
                            float buttonWidth = coinButtons[i].vertices[2];
                            float buttonHeight = coinButtons[i].vertices[3];
                            float coinX = coinButtons[i].vertices[2] * 0.22f + buttonX;
                            float priceX = buttonX + coinButtons[i].vertices[2] * 0.61f;
                            SpriteRenderer2.drawAtlasFrame(-100154333, "coin.png", false, coinX, 
                                   AlertLayouts.placeholderAlert.yAt(defParams[i][2]), AlertLayouts.placeholderAlert.scaledWidthFor(18), 
                                   AlertLayouts.placeholderAlert.scaledHeightFor(18), 0.5f, 0.5f);
                            // The (int) cast drops the fraction, so 200.0 prints as "200" rather
                            // than "200.0".
                            FontStyles.mixedNumberScriptStyle.drawTextBlock(5, "" + (int) defParams[i][3], priceX, AlertLayouts.placeholderAlert.yAt(defParams[i][2]), 
                                   buttonWidth * 0.9f, buttonHeight * 0.9f, AlertLayouts.placeholderAlert.getScaleFactor(0.37f), -4, Color.YELLOW, 255, 0);
                            // The second and third columns get a discount tag at local x 168 and
                            // 245, y 90. beginScene gets 45f + 270f = 315 and the tag centre, and
                            // endScene follows the label text, so only that text is drawn inside
                            // the scene.
                            if (i == 1) {

                                   SpriteRenderer2.drawSprite(R.drawable.tag_type2, new float[] { AlertLayouts.placeholderAlert.xAt(168), AlertLayouts.placeholderAlert.yAt(90), 
                                          AlertLayouts.placeholderAlert.scaledWidthFor(30), AlertLayouts.placeholderAlert.scaledHeightFor(30), 0.5f, .5f });
                                   SpriteRenderer2.beginScene(45f + 270f, AlertLayouts.placeholderAlert.xAt(168), AlertLayouts.placeholderAlert.yAt(90), 0, 0, 0, 1);

                                   FontStyles.mixedNumberScriptStyle.drawTextBlock(5, "-16%", AlertLayouts.placeholderAlert.xAt(168), AlertLayouts.placeholderAlert.yAt(90), 
                                          AlertLayouts.placeholderAlert.scaledWidthFor(30), AlertLayouts.placeholderAlert.scaledHeightFor(30), 
                                          AlertLayouts.placeholderAlert.getScaleFactor(0.26f), -8, Color.rgb(255, 255, 255), 255, 0);
                                   SpriteRenderer2.endScene();
                            }

                            if (i == 2) {
                                   SpriteRenderer2.drawSprite(R.drawable.tag_type2, new float[] { AlertLayouts.placeholderAlert.xAt(245), AlertLayouts.placeholderAlert.yAt(90), 
                                          AlertLayouts.placeholderAlert.scaledWidthFor(30), AlertLayouts.placeholderAlert.scaledHeightFor(30), 0.5f, .5f });
                                   SpriteRenderer2.beginScene(45f + 270f, AlertLayouts.placeholderAlert.xAt(245), AlertLayouts.placeholderAlert.yAt(90), 0, 0, 0, 1);

                                   FontStyles.mixedNumberScriptStyle.drawTextBlock(5, "-20%", AlertLayouts.placeholderAlert.xAt(245), AlertLayouts.placeholderAlert.yAt(90), 
                                          AlertLayouts.placeholderAlert.scaledWidthFor(30), AlertLayouts.placeholderAlert.scaledHeightFor(30), 
                                          AlertLayouts.placeholderAlert.getScaleFactor(0.26f), -8, Color.rgb(255, 255, 255), 255, 0);
                                   SpriteRenderer2.endScene();
                            }
                     }

                     // The store button sits at 0.96 of the panel height below drawY, computed
                     // directly rather than through yAt. "STORE" is then placed from the button's
                     // rectangle, at 0.49 of its width and 0.48 of its height from its corner.
                     storeButton.placeAt(AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f), 
                            (AlertLayouts.placeholderAlert.drawY + AlertLayouts.placeholderAlert.height * 0.96f), AlertLayouts.placeholderAlert.scaledWidthFor(70), 
                            AlertLayouts.placeholderAlert.scaledHeightFor(30), 0.5f, 0.5f);
                     storeButton.update();

                     float x = storeButton.vertices[0] + storeButton.vertices[2] * 0.49f;
                     AlertLayouts.placeholderAlert.getScaleFactor(0.48f);
                     AlertLayouts.placeholderAlert.scaledWidthFor(70);
                     FontStyles.storeyUpdateStyle.drawTextBlock(10, "STORE", x, storeButton.vertices[1] + storeButton.vertices[3] * 0.48f, 
                            AlertLayouts.placeholderAlert.scaledWidthFor(70), AlertLayouts.placeholderAlert.scaledHeightFor(30), 
                            AlertLayouts.placeholderAlert.getScaleFactor(0.4f), -6, Color.rgb(255, 255, 255), 255, 0);

                     // Caption placed at 0.81 of the panel height below drawY, just above the
                     // store button.
                     FontStyles.blankStyle.drawTextBlock(20, "For More Offers", AlertLayouts.placeholderAlert.xAt(140), AlertLayouts.placeholderAlert.drawY + 
                            AlertLayouts.placeholderAlert.height * 0.81f, AlertLayouts.placeholderAlert.height * 0.9f, AlertLayouts.placeholderAlert.height * 0.3f, 
                            AlertLayouts.placeholderAlert.getScaleFactor(0.37f), -6, Color.rgb(255, 255, 255), 255, 0);

                     // The close button is re-placed each frame at local (271, 1) so its touch
                     // area follows the slide.
                     closeButton.placeAt(AlertLayouts.placeholderAlert.xAt(271), AlertLayouts.placeholderAlert.yAt(1), AlertLayouts.placeholderAlert.scaledWidthFor(32), 
                            AlertLayouts.placeholderAlert.scaledHeightFor(32), 1.0f, 0.0f);
                     closeButton.update();

                     break;

              case 2:
                     // Panel, banner, "Offers!" title and background match layout 1 exactly; only
                     // the row content differs.
                     SpriteRenderer2.drawAtlasFrame(AlertLayouts.placeholderAlert.index, AlertLayouts.placeholderAlert.spriteName, false,
                            AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f), AlertLayouts.placeholderAlert.yAt(AlertLayouts.placeholderAlert.pivotHeight * 0.5f), 
                            AlertLayouts.placeholderAlert.width, AlertLayouts.placeholderAlert.height, 0.5f, 0.5f);
                     SpriteRenderer2.drawAtlasFrame(-96305483, "levelup_banner.png", false, AlertLayouts.placeholderAlert.xAt(140), 
                            AlertLayouts.placeholderAlert.yAt(5), AlertLayouts.placeholderAlert.scaledWidthFor(190), AlertLayouts.placeholderAlert.scaledHeightFor(52), 
                            0.5f, 0.5f);
                     FontStyles.alphabetScriptStyle.drawTextBlock(10, "Offers!", AlertLayouts.placeholderAlert.xAt(140), AlertLayouts.placeholderAlert.yAt(-4), 
                            AlertLayouts.placeholderAlert.width * 0.65f, AlertLayouts.placeholderAlert.height * 0.2f, AlertLayouts.placeholderAlert.getScaleFactor(0.42f), 
                            -5.5f, Color.rgb(250, 234, 61), 255, 0);
                     SpriteRenderer2.drawAtlasFrame(-96305483, "life_purchase_bg.png", false, 
                            AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f), AlertLayouts.placeholderAlert.yAt(82), 
                            AlertLayouts.placeholderAlert.width * 0.892f, AlertLayouts.placeholderAlert.height * 0.57f, 0.5f, .5f);

                     // Parallel arrays indexed by button i: iapName holds the product id,
                     // priceArray the price string passed along with it, and coinDrawTex the coin
                     // image.
                     String[] iapName = { "igt.500coins", "igt.1250coins", "igt.2000coins" };
                     String[] coinDrawTex = { "coin300draw.png", "coin1000draw.png", "coin2000draw.png", "coin6000draw.png", "coin12000draw.png", "coin20000draw.png" };
                     String[] priceArray = { "$0.99", "$1.99", "$2.99" };
                     // x, icon y, button y, label y, coin amount
                     defParams = new float[][] { { 62, 63, 106, 86, 500 }, { 140, 63, 106, 86, 1250 }, { 217, 63, 106, 86, 2000 } };
                     // Per column: coin image at local y 63, amounts 500, 1250 and 2000 at label y
                     // 86, buy button at y 106; the amounts come from defParams column 4.
                     for (int i = 0; i < purchaseButtons.length; i++) {
                            SpriteRenderer2.drawAtlasFrame(-1498971145, coinDrawTex[i], false, 
                                   AlertLayouts.placeholderAlert.xAt(defParams[i][0]), AlertLayouts.placeholderAlert.yAt(defParams[i][1]), AlertLayouts.placeholderAlert.scaledWidthFor(48), 
                                   AlertLayouts.placeholderAlert.scaledHeightFor(48), 0.5f, 0.5f);

                            FontStyles.mixedNumberScriptStyle.drawTextBlock(10, "" + (int) defParams[i][4], AlertLayouts.placeholderAlert.xAt(defParams[i][0]), 
                                   AlertLayouts.placeholderAlert.yAt(defParams[i][3]), AlertLayouts.placeholderAlert.scaledWidthFor(48), AlertLayouts.placeholderAlert.scaledHeightFor(30), 
                                   AlertLayouts.placeholderAlert.getScaleFactor(0.32f), -6, Color.WHITE, 255, 0);
                            purchaseButtons[i].placeAt(AlertLayouts.placeholderAlert.xAt(defParams[i][0]), AlertLayouts.placeholderAlert.yAt(defParams[i][2]), 
                                   AlertLayouts.placeholderAlert.scaledWidthFor(60), AlertLayouts.placeholderAlert.scaledHeightFor(25), 0.5f, 0.5f);
                            purchaseButtons[i].update();

                            float buttonX = purchaseButtons[i].vertices[0];
                            // x2 is the button's horizontal centre, x plus half its width: 100 +
                            // 30 = 130 for a width of 60.
                            float x2 = buttonX + purchaseButtons[i].vertices[2] * 0.5f;

                            // The store price is drawn only when billing is ready and every object
                            // the call uses exists; otherwise the buttons show no price text that
                            // frame. Its scale comes from AlertLayouts.commonAlertWide, not from
                            // the popup panel.
                            if(IGT_GameActivity.billingReady && AppContext.getActivity().billingManager != null && AlertLayouts.placeholderAlert != null && purchaseButtons != null && 
                                          AlertLayouts.commonAlertWide != null && FontStyles.yellowPoetsenPaint != null)
                             {
                                          TextRenderer.drawText2(AppContext.getActivity().billingManager.getProductPrice(iapName[i],
                                          priceArray[i]), x2, AlertLayouts.placeholderAlert.yAt(defParams[i][2]),
                                          purchaseButtons[i].vertices[2], purchaseButtons[i].vertices[3], AlertLayouts.commonAlertWide.getScaleFactor(.30f), 
                                          0, Color.WHITE, 0, FontStyles.yellowPoetsenPaint, 1);
                             }
                            // Discount tags here sit at local x 173 and 250, five units right of
                            // where layout 1 puts them.
                            if (i == 1) {

                                   SpriteRenderer2.drawSprite(R.drawable.tag_type2, new float[] { AlertLayouts.placeholderAlert.xAt(173), AlertLayouts.placeholderAlert.yAt(90), 
                                          AlertLayouts.placeholderAlert.scaledWidthFor(30), AlertLayouts.placeholderAlert.scaledHeightFor(30), 0.5f, .5f });
                                   SpriteRenderer2.beginScene(45f + 270f, AlertLayouts.placeholderAlert.xAt(173), AlertLayouts.placeholderAlert.yAt(90), 0, 0, 0, 1);

                                   FontStyles.mixedNumberScriptStyle.drawTextBlock(5, "-16%", AlertLayouts.placeholderAlert.xAt(173), AlertLayouts.placeholderAlert.yAt(90), 
                                          AlertLayouts.placeholderAlert.scaledWidthFor(30), AlertLayouts.placeholderAlert.scaledHeightFor(30), 
                                          AlertLayouts.placeholderAlert.getScaleFactor(0.26f), -8, Color.rgb(255, 255, 255), 255, 0);
                                   SpriteRenderer2.endScene();
                            }

                            if (i == 2) {
                                   SpriteRenderer2.drawSprite(R.drawable.tag_type2, new float[] { AlertLayouts.placeholderAlert.xAt(250), AlertLayouts.placeholderAlert.yAt(90), 
                                          AlertLayouts.placeholderAlert.scaledWidthFor(30), AlertLayouts.placeholderAlert.scaledHeightFor(30), 0.5f, .5f });
                                   SpriteRenderer2.beginScene(45f + 270f, AlertLayouts.placeholderAlert.xAt(250), AlertLayouts.placeholderAlert.yAt(90), 0, 0, 0, 1);

                                   FontStyles.mixedNumberScriptStyle.drawTextBlock(5, "-20%", AlertLayouts.placeholderAlert.xAt(250), AlertLayouts.placeholderAlert.yAt(90), 
                                          AlertLayouts.placeholderAlert.scaledWidthFor(30), AlertLayouts.placeholderAlert.scaledHeightFor(30), 
                                          AlertLayouts.placeholderAlert.getScaleFactor(0.26f), -8, Color.rgb(255, 255, 255), 255, 0);
                                   SpriteRenderer2.endScene();
                            }
                     }

                     // Same placement rule as layout 1, but the button is 72 wide instead of 70.
                     storeButton.placeAt(AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f), 
                            (AlertLayouts.placeholderAlert.drawY + AlertLayouts.placeholderAlert.height * 0.96f), AlertLayouts.placeholderAlert.scaledWidthFor(72), 
                            AlertLayouts.placeholderAlert.scaledHeightFor(30), 0.5f, 0.5f);
                     storeButton.update();

                     x = storeButton.vertices[0] + storeButton.vertices[2] * 0.49f;
                     AlertLayouts.placeholderAlert.getScaleFactor(0.48f);
                     AlertLayouts.placeholderAlert.scaledWidthFor(70);
                     FontStyles.storeyUpdateStyle.drawTextBlock(10, "STORE", x, storeButton.vertices[1] + storeButton.vertices[3] * 0.48f, 
                            AlertLayouts.placeholderAlert.scaledWidthFor(72), AlertLayouts.placeholderAlert.scaledHeightFor(30), 
                            AlertLayouts.placeholderAlert.getScaleFactor(0.4f), -6, Color.rgb(255, 255, 255), 255, 0);

                     FontStyles.blankStyle.drawTextBlock(20, "For More Offers", AlertLayouts.placeholderAlert.xAt(140), AlertLayouts.placeholderAlert.drawY + 
                            AlertLayouts.placeholderAlert.height * 0.81f, AlertLayouts.placeholderAlert.height * 0.9f, AlertLayouts.placeholderAlert.height * 0.3f, 
                            AlertLayouts.placeholderAlert.getScaleFactor(0.37f), -6, Color.rgb(255, 255, 255), 255, 0);

                     closeButton.placeAt(AlertLayouts.placeholderAlert.xAt(271), AlertLayouts.placeholderAlert.yAt(1), AlertLayouts.placeholderAlert.scaledWidthFor(32), 
                            AlertLayouts.placeholderAlert.scaledHeightFor(32), 1.0f, 0.0f);
                     closeButton.update();

                     break;

              case 3:
                     // Panel and banner as in the other layouts, with the title "Combo Offer" at
                     // scale 0.43 and a 235 by 119 background centred at local y 80.
                     SpriteRenderer2.drawAtlasFrame(AlertLayouts.placeholderAlert.index, AlertLayouts.placeholderAlert.spriteName, false,
                            AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f), AlertLayouts.placeholderAlert.yAt(AlertLayouts.placeholderAlert.pivotHeight * 0.5f), 
                            AlertLayouts.placeholderAlert.width, AlertLayouts.placeholderAlert.height, 0.5f, 0.5f);
                     SpriteRenderer2.drawAtlasFrame(-96305483, "levelup_banner.png", false, AlertLayouts.placeholderAlert.xAt(140), 
                            AlertLayouts.placeholderAlert.yAt(5), AlertLayouts.placeholderAlert.scaledWidthFor(190), AlertLayouts.placeholderAlert.scaledHeightFor(52), 
                            0.5f, 0.5f);
                     FontStyles.alphabetScriptStyle.drawTextBlock(15, "Combo Offer", AlertLayouts.placeholderAlert.xAt(140), AlertLayouts.placeholderAlert.yAt(-4), 
                            AlertLayouts.placeholderAlert.width * 0.65f, AlertLayouts.placeholderAlert.height * 0.2f, 
                            AlertLayouts.placeholderAlert.getScaleFactor(0.43f), -5.5f, Color.rgb(250, 234, 61), 255, 0);
                     SpriteRenderer2.drawAtlasFrame(-96305483, "inapp_combo_bg.png", false, 
                            AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f), AlertLayouts.placeholderAlert.yAt(80), 
                            AlertLayouts.placeholderAlert.scaledWidthFor(235), AlertLayouts.placeholderAlert.scaledHeightFor(119), 0.5f, .5f);
                     AlertLayouts.placeholderAlert.yAt(125);
                     AlertLayouts.placeholderAlert.yAt(254);

                     // Five images across one row, alternating item and plus sign; rectForLife's
                     // matching row gives each image's atlas, x, y, width and height.
                     String[] lifeTex = new String[] { "heart_2.png", "combo_plus.png", "coin12000draw.png", "combo_plus.png", "spl_powers.png" };
                     // atlas, x, y, width, height
                     int[][] rectForLife = new int[][] { { -100154333, 69, 60, 32, 32 }, { -1498971145, 102, 60, 10, 10 }, { -1498971145, 140, 60, 50, 50 }, 
                            { -1498971145, 178, 60, 10, 10 }, { -1498971145, 211, 60, 38, 38 } };
                     // Labels under the three items at x 69, 140 and 211, the x positions of
                     // images 0, 2 and 4 in rectForLife, with y 86 below their row at 60.
                     String[] priceStrings = { "30 Days", "15000", "50" };
                     float[][] fontsArray = new float[][] { { 69, 86 }, { 140, 86 }, { 211, 86 } };

                     // The loops run to fixed counts of 5 and 3, so lifeTex and rectForLife must
                     // keep five entries and priceStrings and fontsArray three.
                     for (int j = 0; j < 5; j++) {
                            SpriteRenderer2.drawAtlasFrame(rectForLife[j][0], lifeTex[j], false, 
                                   AlertLayouts.placeholderAlert.xAt(rectForLife[j][1]), AlertLayouts.placeholderAlert.yAt(rectForLife[j][2]), 
                                   AlertLayouts.placeholderAlert.scaledWidthFor(rectForLife[j][3]), AlertLayouts.placeholderAlert.scaledHeightFor(rectForLife[j][4]), 0.5f, 0.5f);
                     }

                     for (int i = 0; i < 3; i++) {
                            FontStyles.mixedNumberScriptStyle.drawTextBlock(10, "" + priceStrings[i], AlertLayouts.placeholderAlert.xAt(fontsArray[i][0]), 
                                   AlertLayouts.placeholderAlert.yAt(fontsArray[i][1]), AlertLayouts.placeholderAlert.width * 0.4f, AlertLayouts.placeholderAlert.height * 0.3f, 
                                   AlertLayouts.placeholderAlert.getScaleFactor(0.35f), -6, Color.WHITE, 255, 0);
                     }

                     // The combo button is centred at local y 110, and its price is drawn over
                     // that same point.
                     comboButton.placeAt(AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f), AlertLayouts.placeholderAlert.yAt(110), 
                            AlertLayouts.placeholderAlert.scaledWidthFor(60), AlertLayouts.placeholderAlert.scaledHeightFor(25), 0.5f, 0.5f);
                     comboButton.update();

                     // The price comes from getProductPrice for the combo id with "$44.99" passed
                     // along; nothing is drawn on the button while billing is not ready.
                     if (IGT_GameActivity.billingReady && AppContext.getActivity().billingManager != null) {
                            TextRenderer.drawText2(AppContext.getActivity().billingManager.getProductPrice("igt.30dayscombo", "$44.99"), 
                                   AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f), AlertLayouts.placeholderAlert.yAt(110), 
                                   comboButton.vertices[2], comboButton.vertices[3], AlertLayouts.commonAlertWide.getScaleFactor(0.3f), 0, 
                                   Color.WHITE, 0, FontStyles.yellowPoetsenPaint, 1);
                     }

                     // Store button, label, caption and close button repeat layout 1's placement;
                     // only the caption sits slightly lower, at 0.82 of the panel height.
                     storeButton.placeAt(AlertLayouts.placeholderAlert.xAt(AlertLayouts.placeholderAlert.pivotWidth * 0.5f), 
                            (AlertLayouts.placeholderAlert.drawY + AlertLayouts.placeholderAlert.height * 0.96f), AlertLayouts.placeholderAlert.scaledWidthFor(70), 
                            AlertLayouts.placeholderAlert.scaledHeightFor(30), 0.5f, .5f);
                     storeButton.update();

                     x = storeButton.vertices[0] + storeButton.vertices[2] * 0.49f;
                     AlertLayouts.placeholderAlert.getScaleFactor(0.48f);
                     AlertLayouts.placeholderAlert.scaledWidthFor(70);
                     FontStyles.storeyUpdateStyle.drawTextBlock(10, "STORE", x, storeButton.vertices[1] + storeButton.vertices[3] * 0.48f, 
                            AlertLayouts.placeholderAlert.scaledWidthFor(70), AlertLayouts.placeholderAlert.scaledHeightFor(30), 
                            AlertLayouts.placeholderAlert.getScaleFactor(0.4f), -6, Color.rgb(255, 255, 255), 255, 0);

                     FontStyles.blankStyle.drawTextBlock(20, "For More Offers", AlertLayouts.placeholderAlert.xAt(140), AlertLayouts.placeholderAlert.drawY + 
                            AlertLayouts.placeholderAlert.height * 0.82f, AlertLayouts.placeholderAlert.height * 0.9f, 
                            AlertLayouts.placeholderAlert.height * 0.3f, AlertLayouts.placeholderAlert.getScaleFactor(0.37f), -6, Color.rgb(255, 255, 255), 255, 0);

                     closeButton.placeAt(AlertLayouts.placeholderAlert.xAt(271), AlertLayouts.placeholderAlert.yAt(1), AlertLayouts.placeholderAlert.scaledWidthFor(32), 
                            AlertLayouts.placeholderAlert.scaledHeightFor(32), 1.0f, 0.0f);
                     closeButton.update();
                     break;
              }
       }

}
