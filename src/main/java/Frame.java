/**
 * Frame range for one sprite state; looping unless a state clears it.
 */
public class Frame {
    public int start, end, delay = 2, offset = 0, nextState = 0;
    public boolean looping;

    public Frame() {
        looping = true;
    }
}
