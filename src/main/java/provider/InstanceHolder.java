package provider;

import java.util.Random;

import numeric.Mapper;

/**
 * Holds the implementation that supplies numeric.Mapper's process-wide instance.
 */
public final class InstanceHolder {
    public static final InstanceHolder implementation = new InstanceHolder();

    private InstanceHolder() {
    }

    /**
     * A mapper over one random source seeded once per process: value() is the next random int,
     * apply(bits) the top "bits" bits (0 to 32) of the next one.
     */
    public Mapper defaultMapper() {
        final Random random = new Random();
        return new Mapper() {
            @Override
            public int value() {
                return random.nextInt();
            }

            @Override
            public int apply(int bits) {
                // Java masks shift distances to 5 bits, so a shift by 32 would return the whole
                // int. 0 bits is therefore answered directly. For example, bits = 8 gives 0 to
                // 255.
                return bits == 0 ? 0 : random.nextInt() >>> (32 - bits);
            }
        };
    }
}
