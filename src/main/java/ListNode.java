/**
 * Singly linked list node holding any object; next starts as null.
 */
public final class ListNode {
     public Object value;
     public ListNode next;
    
    public ListNode(Object item) {
        this.value = item; 
        next = null;      
    }
}
