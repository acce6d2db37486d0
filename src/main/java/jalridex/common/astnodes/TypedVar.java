package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A name with its type annotation.
 */
public class TypedVar extends Node {
    public final Identifier identifier;
    /**
     * Converted into a new ValueType wherever it is used.
     */
    public final TypeAnnotation type;

    public TypedVar(Identifier identifier, TypeAnnotation type) {
        this.identifier = identifier;
        this.type = type;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
