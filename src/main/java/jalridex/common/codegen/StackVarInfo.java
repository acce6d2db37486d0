package jalridex.common.codegen;

import jalridex.common.analysis.types.ValueType;
import jalridex.common.astnodes.Literal;

/**
 * A parameter or local variable, held in its function's frame.
 */
public class StackVarInfo extends SymbolInfo {
    /**
     * Matched against locals by FuncInfo.getVarIndex, so it must equal the declared name.
     */
    private final String varName;
    private final ValueType varType;
    /** Null for a parameter. */
    private final Literal initialValue;
    /**
     * The frame this variable lives in. The variable's index is only meaningful within this
     * function.
     */
    private final FuncInfo funcInfo;

    StackVarInfo(String varName, ValueType varType, Literal initialValue, FuncInfo funcInfo) {
        this.varName = varName;
        this.varType = varType;
        // A null here is what marks this variable as a parameter.
        this.initialValue = initialValue;
        this.funcInfo = funcInfo;
    }

    public String getVarName() {
        return varName;
    }

    public ValueType getVarType() {
        return varType;
    }

    public Literal getInitialValue() {
        return initialValue;
    }

    /** The function that owns this variable. */
    public FuncInfo getFuncInfo() {
        return funcInfo;
    }
}
