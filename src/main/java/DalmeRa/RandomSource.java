package DalmeRa;

import java.security.SecureRandom;

/**
 * A cryptographically secure source of random bytes.
 */
public class RandomSource
{
    private final SecureRandom random;

    public RandomSource(SecureRandom random)
    {
        this.random = random;
    }

    public void nextBytes(byte[] bytes)
    {
        random.nextBytes(bytes);
    }
}
