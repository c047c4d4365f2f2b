/**
 * Intro sequence counted in runs: the third sets state 2, the sixth state 3, and the eighth sets
 * state 1 and swaps in a timer that decrements secondsLeft, repaints, and at zero shows failure
 * and sets state 5.
 */
public final class ShowWordsTask extends Task
{
	public int ticks = 0;
	public ShowWordsTask(String name)
	{
		super(name);
	}
	public final void run()
	{
		ticks++;
		if (ticks == 3)
			GameCanvas.state = 2;
		if (ticks == 6)
		{
			GameCanvas.state = 3;
			return;
		}
		if (ticks == 8)
		{
			// the intro is over: replace this task by the countdown timer
			GameCanvas.taskRunner.removeTask(this);
			GameCanvas.taskRunner.addTask(new Task("gametimer")
			{
				public final void run()
				{
					GameCanvas.secondsLeft--;
					Level.gameCanvas.repaint();
					if (GameCanvas.secondsLeft == 0)
					{
						Game.showFailure();
						GameCanvas.state = 5;
					}
				}
			});
			GameCanvas.state = 1;
		}
	}
}
