package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A conditional expression, `thenExpr if condition else elseExpr`.
 */
public class IfExpr extends Expr {
    /**
     * The condition is typed separately from thenExpr and elseExpr.
     */
    public final Expr condition;
    public final Expr thenExpr;
    public final Expr elseExpr;

    public IfExpr(Expr condition, Expr thenExpr, Expr elseExpr) {
        this.condition = condition;
        this.thenExpr = thenExpr;
        this.elseExpr = elseExpr;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
