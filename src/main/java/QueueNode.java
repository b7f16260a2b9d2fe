/**
 * Singly linked node holding an int id, a KeyHandler and the following node.
 */
public final class QueueNode {
    public int id;
    public KeyHandler handler;
    public QueueNode next;

    public QueueNode(int value, KeyHandler data, QueueNode next) {
        this.id = value;
        this.handler = data;
        this.next = next;
    }
}
