package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A literal True or False.
 */
public class BooleanLiteral extends Literal {
    /**
     * True or False.
     */
    public final boolean value;

    public BooleanLiteral(boolean value) {
        this.value = value;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        // Calls the BooleanLiteral overload.
        return (T) analyzer.analyze(this);
    }
}
