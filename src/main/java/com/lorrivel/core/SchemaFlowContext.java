/*
 * Seeds and steps a four-slot state with per-slot carries, updating one slot per advance call.
 */
package com.lorrivel.core;

public class SchemaFlowContext {

    static void advance(long[] mt, long[] carry, int i) {
        long product = mt[(i + 0) % 4] * 2147483085L;
        long c = carry[(i + 2) % 4];
        long next = (product + c) % 2147483647L;
        int target = (i + 3) % 4;
        // The carry uses the old mt[target], so it must be computed before mt[target] is
        // overwritten.
        carry[target] = (mt[target] * 2147483085L + c) / 2147483647L;
        mt[target] = next;
    }

    static long[] seed(int s1, int s2) {
     // the first word packs both ints, the others are derived from it
        long[] seedLong = new long[4];

        long seed = (long) (s2 & 0xFFFFFFFFL);
        seed = seed | ((s1 & 0xFFFFFFFFL) << 32);
        seedLong[0] = seed;

        for (int n = 1; n < seedLong.length; n++) {
            long seedLong2 = seedLong[n - 1];
            // Uses an arithmetic shift and wrapping long arithmetic; for example, s1 0 and s2 1
            // give words 1, then 1812433254.
            seedLong[n] = (((seedLong2 ^ (seedLong2 >> 30)) * 1812433253L) + (long) n);
        }

        return seedLong;
    }
}
