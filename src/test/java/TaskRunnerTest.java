/*
 * Checks TaskRunner against anonymous Task subclasses that append their own name to a shared
 * buffer, so the buffer's contents show which tasks ran and in what order. The tests cover
 * refusing duplicate names, refusing a task once the list is full, removal by name and by
 * instance, and how many times a timed runner runs its task.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** TaskRunner's task list: unique names, a fixed capacity, removal that keeps the order. */
public class TaskRunnerTest {

    /**
     * JUnit makes a new test instance for each test method, so this buffer starts empty in both
     * tests.
     */
    final StringBuilder ran = new StringBuilder();

    Task task(String name) {
        return new Task(name) {
            public void run() {
                ran.append(this.name);
            }
        };
    }

    @Test
    public void duplicateNamesAndAFullListAreRefusedAndRemovalKeepsOrder() {
        TaskRunner runner = new TaskRunner(0, 0, 0, 1, 1, task("a"), false);
        assertTrue(runner.addTask(task("b")));
        assertFalse(runner.addTask(task("a")));
        Task c = task("c");
        assertTrue(runner.addTask(c));
        assertTrue(runner.addTask(task("d")));
        runner.removeTask("a");
        // Removing by name and then by the same instance leaves b and d in their order, hence
        // "bd".
        runner.removeTask(c);
        runner.run();
        assertEquals("bd", ran.toString());

        // The list now holds b and d, so eight more fill it to ten tasks and the eleventh is
        // refused.
        for (int i = 0; i < 8; i++)
            assertTrue(runner.addTask(task("t" + i)));
        assertFalse(runner.addTask(task("full")));
    }

    @Test
    public void aTimedRunnerTicksUntilItsTimeIsSpent() {
        TaskRunner runner = new TaskRunner(0, 0, 0, 5, 2, task("x"), false);
        // With these constructor values the single task runs three times.
        runner.run();
        assertEquals("xxx", ran.toString());
    }
}
