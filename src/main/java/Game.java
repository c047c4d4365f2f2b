/**
 * Holds the round's shared static state (heat, balance, score, lives and the indices into the
 * per-level tables) and the rules that change it as the player eats fruit. processTurn reads the
 * player's cell, and eatFruit adds balance, heat and score. applyTurnEffects then turns heat and
 * balance into the player sprite, tempRate, coolAmount and a bit mask of states. Timed steps run
 * as named Task objects on GameCanvas.taskRunner, and screen changes are made by writing numeric
 * codes to GameCanvas.state. The static block builds every Sprite here from GameCanvas.sceneImage
 * and wordsImage, so those are read when this class is first initialised.
 */
public final class Game {
	
    /**
     * Set true by endRound; in this class it is cleared again only on the out-of-lives path of the
     * diepause task.
     */
    public static boolean roundOver = false;
   
    /**
     * When true, eatFruit leaves balance and heat alone and never queues or cancels the toohotcold
     * task.
     */
    public static boolean noHeat = false;
    
    /**
     * The diepause task decrements lives even when none are left, so it reaches -1; getResults
     * reads lives < 0 as a failed game.
     */
    public static int lives = 3;
   
    /**
     * Indexed by level; heat never rises past the limit, and isHot trips above 70% of it (limit 50
     * gives a hot threshold of 35).
     */
    public static int[] heatLimits = new int[] {50, 60, 70, 80, 90 };
    public static int level = 0;
    
    
    /**
     * Indexed by costIndex; coolAmount is this value, or half of it (integer division) when
     * balance is at or above the upper threshold.
     */
    public static int[] heatCosts = new int[] {5, 6, 8, 9, 10 };
   
    public static int costIndex = 0;
   
    /**
     * Indexed by rateIndex; tempRate is this value, doubled when hot or when balance is at or
     * below the lower threshold.
     */
    public static int[] tempRates = new int[] {120, 110, 100, 90, 80 };
   
    public static int rateIndex = 0;
    
    public static int[] upperThresholds = new int[] {5, 6, 8, 9, 10 };
   
    public static int[] lowerThresholds = new int[] {-5, -6, -8, -9, -10 };

    public static int thresholdIndex = 0;
  
    public static int flashTotal = 900;
    public static int flashStep = 100;
    /**
     * 900 / 100 gives 9 sprite advances per spin animation.
     */
    public static int flashSteps = flashTotal / flashStep;
    public static int flashIndex = 0;
    /**
     * spinTick is incremented before the >= test, so a period of 0 or 1 advances a frame on every
     * tickSpin call.
     */
    public static int spinPeriod = 0;
    public static int spinTick = 0;
 
    public static int pulseTotal = 5000;
    public static int pulseStep = 200;
    /**
     * 5000 / 200 gives 25 pulse toggles per animation.
     */
    public static int pulseSteps = pulseTotal / pulseStep;
    public static int pulseIndex = 0;
    public static int pulsePeriod = 0;
    public static int pulseTick = 0;
    
    
    /**
     * Number of ticks the toohotcold task waits before zeroing balance.
     */
    public static int hotDelay = 20;
   
    public static Sprite spinSprite;
    public static Sprite pulseSprite;
    public static Sprite coolIcon;
    public static Sprite heatIcon;
    public static Sprite doneIcon;
    public static Sprite failIcon;
    public static Sprite[] cardSprites;
    
    public static int bonus = 0;
  
    public static int score = 0;
    
    /**
     * Running sum of eaten fruits' balance values; endRound and the toohotcold task reset it to 0.
     */
    public static int balance = 0;
    
    public static int heat = 0;
    
    public static int coolAmount;
    public static int tempRate;
    public static Actor player;
    public static Lookup stepGuard = new Lookup( Level.layerIndexes );
    
    /**
     * Set once score reaches the stage's target in Level.expTable; processTurn then calls
     * showPassed.
     */
    public static boolean gameOverFlag = false;

    public static int pointsSpent = 0;
    public static int points = 0;
    
    
    
    /**
     * Scene sprites are 16-pixel tiles cut at fixed offsets; the four card sprites are 50x24
     * strips stacked 24 pixels apart in wordsImage.
     */
    static 
    {
    	coolIcon = new Sprite(GameCanvas.sceneImage, new Coord(0, 0), GameCanvas.TILE_SIZE);
    	heatIcon = new Sprite(GameCanvas.sceneImage, new Coord(16, 0), GameCanvas.TILE_SIZE);
    	spinSprite = new Sprite(GameCanvas.sceneImage, new Coord(0, 16), GameCanvas.TILE_SIZE);
    	pulseSprite = new Sprite(GameCanvas.sceneImage, new Coord(32, 0), GameCanvas.TILE_SIZE);
    	doneIcon = new Sprite(GameCanvas.sceneImage, new Coord(0, 48), GameCanvas.TILE_SIZE);
    	failIcon = new Sprite(GameCanvas.sceneImage, new Coord(32, 48), GameCanvas.TILE_SIZE);
    	cardSprites = new Sprite[4];
    	Size sprSize = new Size(50, 24);

    	cardSprites[0] = new Sprite(GameCanvas.wordsImage, new Coord(0, 0), sprSize);
    	cardSprites[1] = new Sprite(GameCanvas.wordsImage, new Coord(0, 24), sprSize);
    	cardSprites[2] = new Sprite(GameCanvas.wordsImage, new Coord(0, 48), sprSize);
    	cardSprites[3] = new Sprite(GameCanvas.wordsImage, new Coord(0, 72), sprSize);
    }

    
    /**
     * Zeroes heat and balance and reapplies effects so the sprite and rates match a cold player,
     * then enters state 40. A diepause task waits 5 ticks: with lives left it takes one and sets
     * state 41, otherwise it shows failure and sets state 5.
     */
    public static final void endRound() {
	//结束
	roundOver = true;
	//敌人复位
	if (Enemy.hasEnemies)
	    for (int i = 0; i < Enemy.enemyNames.length; i++)
		Enemy.enemies[i].resetMovement();

	// Cancelled first so a pending delayed balance reset cannot fire into the next round.
	GameCanvas.taskRunner.removeTask("toohotcold");
	heat = 0;
	balance = 0;
	applyTurnEffects();
	GameCanvas.taskRunner.addTask(new Task("diepause"){
		public int ticks = 0 ;
		public final void run(){
		    ticks++;
		    if (ticks == 5)
			{
			    GameCanvas.taskRunner.removeTask(this);
			    if (Game.lives > 0) {
				    Game.lives--;//去掉一条命
				    GameCanvas.state = 41;
				}
			    else
				{
				    Game.showFailure();
				    GameCanvas.state = 5;
				    roundOver = false;
				    Game.lives--;
				}
			}
		}
	    }
	    );
	GameCanvas.state = 40;
    }

    /**
     * Slots are fruits eaten, score, seconds left, time bonus and total; on a failed game only
     * slots 0, 1 and 4 are filled, and the total is the bare score. The multiplier depends on the
     * stage: 200 below stage 5, 300 for stages 5 to 9, 500 above that. For example, 12 seconds at
     * stage 6 gives a bonus of 3600, added to the score.
     */
    public static final int[] getResults()
    {
		int[] res = { 0, 0, 0, 0, 0 };
		res[0] = Fruit.fruitsEaten;
		res[1] = score;
		if( lives < 0)
		{
			res[4] = res[1];
			return res;
		}
		res[2] = GameCanvas.secondsLeft;
		if (Level.stageIndex < 5)
		{
		    res[3] = res[2] * 200;
		} else if (Level.stageIndex < 10 ) 
		{
		    res[3] = res[2] * 300;
		} else 
		{
		    res[3] = res[2] * 500;
		}
		res[4] = res[1] + res[3];
        return res;
    }
    
    /**
     * Stops gametimer; on the third tick of its own task it sets state 7, removes itself and
     * resets the task runner.
     */
    public static final void showFailure()
    {
		GameCanvas.taskRunner.removeTask( "gametimer" );
		GameCanvas.taskRunner.addTask( new Task( "showgamefailed" ) {

		    public int ticks = 0;


			public final void run() {
				ticks++;
			    // Fires once at tick 3, then removes itself and resets the task runner.
			    switch( ticks )
				{
				    default:
				        break;
					
					case 3:
					    GameCanvas.state = 7;
					    GameCanvas.taskRunner.removeTask(this);
					    GameCanvas.taskRunner.reset();
					    break;
			    }
			}

		}
		);
    }
    
    /**
     * Same timing as showFailure, but it leaves the rest of the task runner running.
     */
    public static final void showPassed()
    {
		GameCanvas.taskRunner.removeTask("gametimer");
		GameCanvas.taskRunner.addTask(new Task("showgamepassed"){
			public int ticks = 0;
			public final void run(){
				ticks++;
				if (ticks == 3)
				{
					GameCanvas.state = 7;
					GameCanvas.taskRunner.removeTask(this);
				}
			}
		}
		);
    }

 
    /**
     * Called once per tick. Every spinPeriod ticks it advances flashIndex and cycles the sprite's
     * x offset through 16, 32, 0 (flashIndex % 3). After flashSteps advances it resets, cools
     * once, reapplies effects, sets state 1 and returns true; otherwise it returns false.
     */
    public static final boolean tickSpin() 
    {
		boolean animating = false;
		spinTick++;
		if (spinTick >= spinPeriod)
		{
			spinTick = 0;
			flashIndex++;
			spinSprite.setOffset(new Coord(16 * (flashIndex % 3), 16));
		}
		if (flashIndex >= flashSteps)
		{
		    flashIndex = 0;
			spinSprite.setOffset(new Coord(0, 16));
			// Cooling must come before applyTurnEffects so the sprite and rates reflect the
			// lowered heat.
			cool();
			applyTurnEffects();
			GameCanvas.state = 1;
			animating = true;
		}
		return animating;
    }
    
   
    /**
     * Toggles the pulse sprite between (32, 32) on odd steps and (32, 0) on even ones; after
     * pulseSteps toggles it restores (32, 0), sets state 1 and returns true.
     */
    public static final boolean tickPulse() 
    {
		boolean animating = false;
		pulseTick++;//在这里进入动画
		if (pulseTick >= pulsePeriod)
		{
			pulseTick = 0;
			pulseIndex++;
			if (pulseIndex % 2 == 1)
			{
			    pulseSprite.setOffset( new Coord(32, 32) );
			}
			else 
			{
				pulseSprite.setOffset(new Coord(32, 0));
			}
		}
		if (pulseIndex >= pulseSteps)
		{
			pulseIndex = 0;
			pulseSprite.setOffset(new Coord(32, 0));
			GameCanvas.state = 1;
			animating = true;
		}
		return animating;
    }
    
    public static final void startDigest() 
    {
		// With zero heat the state is left unchanged, so there is nothing to digest.
		if (heat > 0)
		{
		    GameCanvas.state = 20;
		}
	}
    
    private static void addScore(int pv) 
    {
		score += pv;//分数增加了。
    }

    /**
     * Heat never goes above heatLimits[level]. A fruit that would exceed it adds no heat and
     * returns false.
     */
    private static boolean tryAddHeat(int weight) 
    {
		//超热了。
		if (heat + weight > heatLimits[level])
		    return false;
		else
		{
		    // Example: at level 0 (limit 50), heat 45 plus weight 6 would give 51, so that fruit
		    // is rejected and heat stays 45.
		    heat += weight;
		    return true;
		}
	}

    private static boolean cool() 
    {
		boolean bln = false;
		// Returns true once heat is used up: heat 7 with coolAmount 5 leaves 2 (false), while heat
		// 5 gives 0 (true), because 5 - 5 is not > 0.
		if (heat - coolAmount > 0)
		    heat -= coolAmount;
		else //恢复了常温。
		{
		    heat = 0;
		    bln = true;
		}
		return bln;
	}

    private static void addBalance( int pv )
    {
        balance += pv;
    }
    
    //吃了水果以后。
    public static final void eatFruit(int fruitIndex, TileMap board, Coord pos) 
    {
		// Eating the fruit type with this name also counts a peel.
		if (Fruit.fruitTypes[fruitIndex].name == "香蕉") 
		{
		    Fruit.peelCount++;
		}
		// With noHeat set, a fruit changes only score and eaten counts, never balance or heat.
		if (!noHeat)
		{
		    addBalance(Fruit.fruitTypes[fruitIndex].balance);
		    //得到了热量。
		    tryAddHeat(Fruit.fruitTypes[fruitIndex].weight);
		}
		addScore(Fruit.fruitTypes[fruitIndex].price);
		Fruit.fruitsEaten++;
		//移除该水果对应的精灵。
		board.layers[0].setTile( pos, (byte) 0);
		// Reaching the target ends the turn before any effects are recomputed or balance timers
		// are queued.
		if (score >= Level.expTable[Level.stageIndex])
		{
		    gameOverFlag = true;
		    return;
		}
		int statusFlags = applyTurnEffects();
		if (!noHeat) 
		{
		    //太热或太冷了。
		    if ((statusFlags & 0x11) != 0) 
		    {
			// Mask 0x11 matches only the two balance-extreme bits, not the hot bit 0x1000. The
			// task counts its own ticks and, at hotDelay, removes itself, zeroes balance and
			// recomputes effects.
			GameCanvas.taskRunner.addTask(new Task("toohotcold") 
						  {
						      public int ticks = 0;
						      public final void run() 
						      {
								  ticks++;
								  if (ticks == hotDelay)
								  {
								      GameCanvas.taskRunner.removeTask(this);
								      balance = 0;
								      recalcEffects();
								  }
							  }
						  });
		    }
		    else 
		    {
			// Balance is back in range, so any pending reset is cancelled by name.
			GameCanvas.taskRunner.removeTask("toohotcold");
		    }
		}
    }
    
    
    /**
     * Returns 1 when a peel was cleared, 0 when the stage is passed, and -1 otherwise.
     */
    public static final int processTurn() 
    {
		// A peel tile is cleared and returns at once, so that turn neither eats fruit nor applies
		// a pending balloon push.
		Coord coord = player.getPosition();

		Lookup cell = GameCanvas.world.snapshotState(coord);

		if (cell.valueFor(0) == Fruit.peelTile) 
		{

		    GameCanvas.world.layers[0].setTile( coord, (byte) 0);

		    return 1;
		}
		// A value that is not a fruit gives -1 and nothing is eaten.
		int fruitIndex = Fruit.findFruitIndex(cell.valueFor(0));
		if (fruitIndex != -1)
		    eatFruit(fruitIndex, GameCanvas.world, coord);
		// A pending push writes balloonTile into the board at balloonTo once, then clears the flag.
		if (GameState.balloonPushed) 
		{
		    GameState.balloonPushed = false;
		    GameCanvas.world.layers[0].setTile(GameState.balloonTo, 
						       GameState.balloonTile);
		}
		// The flag may have been set by this turn's eatFruit or by an earlier one.
		if (gameOverFlag)
		{
		    showPassed();	//显示游戏通过了。
		    return 0;
		}
		return -1;
    }

    public static final boolean canPlay(Lookup cell) 
    {
	int fruitIndex = Fruit.findFruitIndex(cell.valueFor(0));
	// Same test as tryAddHeat, but heat is not changed; the cell must hold a fruit, since its
	// index is used directly.
	if (heat + Fruit.fruitTypes[fruitIndex].weight > 
	    heatLimits[level]) 
	    {
		return false;
	    }
	else
	    return true;
    }

 
    public static final boolean isHot()
    {
	// Integer arithmetic: at level 2 (limit 70) the threshold is 49, so heat 49 is not hot and
	// heat 50 is.
	if (heat > heatLimits[level] * 70 / 100)
	    return true;
	return false;
    }

    public static final void showHeatIcon(boolean bCurrent) 
    {
	// Chooses one of four 16x16 frames: 16 or 48 when bCurrent is set, 0 or 32 otherwise; within
	// each pair the second is used when hot.
	if(bCurrent) 
		{
			if (isHot()) 
			{
			player.setSprite(GameCanvas.roleImage, 48, new Size(16, 16), (byte)2);
			}
			else 
			{
			player.setSprite(GameCanvas.roleImage, 16, new Size(16, 16), (byte)2);
			}
		}
		else 
		{
			if (isHot())
			{
			player.setSprite(GameCanvas.roleImage, 32, new Size(16, 16), (byte)2);
			}
		else
			{
			player.setSprite(GameCanvas.roleImage, 0, new Size(16, 16), (byte)2);
			}
		}
    }

   
    public static final int getTempo() 
    {
	int tempo = 256;
	// With thresholdIndex 0, balance 5 gives 1, balance -5 gives 16, and balance 4 gives 256.
	if (balance >= upperThresholds[thresholdIndex])
	    {
		tempo = 1;
	}
	else if (balance <= lowerThresholds[thresholdIndex]) 
	{
	    tempo = 16;
	}
	return tempo;
    }
   
    // Returns 0x1000 when hot, plus 0x1 / 0x10 / 0x100 for the balance state
    private static int applyTurnEffects() 
    {
	// Example at level 0: heat 40 (above 35) and balance 6 (at least 5) give rc 0x1001, tempRate
	// 240 and coolAmount 2 (5/2).
	int rc = 0;
	boolean bHot = false;
	if (isHot()) 
	{
	    player.setSprite(
				    GameCanvas.roleImage, 32, new Size(16,16), (byte)2);
	    bHot = true;
	    tempRate = tempRates[rateIndex] * 2;
	    rc |= 0x1000;
	}
	else//恢复常温。
	{
	    player.setSprite(
				    GameCanvas.roleImage, 0, new Size(16,16), (byte)2);
	    bHot = false;
	    //恢复到普通的。
	    tempRate = tempRates[rateIndex];
	}
	if (balance >= upperThresholds[thresholdIndex]) 
	{
	    coolAmount = heatCosts[costIndex] / 2;
	    if (bHot == false) 
		tempRate = tempRates[rateIndex];
	    rc |= 0x1;
	}
	else 
	{
	    if (balance <= lowerThresholds[thresholdIndex]) 
	    {
		if (bHot == false) 
		{
		    tempRate = tempRates[rateIndex] * 2;
		}

		coolAmount = heatCosts[costIndex];
		rc |= 0x10;
	    }
	    else 
	    {
		//刚好。
		if (bHot == false) 
		{
		    tempRate = tempRates[rateIndex];
		}
		coolAmount = heatCosts[costIndex];
		rc |= 0x100;
	    }
	}
	
	// Runs after every recomputation, whichever branch was taken.
	Level.updateScale();
	return rc;
    }

    /**
     * Public entry point for the same recomputation, used by the toohotcold task.
     */
    public static final int recalcEffects() {
		return applyTurnEffects();
    }
}
