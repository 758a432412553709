/*
 * Fixed-point maths built on degree-indexed lookup tables. Static initializers fill a 360-entry
 * sine table and a cosine table scaled by 10000, which getScaledSine and getScaledCosine read raw.
 * They also fill a 91-entry quarter-wave sine table scaled by 1024, from which initTables derives
 * the quarter-wave cosine and tangent-ratio tables. sine and cosine fold any normalized angle onto
 * the quarter-wave tables, angleOf inverts the tangent table, and rotateImage resamples an image
 * with sine and cosine. Two integer square-root distances, absolute values and helpers over one
 * shared Random make up the rest.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

/** Integer trigonometry, random and image rotation helpers. */
public final class MathUtil {
    static {
        new Random();
    }

    /**
     * Returns absValue(a - b); the subtraction wraps for operands more than Integer.MAX_VALUE
     * apart, e.g. absDiff(Integer.MAX_VALUE, -1) returns Integer.MIN_VALUE.
     */
    public static int absDiff(int a, int b) {
        return absValue(a - b);
    }

    // Integer distance between two points, via Newton's square root iteration
    public static int roughDistance(int x1, int y1, int x2, int y2) {
        // Sum of squared offsets in int. An offset beyond 46340 overflows its square, and a sum
        // that wraps to zero or below returns 0 through the check below, as coincident points do.
        int x = (x1 - x2) * (x1 - x2)
                + (y1 - y2) * (y1 - y2);
        if (x <= 0)
            return 0;
        // The first guess is (x + 1) / 2, e.g. 13 for x = 25.
        int r = (x + 1) / 2;
        while (true) {
            int prev = r;
            // Newton step written as r / 2 + x / (2r), with each half truncated on its own; for x
            // = 25 the guesses go 13, 6, 5, and the loop returns 5 because the last change is 1.
            r = r / 2 + x / (r * 2);
            // Exits on a change of at most 1 rather than waiting for two equal guesses in a row.
            if (absValue(prev - r) <= 1)
                return r;
        }
    }

    /**
     * Filled by the second static initializer with exactly 360 entries and indexed directly by
     * getScaledSine.
     */
    private static short[] scaledSine;       // sine per degree, scaled by 10000
    private static short[] scaledCosine;     // cosine per degree, scaled by 10000
    /**
     * The only quarter-wave data that is not derived; initTables computes cosineTable and
     * tanRatioTable from it.
     */
    private static short[] sineTable;        // sine for 0..90 degrees, scaled by 1024
    /**
     * Mirror of sineTable built by initTables, so it stays null until that has run.
     */
    private static short[] cosineTable;      // cosine for 0..90 degrees, scaled by 1024
    /**
     * One entry per degree 0..90, holding the sineTable entry over the cosineTable entry shifted
     * left 10 bits, with Integer.MAX_VALUE where the cosine entry is zero; filled by initTables.
     */
    private static int[] tanRatioTable;      // tangent ratio lookup table
    /**
     * Shared by nextRandom and randomChoice; it is created without a seed, so sequences differ
     * between runs.
     */
    private static Random random = new Random();

    /**
     * Reads the table directly with no normalizing, so the angle must already be a valid index;
     * cosine() below folds any angle in -360..719 first.
     */
    public static short getScaledCosine(int angle) {
        return scaledCosine[angle];
    }

    /**
     * Uses the same raw indexing as getScaledCosine; scaledSine has exactly 360 entries, so angles
     * outside 0..359 throw ArrayIndexOutOfBoundsException.
     */
    public static short getScaledSine(int angle) {
        return scaledSine[angle];
    }

    /**
     * Builds cosineTable and tanRatioTable from sineTable, so sineTable must already hold its
     * values. The static initializer calls this right after filling that table, and a repeat call
     * rebuilds identical tables.
     */
    public static void initTables() {
        cosineTable = new short[91];
        tanRatioTable = new int[91];
        for (int i = 0; i <= 90; ++i) {
            // cos(i) = sin(90 - i): entry 0 copies sineTable[90], and entry 90 copies
            // sineTable[0], the one entry the initializer leaves at zero.
            cosineTable[i] = sineTable[90 - i];
            // Only degree 90 has a zero cosine entry, so only it takes Integer.MAX_VALUE instead
            // of dividing by zero; that maximum also guarantees that angleOf's scan finds a match.
            if (cosineTable[i] == 0) {
                tanRatioTable[i] = Integer.MAX_VALUE;
            } else {
                // The ratio is in 10-bit fixed point: the sine is shifted left by 10 before the
                // integer division, so equal sine and cosine entries give 1024.
                tanRatioTable[i] = (sineTable[i] << 10) / cosineTable[i];
            }
        }
    }

    /** Integer sine of an angle in degrees (fixed-point table lookup). */
    public static int sine(int angle) {
        int normalized;
        // Folds the normalized angle onto the 0..90 table by quadrant; 0..89 reads the table
        // directly.
        if ((normalized = normalizeAngle(angle)) >= 0 && normalized < 90) {
            return sineTable[normalized];
        } else if (normalized >= 90 && normalized < 180) {
            // The second quadrant mirrors about 90 degrees: 120 reads sineTable[60].
            return sineTable[180 - normalized];
        } else if (normalized >= 180 && normalized < 270) {
            // The third quadrant is the first one negated: 200 gives -sineTable[20].
            return -sineTable[normalized - 180];
        } else {
            // The fourth quadrant mirrors about 360 and negates: 300 gives -sineTable[60].
            return -sineTable[360 - normalized];
        }
    }

    /** Integer cosine of an angle in degrees (fixed-point table lookup). */
    public static int cosine(int angle) {
        int normalized;
        // Uses the same quadrant split as sine, but with cosine signs, positive only in the first
        // and fourth quadrants; 30 reads cosineTable[30] directly.
        if ((normalized = normalizeAngle(angle)) >= 0 && normalized < 90) {
            return cosineTable[normalized];
        } else if (normalized >= 90 && normalized < 180) {
            // Second quadrant, e.g. 120 gives -cosineTable[60].
            return -cosineTable[180 - normalized];
        } else if (normalized >= 180 && normalized < 270) {
            // Third quadrant, e.g. 200 gives -cosineTable[20].
            return -cosineTable[normalized - 180];
        } else {
            // Fourth quadrant, e.g. 300 gives cosineTable[60].
            return cosineTable[360 - normalized];
        }
    }

    /** Angle (degrees) of the point (x, y) from the positive X axis. */
    public static int angleOf(int x, int y) {
        int angle;
        if (x != 0) {
            // Slope |y / x| in the tangent table's 10-bit fixed point, e.g. x = 100, y = 100 gives
            // 1024; |y| must stay below 2^21 or the shift overflows, and the division truncates,
            // so y = 1, x = 2000 gives 0.
            int ratio = Math.abs((y << 10) / x);
            angle = 0;
            // Takes the smallest degree whose tangent entry is at least the slope; entry 90 is
            // Integer.MAX_VALUE, so the loop always sets an angle by then.
            for (int i = 0; i <= 90; ++i) {
                if (tanRatioTable[i] >= ratio) {
                    angle = i;
                    break;
                }
            }
            // The scan gives 0..90 from the slope alone, and these tests place it by the signs: a
            // scan result of 30 becomes 150 for negative x and non-negative y, 210 when both are
            // negative, and 330 for non-negative x and negative y.
            if (y >= 0 && x < 0) {
                angle = 180 - angle;
            }
            if (y < 0 && x < 0) {
                angle += 180;
            }
            if (y < 0 && x >= 0) {
                angle = 360 - angle;
            }
        } else {
            // A vertical direction has no slope: positive y gives 90, while negative y and the
            // origin both give 270.
            angle = y > 0 ? 90 : 270;
        }
        return angle;
    }

    /** Normalize an angle into the 0..359 range. */
    public static int normalizeAngle(int angle) {
        // Adds or subtracts 360 at most once, so only inputs in -360..719 end up in 0..359, e.g.
        // -30 gives 330 and 400 gives 40.
        if (angle >= 360) {
            angle -= 360;
        }
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /** Integer distance between two points (Newton's square root). */
    public static int distance(int x1, int y1, int x2, int y2) {
        int value;
        // Same squared sum as roughDistance, returning 0 for coincident points or for a sum that
        // wraps to zero or below.
        if ((value = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) <= 0) {
            return 0;
        }
        // The first guess is (v + 1) / 2, e.g. 13 for v = 25.
        int guess = (value + 1) / 2;
        do {
            int previous = guess;
            // Newton step (g + v / g) / 2: for v = 25 the guesses go 13, 7, 5, 5, and the loop
            // stops at 5. For v >= 1 a guess of at least 1 stays at least 1, so the division never
            // meets zero.
            guess = (guess + value / guess) / 2;
            if (Math.abs(previous - guess) <= 1) {
                break;
            }
        } while (true);
        return guess;
    }

    /**
     * Uniform in 0..bound-1 from the shared generator; Random.nextInt throws
     * IllegalArgumentException for a bound of zero or less.
     */
    public static int nextRandom(int bound) {
        return random.nextInt(bound);
    }

    public static int randomChoice(int first, int second) {
        // Equal odds for either argument, e.g. randomChoice(1, -1) yields a random sign.
        return random.nextInt(2) == 0 ? first : second;
    }

    public static int absValue(int value) {
        // Integer.MIN_VALUE negates to itself, so that one input comes back negative.
        return value > 0 ? value : -value;
    }

    /**
     * Rotates about the centre by angle degrees into a new image of the same size, sampling the
     * nearest source pixel. Samples that fall outside the source repeat the nearest edge pixel,
     * and any exception makes the method return null.
     */
    public static Image rotateImage(Image image, int angle, boolean transparent) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            // Source and destination both hold width * height pixels, so the result keeps the
            // original size and rotated corners are cropped.
            int[] source = new int[width * height];
            // Reads all pixels as ARGB ints, row after row, with a scanlength equal to the width.
            image.getRGB(source, 0, width, 0, 0, width, height);
            int[] destination = new int[width * height];
            float sin = sine(angle);
            float cos = cosine(angle);
            // Turns the 1024-scaled sine and cosine into 8.8 fixed point, where 256 means 1.0 and
            // the low 8 bits carry the fraction of a source pixel.
            int sinFixed = (int) (256.0F * sin) / 1024;
            int cosFixed = (int) (256.0F * cos) / 1024;
            // Rows are walked relative to the centre, starting half the height above it.
            int py = -(height >> 1);
            for (int y = 0; y < height; ++y) {
                int outOffset = y * width;
                // Inverse rotation of the row's left end into source space, in 8.8 form and
                // shifted back by the centre. At angle 0, where the sine is 0 and the cosine is
                // full scale (256 after conversion), x starts at 0 and y at (py + height / 2) *
                // 256, so each row copies straight across.
                int px = py * sinFixed - (width >> 1) * cosFixed + (width >> 1 << 8);
                int py2 = py * cosFixed + (width >> 1) * sinFixed + (height >> 1 << 8);
                for (int x = 0; x < width; ++x) {
                    int sx = px >> 8;
                    int sy = py2 >> 8;
                    // Drops the fraction and clamps into the source bounds; this clamping is what
                    // repeats edge pixels for corners rotated in from outside.
                    if (sx < 0) {
                        sx = 0;
                    }
                    if (sy < 0) {
                        sy = 0;
                    }
                    if (sx > width - 1) {
                        sx = width - 1;
                    }
                    if (sy > height - 1) {
                        sy = height - 1;
                    }
                    // Destination pixels are written in row order through outOffset, which
                    // restarts at y * width for each row.
                    destination[outOffset++] = source[sx + sy * width];
                    // Each step right in the destination advances one cosine along source x and
                    // one sine back along source y.
                    px += cosFixed;
                    py2 -= sinFixed;
                }
                // One row down moves both start points by one step: px gains one sine and py2 one
                // cosine.
                ++py;
            }
            // Alpha is processed, so transparent source pixels stay transparent.
            return Image.createRGBImage(destination, width, height, true);
        } catch (Exception ignored) {
        }
        return null;
    }

    static {
        short[] sineValues = new short[360];    // sine per degree, scaled by 10000
        // Entries start at index 1; index 0 keeps Java's default of zero.
        sineValues[1] = 174;
        sineValues[2] = 348;
        sineValues[3] = 523;
        sineValues[4] = 697;
        sineValues[5] = 871;
        sineValues[6] = 1045;
        sineValues[7] = 1218;
        sineValues[8] = 1391;
        sineValues[9] = 1564;
        sineValues[10] = 1736;
        sineValues[11] = 1908;
        sineValues[12] = 2079;
        sineValues[13] = 2249;
        sineValues[14] = 2419;
        sineValues[15] = 2588;
        sineValues[16] = 2756;
        sineValues[17] = 2923;
        sineValues[18] = 3090;
        sineValues[19] = 3255;
        sineValues[20] = 3420;
        sineValues[21] = 3583;
        sineValues[22] = 3746;
        sineValues[23] = 3907;
        sineValues[24] = 4067;
        sineValues[25] = 4226;
        sineValues[26] = 4383;
        sineValues[27] = 4539;
        sineValues[28] = 4694;
        sineValues[29] = 4848;
        sineValues[30] = 4999;
        sineValues[31] = 5150;
        sineValues[32] = 5299;
        sineValues[33] = 5446;
        sineValues[34] = 5591;
        sineValues[35] = 5735;
        sineValues[36] = 5877;
        sineValues[37] = 6018;
        sineValues[38] = 6156;
        sineValues[39] = 6293;
        sineValues[40] = 6427;
        sineValues[41] = 6560;
        sineValues[42] = 6691;
        sineValues[43] = 6819;
        sineValues[44] = 6946;
        sineValues[45] = 7071;
        sineValues[46] = 7193;
        sineValues[47] = 7313;
        sineValues[48] = 7431;
        sineValues[49] = 7547;
        sineValues[50] = 7660;
        sineValues[51] = 7771;
        sineValues[52] = 7880;
        sineValues[53] = 7986;
        sineValues[54] = 8090;
        sineValues[55] = 8191;
        sineValues[56] = 8290;
        sineValues[57] = 8386;
        sineValues[58] = 8480;
        sineValues[59] = 8571;
        sineValues[60] = 8660;
        sineValues[61] = 8746;
        sineValues[62] = 8829;
        sineValues[63] = 8910;
        sineValues[64] = 8987;
        sineValues[65] = 9063;
        sineValues[66] = 9135;
        sineValues[67] = 9205;
        sineValues[68] = 9271;
        sineValues[69] = 9335;
        sineValues[70] = 9396;
        sineValues[71] = 9455;
        sineValues[72] = 9510;
        sineValues[73] = 9563;
        sineValues[74] = 9612;
        sineValues[75] = 9659;
        sineValues[76] = 9702;
        sineValues[77] = 9743;
        sineValues[78] = 9781;
        sineValues[79] = 9816;
        sineValues[80] = 9848;
        sineValues[81] = 9876;
        sineValues[82] = 9902;
        sineValues[83] = 9925;
        sineValues[84] = 9945;
        sineValues[85] = 9961;
        sineValues[86] = 9975;
        sineValues[87] = 9986;
        sineValues[88] = 9993;
        sineValues[89] = 9998;
        sineValues[90] = 10000;
        sineValues[91] = 9998;
        sineValues[92] = 9993;
        sineValues[93] = 9986;
        sineValues[94] = 9975;
        sineValues[95] = 9961;
        sineValues[96] = 9945;
        sineValues[97] = 9925;
        sineValues[98] = 9902;
        sineValues[99] = 9876;
        sineValues[100] = 9848;
        sineValues[101] = 9816;
        sineValues[102] = 9781;
        sineValues[103] = 9743;
        sineValues[104] = 9702;
        sineValues[105] = 9659;
        sineValues[106] = 9612;
        sineValues[107] = 9563;
        sineValues[108] = 9510;
        sineValues[109] = 9455;
        sineValues[110] = 9396;
        sineValues[111] = 9335;
        sineValues[112] = 9271;
        sineValues[113] = 9205;
        sineValues[114] = 9135;
        sineValues[115] = 9063;
        sineValues[116] = 8987;
        sineValues[117] = 8910;
        sineValues[118] = 8829;
        sineValues[119] = 8746;
        sineValues[120] = 8660;
        sineValues[121] = 8571;
        sineValues[122] = 8480;
        sineValues[123] = 8386;
        sineValues[124] = 8290;
        sineValues[125] = 8191;
        sineValues[126] = 8090;
        sineValues[127] = 7986;
        sineValues[128] = 7880;
        sineValues[129] = 7771;
        sineValues[130] = 7660;
        sineValues[131] = 7547;
        sineValues[132] = 7431;
        sineValues[133] = 7313;
        sineValues[134] = 7193;
        sineValues[135] = 7071;
        sineValues[136] = 6946;
        sineValues[137] = 6819;
        sineValues[138] = 6691;
        sineValues[139] = 6560;
        sineValues[140] = 6427;
        sineValues[141] = 6293;
        sineValues[142] = 6156;
        sineValues[143] = 6018;
        sineValues[144] = 5877;
        sineValues[145] = 5735;
        sineValues[146] = 5591;
        sineValues[147] = 5446;
        sineValues[148] = 5299;
        sineValues[149] = 5150;
        sineValues[150] = 4999;
        sineValues[151] = 4848;
        sineValues[152] = 4694;
        sineValues[153] = 4539;
        sineValues[154] = 4383;
        sineValues[155] = 4226;
        sineValues[156] = 4067;
        sineValues[157] = 3907;
        sineValues[158] = 3746;
        sineValues[159] = 3583;
        sineValues[160] = 3420;
        sineValues[161] = 3255;
        sineValues[162] = 3090;
        sineValues[163] = 2923;
        sineValues[164] = 2756;
        sineValues[165] = 2588;
        sineValues[166] = 2419;
        sineValues[167] = 2249;
        sineValues[168] = 2079;
        sineValues[169] = 1908;
        sineValues[170] = 1736;
        sineValues[171] = 1564;
        sineValues[172] = 1391;
        sineValues[173] = 1218;
        sineValues[174] = 1045;
        sineValues[175] = 871;
        sineValues[176] = 697;
        sineValues[177] = 523;
        sineValues[178] = 348;
        sineValues[179] = 174;
        sineValues[180] = 0;
        sineValues[181] = -174;
        sineValues[182] = -348;
        sineValues[183] = -523;
        sineValues[184] = -697;
        sineValues[185] = -871;
        sineValues[186] = -1045;
        sineValues[187] = -1218;
        sineValues[188] = -1391;
        sineValues[189] = -1564;
        sineValues[190] = -1736;
        sineValues[191] = -1908;
        sineValues[192] = -2079;
        sineValues[193] = -2249;
        sineValues[194] = -2419;
        sineValues[195] = -2588;
        sineValues[196] = -2756;
        sineValues[197] = -2923;
        sineValues[198] = -3090;
        sineValues[199] = -3255;
        sineValues[200] = -3420;
        sineValues[201] = -3583;
        sineValues[202] = -3746;
        sineValues[203] = -3907;
        sineValues[204] = -4067;
        sineValues[205] = -4226;
        sineValues[206] = -4383;
        sineValues[207] = -4539;
        sineValues[208] = -4694;
        sineValues[209] = -4848;
        sineValues[210] = -5000;
        sineValues[211] = -5150;
        sineValues[212] = -5299;
        sineValues[213] = -5446;
        sineValues[214] = -5591;
        sineValues[215] = -5735;
        sineValues[216] = -5877;
        sineValues[217] = -6018;
        sineValues[218] = -6156;
        sineValues[219] = -6293;
        sineValues[220] = -6427;
        sineValues[221] = -6560;
        sineValues[222] = -6691;
        sineValues[223] = -6819;
        sineValues[224] = -6946;
        sineValues[225] = -7071;
        sineValues[226] = -7193;
        sineValues[227] = -7313;
        sineValues[228] = -7431;
        sineValues[229] = -7547;
        sineValues[230] = -7660;
        sineValues[231] = -7771;
        sineValues[232] = -7880;
        sineValues[233] = -7986;
        sineValues[234] = -8090;
        sineValues[235] = -8191;
        sineValues[236] = -8290;
        sineValues[237] = -8386;
        sineValues[238] = -8480;
        sineValues[239] = -8571;
        sineValues[240] = -8660;
        sineValues[241] = -8746;
        sineValues[242] = -8829;
        sineValues[243] = -8910;
        sineValues[244] = -8987;
        sineValues[245] = -9063;
        sineValues[246] = -9135;
        sineValues[247] = -9205;
        sineValues[248] = -9271;
        sineValues[249] = -9335;
        sineValues[250] = -9396;
        sineValues[251] = -9455;
        sineValues[252] = -9510;
        sineValues[253] = -9563;
        sineValues[254] = -9612;
        sineValues[255] = -9659;
        sineValues[256] = -9702;
        sineValues[257] = -9743;
        sineValues[258] = -9781;
        sineValues[259] = -9816;
        sineValues[260] = -9848;
        sineValues[261] = -9876;
        sineValues[262] = -9902;
        sineValues[263] = -9925;
        sineValues[264] = -9945;
        sineValues[265] = -9961;
        sineValues[266] = -9975;
        sineValues[267] = -9986;
        sineValues[268] = -9993;
        sineValues[269] = -9998;
        sineValues[270] = -10000;
        sineValues[271] = -9998;
        sineValues[272] = -9993;
        sineValues[273] = -9986;
        sineValues[274] = -9975;
        sineValues[275] = -9961;
        sineValues[276] = -9945;
        sineValues[277] = -9925;
        sineValues[278] = -9902;
        sineValues[279] = -9876;
        sineValues[280] = -9848;
        sineValues[281] = -9816;
        sineValues[282] = -9781;
        sineValues[283] = -9743;
        sineValues[284] = -9702;
        sineValues[285] = -9659;
        sineValues[286] = -9612;
        sineValues[287] = -9563;
        sineValues[288] = -9510;
        sineValues[289] = -9455;
        sineValues[290] = -9396;
        sineValues[291] = -9335;
        sineValues[292] = -9271;
        sineValues[293] = -9205;
        sineValues[294] = -9135;
        sineValues[295] = -9063;
        sineValues[296] = -8987;
        sineValues[297] = -8910;
        sineValues[298] = -8829;
        sineValues[299] = -8746;
        sineValues[300] = -8660;
        sineValues[301] = -8571;
        sineValues[302] = -8480;
        sineValues[303] = -8386;
        sineValues[304] = -8290;
        sineValues[305] = -8191;
        sineValues[306] = -8090;
        sineValues[307] = -7986;
        sineValues[308] = -7880;
        sineValues[309] = -7771;
        sineValues[310] = -7660;
        sineValues[311] = -7547;
        sineValues[312] = -7431;
        sineValues[313] = -7313;
        sineValues[314] = -7193;
        sineValues[315] = -7071;
        sineValues[316] = -6946;
        sineValues[317] = -6819;
        sineValues[318] = -6691;
        sineValues[319] = -6560;
        sineValues[320] = -6427;
        sineValues[321] = -6293;
        sineValues[322] = -6156;
        sineValues[323] = -6018;
        sineValues[324] = -5877;
        sineValues[325] = -5735;
        sineValues[326] = -5591;
        sineValues[327] = -5446;
        sineValues[328] = -5299;
        sineValues[329] = -5150;
        sineValues[330] = -5000;
        sineValues[331] = -4848;
        sineValues[332] = -4694;
        sineValues[333] = -4539;
        sineValues[334] = -4383;
        sineValues[335] = -4226;
        sineValues[336] = -4067;
        sineValues[337] = -3907;
        sineValues[338] = -3746;
        sineValues[339] = -3583;
        sineValues[340] = -3420;
        sineValues[341] = -3255;
        sineValues[342] = -3090;
        sineValues[343] = -2923;
        sineValues[344] = -2756;
        sineValues[345] = -2588;
        sineValues[346] = -2419;
        sineValues[347] = -2249;
        sineValues[348] = -2079;
        sineValues[349] = -1908;
        sineValues[350] = -1736;
        sineValues[351] = -1564;
        sineValues[352] = -1391;
        sineValues[353] = -1218;
        sineValues[354] = -1045;
        sineValues[355] = -871;
        sineValues[356] = -697;
        sineValues[357] = -523;
        sineValues[358] = -348;
        sineValues[359] = -174;
        // Publishes the filled array as the table behind getScaledSine.
        scaledSine = sineValues;
        // Degree-indexed cosine at the same scale, read through getScaledCosine, e.g. by
        // ThrownGrenade for its launch speed and arc.
        scaledCosine = new short[]{(short) 10000, (short) 9998, (short) 9993, (short) 9986, (short) 9975, (short) 9961, (short) 9945, (short) 9925, (short) 9902, (short) 9876, (short) 9848, (short) 9816, (short) 9781, (short) 9743, (short) 9702, (short) 9659, (short) 9612, (short) 9563, (short) 9510, (short) 9455, (short) 9396, (short) 9335, (short) 9271, (short) 9205, (short) 9135, (short) 9063, (short) 8987, (short) 8910, (short) 8829, (short) 8746, (short) 8660, (short) 8571, (short) 8480, (short) 8386, (short) 8290, (short) 8191, (short) 8090, (short) 7986, (short) 7880, (short) 7771, (short) 7660, (short) 7547, (short) 7431, (short) 7313, (short) 7193, (short) 7071, (short) 6946, (short) 6819, (short) 6691, (short) 6560, (short) 6427, (short) 6293, (short) 6156, (short) 6018, (short) 5877, (short) 5735, (short) 5591, (short) 5446, (short) 5299, (short) 5150, (short) 5000, (short) 4848, (short) 4694, (short) 4539, (short) 4383, (short) 4226, (short) 4067, (short) 3907, (short) 3746, (short) 3583, (short) 3420, (short) 3255, (short) 3090, (short) 2923, (short) 2756, (short) 2588, (short) 2419, (short) 2249, (short) 2079, (short) 1908, (short) 1736, (short) 1564, (short) 1391, (short) 1218, (short) 1045, (short) 871, (short) 697, (short) 523, (short) 348, (short) 174, (short) 0, (short) -174, (short) -348, (short) -523, (short) -697, (short) -871, (short) -1045, (short) -1218, (short) -1391, (short) -1564, (short) -1736, (short) -1908, (short) -2079, (short) -2249, (short) -2419, (short) -2588, (short) -2756, (short) -2923, (short) -3090, (short) -3255, (short) -3420, (short) -3583, (short) -3746, (short) -3907, (short) -4067, (short) -4226, (short) -4383, (short) -4539, (short) -4694, (short) -4848, (short) -4999, (short) -5150, (short) -5299, (short) -5446, (short) -5591, (short) -5735, (short) -5877, (short) -6018, (short) -6156, (short) -6293, (short) -6427, (short) -6560, (short) -6691, (short) -6819, (short) -6946, (short) -7071, (short) -7193, (short) -7313, (short) -7431, (short) -7547, (short) -7660, (short) -7771, (short) -7880, (short) -7986, (short) -8090, (short) -8191, (short) -8290, (short) -8386, (short) -8480, (short) -8571, (short) -8660, (short) -8746, (short) -8829, (short) -8910, (short) -8987, (short) -9063, (short) -9135, (short) -9205, (short) -9271, (short) -9335, (short) -9396, (short) -9455, (short) -9510, (short) -9563, (short) -9612, (short) -9659, (short) -9702, (short) -9743, (short) -9781, (short) -9816, (short) -9848, (short) -9876, (short) -9902, (short) -9925, (short) -9945, (short) -9961, (short) -9975, (short) -9986, (short) -9993, (short) -9998, (short) -10000, (short) -9998, (short) -9993, (short) -9986, (short) -9975, (short) -9961, (short) -9945, (short) -9925, (short) -9902, (short) -9876, (short) -9848, (short) -9816, (short) -9781, (short) -9743, (short) -9702, (short) -9659, (short) -9612, (short) -9563, (short) -9510, (short) -9455, (short) -9396, (short) -9335, (short) -9271, (short) -9205, (short) -9135, (short) -9063, (short) -8987, (short) -8910, (short) -8829, (short) -8746, (short) -8660, (short) -8571, (short) -8480, (short) -8386, (short) -8290, (short) -8191, (short) -8090, (short) -7986, (short) -7880, (short) -7771, (short) -7660, (short) -7547, (short) -7431, (short) -7313, (short) -7193, (short) -7071, (short) -6946, (short) -6819, (short) -6691, (short) -6560, (short) -6427, (short) -6293, (short) -6156, (short) -6018, (short) -5877, (short) -5735, (short) -5591, (short) -5446, (short) -5299, (short) -5150, (short) -5000, (short) -4848, (short) -4694, (short) -4539, (short) -4383, (short) -4226, (short) -4067, (short) -3907, (short) -3746, (short) -3583, (short) -3420, (short) -3255, (short) -3090, (short) -2923, (short) -2756, (short) -2588, (short) -2419, (short) -2249, (short) -2079, (short) -1908, (short) -1736, (short) -1564, (short) -1391, (short) -1218, (short) -1045, (short) -871, (short) -697, (short) -523, (short) -348, (short) -174, (short) 0, (short) 174, (short) 348, (short) 523, (short) 697, (short) 871, (short) 1045, (short) 1218, (short) 1391, (short) 1564, (short) 1736, (short) 1908, (short) 2079, (short) 2249, (short) 2419, (short) 2588, (short) 2756, (short) 2923, (short) 3090, (short) 3255, (short) 3420, (short) 3583, (short) 3746, (short) 3907, (short) 4067, (short) 4226, (short) 4383, (short) 4539, (short) 4694, (short) 4848, (short) 5000, (short) 5150, (short) 5299, (short) 5446, (short) 5591, (short) 5735, (short) 5877, (short) 6018, (short) 6156, (short) 6293, (short) 6427, (short) 6560, (short) 6691, (short) 6819, (short) 6946, (short) 7071, (short) 7193, (short) 7313, (short) 7431, (short) 7547, (short) 7660, (short) 7771, (short) 7880, (short) 7986, (short) 8090, (short) 8191, (short) 8290, (short) 8386, (short) 8480, (short) 8571, (short) 8660, (short) 8746, (short) 8829, (short) 8910, (short) 8987, (short) 9063, (short) 9135, (short) 9205, (short) 9271, (short) 9335, (short) 9396, (short) 9455, (short) 9510, (short) 9563, (short) 9612, (short) 9659, (short) 9702, (short) 9743, (short) 9781, (short) 9816, (short) 9848, (short) 9876, (short) 9902, (short) 9925, (short) 9945, (short) 9961, (short) 9975, (short) 9986, (short) 9993, (short) 9998};
        // Quarter-wave table with one entry per degree 0..90. Entry 0 is never assigned and stays
        // zero, which initTables relies on for the degree-90 cosine and its Integer.MAX_VALUE
        // tangent.
        short[] tableValues = new short[91];
        tableValues[1] = 0X0012;
        tableValues[2] = 0X0024;
        tableValues[3] = 0X0036;
        tableValues[4] = 0X0047;
        tableValues[5] = 0X0059;
        tableValues[6] = 0X006B;
        tableValues[7] = 0X007D;
        tableValues[8] = 0X008F;
        tableValues[9] = 0X00A0;
        tableValues[10] = 0X00B2;
        tableValues[11] = 0X00C3;
        tableValues[12] = 0X00D5;
        tableValues[13] = 0X00E6;
        tableValues[14] = 0X00F8;
        tableValues[15] = 0X0109;
        tableValues[16] = 0X011A;
        tableValues[17] = 0X012B;
        tableValues[18] = 0X013C;
        tableValues[19] = 0X014D;
        tableValues[20] = 0X015E;
        tableValues[21] = 0X016F;
        tableValues[22] = 0X0180;
        tableValues[23] = 0X0190;
        tableValues[24] = 0X01A0;
        tableValues[25] = 0X01B1;
        tableValues[26] = 0X01C1;
        tableValues[27] = 0X01D1;
        tableValues[28] = 0X01E1;
        tableValues[29] = 0X01F0;
        tableValues[30] = 0X0200;
        tableValues[31] = 0X020F;
        tableValues[32] = 0X021F;
        tableValues[33] = 0X022E;
        tableValues[34] = 0X023D;
        tableValues[35] = 0X024B;
        tableValues[36] = 0X025A;
        tableValues[37] = 0X0268;
        tableValues[38] = 0X0276;
        tableValues[39] = 0X0284;
        tableValues[40] = 0X0292;
        tableValues[41] = 0X02A0;
        tableValues[42] = 0X02AD;
        tableValues[43] = 0X02BA;
        tableValues[44] = 0X02C7;
        tableValues[45] = 0X02D4;
        tableValues[46] = 0X02E1;
        tableValues[47] = 0X02ED;
        tableValues[48] = 0X02F9;
        tableValues[49] = 0X0305;
        tableValues[50] = 0X0310;
        tableValues[51] = 0X031C;
        tableValues[52] = 0X0327;
        tableValues[53] = 0X0332;
        tableValues[54] = 0X033C;
        tableValues[55] = 0X0347;
        tableValues[56] = 0X0351;
        tableValues[57] = 0X035B;
        tableValues[58] = 0X0364;
        tableValues[59] = 0X036E;
        tableValues[60] = 0X0377;
        tableValues[61] = 0X0380;
        tableValues[62] = 0X0388;
        tableValues[63] = 0X0390;
        tableValues[64] = 0X0398;
        tableValues[65] = 0X03A0;
        tableValues[66] = 0X03A7;
        tableValues[67] = 0X03AF;
        tableValues[68] = 0X03B5;
        tableValues[69] = 0X03BC;
        tableValues[70] = 0X03C2;
        tableValues[71] = 0X03C8;
        tableValues[72] = 0X03CE;
        tableValues[73] = 0X03D3;
        tableValues[74] = 0X03D8;
        tableValues[75] = 0X03DD;
        tableValues[76] = 0X03E2;
        tableValues[77] = 0X03E6;
        tableValues[78] = 0X03EA;
        tableValues[79] = 0X03ED;
        tableValues[80] = 0X03F0;
        tableValues[81] = 0X03F3;
        tableValues[82] = 0X03F6;
        tableValues[83] = 0X03F8;
        tableValues[84] = 0X03FA;
        tableValues[85] = 0X03FC;
        tableValues[86] = 0X03FE;
        tableValues[87] = 0X03FF;
        tableValues[88] = 0X03FF;
        tableValues[89] = 0X0400;
        tableValues[90] = 0X0400;
        // sineTable must be assigned before initTables runs because initTables reads it; in the
        // other order the class would fail to initialize with a NullPointerException.
        sineTable = tableValues;
        initTables();
    }
}
