package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * An access to an attribute or a method of an object.
 */
public class MemberExpr extends Expr {
    public final Expr object;
    /**
     * The attribute or method name, looked up in the object's class.
     */
    public final Identifier member;

    public MemberExpr(Expr object, Identifier member) {
        this.object = object;
        this.member = member;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
