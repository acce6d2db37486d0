package jalridex.common.codegen;

import jalridex.common.analysis.SymbolTable;
import jalridex.common.analysis.types.ValueType;
import jalridex.common.astnodes.FuncDef;
import jalridex.common.astnodes.Stmt;

import java.util.ArrayList;
import java.util.List;

/**
 * A function, method or nested function in code generation.
 */
public class FuncInfo extends SymbolInfo {
    /** Qualified: f, C.m, f.g. */
    private final String funcName;
    /** 0 for global functions and methods; a nested function is one deeper than its parent. */
    private final int depth;
    /** Null for the built-in functions, whose code is in the library. */
    final FuncDef funcDef;
    private final FuncInfo parentFuncInfo;
    private final Label codeLabel;
    private final List<String> params = new ArrayList<>();
    private final List<StackVarInfo> locals = new ArrayList<>();
    private final SymbolTable<SymbolInfo> symbolTable;

    FuncInfo(String funcName, int depth, FuncDef funcDef, SymbolTable<SymbolInfo> parentSymbols,
             FuncInfo parentFuncInfo) {
        this.funcName = funcName;
        this.depth = depth;
        this.funcDef = funcDef;
        this.parentFuncInfo = parentFuncInfo;
        // The label is "$" plus the qualified name, so a nested g in f gets "$f.g" and a method m
        // of C gets "$C.m".
        this.codeLabel = new Label("$" + funcName);
        // Chained to parentSymbols, so a name not declared here resolves in the enclosing scope.
        this.symbolTable = new SymbolTable<>(parentSymbols);
    }

    public String getFuncName() {
        return funcName;
    }

    public Label getCodeLabel() {
        return codeLabel;
    }

    public int getDepth() {
        return depth;
    }

    public FuncInfo getParentFuncInfo() {
        return parentFuncInfo;
    }

    public ValueType getReturnType() {
        // For a built-in, funcDef is null and this throws NullPointerException.
        return ValueType.annotationToValueType(funcDef.returnType);
    }

    /** The parameters' names, self first for a method. */
    public List<String> getParams() {
        return params;
    }

    /** The local variables, in declaration order. */
    public List<StackVarInfo> getLocals() {
        return locals;
    }

    public List<Stmt> getStatements() {
        // Throws NullPointerException for a built-in, which has no funcDef.
        return funcDef.statements;
    }

    /** Parameters and locals, nested functions, and the names declared global. */
    public SymbolTable<SymbolInfo> getSymbolTable() {
        return symbolTable;
    }

    /**
     * Parameter i has index i. Local i has index params + 2 + i: the return address and the
     * control link lie between the parameters and the locals.
     */
    public int getVarIndex(String name) {
        // A parameter wins over a local of the same name, because the loop runs only while index
        // is still negative. With params [self, x] and locals [y], y gets 2 + 2 + 0 = 4. An
        // unknown name gives -1.
        int index = params.indexOf(name);
        for (int i = 0; index < 0 && i < locals.size(); i++) {
            if (locals.get(i).getVarName().equals(name)) {
                index = params.size() + 2 + i;
            }
        }
        return index;
    }
}
