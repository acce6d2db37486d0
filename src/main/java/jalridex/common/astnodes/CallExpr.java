package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

import java.util.List;

/**
 * A call of a function or a constructor.
 */
public class CallExpr extends Expr {
    /**
     * Only a bare name; a call through an object is a MethodCallExpr.
     */
    public final Identifier function;
    public final List<Expr> args;

    public CallExpr(Identifier function, List<Expr> args) {
        this.function = function;
        this.args = args;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        // Calls the CallExpr overload.
        return (T) analyzer.analyze(this);
    }
}
