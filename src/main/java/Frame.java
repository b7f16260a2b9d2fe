/**
 * Frame range for one sprite state; mirrored unless a state clears it.
 */
public final class Frame {
    public int x, frame, last, step = 2, offset = 0;
    public boolean mirrored;

    public Frame() {
        mirrored = true;
    }
}
