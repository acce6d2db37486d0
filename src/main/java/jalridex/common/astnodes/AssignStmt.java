package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

import java.util.List;

/**
 * An assignment of one value to one or more targets.
 */
public class AssignStmt extends Stmt {
    /**
     * More than one target for a chained assignment such as a = b = 0.
     */
    public final List<Expr> targets;
    public final Expr value;

    public AssignStmt(List<Expr> targets, Expr value) {
        this.targets = targets;
        this.value = value;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        // Unchecked cast: the caller picks T.
        return (T) analyzer.analyze(this);
    }
}
