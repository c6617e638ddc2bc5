// Fixed-point arithmetic for sprite movement: values carry FRACTION_BITS fraction bits
public final class FixedMath {

    public static final int FRACTION_BITS = 10;

    public static int toFixed(int value) {
        return value << FRACTION_BITS;
    }

    public static int fromFixed(int value) {
        return value >> FRACTION_BITS;
    }

    public static int multiply(int a, int b) {
        return (int) (((long) a * b) >> FRACTION_BITS);
    }

    public static int divide(int a, int b) {
        return (int) (((long) a << FRACTION_BITS) / b);
    }

    // square root of a fixed-point value, by Newton's method on the widened value
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        long n = (long) value << FRACTION_BITS;
        long root = n;
        long next = (root + 1) >> 1;
        while (next < root) {
            root = next;
            next = (root + n / root) >> 1;
        }
        return (int) root;
    }
}
