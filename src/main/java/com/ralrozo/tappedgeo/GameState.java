/*
 * Holds the state of one game element as public fields: flags, counters, positions, timers and
 * many Tween objects, which other code reads and writes directly. The constructor sets the target
 * rate, the five-row slot table, the fixed tweens and the two touch slots. reset() returns the
 * round-scoped fields to set values and replaces tweenCur, the trail tweens, four other tweens and
 * both touch slots with new objects. Fields reset() does not name keep their values across rounds.
 * These include the final tweens, tweenGrid, the pending values, kind, enabled, visible, hasCoin
 * and coinIndex.
 */
package com.ralrozo.tappedgeo;

import com.ralrozo.an.animation.SpriteAnimator;
import com.ralrozo.an.animation.Tween;

public class GameState {

    /**
     * Starts at 0, but both the constructor and reset() set it to 30.
     */
    public float fpsTarget = 0;

    /**
     * Five rows of two ints. The constructor makes each row {-1, 0}, and reset() leaves the table
     * as it stands.
     */
    public final int[][] slotTable = new int[5][2];

    public boolean isTouchActive;

    /**
     * tweenLeft, tweenRight, tweenMid and tweenAlt are final and built once in the constructor, so
     * their progress carries across reset().
     */
    public final Tween tweenLeft;
    public final Tween tweenRight;
    public final Tween tweenMid;
    /**
     * Not final: reset() swaps in a new Tween, so any reference taken earlier still points at the
     * old one.
     */
    public Tween tweenCur;
    public final Tween tweenAlt;

    public GameState() {
        fpsTarget = 30;
        // Field initializers run before this body, so tweenGrid, slotUsed and slotTimes further
        // down are already allocated when the loops fill them.
        for (int i = 0; i < 5; i++) {
            slotTable[i][0] = -1;
            slotTable[i][1] = 0;
        }
        isTouchActive = false;
        tweenLeft = new Tween();
        tweenRight = new Tween();
        tweenMid = new Tween();
        tweenCur = new Tween();
        tweenAlt = new Tween();
        // Fills all six tweenGrid cells and clears the three slot flags and times.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 2; j++) tweenGrid[i][j] = new Tween();
            slotUsed[i] = false;
            slotTimes[i] = 0;
        }
        phase = 0;
        // TouchSlot is an inner class, so each slot holds a reference back to this GameState.
        slotA = new TouchSlot();
        slotB = new TouchSlot();
    }

    // Restores the per-round defaults and recreates the round's tweens and touch slots.
    public void reset() {
        holdTime = 0;
        lastX = 0;
        lastY = 0;
        rotation = 0;
        isReady = false;
        isFinished = false;
        isEnding = false;
        isAnimating = false;
        isEntering = false;
        isLeaving = false;
        isResetting = false;
        isMatched = false;
        isCleared = false;
        matchCount = 0;
        isDropping = false;
        isSwapping = false;
        isRevealed = false;
        isBlocked = false;
        isWrapped = false;
        isRare = false;
        isBonus = false;
        isHidden = false;
        dx = 0;
        dy = 0;
        // startAngle, selectedIndex, lastEventMs, lastId and targetIndex go back to -1 rather than
        // 0.
        startAngle = -1;
        selectedIndex = -1;
        maxDepth = 7;
        slot = 0;
        scaleFactor = 1.0f;
        scoreMult = 0;
        rateX = 0;
        moveCount = 0;
        rateY = 0;
        baseScale = 1.0f;
        stepIndex = 0;
        // Set to -50 here although the field is declared as 0, so a new object and a reset one
        // differ until reset() runs.
        offsetYPos = -50f;
        hitCount = 0;
        missCount = 0;
        streak = 0;
        remainingTime = 0;
        elapsedAlt = 0;
        lastAlt = 0;
        lastEventMs = -1;
        cellX = 0;
        cellY = 0;
        scrollMax = 40f;
        minX = 0;
        minY = 0;
        isExpanded = false;
        maxItems = 8;
        lastId = -1;
        targetIndex = -1;
        level = 3;
        // Restores the same 30 the constructor sets.
        fpsTarget = 30;
        isCollected = false;
        bonusIndex = 0;
        bonusAngle = 0;
        isMuted = false;
        hasWon = false;
        hasLost = false;
        hasExtra = false;
        isTouched = false;
        isDouble = false;
        canDrag = false;
        isChained = false;
        isFaded = false;
        isLinked = false;
        stage = 1;
        fadeIn = 0;
        fadeOut = 0;
        // Each round gets a new four-element array, so the previous trail tweens are dropped
        // rather than rewound.
        trailTweens = new Tween[4];
        trailTweens[0] = new Tween();
        trailTweens[1] = new Tween();
        trailTweens[2] = new Tween();
        trailTweens[3] = new Tween();
        tweenCur = new Tween();
        fadeTween = new Tween();
        tweenOut = new Tween();
        tweenIn = new Tween();
        sliderTween = new Tween();
        phase = 0;
        // Both touch slots are replaced, which drops any stored key, index and pressed state.
        slotA = new TouchSlot();
        slotB = new TouchSlot();
        // The board roles below start each round empty.
        visited = occupied = exploding = filled = hasNegativePiece = marked = covered =
                clearing = sliced = targeted = dirty = armed = inFlight = hasBee = claimed =
                flagged = flying = collected = collecting = counted = dropped = removed =
                reserved = revealing = settled = skipRender = fixedTile = flagShown = hasFlag =
                hasSparkle = hitByPower = iceConnected = labelHidden = linked = burrowed =
                masked = pinned = popping = popupActive = powerFired = powerUsed = quickExplode =
                scoreFlying = broken = chained = false;
        // Chained assignment runs right to left, so every int named here ends up 0, the same as
        // Java's default for it.
        iceLevel = iceStage = occupancy = stackCount = team = gemLevel = beeValue =
                blockerCount = bounceCount = burstType = clearedFlag = cooldown = effectFlag =
                fadeKind = flag = flyingGem = fruitMark = group = growDirection = height =
                lastTeam = layerCount = layers = lockCount = lockTimer = markerCount =
                multiplier = overlayState = pendingBonus = pendingStatus = pendingTeam =
                pieceCount = points = powerState = regionSize = removeState = revealState =
                spreadType = spriteIndex = tapCount = variant = visualState = 0;
        // These seventeen ints return to -1, matching their declared starting values.
        value = powerIndex = slotIndex = bonusType = stackType = markState = tapIndex = groupId =
                linkId = shotIndex = shotSlot = glowTexture = maskTexture = matchGroup =
                matchIndex = cellMark = highlight = -1;
        // Every float named in this chain is set to 0 before the next round.
        posX = posY = centerX = centerY = controlX = controlY = drawWidth = drawHeight = gemX =
                gemY = baseX = baseY = labelX = labelY = maskX = maskY = flyX = flyY = scaleX =
                scaleY = speedX = speedY = uvLeft = uvTop = uvRight = uvBottom = iconY = fallY =
                fallDelay = animBase = progress = jitter = distance = burstDelay = burstAngle =
                flipAngle = popAngle = flipProgress = flyProgress = fillProgress = fadeProgress =
                popupProgress = revealProgress = breakProgress = freezeLevel = hitTimer =
                pulseTime = spinTimer = travelLength = phaseStart = phaseEnd = popStart =
                popEnd = speedFactor = glowColor = shadeColor = scoreProgress = 0;
    }

    public float drawX;
    public float drawY;

    /**
     * reset() does not touch frameIndex, the time values or startedAt, so they carry over between
     * rounds.
     */
    public int frameIndex = 0;
    public double totalTime = 0;
    public double lastTime = 0;
    public long startedAt = 0;
    /**
     * The animator and the tweens below are final, so reset() never replaces them and their
     * progress persists unless callers rewind them.
     */
    public final SpriteAnimator animator = new SpriteAnimator(false);
    public final Tween[][] tweenGrid = new Tween[3][2];
    /**
     * Three entries each, matching the constructor loop that clears them.
     */
    public final boolean[] slotUsed = new boolean[3];
    public final float[] slotTimes = new float[3];
    public final Tween tweenP = new Tween();
    public final Tween tweenQ = new Tween();
    public final Tween tweenR = new Tween();
    public final Tween tweenS = new Tween();
    public final int[] slotIndices = new int[2];

    /**
     * lastX and lastY are reset, but the pending position, time, flag and tween are not.
     */
    public float lastX = 0;
    public float lastY = 0;
    public float pendingX = 0;
    public float pendingY = 0;
    public boolean hasPending = false;
    public float pendingTime = 0;
    public final Tween pendingTween = new Tween();
    public boolean isReady = false;
    public boolean isFinished = false;
    public boolean isStarted = false;
    public boolean isEnding = false;
    public boolean isAnimating = false;
    public float rotation;
    public boolean isLeaving = false;
    public boolean isEntering = false;
    public boolean isResetting = false;
    public float waveLevel = 0;
    public float remainingTime = 0;
    public boolean isMatched = false;
    public boolean isCleared = false;
    public int matchCount = 0;
    public boolean isDropping = false;
    public boolean isSwapping = false;
    public boolean isRevealed = false;
    public boolean isBlocked = false;
    public boolean isWrapped = false;
    public boolean isRare = false;
    public boolean isBonus = false;

    public float scaleFactor = 1.0f;

    public int scoreMult = 0;

    public int moveCount;

    public float rateX = 0;
    public float rateY = 0;
    public float velocityX;
    public float velocityY;
    public boolean isHidden = false;
    public float alphaFade;

    public int stage = 1;
    public float timeLeft = 0;
    public float timeTotal = 0;
    public int hitCount = 0;
    public int missCount = 0;
    public float dx = 0;
    public float dy = 0;
    public float startAngle = -1;
    public int selectedIndex = -1;
    public int maxDepth = 7;
    public int slot = 0;
    public float baseScale = 1.0f;

    public int stepIndex = 0;

    public long lastEventMs = -1;
    public int lastId = -1;

    public float offsetYPos = 0;

    public int streak = 0;

    public double elapsedAlt = 0;

    /**
     * Unlike elapsedAlt and lastAlt, reset() never sets this.
     */
    public double elapsedMs;
    public double lastAlt = 0;
    public float cellX = 0;
    public float cellY = 0;
    public float scrollMax = 40f;

    public float minX = 0;
    public float minY = 0;
    public boolean isExpanded = false;
    public int maxItems = 8;

    public int level = 3;

    /**
     * kind, enabled and visible keep whatever callers last set. enabled and visible start true.
     */
    public int kind;
    public boolean enabled = true;
    public boolean visible = true;
    public boolean isCollected = false;

    public int bonusIndex = 0;
    public float bonusAngle = 0;
    public boolean isMuted = false;
    public boolean hasWon = false;
    public boolean hasLost = false;
    public boolean hasExtra = false;

    public boolean isFrozen;
    public boolean isTouched = false;
    public boolean isDouble = false;
    public boolean canDrag = false;
    public boolean isChained = false;
    public boolean isFaded = false;
    public boolean isLinked = false;

    public int bonusValue = 0;

    public int bonusCount = 0;
    public int bonusCoins = 0;
    public boolean isFlipped = false;
    public boolean isSpecial = false;

    public float alpha;
    public int specialCount = 0;
    public boolean isPreview = false;

    public int previewIndex = -1;
    public float originX;
    public float originY;
    public int weight = 0;
    public boolean isWaiting = false;
    public boolean isAnimReady = false;
    public boolean isAnimDone = false;

    public boolean isFinal = false;
    public boolean spinning = false;

    public float startScale;
    public float sizeScale;
    public boolean isGlowing = false;
    public boolean isShaking = false;
    public boolean isPulsing = false;
    public boolean isOutline = false;
    public boolean isHovered = false;
    public float hoverZ = 0;
    public float hoverX = 0;
    public float hoverY = 0;

    public boolean hasTouch = false;
    public float touchX = 0;
    public float touchY = 0;
    public float rotSpeed;
    public int touchIndex = 0;

    public float touchTime = 0;

    /**
     * phase and both touch slots are set in the constructor and set again in reset().
     */
    public int phase;
    public TouchSlot slotA;
    public TouchSlot slotB;

    /**
     * Inner class: each instance needs an enclosing GameState, and here one is created only
     * through new TouchSlot() inside it.
     */
    public class TouchSlot {

        public char key;
        public int index;
        public boolean pressed;

        /**
         * Assigns all three fields at once. There is no separate clear, so reset() replaces the
         * whole slot instead.
         */
        public void set(char key, int index, boolean pressed) {
            this.key = key;
            this.index = index;
            this.pressed = pressed;
        }
    }

    /**
     * tweenIn, sliderTween, fadeTween and tweenOut are null after construction and are created
     * only by reset(), so using them before the first reset() throws a NullPointerException.
     */
    public Tween tweenIn;
    public Tween sliderTween;
    public Tween fadeTween;
    public Tween tweenOut;

    public float fadeIn;
    public float fadeOut;

    public boolean showHint;
    public boolean hintShown;
    public float spawnX1;
    public float spawnY1;
    public float spawnX2;
    public float spawnY2;

    public float blinkTimer;
    public boolean isBlinking;
    public boolean blinkOn;
    public int cellType;
    public float controllerX;
    public float controllerY;
    public int controllerIndex;

    public float hitX;
    public float hitY;
    public float hitRadius;
    public float bounceX;
    public float bounceY;
    public float bounceFrame;
    public boolean bounceActive;

    public boolean isDragging;
    public float dragDistance;
    public float targetScale;
    public float holdTime;
    public float squashAmount;
    public float targetX;
    public float targetY;
    /**
     * reset() does not clear these, so a coin marker carries into the next round unless callers
     * clear it.
     */
    public boolean hasCoin;
    public int coinIndex;
    public float trailX;
    public float trailY;
    public boolean trailActive;
    public float wobble;
    public float wobbleSpeed;
    public float ghostX;
    public float ghostY;
    public float ghostFade;
    public int comboCount;
    public int comboBest;
    public float comboTimer;
    /**
     * Null until reset() fills it with four tweens.
     */
    public Tween[] trailTweens;
    public float glowStrength;
    public float glowTime;
    public float pulseScale;
    public boolean isFlipping;
    public boolean timerExpired;
    /**
     * Eight rows of three floats, allocated once and never cleared by reset().
     */
    public final float[][] spriteData = new float[8][3];

    public int targetIndex;
    public int tileType;
    public int spawnIndex;
    public int frameCount;
    public boolean isLocked;
    public boolean isSelected;
    public boolean isHighlighted;
    public boolean isMoving;
    public boolean isActive;
    public boolean isPaused;

    /*
     * Roles the board modes and effects give a cell and the fields above have no place for; each
     * keeps the name its callers use. -1 means none where the callers test for it.
     */
    public boolean visited, occupied, exploding, filled, hasNegativePiece, marked, covered, clearing,
            sliced, targeted, dirty, armed, inFlight, hasBee, claimed, flagged, flying, collected,
            collecting, counted, dropped, removed, reserved, revealing, settled, skipRender, fixedTile,
            flagShown, hasFlag, hasSparkle, hitByPower, iceConnected, labelHidden, linked, burrowed,
            masked, pinned, popping, popupActive, powerFired, powerUsed, quickExplode, scoreFlying,
            broken, chained;
    /**
     * Zero by Java's default until reset() writes them.
     */
    public int iceLevel, iceStage, occupancy, stackCount, team, gemLevel, beeValue, blockerCount,
            bounceCount, burstType, clearedFlag, cooldown, effectFlag, fadeKind, flag,
            flyingGem, fruitMark, group, growDirection, height, lastTeam, layerCount, layers,
            lockCount, lockTimer, markerCount, multiplier, overlayState, pendingBonus, pendingStatus,
            pendingTeam, pieceCount, points, powerState, regionSize, removeState, revealState,
            spreadType, spriteIndex, tapCount, variant, visualState;
    public int value = -1, powerIndex = -1, slotIndex = -1, bonusType = -1, stackType = -1,
            markState = -1, tapIndex = -1, groupId = -1, linkId = -1, shotIndex = -1, shotSlot = -1,
            glowTexture = -1, maskTexture = -1, matchGroup = -1, matchIndex = -1, cellMark = -1,
            highlight = -1;
    /**
     * Default to 0.0f, and reset() zeroes each one again.
     */
    public float posX, posY, centerX, centerY, controlX, controlY, drawWidth, drawHeight, gemX, gemY,
            baseX, baseY, labelX, labelY, maskX, maskY, flyX, flyY, scaleX, scaleY, speedX, speedY,
            uvLeft, uvTop, uvRight, uvBottom, iconY, fallY, fallDelay, animBase, progress, jitter,
            distance, burstDelay, burstAngle, flipAngle, popAngle, flipProgress, flyProgress, fillProgress,
            fadeProgress, popupProgress, revealProgress, breakProgress, freezeLevel, hitTimer,
            pulseTime, spinTimer, travelLength, phaseStart, phaseEnd, popStart, popEnd, speedFactor,
            glowColor, shadeColor, scoreProgress;
    /**
     * Eleven final tweens built with the object; reset() leaves them untouched.
     */
    public final Tween bounceTween = new Tween(), shakeTween = new Tween(), flyTween = new Tween(),
            easer = new Tween(), popTween = new Tween(), popupTween = new Tween(),
            pulseTween = new Tween(), swingX = new Tween(), swingY = new Tween(), moveX = new Tween(),
            moveY = new Tween();
    /**
     * Two two-element tween arrays, allocated once and never replaced.
     */
    public final Tween[] animators = {new Tween(), new Tween()}, moveTweens = {new Tween(), new Tween()};
    /**
     * Two floats that start at zero and are never reset.
     */
    public final float[] slideOffset = new float[2];
}
