/**
 * Singly linked node; a null next ends the chain.
 */
public final class QueueNode {
    public int value;
    public KeyHandler data;
    public QueueNode next;

    public QueueNode(int value, KeyHandler data, QueueNode next) {
        this.value = value;
        this.data = data;
        this.next = next;
    }
}
