package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * An expression evaluated as a statement.
 */
public class ExprStmt extends Stmt {
    /**
     * Its value is computed and then discarded.
     */
    public final Expr expr;

    public ExprStmt(Expr expr) {
        this.expr = expr;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
