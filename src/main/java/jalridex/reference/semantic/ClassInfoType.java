package jalridex.reference.semantic;

import jalridex.common.analysis.SymbolTable;
import jalridex.common.analysis.types.ClassValueType;
import jalridex.common.analysis.types.FuncType;
import jalridex.common.analysis.types.Type;
import jalridex.common.analysis.types.ValueType;
import jalridex.common.astnodes.ClassDef;

import java.util.List;

/**
 * A class's entry in the global scope: its definition, its class type, its superclass and its
 * members. The member table's parent is the superclass's, so get finds inherited attributes and
 * methods while declares sees the class's own.
 */
public class ClassInfoType extends Type {
    public final ClassDef classDef;
    public final ClassValueType type;
    public final ClassInfoType superClass;
    public final SymbolTable<Type> members;

    public ClassInfoType(ClassDef classDef, ClassValueType type, ClassInfoType superClass) {
        this.classDef = classDef;
        this.type = type;
        this.superClass = superClass;
        // The member table is chained to the superclass's members, so the superclass must be built
        // first. Only a class with no superclass gets a table without a parent.
        this.members = new SymbolTable<>(superClass != null ? superClass.members : null);
    }

    /** The root class. Its __init__ takes only self, and every constructor call reads it. */
    private static final ClassInfoType OBJECT = new ClassInfoType(null, Type.OBJECT_TYPE, null);

    static {
        // Runs before BUILTIN_CLASSES is built, so each of them already inherits __init__ through
        // the chain.
        OBJECT.members.put("__init__",
            new FuncType(List.<ValueType>of(Type.OBJECT_TYPE), Type.NONE_TYPE));
    }

    /** Put in place of a bad superclass; it behaves as object does. */
    public static final ClassInfoType ERROR_TYPE = OBJECT;

    /**
     * An immutable list, with object first. Each entry's members chain to object's.
     */
    public static final List<ClassInfoType> BUILTIN_CLASSES = List.of(OBJECT,
        new ClassInfoType(null, Type.INT_TYPE, OBJECT),
        new ClassInfoType(null, Type.BOOL_TYPE, OBJECT),
        new ClassInfoType(null, Type.STR_TYPE, OBJECT),
        new ClassInfoType(null, Type.NONE_TYPE, OBJECT),
        new ClassInfoType(null, Type.EMPTY_TYPE, OBJECT));
}
