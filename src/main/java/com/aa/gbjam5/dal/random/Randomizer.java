package com.aa.gbjam5.dal.random;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Random numbers for gameplay, with the same conventions as MathUtils (int ranges are inclusive),
 * but from its own generator, so gameplay can be seeded and repeated independently of cosmetic
 * randomness.
 */
public class Randomizer {
    /**
     * The generator itself, for code that takes a java.util.Random (e.g. pattern jugglers).
     */
    public final RandomXS128 random;

    public Randomizer() {
        random = new RandomXS128();
    }

    public Randomizer(long seed) {
        random = new RandomXS128(seed);
    }

    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    /**
     * 0 (inclusive) to 1 (exclusive).
     */
    public float random() {
        return random.nextFloat();
    }

    /**
     * 0 to range, both inclusive.
     */
    public int random(int range) {
        return random.nextInt(range + 1);
    }

    /**
     * start to end, both inclusive.
     */
    public int random(int start, int end) {
        return start + random.nextInt(end - start + 1);
    }

    /**
     * 0 (inclusive) to range (exclusive).
     */
    public float random(float range) {
        return random.nextFloat() * range;
    }

    /**
     * start (inclusive) to end (exclusive).
     */
    public float random(float start, float end) {
        return start + random.nextFloat() * (end - start);
    }

    /**
     * -1 or 1.
     */
    public int randomSign() {
        return 1 | (random.nextInt() >> 31);
    }

    public boolean randomBoolean() {
        return random.nextBoolean();
    }

    /**
     * True with the given chance (0 to 1).
     */
    public boolean randomBoolean(float chance) {
        return random() < chance;
    }

    /**
     * A new vector of length 1 in a random direction.
     */
    public Vector2 randomVector() {
        return randomizeVector(new Vector2());
    }

    /**
     * Sets the vector to length 1 in a random direction and returns it.
     */
    public Vector2 randomizeVector(Vector2 vector) {
        float angle = random(MathUtils.PI2);
        return vector.set(MathUtils.cos(angle), MathUtils.sin(angle));
    }

    /**
     * @return a random element, or null for an empty array
     */
    public <T> T randomFromArray(Array<T> array) {
        if (array.size == 0) {
            return null;
        }
        return array.get(random.nextInt(array.size));
    }

    /**
     * A new array with the same elements in random order.
     */
    public <T> Array<T> randomizedArrayCopy(Array<T> array) {
        Array<T> copy = new Array<>(array);
        for (int i = copy.size - 1; i > 0; i--) {
            copy.swap(i, random.nextInt(i + 1));
        }
        return copy;
    }
}
