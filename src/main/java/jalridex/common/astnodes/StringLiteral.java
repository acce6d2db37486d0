package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A str literal.
 */
public class StringLiteral extends Literal {
    /**
     * The raw characters; Constants escapes them when emitting.
     */
    public final String value;

    public StringLiteral(String value) {
        this.value = value;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
