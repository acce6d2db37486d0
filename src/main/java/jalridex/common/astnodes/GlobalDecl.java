package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A declaration `global variable`.
 */
public class GlobalDecl extends Declaration {
    /**
     * Code generation binds this name to the global symbol of the same name.
     */
    public final Identifier variable;

    public GlobalDecl(Identifier variable) {
        this.variable = variable;
    }

    @Override
    public Identifier getIdentifier() {
        return variable;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
