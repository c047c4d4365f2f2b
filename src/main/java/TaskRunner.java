/**
 * Implementation of a Task manager
 *
 */
public final class TaskRunner implements Runnable {

	/**
	 * The number of milliseconds remaining
	 */
	private volatile int remainTime; // milliseconds

	/**
	 * The tick interval in milliseconds
	 */
	private int tickMillis;

	/**
	 * Flag indicating whether the runner is paused or not
	 */
	public volatile boolean paused;

	/**
	 * Flag indicating whether the runner is untimed or not
	 */
	private volatile boolean untimed;

	/**
	 * A list of references of Tasks
	 */
	private Task[] tasks;

	/**
	 * The number of Task objects in the list
	 */
	private int taskCount = 0;

	/**
	 * @param hours
	 * @param minutes
	 * @param secs
	 * @param millis
	 * @param theTick
	 * @param theTask
	 * @param doStart
	 */
	public TaskRunner(int hours, int minutes, int secs, int millis, int theTick, Task theTask, boolean doStart) {
		// Capacity is fixed at 10 tasks, and addTask checks the same limit, so the two must change
		// together.
		tasks = new Task[10];

		// Any field of -1 selects untimed mode, which runs until reset(). Otherwise, for example,
		// 0 h, 1 min, 30 s and 500 ms give 90500 ms.
		if (hours != -1 && minutes != -1 && secs != -1 && millis != -1) {
			remainTime = hours * 3600 *1000;
			remainTime += minutes * 60 * 1000;
			remainTime += secs * 1000;
			remainTime += millis;
			untimed = false;
		}
		else { // untimed signal
			untimed = true;
		}

		tickMillis = theTick;

		if (theTask != null)
			tasks[taskCount++] = theTask;

		// The new thread runs run() on this object. Without doStart, the caller must start it.
		if (doStart)
			new Thread(this).start();
	}

	/**
	 * Stops the runner by clearing the untimed flag and the remaining time
	 */
	public final void reset() {
		untimed = false;
		remainTime = 0;
	}

	/**
	 * Adds a Task to the runner
	 * 
	 * @param task the Task
	 * @return boolean true if the Task was successfully added
	 */
	public final boolean addTask(Task task) {
		// Task names must be unique. A full list or a duplicate name returns false and leaves the
		// list unchanged.
		if (taskCount < 10) {
			for (int i = 0; i < taskCount; i++)
				if (tasks[i].name.equals(task.name))
					return false;

			tasks[taskCount++] = task;
			return true;
		}
		return false;
	}

	/**
	 * Removes a task from the task list
	 * 
	 * @param name The task name to remove
	 */
	public final void removeTask(String name) {
		boolean found = false;

		// Entries after the match move down one slot and keep their order, and the count drops by
		// one.
		for (int i = 0; i < taskCount; i++) {
			if (found)
				tasks[i - 1] = tasks[i];

			if (tasks[i].name.equals(name))
				found = true;
		}

		if (found)
			taskCount--;
	}

	/**
	 * Removes a task from the task list
	 * 
	 * @param task the Task to remove
	 */
	public final void removeTask(Task task) {
		boolean found = false;

		for (int i = 0; i < taskCount; i++) {
			if (found)
				tasks[i - 1] = tasks[i];

			if (tasks[i] == task)
				found = true;
		}

		if (found) {
			taskCount--;
		}
	}

	/**
	 * The run() to implement the Runnable interface. Not to
	 * be called directly.
	 */
	public final void run() {
		// reset() ends the loop after the current tick. While paused, the loop yields without
		// sleeping or counting down, so paused time is not deducted.
		while (remainTime > 0 || untimed) {
			if (paused) {
				Thread.yield();
				continue;
			}

			try {
				Thread.sleep(tickMillis);
			}
			catch (Exception ex) {
			}

			// The remaining time can go below zero when it is not a multiple of the tick. Every
			// task still runs once on that final tick.
			if (!untimed)
				remainTime -= tickMillis;

			for (int i = 0; i < taskCount; i++) {
				tasks[i].run();
			}
		}
	}
}
