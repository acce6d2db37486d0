package jalridex.common.codegen;

import jalridex.common.Utils;
import jalridex.common.analysis.SymbolTable;
import jalridex.common.analysis.types.Type;
import jalridex.common.analysis.types.ValueType;
import jalridex.common.astnodes.BooleanLiteral;
import jalridex.common.astnodes.ClassDef;
import jalridex.common.astnodes.ClassType;
import jalridex.common.astnodes.Declaration;
import jalridex.common.astnodes.FuncDef;
import jalridex.common.astnodes.GlobalDecl;
import jalridex.common.astnodes.Identifier;
import jalridex.common.astnodes.IntegerLiteral;
import jalridex.common.astnodes.Literal;
import jalridex.common.astnodes.Program;
import jalridex.common.astnodes.Stmt;
import jalridex.common.astnodes.StringLiteral;
import jalridex.common.astnodes.TypedVar;
import jalridex.common.astnodes.VarDef;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static jalridex.common.codegen.RiscVBackend.Register.*;

/**
 * The code generator's base. From a checked program it builds the class, function and variable
 * infos, and emits the data, the program's entry, the base's own routines and the constants. A
 * subclass emits the top-level statements, the functions and its own routines through the hooks.
 *
 * <p>An object is laid out as: word 0 the type tag, word 1 the size in words, word 2 the address
 * of the dispatch table, then the attributes. int and bool are held unboxed but where another type
 * holds them, and None is 0.
 */
public abstract class CodeGenBase {
    /** Where the base's own routines lie, beside this class. */
    private static final String LIBRARY_CODE_DIR = "jalridex/common/codegen/";

    protected final RiscVBackend backend;

    /**
     * Bytes per word; every offset below is a multiple of it.
     */
    protected final int wordSize = 4;

    protected final Constants constants = new Constants();

    /** The classes, global functions, global variables, and the built-in functions. */
    protected final SymbolTable<SymbolInfo> globalSymbols = new SymbolTable<>();

    private final List<ClassInfo> classes = new ArrayList<>();
    private final List<FuncInfo> functions = new ArrayList<>();
    private final List<GlobalVarInfo> globalVars = new ArrayList<>();
    private final List<FuncInfo> builtinFunctions = new ArrayList<>();

    private final ClassInfo objectClass;
    private final ClassInfo intClass;
    private final ClassInfo boolClass;
    protected final ClassInfo strClass;
    protected final ClassInfo listClass;

    protected final Label objectAllocLabel = new Label("alloc");
    protected final Label abortLabel = new Label("abort");
    private final Label argErrorLabel = new Label("error.Arg");

    private int nextLabel = 0;

    protected CodeGenBase(RiscVBackend backend) {
        this.backend = backend;
        // The type tags are object 0, int 1, bool 2 and str 3.
        objectClass = addClass("object", 0, null);
        // Put before the other classes are made, so every class inherits __init__ at dispatch slot
        // 0.
        objectClass.methods.put("__init__", new FuncInfo("object.__init__", 0, null, globalSymbols, null));
        intClass = addClass("int", 1, objectClass, "__int__");
        boolClass = addClass("bool", 2, objectClass, "__bool__");
        strClass = addClass("str", 3, objectClass, "__len__", "__str__");
        // Not a name of the language; the list's elements follow __len__.
        listClass = addClass(".list", -1, objectClass, "__len__");
        for (String name : List.of("print", "len", "input")) {
            FuncInfo builtin = new FuncInfo(name, 0, null, globalSymbols, null);
            builtinFunctions.add(builtin);
            globalSymbols.put(name, builtin);
        }
    }

    /** A built-in class, whose attributes are words that start at 0. */
    private ClassInfo addClass(String name, int typeTag, ClassInfo superClass, String... attrs) {
        ClassInfo classInfo = new ClassInfo(name, typeTag, superClass);
        for (String attr : attrs) {
            classInfo.attributes.put(attr, new VarDef(
                new TypedVar(new Identifier(attr), new ClassType("int")), new IntegerLiteral(0)));
        }
        classes.add(classInfo);
        globalSymbols.put(name, classInfo);
        return classInfo;
    }

    /** Emits the code of the top-level statements, the program's body. */
    protected abstract void emitTopLevel(List<Stmt> statements);

    /** Emits the code of a function, method or nested function. */
    protected abstract void emitUserDefinedFunction(FuncInfo funcInfo);

    /** Emits the subclass's own routines, after all other code. */
    protected abstract void emitCustomCode();

    /** Defines the symbols that the base's routines use. */
    protected void initAsmConstants() {
        backend.defineSym("sbrk", 9);
        backend.defineSym("print_int", 1);
        backend.defineSym("print_string", 4);
        backend.defineSym("print_char", 11);
        backend.defineSym("exit2", 17);
        // The simulator has no call to read a line: this is the code input() asks a host for.
        backend.defineSym("read_line", 8);
        // Word 1 of the header holds the size, so its offset is one word, 4 bytes.
        backend.defineSym(".__obj_size__", wordSize);
        // __len__ is str's first attribute, at 4 * (3 + 0) = 12 bytes; __str__ comes next, at 16.
        backend.defineSym(".__len__", getAttrOffset(strClass, "__len__"));
        backend.defineSym(".__str__", getAttrOffset(strClass, "__str__"));
        // The only attribute of int, at 12 bytes.
        backend.defineSym(".__int__", getAttrOffset(intClass, "__int__"));
        backend.defineSym(".__bool__", getAttrOffset(boolClass, "__bool__"));
    }

    /** Generates the whole assembly text of a checked program into the backend. */
    public void generate(Program program) {
        // Must come first: the data below reads the classes, functions and globals that it
        // collects.
        analyzeProgram(program);
        initAsmConstants();

        backend.emitInsn(".data", null);
        for (ClassInfo classInfo : classes) {
            // Header plus attributes: the str prototype is 3 + 2 = 5 words.
            emitObjectHeader(classInfo.getPrototypeLabel(), classInfo, 3 + classInfo.attributes.size());
            for (VarDef attr : classInfo.attributes.values()) {
                emitInitialValue(attr);
            }
        }
        // Dispatch tables follow all prototypes; each word is the code label of the function in
        // that slot.
        for (ClassInfo classInfo : classes) {
            backend.emitGlobalLabel(classInfo.dispatchTableLabel);
            for (FuncInfo method : classInfo.methods.values()) {
                backend.emitInsn(".word " + method.getCodeLabel(), null);
            }
        }
        for (GlobalVarInfo var : globalVars) {
            backend.emitGlobalLabel(var.getLabel());
            emitInitialValue(var.varDef);
        }

        backend.emitInsn(".text", null);
        // The heap needs no set-up: each allocation grows it through the simulator.
        backend.emitGlobalLabel(new Label("main"));
        // The top-level statements come right after main, so execution starts there.
        emitTopLevel(program.statements);
        for (FuncInfo funcInfo : functions) {
            emitUserDefinedFunction(funcInfo);
        }

        // A routine whose resource is missing emits nothing, not even its label.
        emitStdFunc(objectAllocLabel, LIBRARY_CODE_DIR);
        emitStdFunc(abortLabel, LIBRARY_CODE_DIR);
        for (FuncInfo builtin : builtinFunctions) {
            emitStdFunc(builtin.getCodeLabel(), LIBRARY_CODE_DIR);
        }
        emitStdFunc(objectClass.methods.get("__init__").getCodeLabel(), LIBRARY_CODE_DIR);
        backend.emitGlobalLabel(argErrorLabel);
        backend.emitLI(A0, 1, "Exit code for: Invalid argument");
        backend.emitLA(A1, constants.getStrConstant("Invalid argument"), "Load error message as str");
        // A1 points at the characters of the message, 16 bytes into the str object, and not at the
        // object itself.
        backend.emitADDI(A1, A1, getAttrOffset(strClass, "__str__"), "Load address of attribute __str__");
        backend.emitJ(abortLabel, "Abort");

        emitCustomCode();

        // Constants come last because the code emitted above may still add constants, as 1448
        // does.
        backend.emitInsn(".data", null);
        constants.emit();
    }

    private void analyzeProgram(Program program) {
        for (Declaration decl : program.declarations) {
            String name = decl.getIdentifier().name;
            if (decl instanceof ClassDef) {
                ClassDef classDef = (ClassDef) decl;
                // After the five built-in classes, the program's classes get 4, 5, ...
                ClassInfo classInfo = new ClassInfo(name, classes.size() - 1,
                    (ClassInfo) globalSymbols.get(classDef.superClass.name));
                classes.add(classInfo);
                globalSymbols.put(name, classInfo);
                for (Declaration member : classDef.declarations) {
                    String memberName = member.getIdentifier().name;
                    if (member instanceof VarDef) {
                        // Redefining an inherited name keeps the inherited attribute's slot.
                        classInfo.attributes.put(memberName, (VarDef) member);
                    } else {
                        // Methods are named "C.m", and an override takes the slot of the method it
                        // replaces.
                        classInfo.methods.put(memberName,
                            addFunction(name + "." + memberName, (FuncDef) member, 0, globalSymbols, null));
                    }
                }
            } else if (decl instanceof FuncDef) {
                globalSymbols.put(name, addFunction(name, (FuncDef) decl, 0, globalSymbols, null));
            } else {
                // Any declaration that is neither a class nor a function is cast to VarDef as a
                // global variable.
                GlobalVarInfo var = new GlobalVarInfo((VarDef) decl);
                globalVars.add(var);
                globalSymbols.put(name, var);
            }
        }
        // Bodies are read once every global name is known; nested functions join the list as it
        // is walked.
        for (int i = 0; i < functions.size(); i++) {
            analyzeFunction(functions.get(i));
        }
    }

    private FuncInfo addFunction(String name, FuncDef funcDef, int depth,
                                 SymbolTable<SymbolInfo> parentSymbols, FuncInfo parent) {
        FuncInfo funcInfo = new FuncInfo(name, depth, funcDef, parentSymbols, parent);
        functions.add(funcInfo);
        return funcInfo;
    }

    private void analyzeFunction(FuncInfo funcInfo) {
        SymbolTable<SymbolInfo> symbols = funcInfo.getSymbolTable();
        for (TypedVar param : funcInfo.funcDef.params) {
            String name = param.identifier.name;
            // Kept in declaration order.
            funcInfo.getParams().add(name);
            // Parameters have no initial value.
            symbols.put(name, new StackVarInfo(name, ValueType.annotationToValueType(param.type), null, funcInfo));
        }
        for (Declaration decl : funcInfo.funcDef.declarations) {
            String name = decl.getIdentifier().name;
            if (decl instanceof VarDef) {
                VarDef varDef = (VarDef) decl;
                StackVarInfo local = new StackVarInfo(name,
                    ValueType.annotationToValueType(varDef.var.type), varDef.value, funcInfo);
                funcInfo.getLocals().add(local);
                symbols.put(name, local);
            } else if (decl instanceof FuncDef) {
                // Named "f.g", one level deeper than f. Its table falls back to this function's
                // table, which is how nonlocal names resolve.
                symbols.put(name, addFunction(funcInfo.getFuncName() + "." + name, (FuncDef) decl,
                    funcInfo.getDepth() + 1, symbols, funcInfo));
            } else if (decl instanceof GlobalDecl) {
                // Every global was registered before any body is read, so the lookup sees all of
                // them. A name that is not global binds null here and hides any outer binding.
                symbols.put(name, globalSymbols.get(name));
            }
            // A nonlocal name is found in the enclosing function's table.
        }
    }

    /** Emits the first three words of an object: type tag, size and dispatch table. */
    private void emitObjectHeader(Label label, ClassInfo classInfo, int sizeInWords) {
        backend.emitInsn(".align 2", null);
        backend.emitGlobalLabel(label);
        backend.emitInsn(".word " + classInfo.getTypeTag(), "Type tag for class: " + classInfo.getClassName());
        backend.emitInsn(".word " + sizeInWords, "Object size");
        backend.emitInsn(".word " + classInfo.dispatchTableLabel, "Pointer to dispatch table");
    }

    /** Emits the data word of a global or attribute: boxed where its type is not the literal's. */
    private void emitInitialValue(VarDef varDef) {
        ValueType type = ValueType.annotationToValueType(varDef.var.type);
        Literal value = varDef.value;
        // A None literal stays 0, matching None held as 0.
        String word = "0";
        if (value instanceof IntegerLiteral) {
            int i = ((IntegerLiteral) value).value;
            // For example, x: int = 5 emits 5, while x: object = 5 emits the label of a boxed 5
            // constant.
            word = type.equals(Type.INT_TYPE) ? Integer.toString(i) : constants.getIntConstant(i).labelName;
        } else if (value instanceof BooleanLiteral) {
            boolean b = ((BooleanLiteral) value).value;
            word = type.equals(Type.BOOL_TYPE) ? (b ? "1" : "0") : constants.getBoolConstant(b).labelName;
        } else if (value instanceof StringLiteral) {
            // A str is always a pointer to a constant object.
            word = constants.getStrConstant(((StringLiteral) value).value).labelName;
        }
        backend.emitInsn(".word " + word, "Initial value of " + varDef.var.identifier.name);
    }

    /** A fresh label on each call. */
    protected Label generateLocalLabel() {
        // label_0, label_1, and so on, unique within this generator.
        return new Label("label_" + nextLabel++);
    }

    /** The attribute's offset in bytes in an object of the class. */
    protected int getAttrOffset(ClassInfo classInfo, String attrName) {
        // For example, str's __str__ is at index 1, so 4 * (3 + 1) = 16.
        return wordSize * (3 + new ArrayList<>(classInfo.attributes.keySet()).indexOf(attrName));
    }

    /** The method's offset in bytes in the class's dispatch table. */
    protected int getMethodOffset(ClassInfo classInfo, String methodName) {
        // For example, __init__ is slot 0, at offset 0.
        return wordSize * new ArrayList<>(classInfo.methods.keySet()).indexOf(methodName);
    }

    /** The offset in bytes of an object's dispatch-table address. */
    protected int getDispatchTableOffset() {
        return 2 * wordSize;
    }

    /** Emits the library routine named as the label. */
    protected void emitStdFunc(Label label, String path) {
        // The label's name is also the file name: "abort" reads abort.s under path.
        emitStdFunc(label, label.labelName, path);
    }

    /** Emits the library routine name at label; nothing when its code is unavailable. */
    protected void emitStdFunc(Label label, String name, String path) {
        String code = getStandardLibraryCode(name, path);
        if (code == null) {
            return;
        }
        backend.emitGlobalLabel(label);
        // Each line is emitted unchanged.
        for (String line : code.split("\n")) {
            backend.emitInsn(line, null);
        }
    }

    /** The text of the resource path + name without '$' + ".s", or null when there is none. */
    protected String getStandardLibraryCode(String name, String path) {
        // For "abort" this reads jalridex/common/codegen/abort.s.
        return Utils.getResourceFileAsString(path + name.replace("$", "") + ".s");
    }

    /** The constant objects: one label per value, emitted as data after all code. */
    protected class Constants {
        private final Map<Integer, Label> intConstants = new LinkedHashMap<>();
        private final Map<Boolean, Label> boolConstants = new LinkedHashMap<>();
        private final Map<String, Label> strConstants = new LinkedHashMap<>();
        private int nextConstant = 0;

        private <K> Label getConstant(Map<K, Label> constants, K value) {
            // The same value always gets the same label. Numbering is shared by all three kinds,
            // in the order values are first asked for.
            return constants.computeIfAbsent(value, v -> new Label("const_" + nextConstant++));
        }

        Label getIntConstant(int value) {
            return getConstant(intConstants, value);
        }

        public Label getBoolConstant(boolean value) {
            return getConstant(boolConstants, value);
        }

        public Label getStrConstant(String value) {
            return getConstant(strConstants, value);
        }

        private void emit() {
            intConstants.forEach((value, label) -> {
                // Three header words and the value: 4 words in all.
                emitObjectHeader(label, intClass, 4);
                backend.emitInsn(".word " + value, "Integer value");
            });
            boolConstants.forEach((value, label) -> {
                emitObjectHeader(label, boolClass, 4);
                backend.emitInsn(".word " + (value ? 1 : 0), "Boolean value");
            });
            strConstants.forEach((value, label) -> {
                // The characters and their NUL, padded to a word, follow the length.
                emitObjectHeader(label, strClass, 4 + (value.length() + 4) / 4);
                backend.emitInsn(".word " + value.length(), "String length");
                // Backslashes are escaped first so that the backslashes added after them are not
                // doubled.
                backend.emitInsn(".string \"" + value.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\t", "\\t") + "\"", null);
            });
        }
    }
}
