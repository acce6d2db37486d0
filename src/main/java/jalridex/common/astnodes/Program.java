package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

import java.util.List;

/**
 * A whole program: its declarations, its top-level statements and the errors found in it.
 */
public class Program extends Node {
    public final List<Declaration> declarations;
    public final List<Stmt> statements;
    /**
     * One list shared by every pass over this program.
     */
    public final Errors errors;

    public Program(List<Declaration> declarations, List<Stmt> statements, Errors errors) {
        this.declarations = declarations;
        this.statements = statements;
        this.errors = errors;
    }

    /**
     * True once any pass has reported an error.
     */
    public boolean hasErrors() {
        return errors.hasErrors();
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
