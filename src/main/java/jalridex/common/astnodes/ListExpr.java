package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

import java.util.List;

/**
 * A list display.
 */
public class ListExpr extends Expr {
    /**
     * In source order; the list may be empty.
     */
    public final List<Expr> elements;

    public ListExpr(List<Expr> elements) {
        this.elements = elements;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
