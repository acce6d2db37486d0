package jalridex.common.analysis.types;

/**
 * The type of lists of an element type, equal by the element type.
 */
public class ListValueType extends ValueType {
    private final ValueType elementType;

    public ListValueType(Type elementType) {
        // Anything that is not a value type, such as a FuncType, throws ClassCastException here.
        this.elementType = (ValueType) elementType;
    }

    @Override
    public boolean isListType() {
        return true;
    }

    @Override
    public ValueType elementType() {
        return elementType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListValueType && elementType.equals(((ListValueType) o).elementType);
    }

    @Override
    public int hashCode() {
        // The +1 keeps [T] from hashing like T itself.
        return elementType.hashCode() + 1;
    }

    @Override
    public String toString() {
        // For example "[int]" or "[[str]]".
        return "[" + elementType + "]";
    }
}
