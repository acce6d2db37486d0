package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * The literal None.
 */
public class NoneLiteral extends Literal {
    /**
     * None is held as 0 in generated code.
     */
    public NoneLiteral() {
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
