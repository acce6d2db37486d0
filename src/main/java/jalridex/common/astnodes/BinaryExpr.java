package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A binary operation; operator is the operator's text, such as `+` or `and`.
 */
public class BinaryExpr extends Expr {
    public final Expr left;
    /**
     * Kept as text, so analyses compare strings such as "+" or "and".
     */
    public final String operator;
    public final Expr right;

    public BinaryExpr(Expr left, String operator, Expr right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        // Calls the BinaryExpr overload.
        return (T) analyzer.analyze(this);
    }
}
