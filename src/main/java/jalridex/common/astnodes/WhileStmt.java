package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

import java.util.List;

/**
 * A while loop.
 */
public class WhileStmt extends Stmt {
    /**
     * Tested before every pass through the body.
     */
    public final Expr condition;
    public final List<Stmt> body;

    public WhileStmt(Expr condition, List<Stmt> body) {
        this.condition = condition;
        this.body = body;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
