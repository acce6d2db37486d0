package jalridex.common.analysis.types;

import java.util.ArrayList;
import java.util.List;

/**
 * The type of a function or method: its parameter types, self first for a method, and its return
 * type.
 */
public class FuncType extends Type {
    public final List<ValueType> parameters;
    public final ValueType returnType;

    public FuncType(ValueType returnType) {
        this(new ArrayList<>(), returnType);
    }

    public FuncType(List<ValueType> parameters, ValueType returnType) {
        // Copied, so later changes to the caller's list are not seen here.
        this.parameters = new ArrayList<>(parameters);
        this.returnType = returnType;
    }

    @Override
    public boolean isFuncType() {
        return true;
    }

    public ValueType getParamType(int i) {
        // For a method, index 0 is self. A bad index throws IndexOutOfBoundsException.
        return parameters.get(i);
    }
}
