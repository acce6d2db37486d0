package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

import java.util.List;

/**
 * A conditional statement. elseBody is empty when there is no else; an elif is an IfStmt alone in
 * elseBody.
 */
public class IfStmt extends Stmt {
    public final Expr condition;
    public final List<Stmt> thenBody;
    /**
     * Never null; an empty list means there is no else.
     */
    public final List<Stmt> elseBody;

    public IfStmt(Expr condition, List<Stmt> thenBody, List<Stmt> elseBody) {
        this.condition = condition;
        this.thenBody = thenBody;
        this.elseBody = elseBody;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
