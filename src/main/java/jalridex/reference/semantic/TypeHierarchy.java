/*
 * Answers subtype, assignability and join questions over the class hierarchy built from the global
 * symbol table's class entries. supertype steps up one level, isSubtype walks that chain,
 * isAssignable adds the None and empty-list allowances on top of it, and join climbs from the
 * second type until the first one fits.
 */
package jalridex.reference.semantic;

import jalridex.common.analysis.SymbolTable;
import jalridex.common.analysis.types.ClassValueType;
import jalridex.common.analysis.types.Type;
import jalridex.common.analysis.types.ValueType;

import java.util.HashMap;
import java.util.Map;

class TypeHierarchy {

  /**
   * Sentinel above every type; its supertype is null, which ends the walk in isSubtype.
   */
  static final Type TOP_TYPE = new ValueType() {
    @Override
    public String toString() {
      return "<Top>";
    }
  };

  private Map<ClassValueType, ClassInfoType> classes = new HashMap<>();

  TypeHierarchy(SymbolTable<Type> globalSymbols) {
    for (String name : globalSymbols.getDeclaredSymbols()) {
      Type t = globalSymbols.get(name);
      if (t instanceof ClassInfoType) {
        ClassInfoType classInfoType = (ClassInfoType) t;
        classes.put(classInfoType.type, classInfoType);
      }
    }
  }

  /**
   * Lists step to object, class values to their superclass, the class with no superclass (object)
   * to TOP_TYPE, and any other type straight to TOP_TYPE.
   */
  Type supertype(Type t) {
    if (t == TOP_TYPE) {
      return null;
    } else if (t.isListType()) {
      return Type.OBJECT_TYPE;
    } else if (t.isValueType()) {
      ClassValueType classType = (ClassValueType) t;
      assert classes.containsKey(classType) : "class-value types of undefined classes should not exist in the AST";
      ClassInfoType supertype = classes.get(classType).superClass;
      if (supertype == null) {
        assert Type.OBJECT_TYPE.equals(classType);
        return TOP_TYPE;
      } else {
        return supertype.type;
      }
    } else {
      // Class infos, method types
      return TOP_TYPE;
    }
  }

  boolean isSubtype(Type t, Type s) {
    while (t != null) {
      if (t.equals(s))
        return true;
      t = supertype(t);
    }
    return false;
  }

  boolean isAssignable(Type t, Type s) {
    return isSubtype(t, s)
        || (!s.isSpecialType() && t.equals(Type.NONE_TYPE))
        || (s.isListType() && t.equals(Type.EMPTY_TYPE))
        || (s.isListType() && t.isListType() && t.elementType().equals(Type.NONE_TYPE) && isAssignable(Type.NONE_TYPE, s.elementType()));
  }

  /**
   * If B extends A, join(A, B) fails the first check, passes the second and returns A. Otherwise
   * the supertypes of t2 are tried until t1 fits; TOP_TYPE accepts any t1 through isSubtype.
   */
  Type join(Type t1, Type t2) {
    if (isAssignable(t1,t2)) {
      return t2;
    } else if (isAssignable(t2, t1)) {
      return t1;
    } else {
      Type defaultType = t2;
      do {
        defaultType = supertype(defaultType);
      } while (!isAssignable(t1,defaultType));
      return defaultType;
    }
  }

}
