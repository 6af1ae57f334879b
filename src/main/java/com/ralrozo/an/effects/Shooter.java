/*
 * Drives a single projectile that hops across a 9x9 board onto every unblocked tile of one color,
 * clears each tile as it lands, and then flies to a fixed screen point to end the turn. All flight
 * state is static and shared: fire places the projectile on a cell and sets shooting, selectTarget
 * fixes the color and counts matches, update moves and draws the projectile each frame, and render
 * animates the cleared tiles and then finishes the turn. Instances exist only as entries in the
 * shots pool, each animating one cleared tile.
 */
package com.ralrozo.an.effects;

import com.ralrozo.an.animation.Particle;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.board.GemManiaModes;
import com.ralrozo.an.board.GemModeLogic;
import com.ralrozo.an.board.ReducingCandyMode;
import com.ralrozo.an.board.WordManiaGame;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.tappedgeo.Board;
import com.ralrozo.tappedgeo.CoinManager;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.GameRenderer;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

import java.util.ArrayList;

/**
 * Static members describe the one projectile in flight; instance members describe one pooled tile
 * animation.
 */
public class Shooter {

	/**
	 * shooting stays true from fire until the retreat leg has landed with no matching tiles left;
	 * ready is set by selectTarget and cleared by fire.
	 */
	public static boolean shooting, ready;
	/**
	 * A value below zero (render resets it to -1) makes selectTarget take the color from an armed
	 * cell.
	 */
	public static int targetColor;
	/**
	 * matchCount is zeroed by fire and by the retreat, raised by selectTarget and lowered once per
	 * first hit on a cell; targetRow and targetCol name the cell of the current leg.
	 */
	private static int matchCount, targetRow, targetCol;
	/**
	 * pulsePhase indexes a 4x4 sprite sheet; update adds 0.3 per call and wraps it at 14, so it
	 * never reaches 16.
	 */
	private static float pulsePhase;
	/**
	 * canAim asks the next update to pick a new target; retreating marks the final leg toward the
	 * fixed screen point.
	 */
	private static boolean retreating, canAim;
	private static float posX, posY;
	/**
	 * Column of an 8-frame sprite strip, chosen from the flight direction.
	 */
	public static float spriteFrame;
	/**
	 * A leg runs from (startX, startY) to (targetX, targetY); angle is its direction in degrees,
	 * kept in 0..359 for sprite rotation.
	 */
	private static int targetX, targetY, startX, startY, angle;

	

	/**
	 * Its eased value offsets the drawn size of the source tile in level type 9, and it restarts
	 * whenever a shot finishes.
	 */
	private static final Tween fadeTween = new Tween();
	private static final ArrayList<Particle> particles = new ArrayList<Particle>();
	/**
	 * Scratch list so finished particles are removed after the loop rather than while iterating.
	 */
	private static final ArrayList<Particle> deadParticles = new ArrayList<Particle>();
	/**
	 * One slot per board cell, filled from index 0 up to particleCount; Java starts the array with
	 * null entries, so a slot must hold an instance before update writes to it.
	 */
	public static final Shooter[] shots = new Shooter[81];

	/**
	 * x, y is the start point; endX, endY is the destination used only in level type 9; scale is
	 * the drawn size; speed feeds the tweens.
	 */
	private float x, y, speed, scale, endX, endY;
	private boolean active;
	/**
	 * In level type 9 both tweens move the shot; in other levels only tweenY runs, shrinking the
	 * scale.
	 */
	private final Tween tweenX = new Tween();
	private final Tween tweenY = new Tween();

	public static boolean spawnEnabled;
	public static int particleCount;
	/**
	 * In level type 9 this is the collector cell: it is excluded from matching and it receives the
	 * points of the tiles that are hit.
	 */
	public static int sourceRow, sourceCol;
	public static boolean paused;
	/**
	 * Points carried by a level type 9 shot, added to the source cell when the shot lands.
	 */
	private int pendingBonus;

	public static void selectTarget() {
		int row, col;
		// The scan does not stop at the first hit, so every armed, unblocked tile is disarmed and
		// the last one in row-major order sets the color.
		if (targetColor < 0) {
			for (row = 0; row < 9; row++) {
				for (col = 0; col < 9; col++) {
					if (Board.cells[row][col].tileType >= 0 && Board.cells[row][col].armed
							&& !Board.cells[row][col].isBlocked) {
						targetColor = Board.cells[row][col].tileType;
						Board.cells[row][col].lastId = Board.cells[row][col].tileType;
						Board.cells[row][col].armed = false;
						Board.cells[row][col].inFlight = false;
					}
				}
			}
		}
		
		// matchCount is not reset here, so it relies on fire having zeroed it; 124 is the same top
		// offset used by every row-to-y conversion in this class.
		for (row = 0; row < 9; row++) {
			for (col = 0; col < 9; col++) {
				if (Board.cells[row][col].tileType == targetColor && !Board.cells[row][col].inFlight
						&& !Board.cells[row][col].isBlocked) {
					matchCount++;
					Board.cells[row][col].targeted = false;
					Board.cells[row][col].drawX = Board.boardLeft + Board.cellWidth * col;
					Board.cells[row][col].drawY = Board.cellHeight * row + 124;
				}
			}
		}
		
		// In level type 10 the target count is seeded only while it is still zero.
		if (Board.levelType == 10 && PowerManager2.targetFrames == 0) {
			PowerManager2.targetFrames = matchCount;
		}
		SpellPowers.slashCount = matchCount;
		ready = true;
		// canAim makes the next update run findNearestMatch.
		canAim = true;
	}

	/**
	 * Compares the position with the target on both axes: for example, target right and below
	 * (posX < targetX, posY < targetY) gives frame 5. When the position equals the target, no test
	 * matches and the frame is left as it was.
	 */
	private static void chooseSpriteFrame() {
		if (posX < targetX && posY < targetY) {
			spriteFrame = 5;
		}
		if (posX < targetX && posY == targetY) {
			spriteFrame = 4;
		}
		if (posX < targetX && posY > targetY) {
			spriteFrame = 3;
		}
		if (posX > targetX && posY < targetY) {
			spriteFrame = 7;
		}
		if (posX > targetX && posY == targetY) {
			spriteFrame = 0;
		}
		if (posX > targetX && posY > targetY) {
			spriteFrame = 1;
		}
		if (posX == targetX && posY > targetY) {
			spriteFrame = 2;
		}
		if (posX == targetX && posY < targetY) {
			spriteFrame = 6;
		}
	}

	/**
	 * Converts the position to a grid cell (the casts truncate), then probes row offsets
	 * searchStep and column offsets j in a fixed order of eight sign combinations, aiming at the
	 * first unblocked, untargeted tile of targetColor. When nothing is found, canAim stays true
	 * and the next update tries again. For searchStep 0 every column of the current row is probed,
	 * so a match at (4,8) from (4,4) is found before one at (5,4).
	 */
	private static void findNearestMatch() {
		int row, col, checkRow, checkCol, searchStep;
		row = (int) ((posY - 124.0F) / Board.cellHeight);
		col = (int) ((posX - Board.boardLeft) / Board.cellWidth);
		for (searchStep = 0; searchStep < 9; searchStep++) {
			for (int j = 0; j < 9; j++) {
				checkRow = row + searchStep;
				if (Board.isInBounds(checkRow, col) && Board.cells[checkRow][col].tileType == targetColor
						&& !Board.cells[checkRow][col].targeted && !Board.cells[checkRow][col].isBlocked) {
					aimAt(checkRow, col);
					return;
				}
				checkRow = row - searchStep;
				if (Board.isInBounds(checkRow, col) && Board.cells[checkRow][col].tileType == targetColor
						&& !Board.cells[checkRow][col].targeted && !Board.cells[checkRow][col].isBlocked) {
					aimAt(checkRow, col);
					return;
				}
				checkCol = col + j;
				if (Board.isInBounds(row, checkCol) && Board.cells[row][checkCol].tileType == targetColor
						&& !Board.cells[row][checkCol].targeted && !Board.cells[row][checkCol].isBlocked) {
					aimAt(row, checkCol);
					return;
				}
				checkCol = col - j;
				if (Board.isInBounds(row, checkCol) && Board.cells[row][checkCol].tileType == targetColor
						&& !Board.cells[row][checkCol].targeted && !Board.cells[row][checkCol].isBlocked) {
					aimAt(row, checkCol);
					return;
				}
				checkRow = row + searchStep;
				checkCol = col + j;
				if (Board.isInBounds(checkRow, checkCol) && Board.cells[checkRow][checkCol].tileType == targetColor
						&& !Board.cells[checkRow][checkCol].targeted && !Board.cells[checkRow][checkCol].isBlocked) {
					aimAt(checkRow, checkCol);
					return;
				}
				checkCol = col - j;
				if (Board.isInBounds(checkRow, checkCol) && Board.cells[checkRow][checkCol].tileType == targetColor
						&& !Board.cells[checkRow][checkCol].targeted && !Board.cells[checkRow][checkCol].isBlocked) {
					aimAt(checkRow, checkCol);
					return;
				}
				checkRow = row - searchStep;
				checkCol = col + j;
				if (Board.isInBounds(checkRow, checkCol) && Board.cells[checkRow][checkCol].tileType == targetColor
						&& !Board.cells[checkRow][checkCol].targeted && !Board.cells[checkRow][checkCol].isBlocked) {
					aimAt(checkRow, checkCol);
					return;
				}
				checkCol = col - j;
				if (Board.isInBounds(checkRow, checkCol) && Board.cells[checkRow][checkCol].tileType == targetColor
						&& !Board.cells[checkRow][checkCol].targeted && !Board.cells[checkRow][checkCol].isBlocked) {
					aimAt(checkRow, checkCol);
					return;
				}
			}
		}
	}

	/**
	 * Starts a leg from the current position to the target cell's center; atan2 gives -180..180,
	 * so negatives are moved into 0..359, and a target straight below yields 90.
	 */
	private static void aimAt(int row, int col) {
		targetRow = row;
		targetCol = col;
		targetX = Board.boardLeft + Board.cellWidth * col + Board.cellWidth / 2;
		targetY = Board.cellHeight * row + 124 + Board.cellHeight / 2;
		startX = (int) posX;
		startY = (int) posY;
		angle = (int) Math.toDegrees(Math.atan2(targetY - startY, targetX - startX));
		if (angle < 0)
			angle += 360;
		// Marking the cell targeted keeps findNearestMatch from choosing it again; clearing canAim
		// stops re-aiming until arrival.
		Board.cells[row][col].targeted = true;
		canAim = false;
	}

	/**
	 * Places the projectile at the center of the tapped cell and stores only its row and column as
	 * the target; the pixel start and target are set later by aimAt.
	 */
	public static void fire(int row, int col) {
		Board.cells[row][col].lastId = Board.cells[row][col].tileType;
		Board.cells[row][col].shotIndex = -1;
		spriteFrame = 0;
		// Zeroing slashCount and matchCount lets selectTarget count from zero.
		SpellPowers.slashCount = 0;
		shooting = true;
		posX = Board.boardLeft + Board.cellWidth * col + Board.cellWidth / 2;
		posY = Board.cellHeight * row + 124 + Board.cellHeight / 2;
		if (shooting) {
			spriteFrame = 0;
			targetRow = row;
			targetCol = col;
			ready = false;
			retreating = false;
			matchCount = 0;
		}
	}

	public static void update() {
		float speed;
		float dx;
		// Converts the elapsed frame difference into pixels: a difference of 20 moves the
		// projectile 5.2 pixels.
		float frameTime = (GameRenderer.currentFrameTime - GameRenderer.lastFrameTime) / 20f * 5.2f;
		if (canAim) {
			findNearestMatch();
			chooseSpriteFrame();
		}
		float tInitial = (float) Math.sqrt((startX - targetX) * (startX - targetX) + (startY - targetY) * (startY - targetY));
		float tTraveled = (float) Math.sqrt((posX - targetX) * (posX - targetX) + (posY - targetY) * (posY - targetY));
		float dx1 = posX - targetX;
		float dy1 = posY - targetY;
		float tRemaining = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
		float dx2 = targetX - posX;
		float dy2 = targetY - posY;
		float dx3 = startX - targetX, dy3 = startY - targetY;
		// speed is the leg length, floored at 1 so a zero-length leg does not divide by zero;
		// dividing the leg vector by it gives the unit direction, so a (30,40) leg with frameTime
		// 5.2 steps by (3.12, 4.16).
		speed = (float) Math.sqrt(dx3 * dx3 + dy3 * dy3);
		if (speed < 1) {
			speed = 1;
		}
		float dx4 = targetX - startX, dy4 = targetY - startY;
		posX = (float) (posX + (double) dx4 / speed * frameTime);
		posY = (float) (posY + (double) dy4 / speed * frameTime);
		// Passing the target on either axis snaps the projectile onto it, so the arrival test
		// below sees exact equality.
		if (startX < targetX) {
			if (posX > targetX) {
				posX = targetX;
				posY = targetY;
			}
		} else {
			if (posX < targetX) {
				posX = targetX;
				posY = targetY;
			}
		}
		if (startY < targetY) {
			if (posY > targetY) {
				posX = targetX;
				posY = targetY;
			}
		} else {
			if (posY < targetY) {
				posX = targetX;
				posY = targetY;
			}
		}
		// A non-positive dot product of the remaining vector and the leg vector means the target
		// is at or behind the projectile.
		if (dot(dx2, dy2, dx4, dy4) <= 0 || (posX == targetX && posY == targetY)) {
			if (!retreating) {
				// lastId is recorded only on outbound legs; during the retreat targetRow and
				// targetCol still name the last cell that was hit.
				Board.cells[targetRow][targetCol].lastId = Board.cells[targetRow][targetCol].tileType;
			}
			if (Board.cells[targetRow][targetCol].shotIndex != -1) {
				PowerManager2.markExploding(targetRow, targetCol);
			}
			if (Board.cells[targetRow][targetCol].tileType >= 0) {
				Board.cells[targetRow][targetCol].glowTime = 0;
			}
			// Level type 3 hands the cell to GemManiaModes first, then clears a colored tile,
			// adding a shrinking shot only when spawnEnabled is set.
			if (Board.levelType == 3) {
				GemManiaModes.assignCell(targetRow, targetCol);
				if (Board.cells[targetRow][targetCol].tileType >= 0) {
					if (spawnEnabled) {
						shots[particleCount].x = Board.cells[targetRow][targetCol].centerX;
						shots[particleCount].y = Board.cells[targetRow][targetCol].centerY;
						shots[particleCount].speed = 5;
						shots[particleCount].active = true;
						shots[particleCount].scale = Board.startScale;
						particleCount++;
					}
					Board.cells[targetRow][targetCol].tileType = -1;
				}
			}
			// Level type 9 clears the tile and sends a shot from it to the source cell, carrying
			// the tile's points; the source cell itself is never consumed.
			if (Board.cells[targetRow][targetCol].tileType >= 0 && Board.levelType == 9
					&& (sourceRow != targetRow || sourceCol != targetCol)) {
				Board.cells[targetRow][targetCol].tileType = -1;
				shots[particleCount].x = Board.cells[targetRow][targetCol].centerX;
				shots[particleCount].y = Board.cells[targetRow][targetCol].centerY;
				shots[particleCount].endX = Board.cells[sourceRow][sourceCol].centerX;
				shots[particleCount].endY = Board.cells[sourceRow][sourceCol].centerY;
				shots[particleCount].speed = 5;
				shots[particleCount].active = true;
				shots[particleCount].scale = Board.startScale;
				shots[particleCount].pendingBonus = Board.cells[targetRow][targetCol].points;
				if (Board.cells[targetRow][targetCol].hasCoin) {
					CoinManager.collectCoin(targetRow, targetCol);
					MainMenuScreen.addCoinEffect(1, 1);
				}
				particleCount++;
			}
			// Other level types clear only tile types 0 through 7, each with a shrinking shot in
			// place.
			if (Board.levelType != 9 && Board.levelType != 3
					&& Board.cells[targetRow][targetCol].tileType >= 0 && Board.cells[targetRow][targetCol].tileType <= 7) {
				Board.cells[targetRow][targetCol].tileType = -1;
				shots[particleCount].x = Board.cells[targetRow][targetCol].centerX;
				shots[particleCount].y = Board.cells[targetRow][targetCol].centerY;
				shots[particleCount].speed = 5;
				shots[particleCount].active = true;
				shots[particleCount].scale = Board.startScale;
				particleCount++;
				if (Board.cells[targetRow][targetCol].hasCoin) {
					CoinManager.collectCoin(targetRow, targetCol);
					MainMenuScreen.addCoinEffect(1, 1);
				}
			}
			// Setting armed below means a cell is processed here only on its first hit; level
			// types 3 and 9 skip the tap logic.
			if (!Board.cells[targetRow][targetCol].armed) {
				
				if (Board.levelType != 3 && Board.levelType != 9) {
					
					
					if (Board.levelType == 6) {
						if(Board.cells[targetRow][targetCol].hitCount > 0) {
							if(MainMenuScreen.isSoundOn())
							{
								SoundPlayer.releaseSound(R.raw.ice_break_sud);
								SoundPlayer.playSoundOn(R.raw.ice_break_sud, true);
							}
						}
					}
					PowerManager2.onCellTapped(targetRow, targetCol);
				}
				// The cell is flagged in flight with speedX set to the tile width, which makes
				// render start its explosion animation.
				Board.cells[targetRow][targetCol].clearedFlag = 1;
				Board.cells[targetRow][targetCol].shotIndex = -1;
				Board.cells[targetRow][targetCol].shotSlot = -1;
				Board.cells[targetRow][targetCol].speedX = Board.tileWidth;
				Board.cells[targetRow][targetCol].speedY = Board.tileHeight;
				Board.cells[targetRow][targetCol].inFlight = true;
				Board.cells[targetRow][targetCol].armed = true;
				matchCount--;
			}
			// Lets the next update aim at the next tile.
			canAim = true;
		}

		if (pulsePhase < 16) { // 4x4 sprite-sheet animation frame
			float u1, v1, u2, v2;
			float phase = (int) pulsePhase;
			u1 = phase / 4f;
			u2 = u1 + 0.25f;
			v2 = 0.25f;
			v1 = 0;
			// Each band of four frames is one sheet row: phase 9 gives u 0.25 to 0.5 and v 0.5 to
			// 0.75.
			if (phase >= 4) {
				u1 = (phase - 4) / 4f;
				u2 = u1 + 0.25f;
				v1 = 0.25f;
				v2 = 0.5f;
			}

			if (phase >= 8) {
				u1 = (phase - 8) / 4f;
				u2 = u1 + 0.25f;
				v1 = 0.5f;
				v2 = 0.75f;
			}

			if (phase >= 12) {
				u1 = (phase - 12) / 4f;
				u2 = u1 + 0.25f;
				v1 = 0.75f;
				v2 = 1f;
			}
			SpriteRenderer2.drawSpriteScaled(626263864, true, posX, posY, 50, 50, u1, v1, u2, v2, 0.5f,
					0.5f);
			pulsePhase+=0.3f;
			// Wrapping at 14 means sheet frames 14 and 15 are never shown.
			if(pulsePhase >= 14) pulsePhase = 0;
		}
		// Each direction frame is one eighth of the strip, so frame 5 spans u 0.625 to 0.75; the
		// sprite is rotated to angle plus 90.
		dx = ((int) (spriteFrame) / 8f);
		SpriteRenderer2.drawSpriteTransformed(-1296060658, angle + 90, true, posX, posY, 50, 50, dx, 0, dx + 0.125f, 1f,
				1, 0.5f, 0.3f);
		// Counts unblocked tiles still of targetColor; cleared tiles hold -1 and drop out, and in
		// level type 9 the source cell is not counted.
		int check = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (Board.levelType == 9 && (i != sourceRow || j != sourceCol)
						&& Board.cells[i][j].tileType == targetColor && !Board.cells[i][j].isBlocked) {
					check++;
				}
				if (Board.levelType != 9 && Board.cells[i][j].tileType == targetColor
						&& !Board.cells[i][j].isBlocked) {
					check++;
				}
			}
		}

		if (check == 0) {
			// After the retreat leg has landed, canAim is true again, so the turn ends and every
			// armed cell is disarmed and unlinked.
			if (retreating && canAim) {
				ready = false;
				shooting = false;
				canAim = false;
				// disarm all cells and clear their links
				for (int i = 0; i < 9; i++) {
					for (int j = 0; j < 9; j++) {
						if (Board.cells[i][j].armed) {
							Board.cells[i][j].armed = false;
							// Level type 11 collects fruit from each cell as it is disarmed.
							if (Board.levelType == 11) {
								ReducingCandyMode.collectFruit(i, j);
							}
							if (Board.cells[i][j].linkId >= 0) {
								Board.cells[i][j].linkId = -1;
							}
						}
					}
				}
				if (ReducingCandyMode.bonusPoints > 0) {
					ReducingCandyMode.bonusActive = true;
					ReducingCandyMode.setTextPosition(ReducingCandyMode.bonusX, ReducingCandyMode.bonusY);
				}
			} else {
				// With no tiles left, the first pass starts a retreat leg toward screen point
				// (360, 240).
				startX = (int) posX;
				startY = (int) posY;
				targetX = 360;
				targetY = 240;
				angle = (int) Math.toDegrees(Math.atan2(targetY - startY, targetX - startX));
				if (angle < 0)
					angle += 360;
				retreating = true;
				canAim = false;
				chooseSpriteFrame();
				matchCount = 0;
			}
		}
	}
	
	/**
	 * Draws the explosions on cleared cells, the burst particles and the pooled shots; once no
	 * shot is active, shooting is false and, in level type 9, the particles are gone, it closes
	 * the turn and resets the shared state.
	 */
	public static void render()
	{
		float u1, v1, u2, v2;
		float scale, speed, speedX, speedY;
		// Unscaled elapsed frame difference, unlike the scaled step in update.
		float frameTime = GameRenderer.currentFrameTime - GameRenderer.lastFrameTime;
		float dx, dy, factor;

		if (pulsePhase < 16) { // 4x4 sprite-sheet animation frame
			float phase = (int) pulsePhase;
			u1 = phase / 4f;
			u2 = u1 + 0.25f;
			v2 = 0.25f;
			v1 = 0;
			if (phase >= 4) {
				u1 = (phase - 4) / 4f;
				u2 = u1 + 0.25f;
				v1 = 0.25f;
				v2 = 0.5f;
			}

			if (phase >= 8) {
				u1 = (phase - 8) / 4f;
				u2 = u1 + 0.25f;
				v1 = 0.5f;
				v2 = 0.75f;
			}

			if (phase >= 12) {
				u1 = (phase - 12) / 4f;
				u2 = u1 + 0.25f;
				v1 = 0.75f;
				v2 = 1f;
			}
			
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					// -------------------- block exploding Render ------------------------//
					// draw explosion frames on cleared cells
					if (Board.cells[i][j].inFlight && Board.cells[i][j].tileType < 0 && Board.cells[i][j].lastId >= 0
							&& Board.cells[i][j].speedX >= 0) {
						Board.cells[i][j].speedX = 0;
						Board.cells[i][j].speedY = 0;
						Board.cells[i][j].drawX += (0.5f);
						Board.cells[i][j].drawY += (0.5f);
						Board.cells[i][j].glowTime += 0.02f * frameTime;
						if (Board.cells[i][j].glowTime >= 40f) {
							Board.cells[i][j].glowTime = 40f;
						} else {
							SpriteRenderer2.drawSpriteScaled(626263864, true, Board.cells[i][j].centerX,
									Board.cells[i][j].centerY, 64 - Board.cells[i][j].glowTime,
									64 - Board.cells[i][j].glowTime, u1, v1, u2, v2, 0.7f, 0.5f, 0.5f);
						}
						CoinManager.drawCoin(i, j);
					}
					// In level type 4, special tiles of type 13 that are in flight also get the
					// explosion and their label.
					if (Board.levelType == 4 && Board.cells[i][j].inFlight
							&& Board.cells[i][j].tileType == 13 && Board.cells[i][j].isSpecial) {
						SpriteRenderer2.drawSpriteScaled(626263864, true, Board.cells[i][j].centerX,
								Board.cells[i][j].centerY, 64 - Board.cells[i][j].glowTime,
								64 - Board.cells[i][j].glowTime, u1, v1, u2, v2, 0.5f, 0.5f);
						WordManiaGame.drawCellLabel(i, j, Board.cells[i][j].slotA.key, Board.cells[i][j].slotA.index);
					}
					// -------------------- block exploding Render Ends ---------------------//
				}
			}
		}


		deadParticles.clear();

		for (int i = 0; i < particles.size(); i++) {
			Particle particle = particles.get(i);

			// Only level type 9 ages particles here: each pass lowers duration by 1/30 and size by
			// 1/6 and shifts the position by one thirtieth of endX and endY.
			if (Board.levelType == 9) {
				particle.duration -= 1f / 30f;
				particle.timeScale -= 1f / 6f;
				particle.startX += (particle.endX / 30f);
				particle.startY += (particle.endY / 30f);
			}

			if (particle.duration <= 0) {
				deadParticles.add(particles.get(i));
			}

			SpriteRenderer2.drawSpriteScaled(896163559, true, particle.startX, particle.startY, particle.timeScale, particle.timeScale, 0.5f, 0.5f);

		}
		particles.removeAll(deadParticles);

		
		// draw shooters
		float fadeScale = -15;
		// Eases an offset from -15 toward 0 at speed 1; it is added to the source tile's drawn
		// size.
		fadeScale = fadeTween.easeFixed(1, fadeScale, 0, 1, 1);

		if (Board.levelType == 9) {
			SpriteRenderer2.drawSprite(Board.textureIds[targetColor], new float[] {Board.cells[sourceRow][sourceCol].centerX, Board.cells[sourceRow][sourceCol].centerY,
					Board.tileWidth + fadeScale, Board.tileHeight + fadeScale, 0, 0, 0.125f, 1, 0.5f, 0.5f });
			
			FontStyles.scoreDigitStyle.drawTextBlock(5, Board.cells[sourceRow][sourceCol].points + "", Board.cells[sourceRow][sourceCol].centerX, Board
					.cells[sourceRow][sourceCol].centerY,Board.cellWidth,Board.cellHeight, 0.3f, -4,-1, 255f, 0);
		}
		int remaining = 0;
		for (int i = 0; i < particleCount; i++) {
			if (shots[i].active) {
				if (Board.levelType == 9) {
					// The level type 9 shot shrinks by startScale/5000 per unit of frameTime while
					// both tweens carry it toward the source cell.
					shots[i].scale -= (Board.startScale / 5000f) * frameTime;
					dx = shots[i].tweenX.easeFixed(shots[i].speed, shots[i].x, shots[i].endX, 5, 0);
					dy = shots[i].tweenY.easeFixed(shots[i].speed, shots[i].y, shots[i].endY, 5, 0);
					SpriteRenderer2.drawSpriteScaled(Board.textureIds[targetColor], true, dx, dy, shots[i].scale, shots[i].scale, 0, 0,0.125f,1,1, 0.5f, 0.5f);
					if (shooting) {
						FontStyles.scoreDigitStyle.drawTextBlock(5, Board.cells[sourceRow][sourceCol].points + "",
								Board.cells[sourceRow][sourceCol].centerX, Board.cells[sourceRow][sourceCol].centerY,Board.cellWidth,Board.cellHeight, 0.3f, -4,-1, 255f, 0);
					}
				} else {
					// In other levels the shot stays in place while tweenY eases its scale from
					// the shot's scale down to 0.
					scale = shots[i].tweenY.easeFixed(shots[i].speed, shots[i].scale, 0, 5, 0);
					SpriteRenderer2.drawSpriteScaled(Board.textureIds[targetColor], true, shots[i].x, shots[i].y, scale, scale, 0, 0, 0.125f,1,1, 0.5f, 0.5f);
				}
				// In level type 9 a shot is finished when both tweens are done; in other levels
				// tweenY alone decides.
				if (((Board.levelType == 9 && shots[i].tweenX.isDone()) || Board.levelType != 9)
						&& shots[i].tweenY.isDone()) {
					if (Board.levelType == 9) {
						// A burst of 50 particles at the source cell, each with a random angle and
						// a speed of 10 plus randomInt(15).
						for (int j = 0; j < 50; j++) {
							factor = Board.randomInt(360);
							speed = Board.randomInt(15) + 10;
							speedX = (float) Math.cos(Math.toRadians(factor));
							speedY = (float) Math.sin(Math.toRadians(factor));
							scale = 1;
							particles.add(new Particle(Board.cells[sourceRow][sourceCol].centerX, Board.cells[sourceRow][sourceCol].centerY, speed * speedX, speed
									* speedY, Board.randomInt(5) + 8, scale));
						}
					}
					shots[i].active = false;
					shots[i].speed = 0;
					if (Board.levelType == 9) {
						// The bonus is added once and zeroed so a reused slot cannot add it again.
						Board.cells[sourceRow][sourceCol].points += shots[i].pendingBonus;
						shots[i].pendingBonus = 0;
					}
					// Resetting the tweens lets the slot be reused in the next turn.
					shots[i].tweenX.resetProgress();
					shots[i].tweenY.resetProgress();
					fadeTween.resetProgress();
				}
				// Any active shot keeps the turn open.
				remaining = 1;
			}
		}

		if (remaining == 0 && !shooting && (Board.levelType != 9 || (Board.levelType == 9 && particles
				.size() == 0))) {
			// In level type 9, one hit or fewer earns no slices.
			if (Board.levelType == 9 && SpellPowers.slashCount <= 1) {
				SpellPowers.slashCount = 0;
			}
			if (Board.levelType != 12) {
				Board.applySliceCount(SpellPowers.slashCount);
			}
			spawnEnabled = false;
			particles.clear();
			particleCount = 0;
			// With targetColor back at -1, the next selectTarget takes the color from an armed
			// cell.
			targetColor = -1;
			Board.refreshBoard();
			if (Board.levelType == 9) {
				GemModeLogic.selectNextCell();
			}
			if (SpellPowers.slashCount > 0 && Board.levelType == 10) {
				SpellPowers.slashCount = 0;
			}
			// Clears PowerManager2's target cell so the next turn starts without a stale target.
			PowerManager2.targetRow = PowerManager2.targetCol = -1;
		}
	
		
	}

	// utils
	private static float dot(float x1, float y1, float x2, float y2) {
		return x1 * x2 + y1 * y2;
	}
}
