/*
 * Reports type annotations that name something other than a class. It walks program and class
 * declarations, function parameter and return annotations, nested definitions and variable
 * definitions. It descends through list annotations until a class annotation is reached. Each
 * class name is looked up in the global table, which the symbol collector must have filled first;
 * any entry that is missing or not a ClassInfoType is an error. The statements in function bodies
 * are never visited.
 */
package jalridex.reference.semantic;

import jalridex.common.analysis.AbstractNodeAnalyzer;
import jalridex.common.analysis.SymbolTable;
import jalridex.common.analysis.types.Type;
import jalridex.common.astnodes.ClassDef;
import jalridex.common.astnodes.ClassType;
import jalridex.common.astnodes.Declaration;
import jalridex.common.astnodes.Errors;
import jalridex.common.astnodes.FuncDef;
import jalridex.common.astnodes.ListType;
import jalridex.common.astnodes.Node;
import jalridex.common.astnodes.Program;
import jalridex.common.astnodes.TypedVar;
import jalridex.common.astnodes.VarDef;

/**
 * Visitor for checking whether the declared type of any variable resolves
 * to a class.
 * <p>
 * Uses a global symbol table to ensure that the variable type is legal. Any
 * class names that resolve to anything other than a class result in an error.
 */
class TypeAnnotationChecker extends AbstractNodeAnalyzer {

    /**
     * Only read here; it must already hold the built-in classes and the program's own classes.
     */
    private final SymbolTable<Type> globals;
    private final Errors errors;

    TypeAnnotationChecker(SymbolTable<Type> globals, Errors errors) {
        this.globals = globals;
        this.errors = errors;
    }

    private void reportError(Node node, String message, Object... args) {
        // Checked only when assertions are enabled.
        assert message != null;
        this.errors.semError(node, message, args);
    }

    public Void checkClassType(ClassType classType) {
        String name = classType.className;
        Type classTypeInTable = this.globals.get(name);
        // A name bound to a global variable or function fails the instanceof test and gets the
        // same message as an unknown name.
        if (classTypeInTable == null || !(classTypeInTable instanceof ClassInfoType)) {
            reportError(classType, "Invalid type annotation; there is no class named: %s", name);
        }
        return null;
    }

    public Void checkProgram(Program program) {
        for (Declaration decl : program.declarations) {
            decl.dispatch(this);
        }
        return null;
    }

    public Void checkClass(ClassDef classDef) {
        for (Declaration decl : classDef.declarations) {
            // Attributes and methods are checked the same way as top-level variables and
            // functions.
            decl.dispatch(this);
        }
        return null;
    }

    public Void checkFunction(FuncDef funcDef) {
        for (TypedVar param : funcDef.params) {
            // This includes a method's receiver parameter, whose annotation names the enclosing
            // class.
            param.type.dispatch(this);
        }
        // Resolve type names in return type
        funcDef.returnType.dispatch(this);

        // Resolve type names in nested definitions
        for (Declaration decl : funcDef.declarations) {
            decl.dispatch(this);
        }

        return null;
    }

    public Void checkVarDef(VarDef varDef) {
        // Only the annotation is visited, not the initial value.
        varDef.var.type.dispatch(this);
        return null;
    }

    public Void checkListType(ListType listType) {
        // Ensure nested annotations are resolvable
        listType.elementType.dispatch(this);
        return null;
    }

    @Override
    public Object analyze(VarDef varDef) {
        return checkVarDef(varDef);
    }

    @Override
    public Object analyze(Program program) {
        return checkProgram(program);
    }

    @Override
    public Object analyze(ListType listType) {
        return checkListType(listType);
    }

    @Override
    public Object analyze(FuncDef funcDef) {
        return checkFunction(funcDef);
    }

    @Override
    public Object analyze(ClassType classType) {
        return checkClassType(classType);
    }

    @Override
    public Object analyze(ClassDef classDef) {
        return checkClass(classDef);
    }
}
