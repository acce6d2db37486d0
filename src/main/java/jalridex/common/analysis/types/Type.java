package jalridex.common.analysis.types;

/**
 * A type in semantic analysis: a value type, a function's type, or a class's entry.
 */
public abstract class Type {
    public static final ClassValueType OBJECT_TYPE = new ClassValueType("object");
    public static final ClassValueType INT_TYPE = new ClassValueType("int");
    public static final ClassValueType BOOL_TYPE = new ClassValueType("bool");
    public static final ClassValueType STR_TYPE = new ClassValueType("str");
    /**
     * The angle brackets keep these names apart from any identifier a program can write.
     */
    public static final ClassValueType NONE_TYPE = new ClassValueType("<None>");
    public static final ClassValueType EMPTY_TYPE = new ClassValueType("<Empty>");

    /** The class's name for a class type, else null. */
    public String className() {
        // Only class types override this.
        return null;
    }

    public boolean isListType() {
        return false;
    }

    public boolean isValueType() {
        return false;
    }

    public boolean isFuncType() {
        return false;
    }

    /** True for int, bool and str only. */
    public boolean isSpecialType() {
        // Compares with equals, so any class type named int, bool or str counts.
        return equals(INT_TYPE) || equals(BOOL_TYPE) || equals(STR_TYPE);
    }

    /** The element type of a list type, else null. */
    public ValueType elementType() {
        return null;
    }
}
