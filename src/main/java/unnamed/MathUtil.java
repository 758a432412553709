package unnamed;

import java.util.Random;

public final class MathUtil {
    static {
        new Random();
    }

    public static int absDiff(int a, int b) {
        return abs(a - b);
    }

    public static int abs(int value) {
        return value > 0 ? value : -value;
    }

    // Integer distance between two points, via Newton's square root iteration
    public static int roughDistance(int x1, int y1, int x2, int y2) {
        int x = (x1 - x2) * (x1 - x2)
                + (y1 - y2) * (y1 - y2);
        if (x <= 0)
            return 0;
        int r = (x + 1) / 2;
        while (true) {
            int prev = r;
            r = r / 2 + x / (r * 2);
            if (abs(prev - r) <= 1)
                return r;
        }
    }

    public static int angle(int x, int y) {
        return MathUtil2.angleOf(x, y);
    }

    public static int normalizeAngle(int angle) {
        return MathUtil2.normalizeAngle(angle);
    }

    public static int nextRandom(int bound) {
        return MathUtil2.nextRandom(bound);
    }

    public static int randomChoice(int first, int second) {
        return MathUtil2.randomChoice(first, second);
    }

    public static int sine(int angle) {
        return MathUtil2.sine(angle);
    }

    public static int cosine(int angle) {
        return MathUtil2.cosine(angle);
    }

    public static int absValue(int value) {
        return MathUtil2.absValue(value);
    }
}
