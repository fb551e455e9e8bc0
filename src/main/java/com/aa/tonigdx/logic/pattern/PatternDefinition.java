package com.aa.tonigdx.logic.pattern;

/**
 * One pattern of a {@link PatternJuggler} with its rules: after being picked it rests for at least
 * minUse picks, it is forced once maxUse picks went by without it, and in between it competes by
 * weight.
 * <p>
 * The pattern is held as Object because callers store patterns of other types than the juggler's
 * type argument (e.g. State objects in a juggler typed by the boss).
 */
public class PatternDefinition<T> {
    private final Object pattern;
    private final int minUse;
    private final int maxUse;
    private final float weight;
    /**
     * Picks since this pattern was last chosen, counting the pick in progress.
     */
    private long usagesOfPattern;

    public PatternDefinition(T pattern, int minUse, int maxUse, float weight) {
        this(pattern, minUse, maxUse, weight, 0);
    }

    /**
     * @param usagesOfPattern picks counted as already gone by without this pattern at the start
     */
    public PatternDefinition(Object pattern, int minUse, int maxUse, float weight, int usagesOfPattern) {
        this.pattern = pattern;
        this.minUse = minUse;
        this.maxUse = maxUse;
        this.weight = weight;
        this.usagesOfPattern = usagesOfPattern;
    }

    /**
     * A pattern that is never picked by chance but forced every period picks.
     */
    public static PatternDefinition strongPeriodicalAttack(Object pattern, int period) {
        return new PatternDefinition<>(pattern, period, period, 0, 0);
    }

    /**
     * @param usagesOfPattern picks since this pattern was last chosen, including the current one
     * @return true if this pattern must be chosen now
     */
    public boolean isNecessary(long usagesOfPattern) {
        return usagesOfPattern >= maxUse;
    }

    /**
     * @return true once the pattern has rested long enough to be picked by chance
     */
    boolean isAvailable(long usagesOfPattern) {
        return usagesOfPattern >= minUse;
    }

    /**
     * @return the pattern; callers cast it to the type they stored
     */
    public Object getPattern() {
        return pattern;
    }

    float getWeight() {
        return weight;
    }

    int getMinUse() {
        return minUse;
    }

    int getMaxUse() {
        return maxUse;
    }

    long getUsagesOfPattern() {
        return usagesOfPattern;
    }

    void setUsagesOfPattern(long usagesOfPattern) {
        this.usagesOfPattern = usagesOfPattern;
    }
}
