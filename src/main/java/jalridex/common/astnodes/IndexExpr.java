package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * An indexing of a list or a str.
 */
public class IndexExpr extends Expr {
    /**
     * A list or a str.
     */
    public final Expr list;
    public final Expr index;

    public IndexExpr(Expr list, Expr index) {
        this.list = list;
        this.index = index;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
