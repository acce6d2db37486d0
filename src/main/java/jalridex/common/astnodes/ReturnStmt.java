package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A return statement; value is null for a bare return.
 */
public class ReturnStmt extends Stmt {
    /**
     * Null for a bare return.
     */
    public final Expr value;

    public ReturnStmt(Expr value) {
        this.value = value;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
