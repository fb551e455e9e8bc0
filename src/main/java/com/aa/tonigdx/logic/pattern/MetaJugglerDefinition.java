package com.aa.tonigdx.logic.pattern;

/**
 * A pattern definition whose pattern is chosen by another juggler each time it is picked, so a
 * group of variants counts as one pattern for the outer juggler.
 */
public class MetaJugglerDefinition<T> extends PatternDefinition<T> {
    private final PatternJuggler<T> subJuggler;

    public MetaJugglerDefinition(PatternJuggler<T> subJuggler, int minUse, int maxUse, float weight) {
        this(subJuggler, minUse, maxUse, weight, 0, 0);
    }

    /**
     * @param usagesOfPattern    picks counted as already gone by without this group at the start
     * @param subUsagesOfPattern the same start count for every pattern inside the group
     */
    public MetaJugglerDefinition(PatternJuggler<T> subJuggler, int minUse, int maxUse, float weight,
                                 int usagesOfPattern, int subUsagesOfPattern) {
        super(subJuggler, minUse, maxUse, weight, usagesOfPattern);
        this.subJuggler = subJuggler;
        for (PatternDefinition<T> definition : subJuggler.getPatterns()) {
            definition.setUsagesOfPattern(subUsagesOfPattern);
        }
    }

    /**
     * @return the next pattern of the group
     */
    @Override
    public Object getPattern() {
        return subJuggler.nextPattern();
    }
}
