package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

import java.util.List;

/**
 * A for loop over a list or a str.
 */
public class ForStmt extends Stmt {
    /**
     * The loop variable, which is bound by a declaration elsewhere and not by this statement.
     */
    public final Identifier identifier;
    public final Expr iterable;
    /**
     * May be empty.
     */
    public final List<Stmt> body;

    public ForStmt(Identifier identifier, Expr iterable, List<Stmt> body) {
        this.identifier = identifier;
        this.iterable = iterable;
        this.body = body;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
