package jalridex.common.analysis.types;

/**
 * The type of the instances of a class, equal by the class's name.
 */
public class ClassValueType extends ValueType {
    private final String className;

    public ClassValueType(String className) {
        this.className = className;
    }

    @Override
    public String className() {
        return className;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by name, so separately built int types are equal; compare with equals, never
        // ==.
        return o instanceof ClassValueType && className.equals(((ClassValueType) o).className);
    }

    @Override
    public int hashCode() {
        // Consistent with equals.
        return className.hashCode();
    }

    @Override
    public String toString() {
        return className;
    }
}
