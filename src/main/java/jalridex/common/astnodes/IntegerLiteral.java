package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * An int literal.
 */
public class IntegerLiteral extends Literal {
    /**
     * A Java int, so the value is limited to 32 bits.
     */
    public final int value;

    public IntegerLiteral(int value) {
        this.value = value;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
