package DalmeRa;

/**
 * Key sizes allowed for an algorithm: from minimum to maximum bits in steps of increment.
 */
public class KeySizeRange {
    private final int minimum;

    private final int maximum;

    private final int increment;

    public KeySizeRange(int minimum, int maximum, int increment) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.increment = increment;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public int getIncrement() {
        return increment;
    }
}
