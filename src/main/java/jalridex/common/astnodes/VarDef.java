package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A variable or attribute definition with its initial value.
 */
public class VarDef extends Declaration {
    public final TypedVar var;
    /**
     * Always a Literal, so every initial value is a constant that is emitted as data.
     */
    public final Literal value;

    public VarDef(TypedVar var, Literal value) {
        this.var = var;
        this.value = value;
    }

    @Override
    public Identifier getIdentifier() {
        return var.identifier;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
