package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

import java.util.List;

/**
 * A method call on an object.
 */
public class MethodCallExpr extends Expr {
    /**
     * Holds both the object and the method name; args does not include the object.
     */
    public final MemberExpr method;
    public final List<Expr> args;

    public MethodCallExpr(MemberExpr method, List<Expr> args) {
        this.method = method;
        this.args = args;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
