package jalridex.common.codegen;

import jalridex.common.astnodes.VarDef;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A class in code generation: its type tag, its prototype object, and its attributes and methods in
 * layout order. A subclass starts from its superclass's layout; an override keeps the place of the
 * method it replaces.
 */
public class ClassInfo extends SymbolInfo {
    private final String className;
    private final int typeTag;
    private final Label prototypeLabel;
    /**
     * Package-private: CodeGenBase emits the dispatch table under this label.
     */
    final Label dispatchTableLabel;

    /** The attributes, in order, by name: each definition gives the type and initial value. */
    final Map<String, VarDef> attributes = new LinkedHashMap<>();

    /** The dispatch table, in order: method name to the function that implements it. */
    final Map<String, FuncInfo> methods = new LinkedHashMap<>();

    ClassInfo(String className, int typeTag, ClassInfo superClass) {
        this.className = className;
        this.typeTag = typeTag;
        // Named after the class, for example "$int$prototype".
        this.prototypeLabel = new Label("$" + className + "$prototype");
        this.dispatchTableLabel = new Label("$" + className + "$dispatchTable");
        if (superClass != null) {
            // The superclass's entries are copied first, in their order. Putting an existing name
            // later keeps its slot, so overrides and inherited offsets stay where the superclass
            // had them.
            attributes.putAll(superClass.attributes);
            methods.putAll(superClass.methods);
        }
    }

    public String getClassName() {
        return className;
    }

    public int getTypeTag() {
        return typeTag;
    }

    public Label getPrototypeLabel() {
        return prototypeLabel;
    }
}
