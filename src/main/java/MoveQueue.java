/**
 * Singly linked list read through a cursor: the first add points the cursor at the head, current
 * reads it, advance stops at the last node, and clear empties everything.
 */
public final class MoveQueue
{
	private ListNode head = null;
	private ListNode tail = null;
	private ListNode cursor = null;
	public int size = 0;
	public final Object current()
	{
		return cursor.value;
	}
	public final void advance()
	{
		if (cursor.next != null)
			cursor = cursor.next;
	}
	public final void add(Object o)
	{
		final ListNode node = new ListNode(o);
		if (head == null) { head = node; cursor = node; } else tail.next = node;
		tail = node;
		size++;
	}
	public final void clear()
	{
		head = null;
		tail = null;
		cursor = null;
		size = 0;
	}
}
