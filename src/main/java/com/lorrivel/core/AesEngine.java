package com.lorrivel.core;

/**
 * AES (Rijndael) key schedule: S-box, inverse S-box, InvMixColumns tables and round constants, with encryption and
 * decryption key expansion.
 *
 * <p><b>Key limitation:</b> the key must be exactly 16 bytes long.
 */
public class AesEngine {

    /** Substitution table. */
    static final byte[] SBOX = new byte[256];

    /** Inverse substitution table. */
    static final byte[] INV_SBOX = new byte[256];

    /** InvMixColumns table indexed by S-box output, so that T0[SBOX[x]] is the column for x. */
    static final int[] T0 = new int[256];

    /** T0 rotated right by 8 bits. */
    static final int[] T1 = new int[256];

    /** T0 rotated right by 16 bits. */
    static final int[] T2 = new int[256];

    /** T0 rotated right by 24 bits. */
    static final int[] T3 = new int[256];

    /** Round constants, held in the top byte. */
    private static int[] RCON = new int[10];

    static {
        byte p = 1;
        byte q = 1;
        // p runs through the powers of 3 in GF(2^8), q through their inverses
        while (true) {
            // multiply p by 3
            p = (byte) (((p & 0x80) != 0 ? 27 : 0) ^ (p << 1 ^ p));
            // divide q by 3
            byte q2 = (byte) (q ^ q << 1);
            byte q4 = (byte) (q2 ^ q2 << 2);
            byte q16 = (byte) (q4 ^ q4 << 4);
            q = (byte) (q16 ^ ((q16 & 0x80) != 0 ? 9 : 0));

            int index = p & 0xff;
            int inv = q & 0xff;
            // affine transformation of the inverse
            SBOX[index] = (byte) (q ^ 0x63 ^ (inv << 1 | inv >> 7) ^ (inv << 2 | inv >> 6)
                    ^ (inv << 3 | inv >> 5) ^ (inv >> 4 | inv << 4));
            if (index == 1) {
                SBOX[0] = 99;
                for (int x = 0; x < 256; x++) {
                    int s = SBOX[x] & 0xff;
                    INV_SBOX[s] = (byte) x;
                    int x2 = x << 1;
                    if (x2 >= 256) {
                        x2 ^= 0x11b;
                    }
                    int x4 = x2 << 1;
                    if (x4 >= 256) {
                        x4 ^= 0x11b;
                    }
                    int x8 = x4 << 1;
                    if (x8 >= 256) {
                        x8 ^= 0x11b;
                    }
                    int x9 = x8 ^ x;
                    // column {0e, 09, 0d, 0b} * x
                    int word = (x2 ^ (x4 ^ x8)) << 24 | x9 << 16 | (x9 ^ x4) << 8 | x9 ^ x2;
                    T0[s] = word;
                    T1[s] = word >>> 8 | word << 24;
                    T2[s] = word >>> 16 | word << 16;
                    T3[s] = word << 8 | word >>> 24;
                }
                RCON[0] = 16777216;
                int r = 1;
                for (int n = 1; n < 10; n++) {
                    r <<= 1;
                    if (r >= 256) {
                        r ^= 0x11b;
                    }
                    RCON[n] = r << 24;
                }
                break;
            }
        }
    }

    /**
     * Builds the decryption round keys (equivalent inverse cipher): the encryption round keys in reverse order, with
     * InvMixColumns applied to all rounds but the first and the last.
     *
     * @param key
     *            the 16-byte key.
     * @param rounds
     *            Number of rounds.
     * @return the decryption round keys
     * @throws IllegalArgumentException
     *             if the key is not 16 bytes long
     */

    static int[] decryptionKeys(byte[] key, int rounds ) throws IllegalArgumentException {
        int[] expandedKey = expandKey(key, rounds);

        int columns = 4;

        if (key.length != columns * 4) {
            throw new IllegalArgumentException();
        }

        int[] decryptionKeys = new int[(rounds + 1) * columns];

        // copy last round of encryption keys to the first round
        // of decryption keys.
        int rk = rounds * 4;
        decryptionKeys[0] = expandedKey[rk + 0];
        decryptionKeys[1] = expandedKey[rk + 1];
        decryptionKeys[2] = expandedKey[rk + 2];
        decryptionKeys[3] = expandedKey[rk + 3];

        int dk = 4;
        int ek = (4 * (rounds - 1));
        // do the rest with transformation
        for (int i = 1; i < rounds; i++) {
            int ek0 = expandedKey[ek + 0];
            int v0 = (T0[SBOX[(ek0 >>> 24)] & 0xff] ^ T1[SBOX[(ek0 >>> 16) & 0xff] & 0xff]
                    ^ T2[SBOX[(ek0 >>> 8) & 0xff] & 0xff] ^ T3[SBOX[ek0 & 0xff] & 0xff]);
            decryptionKeys[dk++] = v0;

            int ek1 = expandedKey[ek + 1];
            int v1 = (T0[SBOX[(ek1 >>> 24)] & 0xff] ^ T1[SBOX[(ek1 >>> 16) & 0xff] & 0xff]
                    ^ T2[SBOX[(ek1 >>> 8) & 0xff] & 0xff] ^ T3[SBOX[ek1 & 0xff] & 0xff]);
            decryptionKeys[dk++] = v1;

            int ek2 = expandedKey[ek + 2];
            int v2 = (T0[SBOX[(ek2 >>> 24)] & 0xff] ^ T1[SBOX[(ek2 >>> 16) & 0xff] & 0xff]
                    ^ T2[SBOX[(ek2 >>> 8) & 0xff] & 0xff] ^ T3[SBOX[ek2 & 0xff] & 0xff]);
            decryptionKeys[dk++] = v2;

            int ek3 = expandedKey[ek + 3];
            int v3 = (T0[SBOX[(ek3 >>> 24)] & 0xff] ^ T1[SBOX[(ek3 >>> 16) & 0xff] & 0xff]
                    ^ T2[SBOX[(ek3 >>> 8) & 0xff] & 0xff] ^ T3[SBOX[ek3 & 0xff] & 0xff]);
            decryptionKeys[dk++] = v3;

            ek -= 4;
        }

        // copy first round of encryption keys to the last round
        // of decryption keys.
        decryptionKeys[dk++] = expandedKey[ek++];
        decryptionKeys[dk++] = expandedKey[ek++];
        decryptionKeys[dk++] = expandedKey[ek++];
        decryptionKeys[dk++] = expandedKey[ek++];

        return decryptionKeys;
    }

    /**
     * Splits each byte of an integer, least significant byte first, into its four 2-bit components. Each element in
     * the returned arrays holds a value 0-3.
     *
     * @param f32
     *            the integer to process
     * @return four 4-element arrays containing the 2-bit components
     */
    public static byte[][] toBitPairs(int f32) {
        byte[][] quads = new byte[4][];
        for (int k = 0; k < 4; k++) {
            int i24 = f32 >>> (k << 3);
            quads[k] = new byte[] {
                (byte)(i24 & 3),
                (byte) (i24 >> 2 & 3),
                (byte) (i24 >> 4 & 3),
                (byte) (i24 >> 6 & 3)
            };
        }
        return quads;
    }

    /**
     * Expands a 16-byte key into (rounds + 1) * 4 encryption round-key words.
     */
    static int[] expandKey(byte[] key, int rounds) throws IllegalArgumentException {

     int columns = 4;

        int KC = key.length / 4;

        if (key.length != columns * 4) {
            throw new IllegalArgumentException();
        }

        int total = ((rounds + 1) * columns);

        int[] allEKeys = new int[total];

        for (int i = 0, coffset = 0; i < KC; i++) {
            int word1 = key[coffset++] << 24;
            int word2 = (key[coffset++] & 0xff) << 16;
            int word3 = (key[coffset++] & 0xff) << 8;
            int word4 = key[coffset++] & 0xff;

            allEKeys[i] = word1 | word2 | word3 | word4;
        }

        int k = KC;
        int j = 0;
        int rconIndex = 0;
        for (; k < total; k++) {

            int tk = allEKeys[k - 1];

            // every fourth word: RotWord, SubWord and the round constant
            if (j == 0) {

                tk = (SBOX[(tk >>> 16) & 255] << 24)
                        ^ ((SBOX[(tk >>> 8) & 255] & 0xff) << 16)
                        ^ ((SBOX[tk & 255] & 0xff) << 8)
                        ^ ((SBOX[tk >>> 24] & 0xff));

                tk ^= RCON[rconIndex++];

                j = 4;

            }

            allEKeys[k] = allEKeys[k - KC] ^ tk;
            j--;
        }

        return allEKeys;
    }
}
