package DalmeRa;

import java.math.BigInteger;

/**
 * The IDEA block cipher on 8-byte blocks with 52 16-bit subkeys: eight rounds and an output
 * transform. Decryption is the same process with the inverse subkeys.
 */
class CipherEngine
{
    private static final BigInteger MODULUS = BigInteger.valueOf(0x10001);

    /**
     * Expands a 16-byte key into the 52 encryption subkeys: 8 subkeys from the key, then the key
     * rotated left by 25 bits for the next 8, and so on.
     */
    static void keySchedule(byte[] key, short[] subkeys)
    {
        long high = 0, low = 0;
        for (int i = 0; i < 8; i++)
        {
            high = (high << 8) | (key[i] & 0xff);
            low = (low << 8) | (key[i + 8] & 0xff);
        }
        for (int i = 0; i < 52; i++)
        {
            if (i > 0 && i % 8 == 0)
            {
                long rotated = (high << 25) | (low >>> 39);
                low = (low << 25) | (high >>> 39);
                high = rotated;
            }
            int chunk = i % 8;
            long half = chunk < 4 ? high : low;
            subkeys[i] = (short) (half >>> (48 - 16 * (chunk % 4)));
        }
    }

    /**
     * Computes the 52 decryption subkeys: for each round in reverse order the multiplicative
     * inverses and additive negations of its keys (the two additive keys swapped for the inner
     * rounds) and the multiply-add keys of the round before.
     */
    static void inverseKeySchedule(byte[] key, short[] subkeys)
    {
        short[] e = new short[52];
        keySchedule(key, e);
        for (int round = 0; round < 9; round++)
        {
            int src = 48 - 6 * round;
            int dst = 6 * round;
            boolean outer = round == 0 || round == 8;
            subkeys[dst] = inverse(e[src]);
            subkeys[dst + 1] = (short) -e[src + (outer ? 1 : 2)];
            subkeys[dst + 2] = (short) -e[src + (outer ? 2 : 1)];
            subkeys[dst + 3] = inverse(e[src + 3]);
            if (round < 8)
            {
                subkeys[dst + 4] = e[src - 2];
                subkeys[dst + 5] = e[src - 1];
            }
        }
    }

    /** Encrypts or decrypts one block in place, by the subkeys given. */
    static void processBlock(byte[] block, short[] subkeys)
    {
        int x1 = word(block, 0), x2 = word(block, 2), x3 = word(block, 4), x4 = word(block, 6);
        for (int round = 0; round < 8; round++)
        {
            int k = 6 * round;
            x1 = mul(x1, subkeys[k]);
            x2 = (x2 + (subkeys[k + 1] & 0xffff)) & 0xffff;
            x3 = (x3 + (subkeys[k + 2] & 0xffff)) & 0xffff;
            x4 = mul(x4, subkeys[k + 3]);
            int t0 = mul(x1 ^ x3, subkeys[k + 4]);
            int t1 = mul((t0 + (x2 ^ x4)) & 0xffff, subkeys[k + 5]);
            t0 = (t0 + t1) & 0xffff;
            x1 ^= t1;
            x4 ^= t0;
            int swap = x2 ^ t0;
            x2 = x3 ^ t1;
            x3 = swap;
        }
        putWord(block, 0, mul(x1, subkeys[48]));
        putWord(block, 2, x3 + subkeys[49]);
        putWord(block, 4, x2 + subkeys[50]);
        putWord(block, 6, mul(x4, subkeys[51]));
    }

    // Multiplication modulo 2^16 + 1, where 0 stands for 2^16.
    private static int mul(int a, short key)
    {
        long x = a == 0 ? 0x10000 : a;
        long y = (key & 0xffff) == 0 ? 0x10000 : (key & 0xffff);
        return (int) (x * y % 0x10001) & 0xffff;
    }

    private static short inverse(short key)
    {
        int x = key & 0xffff;
        return x <= 1 ? key : (short) BigInteger.valueOf(x).modInverse(MODULUS).intValue();
    }

    private static int word(byte[] block, int offset)
    {
        return ((block[offset] & 0xff) << 8) | (block[offset + 1] & 0xff);
    }

    private static void putWord(byte[] block, int offset, int value)
    {
        block[offset] = (byte) (value >>> 8);
        block[offset + 1] = (byte) value;
    }
}
