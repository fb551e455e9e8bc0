package com.aa.tonigdx.logic.pattern;

import com.badlogic.gdx.utils.Array;

import java.util.Random;

/**
 * Picks boss attack patterns: a pattern that is due (see {@link PatternDefinition#isNecessary}) is
 * taken first, otherwise one of the rested patterns is chosen at random by weight.
 */
public class PatternJuggler<T> {
    private final Random random;
    private final Array<PatternDefinition<T>> patterns = new Array<>();

    public PatternJuggler(Random random) {
        this.random = random;
    }

    /**
     * @param pattern a pattern of any type; nextPattern hands it back cast to T
     */
    public void addPattern(Object pattern, int minUse, int maxUse, float weight) {
        addPattern(pattern, minUse, maxUse, weight, 0);
    }

    /**
     * @param usagesOfPattern picks counted as already gone by without this pattern at the start
     */
    public void addPattern(Object pattern, int minUse, int maxUse, float weight, int usagesOfPattern) {
        patterns.add(new PatternDefinition<T>(pattern, minUse, maxUse, weight, usagesOfPattern));
    }

    @SuppressWarnings("unchecked")
    public void addPattern(PatternDefinition<?> definition) {
        patterns.add((PatternDefinition<T>) definition);
    }

    public Array<PatternDefinition<T>> getPatterns() {
        return patterns;
    }

    @SuppressWarnings("unchecked")
    public T nextPattern() {
        PatternDefinition<T> chosen = choose();
        if (chosen == null) {
            return null;
        }
        chosen.setUsagesOfPattern(0);
        return (T) chosen.getPattern();
    }

    private PatternDefinition<T> choose() {
        if (patterns.size == 0) {
            return null;
        }
        for (PatternDefinition<T> definition : patterns) {
            definition.setUsagesOfPattern(definition.getUsagesOfPattern() + 1);
        }

        // The most overdue necessary pattern wins.
        PatternDefinition<T> necessary = null;
        long mostOverdue = Long.MIN_VALUE;
        for (PatternDefinition<T> definition : patterns) {
            long usages = definition.getUsagesOfPattern();
            if (definition.isNecessary(usages) && usages - definition.getMaxUse() > mostOverdue) {
                mostOverdue = usages - definition.getMaxUse();
                necessary = definition;
            }
        }
        if (necessary != null) {
            return necessary;
        }

        float totalWeight = 0;
        for (PatternDefinition<T> definition : patterns) {
            if (definition.isAvailable(definition.getUsagesOfPattern()) && definition.getWeight() > 0) {
                totalWeight += definition.getWeight();
            }
        }
        if (totalWeight > 0) {
            float roll = random.nextFloat() * totalWeight;
            PatternDefinition<T> last = null;
            for (PatternDefinition<T> definition : patterns) {
                if (definition.isAvailable(definition.getUsagesOfPattern()) && definition.getWeight() > 0) {
                    last = definition;
                    roll -= definition.getWeight();
                    if (roll < 0) {
                        return definition;
                    }
                }
            }
            return last;
        }

        // Everything is resting: take the pattern closest to being available.
        PatternDefinition<T> closest = patterns.first();
        for (PatternDefinition<T> definition : patterns) {
            if (definition.getUsagesOfPattern() - definition.getMinUse()
                    > closest.getUsagesOfPattern() - closest.getMinUse()) {
                closest = definition;
            }
        }
        return closest;
    }
}
