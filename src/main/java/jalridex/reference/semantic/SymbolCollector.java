package jalridex.reference.semantic;

import jalridex.common.analysis.AbstractNodeAnalyzer;
import jalridex.common.analysis.SymbolTable;
import jalridex.common.analysis.types.ClassValueType;
import jalridex.common.analysis.types.FuncType;
import jalridex.common.analysis.types.Type;
import jalridex.common.analysis.types.ValueType;
import jalridex.common.astnodes.ClassDef;
import jalridex.common.astnodes.Declaration;
import jalridex.common.astnodes.Errors;
import jalridex.common.astnodes.FuncDef;
import jalridex.common.astnodes.GlobalDecl;
import jalridex.common.astnodes.Identifier;
import jalridex.common.astnodes.Node;
import jalridex.common.astnodes.NonLocalDecl;
import jalridex.common.astnodes.Program;
import jalridex.common.astnodes.TypedVar;
import jalridex.common.astnodes.VarDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Visitor for collecting local and global symbol definitions for classes,
 * functions, and variables, as well as types for and attributes, methods and so forth.
 *
 * All scopes start from the same global scope, and nested functions chain further.
 */
@SuppressWarnings("unchecked")
class SymbolCollector extends AbstractNodeAnalyzer {

    /**
     * Currently focused scope; global by default
     */
    private SymbolTable<Type> currentScope = new SymbolTable<Type>();

    /**
     * Global scope; starting point for everything
     */
    private final SymbolTable<Type> globalScope = currentScope;

    /**
     * Error messages go here
     */
    private final Errors errors;

    /**
     * All class names defined in this program
     */
    private final Set<String> classNames = new HashSet<String>();

    /**
     * Track the def-to-scope mappings
     */
    private Map<Node, SymbolTable<Type>> funcScopes = new HashMap<>();

    /**
     * Predefined functions
     */
    private static final Object[][] BUILTIN_FUNCS = new Object[][] {
        { "input", new FuncType(ValueType.STR_TYPE) },
        { "print", new FuncType(Arrays.<ValueType>asList(ValueType.OBJECT_TYPE), ValueType.NONE_TYPE) },
        { "len",   new FuncType(Arrays.<ValueType>asList(ValueType.OBJECT_TYPE), ValueType.INT_TYPE)  }
    };

    SymbolCollector(Errors errors) {
        this.errors = errors;
    }

    /**
     * Returns the global scope that this visitor is associated with
     *
     * @return The global scope for this collector
     */
    public SymbolTable<Type> getGlobalScope() {
        return globalScope;
    }

    /**
     * Retrieves the scope associated with the given function definition
     *
     * @param defId The key to the mapping
     * @return The scope of the given function definition
     */
    public SymbolTable<Type> getFunctionScope(FuncDef defId) {
        // Returns null for a definition that declareFunction never visited.
        return funcScopes.get(defId);
    }

    /**
     * Collects all the classes, functions, and their types
     *
     * @param program The program AST to traverse
     * @return null
     */
    public Type collectProgram(Program program) {
        // Add all built-in classes to the table linked to type information
        for (ClassInfoType info : ClassInfoType.BUILTIN_CLASSES) {
            // Built-ins are entered first, so a program declaration reusing one of these names is
            // reported as a duplicate.
            globalScope.put(info.type.className(), info);
            classNames.add(info.type.className());
        }

        // Add all predefined functions to the symbol table
        for (Object[] funcDef : BUILTIN_FUNCS) {
            globalScope.put((String) funcDef[0], (FuncType) funcDef[1]);
        }

        // Record the names of all classes defined in the program
        for (Declaration decl : program.declarations) {
            // Class names are gathered before any declaration is visited, so shadow checks see
            // every class regardless of declaration order.
            if (decl instanceof ClassDef) {
                classNames.add(((ClassDef) decl).name.name);
            }
        }

        // Visit all top-level declarations in this scope
        List<ClassInfoType> topClasses = new ArrayList<>();
        List<ClassDef> topClassDefs = new ArrayList<>();
        List<FuncType> topFunctions = new ArrayList<>();
        List<FuncDef> topFunctionDefs = new ArrayList<>();

        for (Declaration decl : program.declarations) {
            Identifier declId = decl.getIdentifier();
            String id = declId.name;
            // A class's superclass is looked up in the global scope while this loop is still
            // filling it, so the superclass must appear earlier in the program.
            Type declType = (Type) decl.dispatch(this);
            // Declarations that yield no type, such as invalid global references, get no entry.
            if (declType == null) continue;

            // Store all classes so their members can be processed after this scope
            if (decl instanceof ClassDef) {
                // Classes are kept even if their name turns out to be a duplicate, so their
                // members are still checked.
                topClasses.add((ClassInfoType) declType);
                topClassDefs.add((ClassDef) decl);
            }

            // Store all functions so we can process them after this scope
            if (decl instanceof FuncDef) {
                topFunctions.add((FuncType) declType);
                topFunctionDefs.add((FuncDef) decl);
            }

            // If the ID has already been declared they have a conflict
            if (globalScope.declares(id)) {
                reportError(declId, "Duplicate declaration of identifier in same scope: %s", id);
            }

            // Map the ID to its type (using Func/ClassType where applicable)
            else {
                // Add the ID and type to the top-level scope
                globalScope.put(id, declType);
            }
        }

        // Process all class members after the top-level entries are established (e.g. built-ins)
        for (ClassInfoType topClass : topClasses) {
            // Classes are handled in declaration order. A superclass is always declared earlier,
            // so its members are collected before a subclass checks its overrides.
            collectClassMembers(topClass);
        }

        // Process any local scopes from this level
        for (int i = 0; i < topFunctions.size(); i++) {
            // Function bodies are scanned only once every top-level name is in place, so global
            // references inside them resolve against the complete global scope.
            populateFunctionScope(topFunctions.get(i), topFunctionDefs.get(i));
        }

        return null;
    }

    /**
     * Retrieves the type for a function declaration
     *
     * @param funcDef The function definition node to construct the type for
     * @return The type for the function definition
     */
    public Type declareFunction(FuncDef funcDef) {
        Identifier funcDefId = funcDef.name;
        ValueType returnType = ValueType.annotationToValueType(funcDef.returnType);
        // The new scope chains to whichever scope is current: the enclosing function for nested
        // definitions, and the global scope for top-level functions and methods.
        SymbolTable<Type> funcScope = new SymbolTable<>(currentScope);
        // The signature starts with no parameters. populateFunctionScope adds them later, so the
        // type is incomplete until that runs.
        FuncType funcType = new FuncType(returnType);

        // Cache information that will be useful later when collecting inner scope
        funcScopes.put(funcDef, funcScope);

        return funcType;
    }

    /**
     * This fills in the parameters and local declarations of a function that declareFunction has
     * already registered, then recurses into nested functions.
     */
    private void populateFunctionScope(FuncType funcType, FuncDef funcDef) {
        // Perform a depth-first search of this function's inner declarations
        SymbolTable<Type> prevScope = currentScope;
        // Nested declarations dispatched below chain to this scope. It is restored at the end, and
        // there is no early return.
        currentScope = funcScopes.get(funcDef);

        // Add all parameters to the function scope
        for (TypedVar param : funcDef.params) {
            Identifier paramId = param.identifier;
            String id = paramId.name;
            ValueType valueType = ValueType.annotationToValueType(param.type);

            // If the ID has already been declared they have a conflict
            if (currentScope.declares(id)) {
                reportError(paramId, "Duplicate declaration of identifier in same scope: %s", id);
            }

            // Shadowing a declared class is illegal
            else if (classNames.contains(id)) {
                reportError(paramId, "Cannot shadow class name: %s", id);
            }

            // Map the ID to its type
            else {
                // Add the parameter to the function type and scope
                funcType.parameters.add(valueType);
                currentScope.put(id, valueType);
            }
        }

        // Visit all top-level declarations in this scope
        List<FuncType> topFunctions = new ArrayList<>();
        List<FuncDef> topFunctionDefs = new ArrayList<>();
        for (Declaration decl : funcDef.declarations) {
            Identifier declId = decl.getIdentifier();
            String id = declId.name;
            // Dispatch happens with this function as the current scope, so nonlocal lookups start
            // here.
            Type declType = (Type) decl.dispatch(this);
            if (declType == null) continue;

            // Store all nested functions so we can process them after this scope
            if (decl instanceof FuncDef) {
                topFunctions.add((FuncType) declType);
                topFunctionDefs.add((FuncDef) decl);
            }

            // If the ID has already been declared they have a conflict
            if (currentScope.declares(id)) {
                reportError(declId, "Duplicate declaration of identifier in same scope: %s", id);
            }

            // Shadowing a declared class is illegal
            else if (classNames.contains(id)) {
                reportError(declId, "Cannot shadow class name: %s", id);
            }

            // Map the ID to its type (using Func/ClassType where applicable)
            else {
                // Add the ID and type to the function scope
                currentScope.put(id, declType);
            }
        }
        // Recur on all local scopes before leaving the depth-first root
        for (int i = 0; i < topFunctions.size(); i++) {
            // Nested functions are processed only after this scope is complete, so their nonlocal
            // lookups see all of its names.
            populateFunctionScope(topFunctions.get(i), topFunctionDefs.get(i));
        }

        // Restore mutated state
        currentScope = prevScope;
    }

    /**
     * Builds the class entry and its link to the superclass. Member collection happens later in
     * collectClassMembers.
     */
    public Type buildClassType(ClassDef classDef) {
        Identifier classDefId = classDef.name;
        Identifier superClassId = classDef.superClass;
        String className = classDefId.name;
        String superClassName = superClassId.name;
        ClassValueType classValueType = new ClassValueType(className);

        // Verify that the superclass is a valid class type
        Type superClassType = globalScope.get(superClassName);
        if (superClassType == null) {
            reportError(superClassId, "Super-class not defined: %s", superClassName);
            // ERROR_TYPE is substituted so the cast below always succeeds and collection can go
            // on.
            superClassType = ClassInfoType.ERROR_TYPE;
        }
        // After a missing superclass has been replaced with ERROR_TYPE, this check passes, so only
        // one error is reported.
        if (!(superClassType instanceof ClassInfoType)) {
            reportError(superClassId, "Super-class must be a class: %s", superClassName);
            superClassType = ClassInfoType.ERROR_TYPE;
        }

        // Special classes cannot be extended
        ClassInfoType superClassInfo = (ClassInfoType) superClassType;
        // The error is reported, but the class is still built with this superclass.
        if (superClassInfo.type.isSpecialType()) {
            reportError(superClassId, "Cannot extend special class: %s", superClassName);
        }

        return new ClassInfoType(classDef, classValueType, superClassInfo);
    }

    private void collectClassMembers(ClassInfoType newClassDefType) {
        SymbolTable<Type> attributes = newClassDefType.members;
        // declares only looks at this class's own table. Any declaration that is not a VarDef is
        // cast to FuncDef.
        for (Declaration decl : newClassDefType.classDef.declarations) {
            Identifier declId = decl.getIdentifier();
            String id = declId.name;

            // Attributes cannot be duplicated
            if (attributes.declares(id)) {
                reportError(declId, "Duplicate declaration of identifier in same scope: %s", id);
            }

            // Declarations can only be variables and functions
            else if (decl instanceof VarDef) {
                addAttribute((VarDef) decl, newClassDefType);
            }

            else {
                addMethod((FuncDef) decl, newClassDefType);
            }
        }
    }

    private void addAttribute(VarDef attrDef, ClassInfoType classDefType) {
        // Class definitions hold attribute information
        SymbolTable<Type> attributes = classDefType.members;
        Identifier id = attrDef.getIdentifier();

        // Redefining attributes is illegal
        if (attributes.get(id.name) != null) {
            reportError(id, "Cannot re-define attribute: %s", id.name);
        }

        // All is good with the current variable definition
        else {
            Type attrType = (Type) attrDef.dispatch(this);
            assert attrType != null;
            attributes.put(id.name, attrType);
        }
    }

    private void addMethod(FuncDef funcDef, ClassInfoType classDefType) {
        // Class definitions hold attribute information
        SymbolTable<Type> attributes = classDefType.members;

        // First get the name of the method
        Identifier id = funcDef.getIdentifier();

        // Dispatch goes to declareFunction while the global scope is current, so the method's
        // scope chains to globals and not to the class attributes.
        FuncType funcType = (FuncType) funcDef.dispatch(this);
        assert funcType != null;

        // Scan super-classes for an identical definition with the same ID
        Type superAttrVal = attributes.get(id.name);
        // Cache information for future nested scope resolution
        populateFunctionScope(funcType, funcDef);

        // If the method is defined in the parent class ensure identical signature
        if (superAttrVal != null) {
            if (!superAttrVal.isFuncType()) {
                reportError(id, "Cannot re-define attribute: %s", id.name);
                return;
            }

            FuncType parentFuncType = (FuncType) superAttrVal;
            // The first parameter (the receiver) is not compared
            final int COMPARE_FROM_IDX = 1;

            // Arity must match exactly. Index 0 is skipped because the receiver type is the
            // declaring class and differs between parent and child. For example, A.f(self: A, x:
            // int) -> int and B.f(self: B, x: int) -> int match.
            boolean funcTypeEqual = funcType.parameters.size() == parentFuncType.parameters.size();
            for (int i = COMPARE_FROM_IDX; funcTypeEqual && i < funcType.parameters.size(); i++) {
                funcTypeEqual &= funcType.getParamType(i).equals(parentFuncType.getParamType(i));
            }

            // Return types must be equal; a subtype does not qualify.
            funcTypeEqual &= funcType.returnType.equals(parentFuncType.returnType);

            if (!funcTypeEqual) {
                reportError(id, "Method overridden with different type signature: %s", id.name);
                // A rejected override skips the receiver check and is not added to the attributes.
                return;
            }
        }

        // Ensure the first parameter of the method is reference to its class object
        if (funcType.parameters.size() == 0 || !funcType.getParamType(0).equals(classDefType.type)) {
            reportError(id, "First parameter of the following method must be of the enclosing class: %s", id.name);
        }

        // All is good, put this method in attributes
        else {
            attributes.put(id.name, funcType);
        }
    }

    /**
     * Returns the value type for a variable definition
     *
     * @param varDef The variable definition node to construct the type for
     * @return The value type for the variable definition
     */
    public Type varDefType(VarDef varDef) {
        return ValueType.annotationToValueType(varDef.var.type);
    }

    /**
     * Retrieves the type for a global declaration.
     *
     * @param globalDecl The global declarations node to construct the type for
     * @return The type of the global variable, or null if it is not one
     */
    public Type globalDeclType(GlobalDecl globalDecl) {
        Identifier globalId = globalDecl.getIdentifier();
        String id = globalId.name;
        Type globalType = globalScope.get(id);

        // Global declarations must refer to actual globals
        if (globalType == null || !globalType.isValueType()) {
            reportError(globalId, "Not a global variable: %s", id);
            return null;
        }

        return globalType;
    }

    /**
     * Retrieves the type for a non-local declaration.
     *
     * @param nonLocalDecl The non-local declarations node to construct the type for
     * @return The type of the nonlocal variable, or null if it is not one
     */
    public Type nonLocalDeclType(NonLocalDecl nonLocalDecl) {
        Identifier nonLocalId = nonLocalDecl.getIdentifier();
        String id = nonLocalId.name;
        // The lookup starts at the scope of the function containing the declaration and searches
        // outward.
        Type nonLocalType = currentScope.get(id);
        Type globalType = globalScope.get(id);

        // Nonlocal declarations must refer to actual nonlocal variables
        boolean invalidNLID = nonLocalType == null
                || !nonLocalType.isValueType()
                || nonLocalType == globalType;
        // A name that resolves to the very object stored globally counts as global, not nonlocal.
        if (invalidNLID) {
            reportError(nonLocalId, "Not a nonlocal variable: %s", id);
            return null;
        }

        return nonLocalType;
    }

    /**
     * Adds an error message from the current analysis in the expected format
     *
     * @param n      The node causing the error
     * @param format The error message; same as the specification for String.format
     * @param args   The format arguments
     */
    private void reportError(Node n, String format, Object... args) {
        this.errors.semError(n, format, args);
    }

    @Override
    public Object analyze(VarDef varDef) {
        return varDefType(varDef);
    }

    @Override
    public Object analyze(Program program) {
        return collectProgram(program);
    }

    @Override
    public Object analyze(NonLocalDecl nonLocalDecl) {
        return nonLocalDeclType(nonLocalDecl);
    }

    @Override
    public Object analyze(GlobalDecl globalDecl) {
        return globalDeclType(globalDecl);
    }

    @Override
    public Object analyze(FuncDef funcDef) {
        return declareFunction(funcDef);
    }

    @Override
    public Object analyze(ClassDef classDef) {
        return buildClassType(classDef);
    }
}
