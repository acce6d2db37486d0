package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A name.
 */
public class Identifier extends Expr {
    /**
     * The name as written.
     */
    public final String name;

    public Identifier(String name) {
        this.name = name;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
