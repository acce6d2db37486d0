package jalridex.common.astnodes;

import jalridex.common.analysis.types.Type;

/**
 * An expression. Semantic analysis records its inferred type.
 */
public abstract class Expr extends Node {
    /**
     * Null until semantic analysis sets it.
     */
    private Type inferredType;

    public Type getInferredType() {
        return inferredType;
    }

    /** Records and returns the type. */
    public Type setInferredType(Type inferredType) {
        this.inferredType = inferredType;
        // Returned so that an analyzer can write return node.setInferredType(t).
        return inferredType;
    }
}
