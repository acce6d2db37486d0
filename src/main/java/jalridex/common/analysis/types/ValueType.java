package jalridex.common.analysis.types;

import jalridex.common.astnodes.ClassType;
import jalridex.common.astnodes.ListType;
import jalridex.common.astnodes.TypeAnnotation;

/**
 * The type of a value: a class type or a list type.
 */
public abstract class ValueType extends Type {

    @Override
    public boolean isValueType() {
        return true;
    }

    /** A new value type for the annotation on every call. */
    public static ValueType annotationToValueType(TypeAnnotation annotation) {
        // Every call makes a new instance, so types must be compared with equals.
        if (annotation instanceof ClassType) {
            return new ClassValueType(((ClassType) annotation).className);
        }
        // Any annotation that is not a ClassType is cast to ListType. [[int]] becomes a list of a
        // list of int.
        return new ListValueType(annotationToValueType(((ListType) annotation).elementType));
    }
}
