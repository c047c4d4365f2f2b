/*
 * Runs the whole game on one canvas and one loop thread. run() shows two splash images, then calls
 * updateGame every frameDelay ms while running is set. keyPressed turns keys into changes of the
 * static state integer. updateGame turns state into moves, animations and a paintFlags bitmask,
 * and drawScreen picks exactly one screen from that mask. Most fields are static and shared with
 * Game, Level, Enemy, Fruit and GameState. loadSprites must run before the play scene is drawn,
 * because drawScreen uses the HUD sprites it creates. The top list lives in three parallel
 * five-slot arrays that insertScore and finishNameEntry edit.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A FullCanvas covers the whole screen, and every layout below assumes a 128 by 128 pixel area.
 * Painting happens on the system paint thread, while run() drives updates from its own thread, and
 * both read the same static state and paintFlags.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * When the canvas loses the screen during play or during a step (states 1 and 15 to 18), the
     * held key is dropped, the task runner is paused and the pause menu state 50 is entered. This
     * means the game is already frozen when the canvas comes back. Any other state is left as it
     * is.
     */
    public final void hideNotify() {
        if (state == 1 || state == 15 || state == 16 || state == 17 || state == 18) {
            pressedKey = 0;
            taskRunner.paused = true;
            state = 50;
        }
    }

    public final void showNotify() {
    }

    /**
     * Loads the four shared sprite sheets and the digit strip. Each digit in the strip is a 6 by 9
     * cell, chosen later with setOffset(digit * 6, 0). The constructor then starts the loop
     * thread.
     */
    public GameCanvas(Main midlet) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        this.midlet = midlet;

        sceneImage = new ImageHolder(GfxUtil.loadImage("/scene.png"));
        roleImage = new ImageHolder(GfxUtil.loadImage("/role.png"));
        fruitImage = new ImageHolder(GfxUtil.loadImage("/fruits.png"));
        wordsImage = new ImageHolder(GfxUtil.loadImage("/words.png"));
        
        numberSprite = new Sprite(new ImageHolder(
                GfxUtil.loadImage("/number.png")), new Coord(0, 0),
                new Size(6, 9));
        
        textBox = new TextBox(new Coord(5, 5), new Coord(0, 0),
                new Bounds(new Coord(0, 0), new Size(128, 128)));
        textBox.setLayout(8, 8);
        
        // Set before the thread starts, so the first pass of run() paints the first splash image
        // and waits 2.5 s.
        state = 81;
        new Thread(this).start();
    }

    /**
     * Creates the HUD pieces used only by the play branch of drawScreen: the bottom panel, the
     * radar frame, the vertical score gauge, the small arrow marker and the play background.
     * keyPressed calls it when a key is pressed on the stage intro screen (state 6).
     */
    public final void loadSprites() {
        
        panelSprite = new Sprite(new ImageHolder(GfxUtil
                .loadImage("/panel.png")), new Coord(0, 0), new Size(128, 32));

        
        radarSprite = new Sprite(new ImageHolder(GfxUtil
                .loadImage("/radar.png")), new Coord(0, 0), new Size(32, 43));

        
        scoreSprite = new Sprite(new ImageHolder(GfxUtil
                .loadImage("/score.png")), new Coord(0, 0), new Size(4, 48));

       
        arrowBarSprite = new Sprite(new ImageHolder(GfxUtil
                .loadImage("/arrow.png")), new Coord(0, 0), new Size(5, 3));

        backgroundImage = new ImageHolder(GfxUtil.loadImage("/background.png"));
    }

    /**
     * Drops the HUD images before leaving play, for the results screen, the main menu and quitting
     * from pause. System.gc() asks the VM to reclaim them. drawScreen must not reach its play
     * branch again until loadSprites has run.
     */
    public final void unloadSprites() {
        panelSprite = null;
        radarSprite = null;
        scoreSprite = null;
        arrowBarSprite = null;
        backgroundImage = null;
        System.gc();
    }

    /**
     * The bank holds 13 entries: one scene tile, ten fruits at sheet x = 0 to 144 in 16 px steps,
     * the peel at x = 160, and the balloon sprite. GameState.initBalloon must run before its
     * sprite is stored.
     */
    public final void initLevelSprites() {
        spriteBank = new SpriteMap(13);
        spriteBank.put((byte) 1, new Sprite(sceneImage, new Coord(16, 32),
                TILE_SIZE));
        spriteBank.put(Fruit.fruitIds[0], new Sprite(fruitImage, new Coord(0,
                0), TILE_SIZE));
        spriteBank.put(Fruit.fruitIds[1], new Sprite(fruitImage, new Coord(
                16, 0), TILE_SIZE));
        spriteBank.put(Fruit.fruitIds[2], new Sprite(fruitImage, new Coord(
                32, 0), TILE_SIZE));
        spriteBank.put(Fruit.fruitIds[3], new Sprite(fruitImage, new Coord(
                48, 0), TILE_SIZE));
        spriteBank.put(Fruit.fruitIds[4], new Sprite(fruitImage, new Coord(
                64, 0), TILE_SIZE));
        spriteBank.put(Fruit.fruitIds[5], new Sprite(fruitImage, new Coord(
                80, 0), TILE_SIZE));
        spriteBank.put(Fruit.fruitIds[6], new Sprite(fruitImage, new Coord(
                96, 0), TILE_SIZE));
        spriteBank.put(Fruit.fruitIds[7], new Sprite(fruitImage, new Coord(
                112, 0), TILE_SIZE));
        spriteBank.put(Fruit.fruitIds[8], new Sprite(fruitImage, new Coord(
                128, 0), TILE_SIZE));
        spriteBank.put(Fruit.fruitIds[9], new Sprite(fruitImage, new Coord(
                144, 0), TILE_SIZE));
        spriteBank.put(Fruit.peelTile, new Sprite(fruitImage, new Coord(
                160, 0), TILE_SIZE));
        GameState.initBalloon(sceneImage, TILE_SIZE);
        spriteBank.put(GameState.balloonTile, GameState.balloonSprite);
        Fruit.initFruits();
    }

    /**
     * The two splash states decode their image on every paint and bypass paintFlags. Every other
     * state is drawn by drawScreen from the flags that updateGame or keyPressed left behind.
     */
    public final void paint(Graphics graphics) {
        
        graphics.setFont(font);
        if (state == 80) {
            graphics.drawImage(GfxUtil.loadImage("/logo.png"), 0, 0, 20);
            return;
        }
        if (state == 81) {
            graphics.drawImage(GfxUtil.loadImage("/logo1.png"), 0, 0, 20);
            return;
        }

        drawScreen(graphics, paintFlags);
    }

    /**
     * Draws the five ranked rows 14 px apart, starting at y = 56. Names are anchored top-left at x
     * = 10, and the level and score are anchored top-right (anchor 24) at x = 60 and x = 115. The
     * background image is loaded only for this draw and released straight after.
     */
    public final void drawTopList(Graphics graphics) {
        topListImage = new ImageHolder(GfxUtil.loadImage("/toplist.png"));
        graphics.drawImage(topListImage.image, 0, 0, 20);
        topListImage = null;
        for (int i = 0; i < 5; ++i) {
            graphics.drawString(playerNames[i], 10, 56 + 14 * i, 20);
            // rankLevels holds a stage index, shown as world-level in groups of five. Index 7
            // gives 7 / 5 + 1 = 2 and 7 % 5 + 1 = 3, so it appears as "2-3".
            int world = rankLevels[i] / 5 + 1;
            int level = rankLevels[i] % 5 + 1;
            graphics.drawString(new StringBuffer().append(Integer.toString(world))
                    .append("-").append(Integer.toString(level)).toString(), 60,
                    56 + 14 * i, 24);
            graphics.drawString(Integer.toString(rankScores[i]), 115,
                    56 + 14 * i, 24);
        }
    }

    /**
     * One frame of game logic, called from run() on the loop thread and once directly from
     * keyPressed when leaving play. Screen states set their single paint flag, repaint and return
     * at once, so enemies do not move while such a screen is up. Play states (1, 12, 15 to 18, 20,
     * 30, 41) fall through to the enemy tick and repaint only if some flag was set.
     */
    private void updateGame() {
        // Cleared on every call, so each repaint draws only what this frame changed.
        paintFlags = 0;
        switch (state) {
        // States 2 to 5 redraw the scene (flags 1 and 2) with a card overlay (flag 64). drawScreen
        // picks Game.cardSprites[state - 2] for the card.
        case 2:
            paintFlags |= 1;
            paintFlags |= 2;
            paintFlags |= 64;
            repaint();
            return;
        case 3:
            paintFlags |= 1;
            paintFlags |= 2;
            paintFlags |= 64;
            repaint();
            return;
        case 4:
            paintFlags |= 1;
            paintFlags |= 2;
            paintFlags |= 64;
            repaint();
            return;
        case 5:
            paintFlags |= 1;
            paintFlags |= 2;
            paintFlags |= 64;
            repaint();
            return;
        case 6:
            paintFlags |= 2048;
            repaint();
            return;
        case 7:
            paintFlags |= 256;
            repaint();
            return;
        case 8:
            paintFlags |= 512;
            repaint();
            return;
        case 10:
            paintFlags |= 1024;
            repaint();
            return;
        // Starts the loaded level, then switches to the stage intro (state 6, flag 2048) on the
        // next frame. Play begins from there once a key is pressed.
        case 11:
            Level.startGame(this);
            state = 6;
            return;
        // Resuming from pause: the next frame redraws the whole scene and returns to idle play.
        // The break lets enemies tick in this same frame.
        case 12:
            paintFlags |= 1;
            paintFlags |= 2;
            state = 1;
            break;
        case 13:
            paintFlags |= 8192;
            repaint();
            return;
        case 15:
        case 16:
        case 17:
        case 18:
            // States 15 to 18 are steps up, down, left and right. direction is the matching
            // code, 0 to 3, used by moveActor and pushBalloon.
            int direction = -1;
            // nextPos is built from the player's position and shifted one cell. Rows grow
            // downward, so up is row - 1, and columns grow to the right.
            Coord nextPos = new Coord(Game.player.getPosition());
            if (state == 15) {
                direction = 0;
                nextPos.row--;
            } else if (state == 16) {
                direction = 1;
                nextPos.row++;
            } else if (state == 17) {
                direction = 2;
                nextPos.column--;
            } else if (state == 18) {
                direction = 3;
                nextPos.column++;
            }
            // Game.stepGuard is filled with the contents of the cell the player is stepping into.
            // The fruit and balloon checks below read it.
            world.loadState(Game.stepGuard, nextPos);
            boolean canStep = true;
            if (isFruit(Game.stepGuard)) {
                // A fruit cell can be entered freely while noHeat is set; otherwise canPlay
                // decides. showHeatIcon is told the outcome either way.
                Game.showHeatIcon(canStep = Game.noHeat ? true : Game.canPlay(Game.stepGuard));
            } else if (Game.stepGuard.valueFor(0) == GameState.balloonTile) {
                canStep = pushBalloon(Game.stepGuard, (byte) direction);
            }
            // A blocked step goes back to idle without moving the player. The enemy tick below
            // still runs this frame.
            if (!canStep) {
                state = 1;
                break;
            }

            // Throttles the player to one cell every frameTicks[0] frames. With frameTicks[0] = 3,
            // the state stays at 15 to 18 for three calls and the move happens on the third. The
            // cell check above repeats on each of those calls.
            ++lastTicks[0];
            if (lastTicks[0] >= frameTicks[0]) {
                lastTicks[0] = 0;
                // If moveActor reports no move, the step state remains and the next frame tries
                // again.
                if (world.moveActor("me", (byte) direction, (byte) 1, Game.stepGuard)) {
                    // The turn result chooses what follows: 0 shows the third card (state 4), -1
                    // returns to idle, -2 ends the round through Game.endRound, and 1 starts the
                    // pulse animation (state 30).
                    switch (Game.processTurn()) {
                    case 0:
                        state = 4;
                        break;
                    case -1:
                        state = 1;
                        // replay a direction key that is still held down
                        if (pressedKey >= 1 && pressedKey <= 4) {
                            // Each call runs with state already set to 1, so keyPressed turns it
                            // straight back into the matching step state 15 to 18. Holding a
                            // direction therefore walks cell after cell until keyReleased clears
                            // pressedKey.
                            if (pressedKey == 1) {
                                keyPressed(-1);
                                break;
                            }
                            if (pressedKey == 2) {
                                keyPressed(-2);
                                break;
                            }
                            if (pressedKey == 3) {
                                keyPressed(-3);
                                break;
                            }
                            if (pressedKey == 4) {
                                keyPressed(-4);
                            }
                        }
                        break;
                    case -2:
                        Game.endRound();
                        break;
                    case 1:
                        state = 30;
                        break;
                    }
                }
                // Set whenever a step tick elapsed, even if moveActor refused the move, so the
                // scene is redrawn on that frame.
                paintFlags |= 1;
            }
            
            break;
        // While Game.tickSpin() returns false, only flag 4 is set (by assignment, not OR), so
        // drawScreen draws the spin sprite over the existing picture without a full redraw. When
        // it returns true, the scene is redrawn in full.
        case 20:
            if (!Game.tickSpin()) {
                paintFlags = 4;
                break;
            }
            paintFlags |= 1;
            paintFlags |= 2;
            // A digest key still held is fed back through keyPressed. What it does depends on the
            // state Game.tickSpin left; in state 1 it starts another digest.
            if (pressedKey == 5) {
                keyPressed(KEY_NUM5);
            }
            break;
        case 30:
            // Same pattern as the spin: flag 8 alone draws the pulse sprite over the current
            // picture until Game.tickPulse() returns true.
            if (!Game.tickPulse()) {
                paintFlags = 8;
                break;
            }
            paintFlags |= 1;
            paintFlags |= 2;
            break;
        // Sets noHeat and schedules a task that clears it again. While noHeat is set, fruit cells
        // can be entered without Game.canPlay, and drawScreen shows the fail icon above the
        // player. The state returns to 1 in the same frame.
        case 41:
            paintFlags |= 1;
            paintFlags |= 2;
            Game.noHeat = true;
            // The task counts its own runs. On the fifth it removes itself and clears both
            // roundOver and noHeat, so the effect lasts five ticks of taskRunner.
            taskRunner.addTask(new Task("free") {
                public int count = 0;

                public final void run() {
                    ++count;
                    if (count == 5) {
                        taskRunner.removeTask(this);
                        Game.roundOver = false;
                        Game.noHeat = false;
                    }
                }
            });
            state = 1;
            break;
        // Pause menu, in-game help text, name entry and main menu are still screens. They repaint
        // and return without touching enemies or timers.
        case 50:
            paintFlags |= 16;
            repaint();
            return;
        case 51:
            paintFlags |= 32;
            repaint();
            return;
        case 53:
            paintFlags |= 4096;
            repaint();
            return;
        case 60:
            paintFlags |= 128;
            repaint();
            return;
        }
        // Enemies move only outside the pause state, while the round is running and when the level
        // has enemies. The lastTicks[1] and frameTicks[1] pair throttles them the same way as the
        // player: one move every frameTicks[1] frames.
        if (state != 50 && !Game.roundOver && Enemy.hasEnemies) {
            ++lastTicks[1];
            if (lastTicks[1] >= frameTicks[1]) {
                lastTicks[1] = 0;
                for (int i = 0; i < Enemy.enemyNames.length; i++) {
                    // A non-zero stunTicks is a countdown during which the enemy stands still. When
                    // it reaches zero, stunned is cleared and the enemy starts pursuing again.
                    if (Enemy.enemies[i].stunTicks == 0) {
                        // takeTurn runs only after moveActor reports that the enemy actually moved
                        // one cell in its current direction.
                        if (world.moveActor(Enemy.enemyNames[i],
                                Enemy.enemies[i].direction, (byte) 1,
                                Enemy.enemyGuards[i]))
                            Enemy.enemies[i].takeTurn();
                    } else {
                        Enemy.enemies[i].stunTicks--;
                        if (Enemy.enemies[i].stunTicks == 0) {
                            Enemy.enemies[i].stunned = false;
                            Enemy.enemies[i].pursue();
                        }
                    }
                }
                // Any enemy tick forces a full scene redraw, even if every enemy is stunned.
                paintFlags |= 2;
            }
        }
        // Frames that changed nothing skip the repaint. This covers a step still waiting for its
        // tick while no enemy tick is due.
        if (paintFlags != 0) {
            repaint();
        }
    }

    /**
     * A cell counts as fruit when Fruit.findFruitIndex finds its first value; -1 means not found.
     */
    private boolean isFruit(Lookup lookup) {
        if (Fruit.findFruitIndex(lookup.valueFor(0)) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Pushes the balloon one cell further in the walking direction, and only while Game.isHot()
     * holds. Cells whose first value is -3 or -4 block the push, and so does a path that moveActor
     * would not clear for the first enemy. On success the old cell is emptied, the moving balloon
     * is placed in the new one, and the push is recorded for drawScreen. Returns false whenever the
     * player must not step.
     */
    private boolean pushBalloon(Lookup lookup, byte direction) {
        if (!Game.isHot())
            return false;
        // The cell beyond the balloon, one step further in the same direction as the player's
        // move.
        Coord coord = GfxUtil.moveCursor(lookup.getLastCell(), direction);

        // A separate snapshot of that far cell. Game.stepGuard still describes the balloon's own
        // cell, and lookup.getLastCell() is used below to empty it.
        Lookup checkTile = world.snapshotState(coord);
        if (checkTile.valueFor(0) != -3
                && checkTile.valueFor(0) != -4) {
            if (world.isPathClear(Enemy.enemyNames[0], checkTile)) {
                // The balloon's old cell is cleared to 0 before the player steps into it, and the
                // far cell gets the moving-balloon tile. drawScreen then draws the balloon sprite
                // beside the player while GameState.balloonPushed is set.
                world.layers[0].setTile(lookup.getLastCell(), (byte) 0);
                world.layers[0].setTile(checkTile.getLastCell(),
                        GameState.movingBalloonTile);
                GameState.balloonPushed = true;
                GameState.balloonFrom.copyFrom(lookup.getLastCell());
                GameState.balloonTo.copyFrom(coord);
                GameState.pushDirection = direction;
                return true;
            }
            return false;
        } else
            return false;
    }

    /**
     * The loop never ends. State 81 shows logo1 for 2.5 s and state 80 shows logo for 1 s, each
     * followed by a step only while introEnabled is set. From state 80 the step opens the main
     * menu (state 60, flag 128) with the top list defaults reset. A key in state 80 makes the same
     * jump and clears introEnabled, so the timed jump does not repeat it.
     */
    public final void run() {
        while (true) {
            if (state == 81) {
                repaint();
                sleep(2500);
                if (introEnabled) {
                    state = 80;
                    repaint();
                }
                continue;
            }
            if (state == 80) {
                repaint();
                sleep(1000);
                if (introEnabled) {
                    state = 60;
                    paintFlags = 128;
                    TopList.instance.initDefaults();
                    repaint();
                }
                continue;
            }
            // After the splash, a frame runs every frameDelay ms while running is set. Otherwise
            // the thread polls every 100 ms. Any exception thrown by a frame is printed and the
            // loop carries on with the next pass.
            try {
                if (this.running) {
                    updateGame();
                    Thread.sleep(frameDelay);
                    continue;
                }
                Thread.sleep(100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Interruptions are swallowed, so a splash wait may end early without any other effect.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ignored) {
        }
    }

    /**
     * True when none of the bits in mask are set in flags. drawScreen uses it to test one flag at
     * a time.
     */
    private boolean isFlagClear(int flags, int mask) {
        if ((flags & mask) == 0)
            return true;
        else
            return false;
    }

    /**
     * Tests the flags in a fixed order: 128 main menu, 256 results, 512 upgrades, 1024 top list,
     * 32 text box, 16 pause menu, 4096 name entry, 2048 stage intro and 8192 help pages. Each of
     * these draws a full screen and returns, so at most one of them is drawn. Only when none is
     * set is the play scene drawn, where flags 1, 2, 4, 8 and 64 can combine. Images are loaded
     * per paint and released right away, so only the one needed is held.
     */
    private void drawScreen(Graphics graphics, int flags) {
        if (!isFlagClear(flags, 128)) {
            // The cursor moves 9 px per main menu item. menuIndex 2 puts it at y = 80 + 18 = 98.
            menuImage = new ImageHolder(GfxUtil.loadImage("/menu.png"));
            cursorImage = new ImageHolder(GfxUtil.loadImage("/cursor.png"));
            graphics.drawImage(menuImage.image, 0, 0, 20);
            graphics.drawImage(cursorImage.image, 50, 80 + menuIndex * 9, 20);
            menuImage = null;
            cursorImage = null;
            return;
        }

        if (!isFlagClear(flags, 256)) {
            statImage = new ImageHolder(GfxUtil.loadImage("/stat.png"));
            graphics.drawImage(statImage.image, 0, 0, 20);
            statImage = null;
            // Each result is anchored top-right at x = 115, with rows 15 px apart starting at y =
            // 52.
            int[] results = Game.getResults();
            for (int i = 0; i < results.length; ++i) {
                graphics.drawString(Integer.toString(results[i]), 115,
                        52 + 15 * i, 24);
            }
            return;
        }

        // The upgrade screen. Each stat row shows value + 1 copies of one 16 px scene tile, 11 px
        // apart. A value of 2 draws tiles at x = 58, 69 and 80. The rows sit 15 px apart, matching
        // the cursor step.
        if (!isFlagClear(flags, 512)) {
            propImage = new ImageHolder(GfxUtil.loadImage("/prop.png"));
            cursorImage = new ImageHolder(GfxUtil.loadImage("/cursor.png"));

            graphics.drawImage(propImage.image, 0, 0, 20);

            graphics.drawImage(cursorImage.image, 10, 66 + 15 * menuIndex, 20);

            propImage = null;
            cursorImage = null;
            
            levelSprite = new Sprite(sceneImage, new Coord(32, 48), TILE_SIZE);
            graphics.setColor(255, 255, 255);
            graphics.drawString(Integer.toString(Game.points), 32, 48, 20);

            // Game.level is used directly as the first stat, the same field keyPressed raises in
            // state 8 with menuIndex 0.
            for(int i = 0; i <= Game.level; i++)
                levelSprite.draw(graphics, new Coord(58 + 11*i, 61));
            for(int i = 0; i <= Game.rateIndex; i++)
                levelSprite.draw(graphics, new Coord(58 + 11*i, 76));
            for(int i = 0; i <= Game.costIndex; i++)
                levelSprite.draw(graphics, new Coord(58 + 11*i, 91));
            for(int i = 0; i <= Game.thresholdIndex; i++)
                levelSprite.draw(graphics, new Coord(58 + 11*i, 106));
            
            levelSprite = null;
            
            arrowSprite = new Sprite(new ImageHolder(GfxUtil.loadImage("/arrow2.png")), new Coord(0, 0), new Size(6, 9));
            
            // The arrow shows on the selected row only while that stat is below 4, the same cap
            // keyPressed enforces. Row y is 68 + 15 * menuIndex.
            switch(menuIndex)
            {
            case 0:
                if(Game.level < 4)
                    arrowSprite.draw(graphics, new Coord(115, 68));
                break;
            case 1:
                if(Game.rateIndex < 4)
                    arrowSprite.draw(graphics, new Coord(115, 83));
                break;
            case 2:
                if(Game.costIndex < 4)
                    arrowSprite.draw(graphics, new Coord(115, 98));
                break;
            case 3:
                if(Game.thresholdIndex < 4)
                    arrowSprite.draw(graphics, new Coord(115, 113));
                break;
            }
            
            arrowSprite = null;
            return;
        }

        if (!isFlagClear(flags, 1024)) {
            drawTopList(graphics);
            return;
        }

        // The text box draws whatever text was last set with setText, used for both the in-game
        // and main-menu help.
        if (!isFlagClear(flags, 32)) {
            graphics.setColor(255, 255, 255);
            textBox.draw(graphics);
            return;
        }

        // The pause menu lists the four menuItems, spaced by the font height plus 3 px. The entry
        // at menuSelection is drawn in red, after which white is restored for the rest.
        if (!isFlagClear(flags, 16)) {
            int menuSpacing = 3 + font.getHeight();
            int menuX = 0;
            
            // The clip is set to the full 128 by 128 screen before the background is drawn.
            graphics.setClip(0, 0, 128, 128);
            menuBgImage = new ImageHolder(GfxUtil.loadImage("/menuBG.png"));
            
            graphics.drawImage(menuBgImage.image, 0, 0, 20);
            menuBgImage = null;
            graphics.setColor(255, 255, 255);
            for (int i = 0; i < 4; i++) {
                if (i == menuSelection) {                    
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(menuItems[i], 40, 20 + i * menuSpacing, 20);
                    graphics.setColor(255, 255, 255);
                } else {
                    graphics.drawString(menuItems[i], 40, 20 + i * menuSpacing,
                            20);
                }
            }
            return;
        }

        // Name entry draws the top list first. If a slot is being named, that row is then drawn
        // with the pending letter nameChar appended, and drawn again at the same place with an
        // underscore appended.
        if (!isFlagClear(flags, 4096)) {
            drawTopList(graphics);
            if (newRankIndex != -1) {
                graphics.drawString(new StringBuffer().append(
                        playerNames[newRankIndex]).append(nameChar).toString(),
                        10, 56 + newRankIndex * 14, 20);
                graphics.drawString(new StringBuffer().append(
                        playerNames[newRankIndex]).append('_').toString(), 10,
                        56 + newRankIndex * 14, 20);
            }
            return;
        }

        // The stage intro. The title string has gaps that the two digit sprites fill at x = 52 and
        // 67. Stages 0 to 4 add one tutorial panel each, which the help pages repeat. Later stages
        // show only the title, moved down to y = 20.
        if (!isFlagClear(flags, 2048)) {
            menuBgImage = new ImageHolder(GfxUtil.loadImage("/menuBG.png"));
            graphics.drawImage(menuBgImage.image, 0, 0, 20);
            menuBgImage = null;
            
            arrowSprite = new Sprite(new ImageHolder(GfxUtil.loadImage("/arrow2.png")), new Coord(0, 0), new Size(6, 9));
            
            graphics.setColor(255, 255, 255);
            
            int offset = 4;
            
            if(Level.stageIndex > 4)
                offset = 20;
            
            graphics.drawString("\u7b2c   -   \u5173", 40, offset, 20);
            
            if(Level.stageIndex == 0)
            {
                graphics.drawString("\u5173\u952e\u70b9\uff1a\u6d88\u5316", 30, 20, 20);
                graphics.drawString("\u6309\u6570\u5b57\u952e\uff15\u6216\u5bfc\u822a\u4e2d\u952e", 5, 40, 20);
                // A 16 by 16 clip plus a shifted image shows one cell of a sheet. With the clip at
                // x = 30, drawing roleImage at x = -2 exposes sheet column 32, and with the clip
                // at y = 80, drawing at y = 48 exposes sheet row 32.
                graphics.setClip(30, 80, 16, 16);
                graphics.drawImage(roleImage.image, -2, 48, 20);
                Game.spinSprite.setOffset(new Coord(32, 16));
                Game.spinSprite.draw(graphics, new Coord(30, 64));
                arrowSprite.draw(graphics, new Coord(60, 80));
                graphics.setClip(75, 80, 16, 16);
                graphics.drawImage(roleImage.image, 43, 80, 20);
            }
            else if(Level.stageIndex == 1)
            {
                graphics.drawString("\u5173\u952e\u70b9\uff1a\u654c\u4eba", 30, 20, 20);
                graphics.drawString("\u8eb2\u907f\u654c\u4eba\u8ffd\u51fb", 30, 40, 20);
                graphics.drawString("\u88ab\u6293\u540e\u77ed\u6682\u65e0\u654c", 10, 85, 20);
                graphics.setClip(60, 60, 16, 16);
                graphics.drawImage(roleImage.image, 28, -4, 20);
                Game.failIcon.draw(graphics, new Coord(95, 70));
                graphics.setClip(95, 86, 16, 16);
                graphics.drawImage(roleImage.image, 63, 86, 20);
            }
            else if(Level.stageIndex == 2)
            {
                graphics.drawString("\u5173\u952e\u70b9\uff1a\u51b7\u70ed", 30, 20, 20);
                graphics.drawString("\u6ce8\u610f\u4e0d\u540c\u6c34\u679c\u51b7\u70ed\u6027", 10, 40, 20);
                graphics.drawString("\u4e0a\u706b\u6d88\u5316\u51cf\u6162", 15, 65, 20);
                graphics.drawString("\u53d7\u51c9\u901f\u5ea6\u51cf\u534a", 15, 100, 20);
                Game.coolIcon.draw(graphics, new Coord(90, 54));
                Game.heatIcon.draw(graphics, new Coord(90, 89));
                graphics.setClip(90, 70, 16, 16);
                graphics.drawImage(roleImage.image, 58, 70, 20);
                graphics.setClip(90, 105, 16, 16);
                graphics.drawImage(roleImage.image, 58, 105, 20);
            }
            else if(Level.stageIndex == 3)
            {
                graphics.drawString("\u5173\u952e\u70b9\uff1a\u6ed1\u5012", 30, 20, 20);
                graphics.drawString("\u6309\u6570\u5b57\u952e\uff10\u4e22\u51fa\u9999\u8549\u76ae", 5, 40, 20);
                graphics.drawString("\u5c0f\u5fc3\u81ea\u5df1\u522b\u8e29\u5230", 10, 90, 20);
                graphics.setClip(30, 70, 16, 16);
                graphics.drawImage(fruitImage.image, -130, 70, 20);
                arrowSprite.draw(graphics, new Coord(60, 70));
                Game.pulseSprite.draw(graphics, new Coord(75, 54));
                graphics.setClip(75, 70, 16, 16);
                graphics.drawImage(roleImage.image, 43, 6, 20);
                Game.pulseSprite.draw(graphics, new Coord(100, 74));
                graphics.setClip(100, 90, 16, 16);
                graphics.drawImage(roleImage.image, 68, 90, 20);
            }
            else if(Level.stageIndex == 4)
            {
                graphics.drawString("\u5173\u952e\u70b9\uff1a\u63a8\u52a8", 30, 20, 20);
                graphics.drawString("\u63a8\u52a8\u6c14\u7403\u963b\u6321\u654c\u4eba\u8ffd\u51fb", 5, 40, 20);
                graphics.drawString("\u5fc5\u987b\u53d8\u80d6\u624d\u80fd\u63a8\u52a8", 5, 85, 20);
                graphics.setClip(60, 60, 16, 16);
                graphics.drawImage(sceneImage.image, 60, 28, 20);
                graphics.setClip(105, 85, 16, 16);
                graphics.drawImage(roleImage.image, 73, 53, 20);
            }
            
            arrowSprite = null;
            
            // The digits come from the stage index in groups of five. stageIndex 7 gives world 2
            // and level 3, drawn from the digit strip at x = 12 and x = 18.
            int world = Level.stageIndex / 5 + 1;
            int level = Level.stageIndex % 5 + 1;
            
            numberSprite.setOffset(new Coord(world * 6, 0));
            numberSprite.draw(graphics, new Coord(52, offset + 2));
            
            numberSprite.setOffset(new Coord(level * 6, 0));
            numberSprite.draw(graphics, new Coord(67, offset + 2));
            
            return;
        }

        // Help pages are chosen by helpPage, from 0 to 5. The tutorial pages are the same as the
        // intro panels, with one extra fruit page (3) that shows sheet cells through 16 px clips.
        // Every page except 5 also shows the arrow3 image in the bottom-right corner; keyPressed
        // stops helpPage at 5.
        if (!isFlagClear(flags, 8192)) {
            menuBgImage = new ImageHolder(GfxUtil.loadImage("/menuBG.png"));
            graphics.drawImage(menuBgImage.image, 0, 0, 20);
            menuBgImage = null;
            
            arrowSprite = new Sprite(new ImageHolder(GfxUtil.loadImage("/arrow2.png")), new Coord(0, 0), new Size(6, 9));
            
            graphics.setColor(255, 255, 255);
            
            if(helpPage == 0)
            {
                graphics.drawString("\u5173\u952e\u70b9\uff1a\u6d88\u5316", 30, 20, 20);
                graphics.drawString("\u6309\u6570\u5b57\u952e\uff15\u6216\u5bfc\u822a\u4e2d\u952e", 5, 40, 20);
                graphics.setClip(30, 80, 16, 16);
                graphics.drawImage(roleImage.image, -2, 48, 20);
                Game.spinSprite.setOffset(new Coord(32, 16));
                Game.spinSprite.draw(graphics, new Coord(30, 64));
                arrowSprite.draw(graphics, new Coord(60, 80));
                graphics.setClip(75, 80, 16, 16);
                graphics.drawImage(roleImage.image, 43, 80, 20);
                graphics.setClip(120, 120, 16, 16);
                arrowImage = new ImageHolder(GfxUtil.loadImage("/arrow3.png"));
                graphics.drawImage(arrowImage.image, 118, 118, 20);
                arrowImage = null;
            }else if(helpPage == 1)
            {
                graphics.drawString("\u5173\u952e\u70b9\uff1a\u654c\u4eba", 30, 20, 20);
                graphics.drawString("\u8eb2\u907f\u654c\u4eba\u8ffd\u51fb", 30, 40, 20);
                graphics.drawString("\u88ab\u6293\u540e\u77ed\u6682\u65e0\u654c", 10, 85, 20);
                graphics.setClip(60, 60, 16, 16);
                graphics.drawImage(roleImage.image, 28, -4, 20);
                Game.failIcon.draw(graphics, new Coord(95, 70));
                graphics.setClip(95, 86, 16, 16);
                graphics.drawImage(roleImage.image, 63, 86, 20);
                graphics.setClip(120, 120, 16, 16);
                arrowImage = new ImageHolder(GfxUtil.loadImage("/arrow3.png"));
                graphics.drawImage(arrowImage.image, 118, 118, 20);
                arrowImage = null;
            }else if(helpPage == 2)
            {
                graphics.drawString("\u5173\u952e\u70b9\uff1a\u51b7\u70ed", 30, 20, 20);
                graphics.drawString("\u6ce8\u610f\u4e0d\u540c\u6c34\u679c\u51b7\u70ed\u6027", 10, 40, 20);
                graphics.drawString("\u4e0a\u706b\u6d88\u5316\u51cf\u6162", 15, 65, 20);
                graphics.drawString("\u53d7\u51c9\u901f\u5ea6\u51cf\u534a", 15, 100, 20);
                Game.coolIcon.draw(graphics, new Coord(90, 54));
                Game.heatIcon.draw(graphics, new Coord(90, 89));
                graphics.setClip(90, 70, 16, 16);
                graphics.drawImage(roleImage.image, 58, 70, 20);
                graphics.setClip(90, 105, 16, 16);
                graphics.drawImage(roleImage.image, 58, 105, 20);
                graphics.setClip(120, 120, 16, 16);
                arrowImage = new ImageHolder(GfxUtil.loadImage("/arrow3.png"));
                graphics.drawImage(arrowImage.image, 118, 118, 20);
                arrowImage = null;
            }else if(helpPage == 3)
            {
                graphics.drawString("\u5173\u952e\u70b9\uff1a\u6c34\u679c", 30, 20, 20);
                graphics.drawString("\u4e2d\u6027", 10, 40, 20);
                graphics.drawString("\u70ed\u6027", 10, 70, 20);
                graphics.drawString("\u51c9\u6027", 10, 100, 20);
                
                graphics.setClip(40, 40, 16, 16);
                // For example, clip x = 60 with the image at x = -20 exposes fruit sheet column
                // 80, and clip x = 40 with the image at x = 40 exposes column 0.
                graphics.drawImage(fruitImage.image, 40, 40, 20);
                graphics.setClip(60, 40, 16, 16);
                graphics.drawImage(fruitImage.image, -20, 40, 20);
                graphics.setClip(40, 70, 16, 16);
                graphics.drawImage(fruitImage.image, 8, 70, 20);
                graphics.setClip(60, 70, 16, 16);
                graphics.drawImage(fruitImage.image, 12, 70, 20);
                graphics.setClip(80, 70, 16, 16);
                graphics.drawImage(fruitImage.image, -16, 70, 20);
                graphics.setClip(100, 70, 16, 16);
                graphics.drawImage(fruitImage.image, -28, 70, 20);
                graphics.setClip(40, 100, 16, 16);
                graphics.drawImage(fruitImage.image, 24, 100, 20);
                graphics.setClip(60, 100, 16, 16);
                graphics.drawImage(fruitImage.image, -4, 100, 20);
                graphics.setClip(80, 100, 16, 16);
                graphics.drawImage(fruitImage.image, -32, 100, 20);
                graphics.setClip(100, 100, 16, 16);
                graphics.drawImage(fruitImage.image, -44, 100, 20);
                graphics.setClip(120, 120, 16, 16);
                arrowImage = new ImageHolder(GfxUtil.loadImage("/arrow3.png"));
                graphics.drawImage(arrowImage.image, 118, 118, 20);
                arrowImage = null;
            }else if(helpPage == 4)
            {
                graphics.drawString("\u5173\u952e\u70b9\uff1a\u6ed1\u5012", 30, 20, 20);
                graphics.drawString("\u6309\u6570\u5b57\u952e\uff10\u4e22\u51fa\u9999\u8549\u76ae", 5, 40, 20);
                graphics.drawString("\u5c0f\u5fc3\u81ea\u5df1\u522b\u8e29\u5230", 10, 90, 20);
                graphics.setClip(30, 70, 16, 16);
                graphics.drawImage(fruitImage.image, -130, 70, 20);
                arrowSprite.draw(graphics, new Coord(60, 70));
                Game.pulseSprite.draw(graphics, new Coord(75, 54));
                graphics.setClip(75, 70, 16, 16);
                graphics.drawImage(roleImage.image, 43, 6, 20);
                Game.pulseSprite.draw(graphics, new Coord(100, 74));
                graphics.setClip(100, 90, 16, 16);
                graphics.drawImage(roleImage.image, 68, 90, 20);
                graphics.setClip(120, 120, 16, 16);
                arrowImage = new ImageHolder(GfxUtil.loadImage("/arrow3.png"));
                graphics.drawImage(arrowImage.image, 118, 118, 20);
                arrowImage = null;
            }else if(helpPage == 5)
            {
                graphics.drawString("\u5173\u952e\u70b9\uff1a\u63a8\u52a8", 30, 20, 20);
                graphics.drawString("\u63a8\u52a8\u6c14\u7403\u963b\u6321\u654c\u4eba\u8ffd\u51fb", 5, 40, 20);
                graphics.drawString("\u5fc5\u987b\u53d8\u80d6\u624d\u80fd\u63a8\u52a8", 5, 85, 20);
                graphics.setClip(60, 60, 16, 16);
                graphics.drawImage(sceneImage.image, 60, 28, 20);
                graphics.setClip(105, 85, 16, 16);
                graphics.drawImage(roleImage.image, 73, 53, 20);
            }
            
            arrowSprite = null;
            
            return;
        }

        // coord is the pixel point where the player is drawn. locOffset is one tile (16 px) above
        // it, where the status icons for the player are placed.
        Coord coord = Game.player.getTarget();
        Coord locOffset = new Coord(coord);
        locOffset.row = coord.row - TILE_SIZE.height;

        
        // A full redraw happens for flag 1 (player step) or flag 2 (enemy tick or scene refresh):
        // background, map layers, then each enemy. A stunned enemy also gets the pulse sprite one
        // tile above it.
        if (!isFlagClear(flags, 1) || !isFlagClear(flags, 2)) {
            graphics.drawImage(backgroundImage.image, 0, 0, 20);
            world.drawLayers(graphics, Game.player.direction);
            if (Enemy.hasEnemies) {
                for (int i = 0; i < Enemy.enemyNames.length; ++i) {
                    world.drawActor(graphics, Enemy.enemies[i]);
                    if (Enemy.enemies[i].stunned) {
                        Coord enemyTarget = Enemy.enemies[i].getTarget();
                        Coord enemyOffset = new Coord(enemyTarget);
                        enemyOffset.row = enemyTarget.row - TILE_SIZE.height;
                        Game.pulseSprite.draw(graphics, enemyOffset);
                    }
                }
            }
            // After a round ends, and outside the noHeat window, the player is replaced by the
            // done icon: sheet x = 16 when Game.isHot(), otherwise x = 0, both at row 48.
            // Otherwise the player is drawn by drawSelectedActor, with the fail icon above while
            // noHeat is set.
            if (Game.roundOver && !Game.noHeat) {
                if (Game.isHot())
                    Game.doneIcon.setOffset(new Coord(16, 48));
                else
                    Game.doneIcon.setOffset(new Coord(0, 48));
                Game.doneIcon.draw(graphics, coord);
            } else {
                if (Game.noHeat) {
                    Game.failIcon.draw(graphics, locOffset);
                }
               
                world.drawSelectedActor(graphics);
            }
            // Only tempo 16 and tempo 1 get an icon above the player (heat and cool). Any other
            // tempo shows none.
            switch (Game.getTempo()) {
            case 16:
                Game.heatIcon.draw(graphics, locOffset);
                break;

            case 1:
                Game.coolIcon.draw(graphics, locOffset);
                break;
            }
        }
        // Flags 4 and 8 are set alone by updateGame, so these sprites are drawn over the last full
        // picture without clearing it.
        if (!isFlagClear(flags, 4))
            Game.spinSprite.draw(graphics, locOffset);
        if (!isFlagClear(flags, 8))
            Game.pulseSprite.draw(graphics, locOffset);
        // Card overlays for states 2 to 5, drawn at a fixed (30, 30) over the scene.
        if (!isFlagClear(flags, 0x40)) {
            Coord cardPos = new Coord(30, 30);
            switch (state) {
            case 2:
                Game.cardSprites[0].draw(graphics, cardPos);
                break;

            case 3:
                Game.cardSprites[1].draw(graphics, cardPos);
                break;

            case 4:
                Game.cardSprites[2].draw(graphics, cardPos);
                break;

            case 5:
                Game.cardSprites[3].draw(graphics, cardPos);
                break;
            }
        }
        // Draws the pushed balloon one tile from the player in the push direction: 0 up, 1 down, 2
        // left, 3 right, the same codes pushBalloon records.
        if (GameState.balloonPushed) {
            Coord balloonPos = Game.player.getTarget();
            // The world's tile size, not TILE_SIZE, sets the one-cell offset for the balloon.
            Size tileSize = new Size(world.tileSize);
            switch (GameState.pushDirection) {
            case 1:
                balloonPos.row += tileSize.height;
                break;

            case 0:
                balloonPos.row -= tileSize.height;
                break;

            case 2:
                balloonPos.column -= tileSize.width;
                break;

            case 3:
                balloonPos.column += tileSize.width;
                break;
            }
            GameState.balloonSprite.draw(graphics, balloonPos);
        }
        
        // HUD: the panel covers the bottom 32 rows (y = 96 to 127), and the score gauge frame sits
        // at the right edge.
        panelSprite.draw(graphics, new Coord(0, 96));
        
        scoreSprite.draw(graphics, new Coord(120, 45));

        graphics.setColor(0, 0, 0);

        // The gauge is 46 px tall, and the black rectangle hides the part not yet earned. With
        // expTable 200 and score 50, 46 * 50 / 200 = 11, so 35 px stay black. Once the score
        // reaches the table value the size drops to 0 or below and is clamped to 0.
        int size = 46 - (46 * Game.score) / Level.expTable[Level.stageIndex];

        if (size < 0)
            size = 0;

        graphics.fillRect(121, 46, 2, size);

        // The heat marker slides 52 px from x = 3 in proportion to heat over the limit for
        // Game.level. Heat 30 of 60 gives 26, so x = 29. This value is not clamped.
        size = (52 * Game.heat) / Game.heatLimits[Game.level];
        
        arrowBarSprite.draw(graphics, new Coord(3 + size, 112));
        
        // The balance marker is centred at x = 94 and clamped to 26 px either side. Balance -40
        // with threshold 20 gives -52, clamped to -26, so x = 68.
        size = (26*Game.balance) / Game.upperThresholds[Game.thresholdIndex];

        if (size < -26)
            size = -26;
        else if (size > 26)
            size = 26;

        arrowBarSprite.draw(graphics, new Coord(94 + size, 112));
        
        // Lives and peels each show as one digit from the strip, at x = 32 and x = 67.
        numberSprite.setOffset(new Coord(Game.lives * 6, 0));
        
        numberSprite.draw(graphics, new Coord(32, 116));
        
        numberSprite.setOffset(new Coord(Fruit.peelCount * 6, 0));
        
        numberSprite.draw(graphics, new Coord(67, 116));
        
        // minutes and seconds
        int[] time = {secondsLeft / 60, secondsLeft % 60};
        
        // secondsLeft is shown as mm:ss using four single digits. For 125 s, time = {2, 5} and the
        // digits drawn are 0, 2, 0 and 5.
        numberSprite.setOffset(new Coord((time[0]/10)*6, 0));
        
        numberSprite.draw(graphics, new Coord(92, 116));

        numberSprite.setOffset(new Coord((time[0]%10)*6, 0));
        numberSprite.draw(graphics, new Coord(100, 116));

        numberSprite.setOffset(new Coord((time[1]/10)*6, 0));
        numberSprite.draw(graphics, new Coord(112, 116));

        numberSprite.setOffset(new Coord((time[1]%10)*6, 0));
        numberSprite.draw(graphics, new Coord(120, 116));

        // The radar frame is at the top-right. Its centre, (111, 26), stands for the player's
        // cell.
        radarSprite.draw(graphics, new Coord(96, 0));

        Coord pos = Game.player.getPosition();
        graphics.setColor(255, 0, 0);
        if (Enemy.hasEnemies) {
            // enemy offsets from the player, scaled down to the radar
            for (int i = 0; i < Enemy.enemies.length; ++i) {
                Coord enemyPos = Enemy.enemies[i].getPosition();
                // Each cell of distance is scaled by (3200 / cols) >>> 7. The division binds
                // tighter than the shift, so 20 columns give 160 >>> 7 = 1 px per cell and 10
                // columns give 320 >>> 7 = 2 px. Each enemy is drawn as a 3 by 3 red square.
                Coord radarPos = new Coord(
                        111 + (enemyPos.column - pos.column)
                                * (3200 / world.layers[0].cols >>> 7),
                        26 + (enemyPos.row - pos.row)
                                * (3200 / world.layers[0].rows >>> 7));
                graphics.fillRect(radarPos.column, radarPos.row, 3, 3);
            }
        }
    }

    /**
     * Dispatches on state. Most branches only change state, menuIndex or other fields and leave
     * drawing to the next updateGame, while text, top list and menu screens repaint directly.
     * Direction keys are accepted both as the codes -1 to -4 and as the digits '2', '8', '4' and
     * '6'.
     */
    public final void keyPressed(int keyCode) {
        // Any key during the second splash opens the main menu at once and clears introEnabled, so
        // the timed jump in run() no longer fires.
        if (state == 80) {
            introEnabled = false;
            state = 60;
            paintFlags = 128;
            TopList.instance.initDefaults();
            repaint();
        } else if (state == 1) {
            // In idle play a direction records pressedKey (1 to 4) and enters step state 15 to 18.
            // The step itself is checked and made by updateGame.
            if (keyCode == -1 || keyCode == '2') {
                pressedKey = 1;
                state = 15;
                return;
            }
            if (keyCode == -2 || keyCode == '8') {
                pressedKey = 2;
                state = 16;
                return;
            }
            if (keyCode == -3 || keyCode == '4') {
                pressedKey = 3;
                state = 17;
                return;
            }
            if (keyCode == -4 || keyCode == '6') {
                pressedKey = 4;
                state = 18;
                return;
            }
            // The digest key records pressedKey 5, which updateGame's state 20 branch reads to
            // repeat the digest while the key is held.
            if (keyCode == KEY_NUM5 || keyCode == -5) {
                pressedKey = 5;
                Game.startDigest();
            } else if (keyCode == '0') {
                // Drops a peel on the player's own cell, only when at least one banana has been
                // eaten and the cell is empty (0).
                if (Fruit.peelCount > 0
                        && world.layers[0]
                                .getTile(Game.player.getPosition()) == 0) {
                    world.layers[0].setTile(Game.player.getPosition(),
                            Fruit.peelTile);
                    --Fruit.peelCount;
                    return;
                }
            } else if (keyCode == -6) {
                // Pausing stops the task runner first and always opens the pause menu on its first
                // entry.
                taskRunner.paused = true;
                menuSelection = 0;
                state = 50;
                return;
            }
        } else if (state == 15 || state == 16 || state == 17 || state == 18
                || state == 20) {
            // During a step or a spin only the held direction is recorded. updateGame replays it
            // once the current turn finishes.
            if (keyCode == -1 || keyCode == '2') {
                pressedKey = 1;
            } else if (keyCode == -2 || keyCode == '8') {
                pressedKey = 2;
            } else if (keyCode == -3 || keyCode == '4') {
                pressedKey = 3;
            } else if (keyCode == -4 || keyCode == '6') {
                pressedKey = 4;
            }
        } else if (state == 60) {
            // Main menu: menuIndex runs from 0 to 4 and stops at both ends, and each move repaints
            // right away.
            if (keyCode == -1 || keyCode == '2') {
                if (menuIndex > 0) {
                    --menuIndex;
                }
                repaint();
            } else if (keyCode == -2 || keyCode == '8') {
                if (menuIndex < 4) {
                    ++menuIndex;
                }
                repaint();
            } else if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) {
                // Entries 0 and 1 both start a game. Entry 2 shows the top list, entry 3 shows the
                // help text (state 52) and entry 4 exits.
                switch (menuIndex) {
                case 0:
                case 1:
                    // Game counters are reset and level 5 is loaded before profile record 0 is
                    // loaded, so any values that record holds come after the reset.
                    Game.lives = 3;
                    Game.bonus = 0;
                    Level.stageIndex = 5;
                    Game.level = 1;
                    Game.costIndex = 1;
                    Game.rateIndex = 1;
                    Game.thresholdIndex = 1;
                    Game.pointsSpent = 0;
                    Game.points = 0;
                    Level.loadLevel(5, this);
                    Profile.DEFAULT.loadRecord(0);
                    // State 11 makes the next updateGame call Level.startGame. The task runner is
                    // created paused and stays that way until a key is pressed on the stage intro.
                    // running = true lets run() start calling updateGame.
                    state = 11;
                    taskRunner = new TaskRunner(0, 0, 0, -1, 1000, null, true);
                    running = true;
                    taskRunner.paused = true;
                    break;
                // Loads the stored top list into the rank arrays and paints it from here, since
                // the loop may not be running.
                case 2:
                    TopList.instance.loadRecord(0);
                    state = 10;
                    paintFlags = 1024;
                    repaint();
                    break;
                case 3:
                    state = 52;
                    textBox.setText(helpText, 10);
                    paintFlags = 32;
                    repaint();
                    break;
                // running is cleared before the midlet is destroyed, so no further frames are run.
                case 4:
                    running = false;
                    midlet.notifyDestroyed();
                    break;
                }
            }
        } else if (state == 7) {
            // Results screen: confirming frees the HUD and adds results[4] to the running bonus.
            // The game then either moves to the upgrade screen, or ranks the bonus and goes to
            // name entry or the top list.
            if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) {
                unloadSprites();
                Game.bonus += Game.getResults()[4];

                if (Game.gameOverFlag) {
                    // Counts how many further price thresholds the bonus has passed, beyond the
                    // points already spent. With pointsSpent = 1, a bonus at or above
                    // priceTable[1] and priceTable[2] but below priceTable[3] leaves points = 2.
                    // The loop stops at the end of the table.
                    for (; (Game.points + Game.pointsSpent) < Level.priceTable.length; Game.points++) {
                        if (Game.bonus < Level.priceTable[Game.points + Game.pointsSpent]) {
                            break;
                        }
                    }
                    state = 8;
                } else {
                    // A score that makes the top five opens name entry for the new slot. Otherwise
                    // the top list is shown.
                    if (insertScore(Game.bonus, Level.stageIndex) != -1) {
                        state = 53;
                        return;
                    }
                    state = 10;
                }
            }
        } else if (state == 8) {
            // Upgrade screen: menuIndex 0 to 3 selects one of the four stats drawn by drawScreen.
            // Every key that changes something returns at once, and updateGame repaints on its
            // next frame.
            if (keyCode == -1 || keyCode == '2') {
                if (menuIndex > 0) {
                    --menuIndex;
                    return;
                }
            } else if (keyCode == -2 || keyCode == '8') {
                if (menuIndex < 3) {
                    ++menuIndex;
                    return;
                }
            } else if (keyCode == -4 || keyCode == '6') {
                // Pressing right spends one of the points on the selected stat, up to the
                // cap of 4. pointsSpent counts points spent, so the next results screen starts past
                // them in priceTable.
                if (Game.points == 0) {
                    return;
                }
                // A stat already at 4 ignores the key and keeps its point.
                switch (menuIndex) {
                case 0:
                    if (Game.level < 4) {
                        Game.level++;
                        Game.points--;
                        Game.pointsSpent++;
                    }
                    break;

                case 1:
                    if (Game.rateIndex < 4) {
                        Game.rateIndex++;
                        Game.points--;
                        Game.pointsSpent++;
                    }
                    break;

                case 2:
                    if (Game.costIndex < 4) {
                        Game.costIndex++;
                        Game.points--;
                        Game.pointsSpent++;
                    }
                    break;

                case 3:
                    if (Game.thresholdIndex < 4) {
                        Game.thresholdIndex++;
                        Game.points--;
                        Game.pointsSpent++;
                    }
                    break;
                }
                return;
            } else if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) {
                // Confirming moves to the next stage index.
                Level.stageIndex++;
                if (Level.stageIndex == 15) {
                    // After the last stage the total is ranked as on the results screen.
                    if (insertScore(Game.bonus, Level.stageIndex) != -1) {
                        state = 53;
                        return;
                    }
                    state = 10;
                    return;
                }
                // Saved after the check above, so a new game never reads a stage index of 15.
                Profile.DEFAULT.saveRecord(0);
                // The loop is stopped first. updateGame is then called once directly on this
                // thread so that state 60 sets flag 128 and repaints the main menu.
                running = false;
                unloadSprites();
                state = 60;
                updateGame();
                return;
            }
        } else if (state == 50) {
            if (keyCode == -1 || keyCode == '2') {
                // Adding 4 before the modulo keeps the index non-negative: from 0, (0 - 1 + 4) % 4
                // = 3, so the selection wraps to the last item.
                menuSelection = ((menuSelection - 1) + 4) % 4;
                return;
            } else if (keyCode == -2 || keyCode == '8') {
                menuSelection = ((menuSelection + 1) + 4) % 4;
                return;
            } else if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) {
                // Pause menu choices follow menuItems order: help pages, help text, quit to main
                // menu, and resume. Resume unpauses the runner and goes through state 12, which
                // redraws the scene before idle play.
                if (menuSelection == 0) {
                    helpPage = 0;
                    state = 13;
                    return;
                } else if (menuSelection == 1) {
                    textBox.setText(helpText, 10);
                    state = 51;
                    return;
                } else if (menuSelection == 2) {
                    running = false;
                    unloadSprites();
                    state = 60;
                    updateGame();
                    return;
                } else if (menuSelection == 3) {
                    taskRunner.paused = false;
                    state = 12;
                    return;
                }
            } else if (keyCode == -7) {
                // This key also resumes from the pause menu, the same way as choosing the last
                // item.
                taskRunner.paused = false;
                state = 12;
                return;
            }
        } else if (state == 51) {
            // In-game help text: up and down page the text box, and confirm or back returns to the
            // pause menu. Every key repaints.
            if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6
                    || keyCode == -7) {
                state = 50;
            } else if (keyCode == -1 || keyCode == '2') {
                paintFlags = 32;
                textBox.prevPage();
            } else if (keyCode == -2 || keyCode == '8') {
                paintFlags = 32;
                textBox.nextPage();
            }
            repaint();
            return;
        } else if (state == 52) {
            // Main-menu help text: the same paging, but leaving sets flag 128 to redraw the main
            // menu.
            if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6
                    || keyCode == -7) {
                paintFlags = 128;
                state = 60;
            } else if (keyCode == -1 || keyCode == '2') {
                paintFlags = 32;
                textBox.prevPage();
            } else if (keyCode == -2 || keyCode == '8') {
                paintFlags = 32;
                textBox.nextPage();
            }
            repaint();
            return;
        } else if (state == 10) {
            // Top list: only a confirm key returns to the main menu and stops the loop. Any other
            // key is ignored without repainting.
            if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) {
                paintFlags = 128;
                state = 60;
                running = false;
            } else {
                return;
            }
            repaint();
            return;
        } else if (state == 53) {
            // Name entry: confirm commits the pending letter and saves the list whatever the
            // name's length. Up and down cycle nameChar through 'A' to 'Z', wrapping at both ends.
            // From the blank '_', up gives 'Z' and down gives 'A'. Right commits the letter and
            // saves only once the name has three characters.
            if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) {
                finishNameEntry();
                TopList.instance.saveRecord(0);
                state = 10;
            } else if (keyCode == -1 || keyCode == '2') {
                if (nameChar != '_') {
                    if (nameChar == 'A') {
                        nameChar = 'Z';
                        return;
                    }
                } else {
                    nameChar = 'Z';
                    return;
                }
                nameChar = (char) (nameChar - 1);
                return;
            } else if (keyCode == -2 || keyCode == '8') {
                if (nameChar != '_') {
                    if (nameChar == 'Z') {
                        nameChar = 'A';
                        return;
                    }
                } else {
                    nameChar = 'A';
                    return;
                }
                nameChar = (char) (nameChar + 1);
            } else if ((keyCode == -4 || keyCode == '6')
                    && finishNameEntry()) {
                TopList.instance.saveRecord(0);
                state = 10;
                return;
            }
        } else if (state == 6) {
            // Any key on the stage intro loads the HUD sprites and restarts the task runner. The
            // state itself is not changed here.
            loadSprites();
            taskRunner.paused = false;
        } else if (state == 13) {
            // Help pages: helpPage stays within 0 to 5. Confirm or back returns to the pause menu.
            if (keyCode == -1 || keyCode == '2') {
                if (helpPage > 0) {
                    helpPage--;
                    return;
                }
            } else if (keyCode == -2 || keyCode == '8') {
                if (helpPage < 5) {
                    helpPage++;
                    return;
                }
            } else if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6
                    || keyCode == -7) {
                state = 50;
            }
        }
    }

    /**
     * Clears pressedKey only when the released key matches the step being taken, or the digest key
     * during a spin, which ends the key replay in updateGame.
     */
    public final void keyReleased(int keyCode) {
        if (state == 15) {
            if (keyCode == -1 || keyCode == '2') {
                pressedKey = 0;
            }
        } else if (state == 16) {
            if (keyCode == -2 || keyCode == '8') {
                pressedKey = 0;
            }
        } else if (state == 17) {
            if (keyCode == -3 || keyCode == '4') {
                pressedKey = 0;
            }
        } else if (state == 18) {
            if (keyCode == -4 || keyCode == '6') {
                pressedKey = 0;
            }
        } else if ((state == 20) && (keyCode == KEY_NUM5 || keyCode == -5)) {
            pressedKey = 0;
        }
    }

    /**
     * Appends the pending letter unless it is the blank '_', then resets it to '_'. Returns true
     * once the name has three characters. For "AB" with nameChar 'C', the name becomes "ABC" and
     * the result is true. newRankIndex must point at a valid slot.
     */
    public static final boolean finishNameEntry() {
        if (nameChar != '_') {
            playerNames[newRankIndex] = new StringBuffer().append(
                    playerNames[newRankIndex]).append(nameChar).toString();
            nameChar = '_';
        }
        if (playerNames[newRankIndex].length() == 3) {
            return true;
        }
        return false;
    }

    /**
     * Finds the first slot whose score is strictly lower, so a tie ranks below the older entry.
     * The entries below it are shifted down one place, dropping slot 4, and the new entry gets an
     * empty name. With scores {500, 300, 200, 100, 0} and score 250, slot 2 is used and 0 falls
     * off. A score that beats nothing returns -1 and leaves the arrays unchanged.
     */
    public static final int insertScore(int score, int level) {
        newRankIndex = -1;
        for (int i = 0; i < 5; i++) {
            if (score > rankScores[i]) {
                newRankIndex = i;
                break;
            }
        }
        if (newRankIndex != -1) {
            for (int i = 4; i > newRankIndex; i--) {
                playerNames[i] = playerNames[i - 1];
                rankLevels[i] = rankLevels[i - 1];
                rankScores[i] = rankScores[i - 1];
            }
            playerNames[newRankIndex] = "";
            rankLevels[newRankIndex] = level;
            rankScores[newRankIndex] = score;
        }
        return newRankIndex;
    }

    /**
     * Cell size used for level sprites and for the one-tile icon offset above the player and
     * enemies.
     */
    public static final Size TILE_SIZE = new Size(16, 16);
    public static TileMap world;
    public static SpriteMap spriteBank;
    public static ImageHolder propImage;
    public static ImageHolder menuImage;
    public static ImageHolder cursorImage;
    public static Sprite levelSprite;
    public static ImageHolder sceneImage;
    public static ImageHolder topListImage;
    public static ImageHolder statImage;
    public static ImageHolder backgroundImage;
    public static ImageHolder roleImage;
    public static ImageHolder fruitImage;
    public static ImageHolder menuBgImage;
    public static ImageHolder wordsImage;
    public static ImageHolder arrowImage;
    public static TextBox textBox;
    public static Sprite arrowSprite;
    public static String menuItems[] = {
         "\u6e38\u620f\u6280\u5de7",
         "\u6e38\u620f\u5e2e\u52a9",
         "\u9000\u56de\u4e3b\u83dc\u5355",
         "\u8fd4\u56de\u6e38\u620f"
    };
    public int menuSelection = 0;
    public static String helpText = "\u6e38\u620f\u6309\u952e\uff1a\n\u65b9\u5411\u4e0a\u4e3a\u6570\u5b57\u952e\uff12\u6216\u5bfc\u822a\u4e0a\u952e\uff1b\u65b9\u5411\u4e0b\u4e3a\u6570\u5b57\u952e\uff18\u6216\u5bfc\u822a\u4e0b\u952e\uff1b\u65b9\u5411\u5de6\u4e3a\u6570\u5b57\u952e\uff14\u6216\u5bfc\u822a\u5de6\u952e\uff1b\u65b9\u5411\u53f3\u4e3a\u6570\u5b57\u952e\uff16\u6216\u5bfc\u822a\u53f3\u952e\uff1b\u6570\u5b57\u952e\uff15\u6216\u5bfc\u822a\u4e2d\u952e\u8fdb\u884c\u6d88\u5316\uff1b\u6570\u5b57\u952e\uff10\u6254\u51fa\u9999\u8549\u76ae\u3002\u8fdb\u5165\u7cfb\u7edf\u83dc\u5355\u4e3a\u5de6\u8f6f\u952e\uff1b\u83dc\u5355\u754c\u9762\u786e\u8ba4\u4e3a\u6570\u5b57\u952e\uff15\u6216\u5bfc\u822a\u4e2d\u952e\u6216\u5de6\u8f6f\u952e\uff1b\u8fd4\u56de\u4e3a\u53f3\u8f6f\u952e\u3002\n\u5173\u4e8e\uff1a\n\u7248\u6743\u4fe1\u606f\u4e3a\uff1a\u793a\u4f8b\u6e38\u620f\u5de5\u574a\n\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000\n\u5ba2\u670dEMAIL\uff1aservice@publisher.example\n\u516c\u53f8\u7f51\u7ad9\uff1ahttp://www.publisher.example\n\u624b\u673a\u76f4\u63a5\u767b\u5f55\nhttp://wap.publisher.example\n\u4e0b\u8f7d\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\n\u5185\u5bb9\u63d0\u4f9b\uff1a\n\u793a\u4f8b\u56e2\u961f\n\u6837\u672c\u5f71\u97f3\u5de5\u574a";
    /**
     * The single mode value read by run, updateGame, keyPressed, keyReleased, hideNotify and
     * drawScreen. It is written from both the loop thread and the key thread.
     */
    public static int state;
    public static int frameDelay;
    /**
     * Per-frame thresholds for moves: index 0 for the player, index 1 for enemies. A move happens
     * once lastTicks reaches the threshold.
     */
    public static int[] frameTicks = {
            0, 0
    };
    private static int[] lastTicks = {
            0, 0
    };

    /**
     * Bitmask of what the next paint must draw. drawScreen gives the screen bits priority, then
     * combines the play bits.
     */
    public static int paintFlags = 0;
    public Font font;
    /**
     * 0 for none, 1 to 4 for up, down, left and right (matching states 15 to 18), and 5 for the
     * digest key.
     */
    public static int pressedKey = 0;
    public int helpPage = 0;
    public static TaskRunner taskRunner;
    /**
     * Shown as mm:ss in the HUD. It is only read in this class.
     */
    public static int secondsLeft;
    public static Sprite panelSprite;
    public static Sprite radarSprite;
    public static Sprite scoreSprite;
    public static Sprite arrowBarSprite;
    public static Sprite numberSprite;
    /**
     * Gates updateGame in run(). It is cleared whenever the game returns to the main menu or
     * exits.
     */
    public boolean running;
    public static boolean introEnabled;
    public Main midlet;

    /**
     * Shared by the main menu (0 to 4) and the upgrade screen (0 to 3), and not reset between
     * them.
     */
    public int menuIndex;

    /**
     * The three rank arrays are parallel, with slot 0 the highest score. A name is built up to
     * three letters during entry.
     */
    public static String playerNames[] = {
            "", "", "", "", ""
    };
    public static int rankLevels[] = new int[5];
    public static int rankScores[] = new int[5];

    /**
     * Slot being named after insertScore, or -1 when the score did not rank.
     */
    public static int newRankIndex;
    /**
     * '_' means no letter is pending. Any other value is appended by finishNameEntry.
     */
    public static char nameChar = '_';
    static {
        // Starts true so that run() advances through both splash images on its own timers.
        introEnabled = true;
    }
}
