package jalridex.reference.codegen;

import jalridex.common.Utils;
import jalridex.common.analysis.AbstractNodeAnalyzer;
import jalridex.common.analysis.SymbolTable;
import jalridex.common.analysis.types.ClassValueType;
import jalridex.common.analysis.types.FuncType;
import jalridex.common.analysis.types.Type;
import jalridex.common.analysis.types.ValueType;
import jalridex.common.astnodes.AssignStmt;
import jalridex.common.astnodes.BinaryExpr;
import jalridex.common.astnodes.BooleanLiteral;
import jalridex.common.astnodes.CallExpr;
import jalridex.common.astnodes.Expr;
import jalridex.common.astnodes.ExprStmt;
import jalridex.common.astnodes.ForStmt;
import jalridex.common.astnodes.Identifier;
import jalridex.common.astnodes.IfExpr;
import jalridex.common.astnodes.IfStmt;
import jalridex.common.astnodes.IndexExpr;
import jalridex.common.astnodes.IntegerLiteral;
import jalridex.common.astnodes.ListExpr;
import jalridex.common.astnodes.Literal;
import jalridex.common.astnodes.MemberExpr;
import jalridex.common.astnodes.MethodCallExpr;
import jalridex.common.astnodes.Node;
import jalridex.common.astnodes.NoneLiteral;
import jalridex.common.astnodes.ReturnStmt;
import jalridex.common.astnodes.Stmt;
import jalridex.common.astnodes.StringLiteral;
import jalridex.common.astnodes.UnaryExpr;
import jalridex.common.astnodes.WhileStmt;
import jalridex.common.codegen.ClassInfo;
import jalridex.common.codegen.CodeGenBase;
import jalridex.common.codegen.FuncInfo;
import jalridex.common.codegen.GlobalVarInfo;
import jalridex.common.codegen.Label;
import jalridex.common.codegen.RiscVBackend;
import jalridex.common.codegen.RiscVBackend.Register;
import jalridex.common.codegen.StackVarInfo;
import jalridex.common.codegen.SymbolInfo;

import java.util.List;

import static jalridex.common.codegen.RiscVBackend.Register.*;

public class RefCodeGenImpl extends CodeGenBase {
    /** Path to reference code dir. */
    protected static final String REF_CODE_DIR = "jalridex/reference/";

    /** Default alignment in words from initAsmConstants(). */
    private final int defaultAlignWords = 4;

    /** This compiler's alignment in words. Must be power of 2. */
    private final int alignWords = 4;

    /** Label to jump on None error. */
    private final Label noneErrorLabel = new Label("error.None");

    /** Label to jump on division by zero error. */
    private final Label divZeroErrorLabel = new Label("error.Div");

    /** Label to jump on index out of bounds error. */
    private final Label indexErrorLabel = new Label("error.OOB");

    /** Label for Concat method. */
    private final Label concatLabel = new Label("concat");

    /** Label for Conslist method. */
    private final Label conslistLabel = new Label("conslist");

    /** Label for strcat method. */
    private final Label strcatLabel = new Label("strcat");

    /** Label for streql method. */
    private final Label streqlLabel = new Label("streql");

    /** Label for strneql method. */
    private final Label strneqlLabel = new Label("strneql");

    /** Label for initchars method. */
    private final Label initcharsLabel = new Label("initchars");

    /** Label for allChars built-in constant. */
    private final Label allCharsLabel = new Label("allChars");

    /** Label for makeint method. */
    private final Label makeintLabel = new Label("makeint");

    /** Label for makebool method. */
    private final Label makeboolLabel = new Label("makebool");

    /** Label for noconv method. */
    private final Label noconvLabel = new Label("noconv");

    /** True if initchars() routine needed. */
    private boolean charTableUsed = false;

    /** Used for generating instructions inside a function. */
    private FrameEmitter emitter;

    /** All volatile registers that could be used as temporaries. */
    private static final Register[] TEMP_REGS = {T0, T1, T2, T3, T4, T5, T6};

    public RefCodeGenImpl(RiscVBackend backend) {
        super(backend);
    }

    @Override
    protected void emitTopLevel(List<Stmt> statements) {
        Label returnLabel = generateLocalLabel();
        emitter = new FrameEmitter(null, null, returnLabel);
        emitter.emitPrologue();

        // One-time init of system constants (just once)
        backend.emitJAL(initcharsLabel, "Initialize one-character strings.");

        for (Stmt stmt : statements) {
            stmt.dispatch(emitter);
        }

        // The main frame size is known only after every statement has updated maxStackDepth. The
        // prologue refers to the symbol before it is defined.
        backend.defineSym("..main.size", emitter.frameSize());
        backend.emitLocalLabel(returnLabel, "End of program");
        backend.emitLI(Register.A0, 10, "Code for ecall: exit");
        backend.emitEcall(null);
    }

    @Override
    protected void emitUserDefinedFunction(FuncInfo funcInfo) {
        backend.emitGlobalLabel(funcInfo.getCodeLabel());

        Label nextTopLabel = generateLocalLabel();
        Label nextReturnLabel = generateLocalLabel();
        emitter = new FrameEmitter(funcInfo, nextTopLabel, nextReturnLabel);
        emitter.emitPrologue();

        for (Stmt stmt : funcInfo.getStatements()) {
            stmt.dispatch(emitter);
        }

        // Use this if user omitted a `return` statement
        backend.emitMV(Register.A0, Register.ZERO, "Load None");
        backend.emitJ(nextReturnLabel, "Jump to function epilogue");
        backend.emitLocalLabel(nextReturnLabel, "Epilogue");
        emitter.emitEpilogue();
    }

    /**
     * @return The offset in bytes from FP to access local variable with the given
     * {@code localName}.
     */
    private int getVarOffset(FuncInfo funcInfo, String localName) {
        int varIndex = funcInfo.getVarIndex(localName);
        // Parameters sit above FP in reverse order. With 3 params, param 0 is at FP + 8 and param
        // 2 is at FP + 0.
        return (funcInfo.getParams().size() - varIndex - 1) * wordSize;
    }

    /**
     * @return The offset in bytes from FP to access function return address.
     */
    private int returnAddrOffset(FuncInfo funcInfo) {
        return (-1 * wordSize);
    }

    /**
     * @param funcInfo Unused.
     * @return The offset in bytes from FP to access function control link.
     */
    private int controlLinkOffset(FuncInfo funcInfo) {
        return (-2 * wordSize);
    }

    /**
     * @param funcInfo Function whose parameters precede the static link.
     * @return The offset in bytes from FP to access the function's static link.
     */
    private int argsOffset(FuncInfo funcInfo) {
        // The static link is passed just above the n parameters, at FP + n * wordSize. For
        // example, 2 params put it at FP + 8.
        return (funcInfo.getParams().size() * wordSize);
    }

    private static String format(String fmt, Object ... args) {
        return String.format(fmt, args);
    }

    /**
     * A helper function for grabbing the first register from
     * {@link RefCodeGenImpl#TEMP_REGS} that is not in the set variadic parameter
     * {@code used}. If none are available, throw an error.
     *
     * @param used The registers that are already in use.
     * @return The first free temporary register found in {@link
     * RefCodeGenImpl#TEMP_REGS} not appearing in {@code used}, or an error if none
     * could be found.
     */
    private Register allocTemp(Register ... used) {
        for (Register r : TEMP_REGS) {
            boolean inuse = false;
            for (Register inUseReg : used) {
                if (inUseReg == r) {
                    inuse = true;
                    break;
                }
            }
            if (!inuse) {
                return r;
            }
        }
        // This is reached only when every one of T0 to T6 is listed as in use.
        throw new Error("no temporaries available");
    }

    @Override
    protected void initAsmConstants() {
        super.initAsmConstants();
        // The list and str headers use alignWords words, which matches the offsets computed in
        // genListAccess and genStrCharAccess.
        backend.defineSym("listHeaderWords", alignWords);
        backend.defineSym("strHeaderWords", alignWords);
        backend.defineSym("bool.True", constants.getBoolConstant(true).labelName);
        backend.defineSym("bool.False", constants.getBoolConstant(false).labelName);
    }

    /**
     *
     * {@inheritDoc}.
     *
     * <p> XOR to obtain standard library source code; deobfuscate, and return the
     * code as a string.
     */
    @Override
    protected String getStandardLibraryCode(String funcName, String path) {
        String code = super.getStandardLibraryCode(funcName, path);
        if (code != null) {
            return code;
        }
        // '$' is stripped from the routine name and ".os" is appended to form the resource file
        // name.
        String func = funcName.replace("$", "") + ".os";
        String std = Utils.getResourceFileAsString(path + func);
        // A missing resource yields null, which lets the caller treat the routine as unavailable.
        if (std == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < std.length(); ++i) {
            // recall xor operator encoding scheme
            sb.append((char) ((std.charAt(i) ^ ((i + 1) % 127 + 1)) - 128));
        }
        return sb.toString();
    }

    @Override
    protected void emitCustomCode() {
        int strStrOffset = getAttrOffset(strClass, "__str__");

        emitStdFunc(concatLabel, REF_CODE_DIR);
        emitStdFunc(conslistLabel, REF_CODE_DIR);
        emitStdFunc(strcatLabel, REF_CODE_DIR);
        emitStdFunc(streqlLabel, REF_CODE_DIR);
        emitStdFunc(strneqlLabel, REF_CODE_DIR);
        emitStdFunc(makeintLabel, REF_CODE_DIR);
        emitStdFunc(makeboolLabel, REF_CODE_DIR);
        emitStdFunc(noconvLabel, REF_CODE_DIR);

        // charTableUsed is set only by genStrCharAccess. This choice is therefore correct only
        // after all function and top-level code has been emitted.
        if (charTableUsed) {
            emitStdFunc(initcharsLabel, REF_CODE_DIR);
        } else {
            emitStdFunc(initcharsLabel, "dummy-initchars", REF_CODE_DIR);
        }

        backend.emitGlobalLabel(noneErrorLabel);
        String text = "Operation on None";
        backend.emitLI(Register.A0, 4, "Exit code for: " + text);
        backend.emitLA(Register.A1, constants.getStrConstant(text),
            "Load error message as str");
        backend.emitADDI(Register.A1, Register.A1, strStrOffset,
            "Load address of attribute __str__");
        backend.emitJ(abortLabel, "Abort");

        backend.emitGlobalLabel(divZeroErrorLabel);
        text = "Division by zero";
        backend.emitLI(Register.A0, 2, "Exit code for: " + text);
        backend.emitLA(Register.A1, constants.getStrConstant(text),
            "Load error message as str");
        backend.emitADDI(Register.A1, Register.A1, strStrOffset,
            "Load address of attribute __str__");
        backend.emitJ(abortLabel, "Abort");

        backend.emitGlobalLabel(indexErrorLabel);
        text = "Index out of bounds";
        backend.emitLI(Register.A0, 3, "Exit code for: " + text);
        backend.emitLA(Register.A1, constants.getStrConstant(text),
            "Load error message as str");
        backend.emitADDI(Register.A1, Register.A1, strStrOffset,
            "Load address of attribute __str__");
        backend.emitJ(abortLabel, "Abort");
    }

    /**
     * Emits assembly code that computes expressions, and assigns global/local
     * variables. Declarations of globals are global, while declarations of locals
     * are generated within its defined function.
     */
    private class FrameEmitter extends AbstractNodeAnalyzer<Register> {
        /** Function info of the function we are currently looking inside. */
        private final FuncInfo func;

        /** Symbol table specific to this function. */
        private final SymbolTable<SymbolInfo> symbols;

        /** Label after this function's statement block. */
        private final Label stmtsLabel;

        /** Label after this function's return statement. */
        private final Label returnLabel;

        /** For naming lvalues. */
        private final AssignTargetAnalyzer assignTargets = new AssignTargetAnalyzer();

        /** For dealing with control flow. */
        private CondBranchEmitter condEmitter = new CondBranchEmitter();

        /** Maximum stack slots required, including all values. */
        private int maxStackDepth;

        /** Current stack depth since last frame allocation. */
        private int stackDepth;

        /**
         * Initialize this frame emitter.
         *
         * @param func Function info.
         * @param stmtsLabel Label following function statements.
         * @param returnLabel Label following return.
         */
        FrameEmitter(FuncInfo func, Label stmtsLabel, Label returnLabel) {
            this.func = func;
            this.symbols = func != null ? func.getSymbolTable() : globalSymbols;
            this.stmtsLabel = stmtsLabel;
            this.returnLabel = returnLabel;
            if (func != null) {
                // Depth starts past the two saved words and the locals, so temporaries are pushed
                // below them.
                maxStackDepth = stackDepth = 2 + func.getLocals().size();
            } else {
                maxStackDepth = stackDepth = 2;
            }
        }

        /**
         * @return Function frame size symbol name.
         */
        private String frameSizeName() {
            if (func == null) {
                return "@..main.size";
            }
            return String.format("@%s.size", func.getFuncName());
        }

        /** Emit code of function prologue. */
        private void emitPrologue() {
            // The frame size is used symbolically here and defined later in emitEpilogue, once the
            // whole body has set maxStackDepth.
            backend.emitADDI(SP, SP, "-" + frameSizeName(), "Reserve space for stack frame.");
            // Slot 1 below the new FP holds RA and slot 2 holds the caller's FP. These match
            // returnAddrOffset and controlLinkOffset.
            backend.emitSW(RA, SP, frameSizeName() + (-wordSize), "return address");
            backend.emitSW(FP, SP, frameSizeName() + (-2 * wordSize), "control link");
            backend.emitADDI(FP, SP, frameSizeName(), "New fp is at old SP.");

            /* Initialize local vars. */
            if (func != null) {
                List<StackVarInfo> varInfos = func.getLocals();
                for (int i = 0; i < varInfos.size(); i++) {
                    StackVarInfo v = varInfos.get(i);

                    Literal init = v.getInitialValue();
                    init.dispatch(emitter);

                    // Literal initial values load unboxed int/bool, so they are boxed when the
                    // declared type is wider, such as object.
                    if (init.getInferredType().equals(Type.INT_TYPE)) {
                        if (!v.getVarType().equals(Type.INT_TYPE)) {
                            emitter.boxInt(A0);
                        }
                    } else if (init.getInferredType().equals(Type.BOOL_TYPE)) {
                        if (!v.getVarType().equals(Type.BOOL_TYPE)) {
                            emitter.boxBool(A0);
                        }
                    }

                    // Local i lives at FP - (3 + i) words, right after the RA and control-link
                    // slots. For example, local 0 is at FP - 12 with 4-byte words.
                    backend.emitSW(A0, FP, -(3 + i) * wordSize,
                        "local variable " + v.getVarName());
                }
            }
        }

        /** Emit code of function epilogue. */
        private void emitEpilogue() {
            backend.defineSym(frameSizeName(), frameSize());
            backend.emitLW(RA, FP, returnAddrOffset(func), "Get return address");
            backend.emitLW(FP, FP, controlLinkOffset(func),
                "Use control link to restore caller's fp");
            backend.emitADDI(SP, SP, frameSizeName(), "Restore stack pointer");
            backend.emitJR(RA, "Return to caller");
        }

        public Register genExprStmt(ExprStmt stmt) {
            stmt.expr.dispatch(this);
            return null;
        }

        public Register genNoneLiteral(NoneLiteral n) {
            backend.emitMV(A0, ZERO, "Load None");
            return A0;
        }

        public Register genIntLiteral(IntegerLiteral i) {
            backend.emitLI(A0, i.value, format("Load integer literal %d", i.value));
            return A0;
        }

        /**
         * Convert integer in {@code reg} to boxed type.
         *
         * @param reg Register holding integer value.
         */
        private void boxInt(Register reg) {
            if (reg != A0) {
                backend.emitMV(A0, reg, "Argument to makeint routine.");
            }
            backend.emitJAL(makeintLabel, "Box integer");
            if (reg != A0) {
                backend.emitMV(reg, A0, "Move result");
            }
        }

        public Register genBoolLiteral(BooleanLiteral b) {
            backend.emitLI(A0, b.value ? 1 : 0,
                format("Load boolean literal: %s", b.value));
            return A0;
        }

        /**
         * Convert boolean in {@code reg} to boxed type.
         *
         * @param reg Register holding boolean value.
         */
        private void boxBool(Register reg) {
            if (reg != A0) {
                backend.emitMV(A0, reg, "Argument to makebool");
            }
            backend.emitJAL(makeboolLabel, "Box boolean");
        }

        public Register genStringLiteral(StringLiteral s) {
            backend.emitLA(A0, constants.getStrConstant(s.value), "Load string literal");
            return A0;
        }

        /**
         * Emits code to create an object. Gets called in the case an ID of a
         * {@link CallExpr} refers to a {@link ClassInfo}. Returns the new object
         * reference; the int and bool constructors yield an unboxed 0.
         *
         * @param classInfo Class info to reference object prototype.
         * @return {@link #A0} that contains object reference.
         */
        private Register genConstructorCall(ClassInfo classInfo) {
            // Special cases: don't construct int (type tag 1) or bool (type tag 2), return 0.
            if (classInfo.getTypeTag() == 1
                || classInfo.getTypeTag() == 2) {
                // No object is allocated for these two type tags, and the unboxed value 0 is
                // returned directly.
                backend.emitMV(A0, ZERO, "Special cases: int and bool unboxed.");
                return A0;
            }

            backend.emitLA(A0, classInfo.getPrototypeLabel(),
                format("Load pointer to prototype of: %s", classInfo.getClassName()));

            backend.emitJAL(objectAllocLabel, "Allocate new object in A0");

            Register obj = A0;
            // The new object is saved on the stack because __init__ returns through A0. It is
            // popped after the argument slots are released.
            pushReg(obj);
            int pushedSlots = allocSlots(1);
            // The object is passed as the only argument, self, to __init__.
            storeArg(obj, 0);
            setSpToArgs();

            Register method = A1;
            String className = classInfo.getClassName();
            String funcName = "__init__";
            backend.emitLW(method, obj, getDispatchTableOffset(),
                "Load address of object's dispatch table");
            backend.emitLW(method, method, getMethodOffset(classInfo, funcName),
                format("Load address of method: %s.%s", className, funcName));
            backend.emitJALR(method, format("Invoke method: %s.%s", className, funcName));

            resetSp();
            popValues(pushedSlots);
            popReg(A0);
            return A0;
        }

        public Register genCallExpr(CallExpr callExpr) {
            SymbolInfo funcSymbol = this.symbols.get(callExpr.function.name);

            // May be a builtin function, user-defined function, or object
            // constructor. Handle the object constructor case.
            if (funcSymbol instanceof ClassInfo) {
                return genConstructorCall((ClassInfo) funcSymbol);
            }
            assert (funcSymbol instanceof FuncInfo) : "Semantic analysis ensures " +
                "that function exists";

            FuncInfo funcInfo = (FuncInfo) funcSymbol;
            FuncType funcType = (FuncType) callExpr.function.getInferredType();

            int pushedSlots;
            if (funcInfo.getDepth() > 0) {
                int fDepth = func.getDepth();
                int targetFuncDepth = funcInfo.getDepth();
                assert (fDepth >= targetFuncDepth - 1) : "Cannot invoke more " +
                    "than 1 extra depth down";

                // This is the number of static-link hops needed to reach the callee's parent
                // frame. A depth-2 function calling a depth-2 sibling needs 1 hop. Calling its own
                // depth-3 child needs 0 hops, so FP itself is passed.
                int staticLink = fDepth - targetFuncDepth + 1;
                assert (staticLink >= 0);
                Register out = T0;
                backend.emitMV(out, FP, format("Get static link to %s",
                    func.getFuncName()));

                FuncInfo current = func;
                FuncInfo next;
                while (staticLink > 0) {
                    next = current.getParentFuncInfo();
                    String comment = format("Get static link to %s",
                        current.getParentFuncInfo().getFuncName());
                    backend.emitLW(out, out, argsOffset(current), comment);
                    current = next;
                    --staticLink;
                }

                pushedSlots = allocSlots(1 + callExpr.args.size());
                // The static link goes in the highest argument slot, above all arguments, which
                // matches argsOffset in the callee.
                storeArg(out, callExpr.args.size());
            } else {
                pushedSlots = allocSlots(callExpr.args.size());
            }

            // All argument slots were reserved before evaluation, and nested calls only allocate
            // below them, so the stored arguments survive.
            for (int i = 0; i < callExpr.args.size(); i++) {
                Expr param = callExpr.args.get(i);
                Register out = param.dispatch(this);
                // Each argument is stored right after it is evaluated, because evaluating the next
                // one may reuse the same register.
                boxIfNeeded(out, funcType.getParamType(i), param.getInferredType());
                // Arguments are stored in reverse: the first argument gets the highest slot. After
                // setSpToArgs the last argument sits at SP, and the callee finds parameter 0
                // farthest from FP.
                storeArg(out, callExpr.args.size() - i - 1);
            }

            setSpToArgs();
            backend.emitJAL(funcInfo.getCodeLabel(), format("Invoke function: %s",
                funcInfo.getFuncName()));
            // SP is returned to the frame bottom. The argument slots are released only in the
            // bookkeeping, and no instruction is emitted for that.
            resetSp();
            popValues(pushedSlots);

            return A0;
        }

        public Register genReturn(ReturnStmt returnStmt) {
            if (returnStmt.value != null) {
                Register out = returnStmt.value.dispatch(this);
                boxIfNeeded(out, func.getReturnType(),
                    returnStmt.value.getInferredType());
                if (out != A0) {
                    backend.emitMV(A0, out, "Move return value to A0");
                }
            } else {
                backend.emitMV(A0, ZERO, "Returning None implicitly");
            }
            backend.emitJ(returnLabel, "Go to return");
            return null;
        }

        public Register genMethodCall(MethodCallExpr methodCallExpr) {
            Register obj = methodCallExpr.method.object.dispatch(this);
            FuncType funcType = (FuncType) methodCallExpr.method.getInferredType();
            int numArgs = methodCallExpr.args.size();

            // An int or bool receiver is boxed first, so the None check and the dispatch-table
            // lookup act on an object pointer.
            boxIfNeeded(obj, Type.OBJECT_TYPE,
                methodCallExpr.method.object.getInferredType());

            // Check that object is not None
            Label nonNone = generateLocalLabel();
            // The None check runs before any argument is evaluated, so an error here happens
            // before argument side effects.
            backend.emitBNEZ(obj, nonNone, "Ensure not None");
            backend.emitJ(noneErrorLabel, "Go to error handler");
            backend.emitLocalLabel(nonNone, "Not None");

            int pushedSlots = allocSlots(1 + numArgs);
            // The receiver takes the highest argument slot, above the numArgs explicit arguments.
            storeArg(obj, numArgs);

            for (int i = 0; i < methodCallExpr.args.size(); i++) {
                Expr expr = methodCallExpr.args.get(i);
                Register reg = expr.dispatch(this);
                // The parameter type index is shifted by one because parameter 0 is self.
                boxIfNeeded(reg, funcType.getParamType(i + 1),
                    expr.getInferredType());
                storeArg(reg, numArgs - i - 1);
            }

            // Fetch method address
            Register method = A1;
            // The receiver is reloaded from its argument slot because evaluating the arguments may
            // have overwritten A0.
            peekSlot(methodCallExpr.args.size(), A0);
            ClassInfo classInfo = getMemberClass(methodCallExpr.method);
            String className = classInfo.getClassName();
            String funcName = methodCallExpr.method.member.name;

            backend.emitLW(method, A0, getDispatchTableOffset(),
                "Load address of object's dispatch table");
            backend.emitLW(method, method, getMethodOffset(classInfo, funcName),
                format("Load address of method: %s.%s", className, funcName));

            setSpToArgs();
            backend.emitJALR(method, format("Invoke method: %s.%s", className,
                funcName));
            resetSp();
            popValues(pushedSlots);
            return A0;
        }

        /**
         * Generate code to access variable {@code id}. If {@code write == true}, then
         * the value of {@code val} is stored into the var {@code id}. Otherwise, the
         * value of {@code id} is stored into register {@code val}.
         *
         * @param id Identifier to access.
         * @param val Register for store/load.
         * @param write True if store.
         * @return Register storing access result.
         */
        private Register genVarAccess(Identifier id, Register val, boolean write) {
            SymbolInfo symbol = symbols.get(id.name);
            // The scratch register must differ from val, because a global store needs an address
            // register and the static-link walk must not clobber the value.
            Register tmpReg = val != T0 ? T0 : T1;

            if (symbol instanceof GlobalVarInfo) {
                GlobalVarInfo gVar = (GlobalVarInfo) symbol;
                Label label = gVar.getLabel();

                if (write) {
                    backend.emitSW(val, label, tmpReg, format(
                        "Assign global: %s (using tmp register)", gVar.getVarName()));
                } else {
                    backend.emitLW(val, label, format("Load global: %s",
                        gVar.getVarName()));
                }
            } else {
                StackVarInfo localVar = (StackVarInfo) symbol;
                String varName = localVar.getVarName();
                // This is the number of enclosing frames between the current function and the one
                // owning the variable. 0 means the variable is in the current frame.
                int staticLink = func.getDepth() -
                    localVar.getFuncInfo().getDepth();

                if (staticLink == 0) {
                    int varOffset = getVarOffset(func, varName);

                    if (write) {
                        backend.emitSW(val, FP, varOffset, format("Assign var: %s.%s",
                            func.getFuncName(), varName));
                    } else {
                        backend.emitLW(val, FP, varOffset, format("Load var: %s.%s",
                            func.getFuncName(), varName));
                    }
                } else {
                    FuncInfo current = func;
                    FuncInfo next = null;
                    Register out = FP;

                    // Each hop loads the parent frame pointer from the static-link slot above the
                    // current function's parameters.
                    while (staticLink > 0) {
                        next = current.getParentFuncInfo();
                        int links = argsOffset(current);
                        backend.emitLW(tmpReg, out, links, format("Load static link " +
                            "from %s to %s", current.getFuncName(),
                            next.getFuncName()));
                        current = next;
                        out = tmpReg;
                        --staticLink;
                    }

                    int varOffset = getVarOffset(current, varName);

                    String prefix = write ? "Assign" : "Load";
                    String comment = format("%s var: %s.%s", prefix,
                        current.getFuncName(), varName);

                    if (write) {
                        backend.emitSW(val, out, varOffset, comment);
                    } else {
                        backend.emitLW(val, out, varOffset, comment);
                    }
                }
            }
            return val;
        }

        public Register genIdentifier(Identifier id) {
            return genVarAccess(id, A0, false);
        }

        public Register genAssign(AssignStmt stmt) {
            List<Expr> targets = stmt.targets;
            Type valueType = stmt.value.getInferredType();

            int i = 0;
            for (Expr expr : targets) {
                if (i == 0) {
                    // The value is evaluated once. With several targets it is parked on the stack;
                    // middle targets peek it and the last target pops it, so the stack ends
                    // balanced.
                    assignTargets.value = stmt.value.dispatch(this);
                    if (targets.size() > 1) {
                        pushReg(assignTargets.value);
                    }
                } else {
                    // Storing to a target may clobber registers, so each later target reloads the
                    // value from the stack into A0.
                    assignTargets.value = A0;
                    if (i + 1 < targets.size()) {
                        peekSlot(0, assignTargets.value);
                    } else {
                        popReg(assignTargets.value);
                    }
                }
                ++i;
                AssignTarget target = expr.dispatch(assignTargets);
                target.store(assignTargets.value, valueType);
            }
            return null;
        }

        /**
         * Get the {@link ClassInfo} stored in the inferred type of {@code obj} within
         * {@code memberExpr} by fetching it from global symbols.
         *
         * @param memberExpr Expr with type info to get class from
         * @return Attribute/method.
         */
        private ClassInfo getMemberClass(MemberExpr memberExpr) {
            assert memberExpr.object.getInferredType() instanceof ClassValueType :
                "Type checker ensures that objects are of class type";
            String className = memberExpr.object.getInferredType().className();
            SymbolInfo symInfo = globalSymbols.get(className);
            assert symInfo instanceof ClassInfo :
                "Semantic analysis ensures that class exists";
            return (ClassInfo) symInfo;
        }

        /**
         * Generate code to access member variable {@code memberExpr}. If the value is
         * stored through {@link AssignTarget}, it is written into the member variable;
         * else, the member value is returned and stored in {@code val}.
         *
         * @param obj Receiver/object for {@code memberExpr}.
         * @param memberExpr Expr to access attribute.
         * @param val Register for store/load.
         * @param write True if store.
         * @return Register storing the resulting access.
         */
        private Register genAttrAccess(Register obj, MemberExpr memberExpr,
                Register val, boolean write) {
            ClassInfo classInfo = getMemberClass(memberExpr);
            String className = classInfo.getClassName();

            // Confirm that object is not None
            Label nonNone = generateLocalLabel();
            backend.emitBNEZ(obj, nonNone, "Ensure not None");
            backend.emitJ(noneErrorLabel, "Go to error handler");
            backend.emitLocalLabel(nonNone, "Not None");

            String attrName = memberExpr.member.name;
            int attrOffset = getAttrOffset(classInfo, attrName);

            if (write) {
                backend.emitSW(val, obj, attrOffset, format("Set attribute: %s.%s",
                    className, attrName));
            } else {
                backend.emitLW(val, obj, attrOffset, format("Get attribute: %s.%s",
                    className, attrName));
            }
            return val;
        }

        public Register genMemberExpr(MemberExpr memberExpr) {
            return genAttrAccess(memberExpr.object.dispatch(this), memberExpr,
                A0, false);
        }

        /**
         * Invoke the appropriate binary operator for {@code lhs},  which can be either
         * the int, bool, or str types.
         *
         * @param binaryExpr Expression with binary operator to invoke.
         * @return Register storing the resulting access.
         */
        public Register genBinaryExpr(BinaryExpr binaryExpr) {
            if ("is".equals(binaryExpr.operator)) {
                return genIsExpr(binaryExpr);
            }
            if (Type.INT_TYPE.equals(binaryExpr.left.getInferredType())) {
                assert Type.INT_TYPE.equals(binaryExpr.right.getInferredType()) :
                    "Type checking ensures both operands of binary expression are " +
                    "of same type";
                return genIntBinary(binaryExpr);
            } else if (Type.BOOL_TYPE.equals(binaryExpr.left.getInferredType())) {
                assert Type.BOOL_TYPE.equals(binaryExpr.right.getInferredType()) :
                    "Type checking ensures both operands of binary expression are " +
                    "of same type";
                return genBoolBinary(binaryExpr);
            } else if (Type.STR_TYPE.equals(binaryExpr.left.getInferredType())) {
                assert Type.STR_TYPE.equals(binaryExpr.right.getInferredType()) :
                    "Type checking ensures both operands of binary expression are " +
                    "of same type";
                return genStrBinary(binaryExpr);
            } else if (binaryExpr.left.getInferredType().isListType()) {
                assert binaryExpr.right.getInferredType().isListType() :
                    "Type checking ensures both operands of binary expression are " +
                    "of same type";
                return genListConcat(binaryExpr);
            } else {
                throw new Error("Unrecognized binary operand type: " +
                    binaryExpr.getInferredType());
            }
        }

        /**
         * Generation code for lhs is rhs, where lhs and rhs are objects in memory and
         * we must compare their pointers.
          */
        private Register genIsExpr(BinaryExpr binaryExpr) {
            // The left value is pushed because evaluating right may use the same registers.
            pushReg(binaryExpr.left.dispatch(this));
            Register right = binaryExpr.right.dispatch(this);
            // The left register is chosen so that it never coincides with the register holding
            // right.
            Register left = right != T0 ? T0 : T1;
            popReg(left);

            Register out = A0;
            backend.emitXOR(out, left, right, "Compare references");
            // The XOR is zero only for identical pointers, and SEQZ turns that into 1 for true.
            backend.emitSEQZ(out, out, "Operator is");
            return out;
        }

        /**
         * Invoke the appropriate binary operator for {@code lhs}, which must be of
         * int type.
         */
        private Register genIntBinary(BinaryExpr binaryExpr) {
            pushReg(binaryExpr.left.dispatch(this));
            Register right = binaryExpr.right.dispatch(this);
            Register left = right != T0 ? T0 : T1;
            popReg(left);

            Register out = A0;

            String op = binaryExpr.operator;
            switch (op) {
                case "+":
                    backend.emitADD(out, left, right, format("Operator %s", op));
                    break;
                case "-":
                    backend.emitSUB(out, left, right, format("Operator %s", op));
                    break;
                case "*":
                    backend.emitMUL(out, left, right, format("Operator %s", op));
                    break;
                case "//":
                    emitFloorDiv(out, left, right);
                    break;
                case "%":
                    emitModulo(out, left, right);
                    break;
                case "==":
                    backend.emitXOR(out, left, right, format("Operator %s", op));
                    backend.emitSEQZ(out, out, format("Operator %s (..contd)", op));
                    break;
                case "!=":
                    backend.emitXOR(out, left, right, format("Operator %s", op));
                    backend.emitSNEZ(out, out, format("Operator %s (..contd)", op));
                    break;
                case "<":
                    backend.emitSLT(out, left, right, format("Operator %s", op));
                    break;
                case "<=":
                    // a <= b is computed as not (b < a), using SLT with swapped operands followed
                    // by SEQZ.
                    backend.emitSLT(out, right, left, format("Operator %s", op));
                    backend.emitSEQZ(out, out, format("Operator %s (..contd)", op));
                    break;
                case ">":
                    backend.emitSLT(out, right, left, format("Operator %s", op));
                    break;
                case ">=":
                    // a >= b is computed as not (a < b).
                    backend.emitSLT(out, left, right, format("Operator %s", op));
                    backend.emitSEQZ(out, out, format("Operator %s (..contd)", op));
                    break;
                default:
                    throw new Error("Unrecognized integer binary operator: " + op);
            }
            return out;
        }

        /**
         * Emit code for floor division of int {@code left} // int {@code right} and
         * store into {@code out}.
         */
        private void emitFloorDiv(Register out, Register left, Register right) {
            // Ensure that right != 0.
            Label nonZero = generateLocalLabel();
            // The zero check must come before any DIV, since the divide-by-zero error path exits
            // through abortLabel.
            backend.emitBNEZ(right, nonZero,"Ensure non-zero divisor");
            backend.emitJ(divZeroErrorLabel, "Go to error handler");
            backend.emitLocalLabel(nonZero, "Divisor is non-zero");

            Label end = generateLocalLabel();
            Label adjustLeft = generateLocalLabel();
            Label divide = generateLocalLabel();

            // prepare temp register, T2
            Register tmp = T2;
            // 0 // right is 0 whatever the sign of right, so a zero dividend is never adjusted.
            backend.emitBEQZ(left, divide, "No adjustment for a zero dividend");
            // The XOR of two values is negative exactly when their signs differ. Hardware DIV
            // truncates toward zero, which matches floor division only when the signs agree.
            backend.emitXOR(tmp, left, right, "Check for same sign");
            backend.emitBLTZ(tmp, adjustLeft, "If !=, need to adjust left" +
                " operand");

            // operands are both pos. or both neg., or left is 0; left / right >= 0
            backend.emitLocalLabel(divide, null);
            backend.emitDIV(out, left, right, "Operator //");
            backend.emitJ(end, null);
            backend.emitLocalLabel(adjustLeft, "Operands have differing signs");

            // tmp = 1 if right >= 0 else -1
            backend.emitSLT(tmp, ZERO, right, "tmp = 1 if right > 0 else 0");
            backend.emitADD(tmp, tmp, tmp, "tmp *= 2");
            backend.emitADDI(tmp, tmp, -1, "tmp = 1 if right>=0 else -1");

            backend.emitADD(tmp, left, tmp, "Adjust left operand");

            backend.emitDIV(tmp, tmp, right, "Adjusted division, toward 0");
            backend.emitADDI(out, tmp, -1, "Complete division when signs !=");
            backend.emitLocalLabel(end, "End of //");
        }

        /**
         * Emit code for remainder operation int {@code left} % int {@code right} and
         * store into {@code out}.
         */
        private void emitModulo(Register out, Register left, Register right) {
            // Ensure that right != 0
            Label nonZero = generateLocalLabel();
            backend.emitBNEZ(right, nonZero,"Ensure non-zero divisor");
            backend.emitJ(divZeroErrorLabel, "Go to error handler");
            backend.emitLocalLabel(nonZero, "Divisor is non-zero");

            Register tmp = T2;
            Register sgn = T3;
            Label storeResult = generateLocalLabel();
            Label end = generateLocalLabel();

            // REM takes the sign of the dividend, while the result must take the divisor's sign.
            // For -7 % 2: rem is -1, its sign differs from 2, and -1 + 2 gives 1.
            backend.emitREM(tmp, left, right, "Operator rem");
            // A zero remainder is returned unchanged, since adding right there would give right
            // instead of 0.
            backend.emitBEQZ(tmp, storeResult, "If no remainder, no adjustment");
            backend.emitXOR(sgn, tmp, right, "Check for differing signs.");
            backend.emitBGEZ(sgn, storeResult, "Don't adjust if signs equal.");
            backend.emitADD(out, tmp, right, "Adjust");
            backend.emitJ(end, null);
            backend.emitLocalLabel(storeResult, "Store result");
            backend.emitMV(out, tmp, null);
            backend.emitLocalLabel(end, "End of %");
        }

        /**
         * Invoke the appropriate binary operator for {@code binaryExpr}, which should
         * have a bool type for lhs and rhs after type analysis.
         *
         * @return Register storing the result.
         */
        private Register genBoolBinary(BinaryExpr binaryExpr) {
            String op = binaryExpr.operator;
            boolean isAndOp = "and".equals(op);
            boolean isOrOp = "or".equals(op);

            if (isAndOp || isOrOp) {
                // Short-circuit: when the left operand decides the result, the right operand is
                // never evaluated.
                Label skipLabel = generateLocalLabel();
                Register left = binaryExpr.left.dispatch(this);
                if (isAndOp) {
                    backend.emitBEQZ(left, skipLabel,
                        "Operator and: short-circuit left operand");
                } else {
                    assert isOrOp : "Short-circuiting operand must be one of (and, or)";
                    backend.emitBNEZ(left, skipLabel,
                        "Operator or: short-circuit left operand");
                }

                Register right = binaryExpr.right.dispatch(this);
                backend.emitLocalLabel(skipLabel, format("Done evaluating operator: %s",
                    op));
                return right;
            } else {
                pushReg(binaryExpr.left.dispatch(this));
                Register right = binaryExpr.right.dispatch(this);
                Register left = right != T0 ? T0 : T1;
                popReg(left);
                Register out = A0;
                if ("==".equals(op)) {
                    // Left is normalized to 0/1 and right is flipped to !right, so the XOR is 1
                    // exactly when they are equal. For example, 1 == 1 gives 1 XOR 0 = 1.
                    backend.emitSNEZ(left, left, "Ensure that operand for == is 1 or 0");
                    backend.emitSEQZ(right, right, "Ensure that operand for == is 0 " +
                        "or 1" + " (flipped)");
                    backend.emitXOR(out, left, right, "Operator ==");
                } else if ("!=".equals(op)) {
                    backend.emitSNEZ(left, left, "Ensure that operand for != is 1 or 0");
                    backend.emitSNEZ(right, right, "Ensure that operand for != is 1 or 0");
                    backend.emitXOR(out, left, right, "Operator !=");
                } else {
                    throw new Error("Unrecognized boolean binary operator: " + op);
                }
                return out;
            }
        }

        public Register genUnaryExpr(UnaryExpr unaryExpr) {
            Register out = unaryExpr.operand.dispatch(this);
            if ("not".equals(unaryExpr.operator)) {
                backend.emitSEQZ(out, out, "Logical not");
            } else {
                assert ("-".equals(unaryExpr.operator));
                backend.emitSUB(out, ZERO, out, "Unary negation");
            }
            return out;
        }

        public Register genIfExpr(IfExpr ifExpr) {
            Register out = A0;
            Label elseLabel = generateLocalLabel();
            Label endLabel = generateLocalLabel();

            Type gotType = ifExpr.getInferredType();
            // Only the false label is given, so the true case falls through into the then
            // expression.
            condEmitter.emitCondition(ifExpr.condition, null, elseLabel);

            // then expression
            backend.emitMV(out, ifExpr.thenExpr.dispatch(this), "Set result from 'then' " +
                "expression");
            // Both branches box into the expression's type, so A0 holds a value of the same
            // representation on either path.
            boxIfNeeded(out, gotType, ifExpr.thenExpr.getInferredType());
            backend.emitJ(endLabel, null);

            // else expression
            backend.emitLocalLabel(elseLabel, "Else part");
            backend.emitMV(out, ifExpr.elseExpr.dispatch(this), "Set result from 'else' " +
                "expression");
            boxIfNeeded(out, gotType, ifExpr.elseExpr.getInferredType());
            backend.emitLocalLabel(endLabel, "End of if-else expression");

            return out;
        }


        public Register genIfStmt(IfStmt ifStmt) {
            Label endLabel = generateLocalLabel();
            // Without an else branch the false branch jumps straight to the end, and no extra jump
            // is emitted after the then body.
            Label elseLabel = ifStmt.elseBody.isEmpty() ? endLabel : generateLocalLabel();

            condEmitter.emitCondition(ifStmt.condition, null, elseLabel);
            for (Stmt stmt : ifStmt.thenBody) {
                stmt.dispatch(this);
            }

            if (elseLabel != endLabel) {
                backend.emitJ(endLabel, "Then body complete; jump to end-if");
                backend.emitLocalLabel(elseLabel, "Else body");
                for (Stmt stmt : ifStmt.elseBody) {
                    stmt.dispatch(this);
                }
            }
            backend.emitLocalLabel(endLabel, "End of if-else statement");
            return null;
        }


        public Register genForStmt(ForStmt forStmt) {
            if (forStmt.iterable.getInferredType().isListType()) {
                genListFor(forStmt);
            } else {
                assert Type.STR_TYPE.equals(forStmt.iterable.getInferredType()) :
                    "Type checker ensures that for loop is iterable";
                genStrFor(forStmt);
            }
            return null;
        }

        public Register genWhileStmt(WhileStmt whileStmt) {
            Label whileLabel = generateLocalLabel();
            Label conditionLabel = generateLocalLabel();

            // The test is placed at the bottom, so each iteration costs one conditional branch.
            // The first jump enters at the test, so a false condition runs the body zero times.
            backend.emitJ(conditionLabel, "Jump to loop test");
            backend.emitLocalLabel(whileLabel, "Top of while loop");
            for (Stmt stmt : whileStmt.body) {
                stmt.dispatch(this);
            }
            backend.emitLocalLabel(conditionLabel, "Test loop condition");
            // Only a true label is passed: the loop branches back when the condition holds and
            // falls through when it does not.
            condEmitter.emitCondition(whileStmt.condition, whileLabel, null);
            return null;
        }

        public Register genListExpr(ListExpr listExpr) {
            int length = listExpr.elements.size();
            int pushedSlots = allocSlots(1 + length);
            for (int i = 0; i < length; i++) {
                Expr elem = listExpr.elements.get(i);
                Register out = listExpr.elements.get(i).dispatch(this);
                boxIfNeeded(out, listExpr.getInferredType().elementType(),
                    elem.getInferredType());
                // Element i goes to slot length - i, and the length is placed at slot 0 below them
                // all, at SP when the call is made.
                storeArg(out, length - i);
            }

            backend.emitLI(A0, length, "Pass list length");
            storeArg(A0, 0);
            setSpToArgs();
            backend.emitJAL(conslistLabel, "Move values to new list object");
            resetSp();
            popValues(pushedSlots);
            return A0;
        }

        /**
         * Generate code to access the list element at {@code idx}. If {@code write}
         * is true, the value in {@code val} is written into the element; else, the
         * element value is loaded into {@code val}.
         *
         * @param list Register holding the list object.
         * @param idx Register holding the index.
         * @param val Register for store/load.
         * @param write True if store.
         * @return Register storing the resulting access.
         */
        private Register genListAccess(Register list, Register idx, Register val,
            boolean write) {
            // Confirm that obj is not None
            Label nonNone = generateLocalLabel();
            backend.emitBNEZ(list, nonNone, "Ensure not None");
            backend.emitJ(noneErrorLabel, "Go to error handler");
            backend.emitLocalLabel(nonNone, "Not None");

            Register tmp = allocTemp(list, idx, val); // just needs to be a temporary

            // check bounds
            Label withinBounds = generateLocalLabel();
            int listOffset = getAttrOffset(listClass, "__len__");
            backend.emitLW(tmp, list, listOffset, "Load attribute: __len__");
            // The compare is unsigned, so a negative index reads as a huge value and fails too.
            // One branch checks both 0 <= idx and idx < len.
            backend.emitBLTU(idx, tmp, withinBounds, "Ensure 0 <= index < len");
            backend.emitJ(indexErrorLabel, "Go to error handler");
            backend.emitLocalLabel(withinBounds, "Index within bounds");

            // elem = list + ((idx + alignWords) * wordSize)
            backend.emitADDI(idx, idx, alignWords, "Compute list element offset in words");
            backend.emitLI(tmp, wordSize, "Word size in bytes");
            backend.emitMUL(idx, idx, tmp, "Compute list element offset in bytes");
            backend.emitADD(idx, list, idx, "Pointer to list element");

            if (write) {
                backend.emitSW(val, idx, 0, "Set list element");
            } else {
                backend.emitLW(val, idx, 0, "Get list element");
            }

            return val;
        }

        public Register genIndexExpr(IndexExpr indexExpr) {
            if (indexExpr.list.getInferredType().isListType()) {
                pushReg(indexExpr.list.dispatch(this));
                Register out = indexExpr.index.dispatch(this);
                // The list register is chosen not to coincide with the index register.
                Register list = out != A0 ? A0 : A1;
                popReg(list);
                return genListAccess(list, out, A0, false);
            }

            assert Type.STR_TYPE.equals(indexExpr.getInferredType()) :
                "Type checker ensures that IndexExpr is only on list or str type";
            pushReg(indexExpr.list.dispatch(this));
            Register out = indexExpr.index.dispatch(this);
            Register string = out != A0 ? A0 : A1;
            // The string is peeked, not popped: genStrCharAccess expects the index on top and the
            // string beneath it.
            peekSlot(0, string);
            // The temporary must differ from the index register.
            Register len = allocTemp(out);
            Label withinBounds = generateLocalLabel();
            int strlenOffset = getAttrOffset(strClass, "__len__");
            backend.emitLW(len, string, strlenOffset, "Load attribute: __len__");
            backend.emitBLTU(out, len, withinBounds, "Ensure 0 <= idx < len");
            backend.emitJ(indexErrorLabel, "Go to error handler");
            backend.emitLocalLabel(withinBounds, "Index within bounds");

            pushReg(out);
            out = genStrCharAccess(false);
            // genStrCharAccess pops the index itself, so only the string slot is left to release
            // here.
            popValues(1);
            return out;
        }

        /**
         * Emit code for Concat(left, right): the conversion routines for the left and
         * right element types and both lists are passed as arguments to the runtime
         * concatenation routine.
         *
         * @param binaryExpr Binary expression.
         * @return {@link #A0} containing address of concatenated value.
         */
        private Register genListConcat(BinaryExpr binaryExpr) {
            assert binaryExpr.operator.equals("+") :
                "Concat is the only list operator";

            // left and right pushed onto stack, result -> A0
            int pushCnt = allocSlots(4);

            ValueType leftType = binaryExpr.left.getInferredType().elementType();
            ValueType rightType = binaryExpr.right.getInferredType().elementType();
            ValueType listType = binaryExpr.getInferredType().elementType();

            // The argument order from the top slot down is: left conversion, right conversion,
            // left list, right list. Each value is stored immediately because selectConversion and
            // the evaluations share T0 and A0.
            storeArg(selectConversion(listType, leftType), 3);
            storeArg(selectConversion(listType, rightType), 2);
            storeArg(binaryExpr.left.dispatch(this), 1);
            storeArg(binaryExpr.right.dispatch(this), 0);

            setSpToArgs();
            backend.emitJAL(concatLabel, "Call runtime concatenation routine.");
            resetSp();
            popValues(pushCnt);
            return A0;
        }

        /**
         * Return code address of function that converts an element of type {@code b}
         * to type {@code a}. Does not modify current SP.
         *
         * @param a List type of parent.
         * @param b List type of child.
         * @return Function code pointer to conversion function.
         */
        private Register selectConversion(Type a, Type b) {
            Register out = T0;
            // When the element types already match, the identity routine is used. Only unboxed int
            // or bool elements are wrapped when the result element type differs.
            if (a.equals(b)) {
                backend.emitLA(out, noconvLabel, "Identity conversion");
            } else {
                if (b.equals(Type.INT_TYPE)) {
                    backend.emitLA(out, makeintLabel, "Wrap integer conversion");
                } else if (b.equals(Type.BOOL_TYPE)) {
                    backend.emitLA(out, makeboolLabel, "Wrap bool conversion");
                } else {
                    backend.emitLA(out, noconvLabel, "Identity conversion");
                }
            }
            return out;
        }

        /**
         * Emit the body of a list-based for loop.
         *
         * @param forStmt For statement to unwrap to loop.
         */
        private void genListFor(ForStmt forStmt) {
            // The iterable object and the loop index are kept on the stack.
            Register out = forStmt.iterable.dispatch(this);
            ValueType elemType = forStmt.iterable.getInferredType().elementType();

            // Check that list is not None
            Label nonNone = generateLocalLabel();
            // The None check is done once before the loop, on the evaluated iterable.
            backend.emitBNEZ(out, nonNone, "Ensure not None");
            backend.emitJ(noneErrorLabel, "Go to error handler");
            backend.emitLocalLabel(nonNone, "Not None");

            // Allocate idx var.
            pushReg(out);
            Register idxReg = T1;

            backend.emitMV(idxReg, ZERO, "Initialize for-loop index");
            pushReg(idxReg);

            Label forLoop = generateLocalLabel();
            Label forEnd = generateLocalLabel();

            backend.emitLocalLabel(forLoop, "for-loop header");

            // check if idx < len
            idxReg = T1;
            // The index is popped at the header and the incremented value pushed back below, so
            // each iteration leaves the same two slots.
            popReg(idxReg);
            Register list = T0;
            peekSlot(0, list);
            Register len = T2;
            int lenOffset = getAttrOffset(listClass, "__len__");
            backend.emitLW(len, list, lenOffset, "Get attribute __len__");
            // The compare is unsigned. The list length is reloaded every iteration, so changes to
            // the list during the body are seen.
            backend.emitBGEU(idxReg, len, forEnd, "Exit loop if idx >= len(iter)");

            len = out = null;

            // increment idx var
            Register tmpReg = T2; // just needs a free register that is not out
            backend.emitADDI(idxReg, idxReg, 1, "Increment idx");
            pushReg(idxReg);

            // idx was already incremented, so add one word less than the header size
            backend.emitADDI(idxReg, idxReg, alignWords - 1,
                "Compute list element offset in words");
            backend.emitLI(tmpReg, wordSize, "Word size in bytes");
            backend.emitMUL(idxReg, idxReg, tmpReg, "Compute list element offset in "
                + "bytes");
            backend.emitADD(idxReg, list, idxReg, "Pointer to list element");

            idxReg = tmpReg = list = null;

            // load list element
            Register elem = T0;
            // T1 now holds the element address, not the index; the incremented index is already
            // saved on the stack.
            backend.emitLW(elem, T1, 0, "Get list element");
            new IdentifierTarget(forStmt.identifier).store(elem, elemType);
            elem = null;

            // loop contents
            for (Stmt stmt : forStmt.body) {
                stmt.dispatch(this);
            }

            backend.emitJ(forLoop, "Loop back to header");
            backend.emitLocalLabel(forEnd, "for-loop footer");
            // On exit the index was popped at the header, so only the list slot remains to
            // release.
            popValues(1);
        }

        /**
         * Invoke the appropriate binary operator for {@code binaryExpr}, which should
         * have a str type for lhs and rhs after type analysis.
         *
         * @return Register storing the binary result.
         */
        private Register genStrBinary(BinaryExpr binaryExpr) {
            if ("==".equals(binaryExpr.operator) || "!=".equals(binaryExpr.operator)) {
                return genStrCompare(binaryExpr);
            }
            assert "+".equals(binaryExpr.operator) :
                "Type checker ensures str operators are only ==/!=/+";
            return genStrConcat(binaryExpr);
        }

        /**
         * Compare strings S1 and S2 by equality. The expression S1 {@code op} S2 is
         * false if the strings are of different lengths. Two strings of same length
         * match if they have equal characters at every index.
         *
         * @param binaryExpr Binary expression to test.
         * @return Return {@link #A0} storing boolean result of comparison.
         */
        private Register genStrCompare(BinaryExpr binaryExpr) {
            int pushCnt = allocSlots(2);
            storeArg(binaryExpr.left.dispatch(this), 1);
            storeArg(binaryExpr.right.dispatch(this), 0);
            setSpToArgs();
            backend.emitJAL("==".equals(binaryExpr.operator) ? streqlLabel : strneqlLabel,
                "Call string == function");
            resetSp();
            popValues(pushCnt);
            return A0;
        }

        /**
         * Concatenate strings S1 and S2 in order to create a new String object.
         *
         * @param binaryExpr Binary expression to concat.
         * @return Return {@link #A0} storing the returned string.
         */
        private Register genStrConcat(BinaryExpr binaryExpr) {
            int pushCnt = allocSlots(2);
            storeArg(binaryExpr.left.dispatch(this), 1);
            storeArg(binaryExpr.right.dispatch(this), 0);
            setSpToArgs();
            backend.emitJAL(strcatLabel, "Call string concatenation function");
            resetSp();
            popValues(pushCnt);
            return A0;
        }

        /**
         * Get the address in the single-character table of the character at the
         * index popped from the stack, in the string held in the slot below it.
         *
         * @param incIdx Push the incremented index back onto the stack.
         */
        private Register genStrCharAccess(boolean incIdx) {
            Register stringPtr = A1;
            Register outIdxWord = T0;
            Register tmpReg = T1;
            Register outAddr = A0;

            int strlenOffset = getAttrOffset(strClass, "__len__");
            int strHeaderOffset = alignWords * wordSize;
            charTableUsed = true;
            // The index must be on top of the stack with the string in the slot just below it. The
            // index is popped here and the string is only peeked, so the string stays on the
            // stack.
            popReg(outIdxWord);

            peekSlot(0, stringPtr);
            // In the loop case the incremented index is pushed back into the same slot, so the
            // stack shape stays string plus index for the next iteration.
            if (incIdx) {
                backend.emitADDI(tmpReg, outIdxWord, 1,
                    "Increment index for next iteration");
                pushReg(tmpReg);
            }

            // allChars + character * (size of a single-char string object)
            backend.emitADDI(outIdxWord, outIdxWord, strHeaderOffset,
                "Convert index to offset to char in bytes");
            backend.emitADD(outIdxWord, stringPtr, outIdxWord, "Get pointer to char");
            backend.emitLBU(outIdxWord, outIdxWord, 0, "Load character");
            // Each single-char string object in the table takes (4 + 1) * 4 = 20 bytes, so
            // character code c maps to allChars + 20 * c.
            backend.emitLI(tmpReg, (alignWords + 1) * wordSize, null);
            backend.emitMUL(outIdxWord, outIdxWord, tmpReg, "Multiply by size of string " +
                "object");
            backend.emitLA(outAddr, allCharsLabel, "Index into single-char table");
            backend.emitADD(outAddr, outAddr, outIdxWord, null);
            return outAddr;
        }

        /**
         * Emit the body of a str-based for loop. Contents are very similar to
         * {@link #genListFor}. Result string S1 stored on the stack, and index I on the
         * stack above it.
         *
         * @param forStmt For statement to perform iterations.
         */
        private void genStrFor(ForStmt forStmt) {
            pushReg(forStmt.iterable.dispatch(this));

            Register idxReg = T1;
            backend.emitMV(idxReg, ZERO, "Initialize for-loop index");

            pushReg(idxReg);

            Label forLoop = generateLocalLabel();
            Label forEnd = generateLocalLabel();

            backend.emitLocalLabel(forLoop, "for-loop header");

            // check if idx < len
            idxReg = T1;
            // The index is peeked here; genStrCharAccess then pops it and pushes the incremented
            // value.
            peekSlot(0, idxReg);

            Register string = T0;
            peekSlot(1, string);
            Register len = T2;
            int lenOffset = getAttrOffset(listClass, "__len__");
            backend.emitLW(len, string, lenOffset, "Get attribute __len__");
            backend.emitBGEU(idxReg, len, forEnd, "Exit loop if idx >= len(iter)");
            idxReg = string = len = null;

            Register out = genStrCharAccess(true);
            new IdentifierTarget(forStmt.identifier).store(out, Type.STR_TYPE);

            // loop contents
            for (Stmt stmt : forStmt.body) {
                stmt.dispatch(this);
            }

            backend.emitJ(forLoop, "Loop back to header");
            backend.emitLocalLabel(forEnd, "for-loop footer");
            // Both the string and the index slot remain on exit, since the header only peeks.
            popValues(2);
        }

        /**
         * Generate code to store value in {@code reg} with type {@code gotType} to the
         * space/register holding a value of type {@code wantType}. If they are of
         * different types, {@code reg} is boxed instead.
         *
         * @param reg Register storing value to box.
         * @param wantType Target type to convert to.
         * @param gotType Type currently stored.
         */
        private void boxIfNeeded(Register reg, Type wantType, Type gotType) {
            // Only int and bool are ever held unboxed. They are boxed when the destination type is
            // anything else, for example storing an int into an object variable.
            if (gotType.equals(Type.INT_TYPE)) {
                if (!wantType.equals(Type.INT_TYPE)) {
                    boxInt(reg);
                    if (reg != A0) {
                        backend.emitMV(reg, A0, null);
                    }
                }
            } else if (gotType.equals(Type.BOOL_TYPE)) {
                if (!wantType.equals(Type.BOOL_TYPE)) {
                    boxBool(reg);
                    if (reg != A0) {
                        backend.emitMV(reg, A0, null);
                    }
                }
            }
        }

        /**
         * Push the value in {@code rs} to the next frame pointer slot, and increment
         * {@code stackDepth}.
         *
         * @param rs Source register to copy.
         */
        private void pushReg(Register rs) {
            // maxStackDepth tracks the deepest slot ever used, which later sets the frame size.
            ++stackDepth;

            if (stackDepth > maxStackDepth) {
                maxStackDepth = stackDepth;
            }
            // Slot d is at FP - d words, so a push writes to the new deepest slot.
            backend.emitSW(rs, FP, -stackDepth * wordSize, format("Push on stack " +
                "slot %d", stackDepth));
        }

        /**
         * Store the value in {@code rs} into the stack slot indexed by {@code k}
         * relative to the current stack depth at this point, - {@code stackDepth}, does
         * not increment/decrement {@code stackDepth}.
         * <p>
         * {@code k} starts at the last slot allocated by the function, and increments
         * down to 0.
         *
         * @param rs The argument value located at (FP - {@code stackDepth} + {@code k}).
         * @param k Stack slot index from end of current frame.
         */
        private void storeArg(Register rs, int k) {
            // k must stay inside the slots counted by maxStackDepth, beyond the two saved words.
            assert k + 2 < maxStackDepth : "Invalid stack location";
            // Slot k counted from the deepest slot is at FP - (stackDepth - k) words, so k = 0 is
            // the word at SP after setSpToArgs.
            backend.emitSW(rs, FP, (k - stackDepth) * wordSize,
                format("Push argument %d from last.", k));
        }

        /**
         * Pop the frame pointer into {@code rd} register, and decrement {@code
         * stackDepth}.
         *
         * <p> Assume {@code rd} does not have to be saved.
         * @param rd Destination register to receive the popped value.
         */
        private void popReg(Register rd) {
            backend.emitLW(rd, FP, -stackDepth * wordSize, format("Pop stack " +
                "slot %d", stackDepth));
            --stackDepth;
        }

        /** Reduce stack depth by {@code numValues} to free stack memory. */
        private void popValues(int numValues) {
            // Only the bookkeeping changes; no instruction is emitted and the slot contents are
            // left as they are.
            stackDepth -= numValues;
        }

        /**
         * Reserve stack memory for the next frame but do not overwrite existing values.
         *
         * @param n Number of slots to reserve.
         * @return Reserved stack slot count to be freed.
         */
        private int allocSlots(int n) {
            final int prevStackDepth = stackDepth;
            stackDepth = stackDepth + n;
            // Rounds the slot count up to a 16-byte boundary. With wordSize 4, stackDepth 5 and n
            // = 2: 7 slots is 28 bytes, and (28 + 15) & ~15 is 32 bytes, so stackDepth becomes 8
            // slots and 3 is returned for the later popValues.
            stackDepth = (wordSize * stackDepth + 15) & ~15;
            stackDepth /= wordSize;
            if (stackDepth > maxStackDepth) {
                maxStackDepth = stackDepth;
            }
            // The caller must free exactly this count, which includes the padding slots, not just
            // n.
            return stackDepth - prevStackDepth;
        }

        /** Return ({@code k} + 1)-th slot from the top of the stack. */
        private void peekSlot(int k, Register rd) {
            int pos = stackDepth - (k + 1);
            // Slot k from the top is at FP - (stackDepth - k) words. The value stays on the stack.
            backend.emitLW(rd, FP, (k - stackDepth) * wordSize,
                format("Peek stack slot %d", pos));
        }

        private void setSpToArgs() {
            // SP points at the deepest used slot, so a call's frame starts below every live
            // temporary.
            backend.emitADDI(SP, FP, -stackDepth * wordSize,
                "Set SP to last argument.");
        }

        private void resetSp() {
            // The frame size is still symbolic here, so the instruction is emitted as text.
            backend.emitInsn(String.format("addi sp, fp, -%s", frameSizeName()),
                "Set SP to stack frame top.");
        }

        /**
         * Get the frame size of our function: the maximum stack depth rounded up to
         * a multiple of 4 words.
         *
         * @return Frame size in bytes.
         */
        int frameSize() {
            // In Java '+' binds tighter than '&', so this is (maxStackDepth + 3) & ~3: the slot
            // count rounded up to a multiple of 4 words. For example, 9 slots becomes 12 slots,
            // which is 48 bytes.
            return (maxStackDepth + 3 & ~3) * wordSize;
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(WhileStmt whileStmt) {
            return genWhileStmt(whileStmt);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(UnaryExpr unaryExpr) {
            return genUnaryExpr(unaryExpr);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(StringLiteral s) {
            return genStringLiteral(s);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(ReturnStmt returnStmt) {
            return genReturn(returnStmt);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(NoneLiteral n) {
            return genNoneLiteral(n);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(MethodCallExpr methodCallExpr) {
            return genMethodCall(methodCallExpr);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(MemberExpr memberExpr) {
            return genMemberExpr(memberExpr);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(ListExpr listExpr) {
            return genListExpr(listExpr);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(IntegerLiteral intLiteral) {
            return genIntLiteral(intLiteral);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(IndexExpr indexExpr) {
            return genIndexExpr(indexExpr);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(IfStmt ifStmt) {
            return genIfStmt(ifStmt);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(IfExpr ifExpr) {
            return genIfExpr(ifExpr);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(Identifier id) {
            return genIdentifier(id);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(ForStmt forStmt) {
            return genForStmt(forStmt);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(ExprStmt stmt) {
            return genExprStmt(stmt);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(CallExpr callExpr) {
            return genCallExpr(callExpr);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(BooleanLiteral b) {
            return genBoolLiteral(b);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(BinaryExpr binaryExpr) {
            return genBinaryExpr(binaryExpr);
        }

        /** Dispatches the node to the right method. */
        @Override
        public Register analyze(AssignStmt stmt) {
            return genAssign(stmt);
        }

        /**
         * For assign statements, the lhs either refers to a variable (global/local),
         * member expression to access fields, or list elements on valid indices.
         */
        private class AssignTargetAnalyzer extends AbstractNodeAnalyzer<AssignTarget> {
            /** Register holding the value being assigned. */
            private Register value;

            public AssignTarget forIdentifier(Identifier lhs) {
                return new IdentifierTarget(lhs);
            }

            public AssignTarget forMember(MemberExpr lhs) {
                return new MemberTarget(lhs);
            }

            public AssignTarget forIndex(IndexExpr lhs) {
                assert lhs.list.getInferredType().isListType() :
                    "Type checker ensures that index assign is only on list type";
                return new IndexTarget(lhs);
            }

            @Override
            public AssignTarget analyze(MemberExpr lhs) {
                return forMember(lhs);
            }

            @Override
            public AssignTarget analyze(IndexExpr lhs) {
                return forIndex(lhs);
            }

            @Override
            public AssignTarget analyze(Identifier lhs) {
                return forIdentifier(lhs);
            }
        }

        /** Handle control flow for logical operations. */
        private class CondBranchEmitter extends AbstractNodeAnalyzer<Void> {
            /** When true, jump to true case. */
            protected Label trueLabel;

            /** When false, jump to an alternate case to avoid true. */
            protected Label falseLabel;

            Void emitCondition(Node cond, Label trueLabel, Label falseLabel) {
                // At least one label must be given. A null label means fall through in that case.
                assert trueLabel != null || falseLabel != null;

                // The labels are saved and restored so that nested conditions (not/and/or) can
                // retarget them temporarily.
                Label origTrueLabel = this.trueLabel;
                Label origFalseLabel = this.falseLabel;

                this.trueLabel = trueLabel;
                this.falseLabel = falseLabel;

                cond.dispatch(this);

                this.trueLabel = origTrueLabel;
                this.falseLabel = origFalseLabel;
                return null;
            }

            public Void emitTruthTest(Node node) {
                Register cond = node.dispatch(FrameEmitter.this);
                if (falseLabel != null) {
                    backend.emitBEQZ(cond, falseLabel, "Branch on false.");
                    if (trueLabel != null) {
                        backend.emitJ(trueLabel, null);
                    }
                } else if (trueLabel != null) {
                    backend.emitBNEZ(cond, trueLabel, "Branch on true.");
                    if (falseLabel != null) {
                        backend.emitJ(falseLabel, null);
                    }
                }
                return null;
            }

            public Void emitBoolConst(BooleanLiteral boolLiteral) {
                if (boolLiteral.value) {
                    if (trueLabel != null) {
                        backend.emitJ(trueLabel,"Branch on true.");
                    }
                } else {
                    if (falseLabel != null) {
                        backend.emitJ(falseLabel,"Branch on false.");
                    }
                }
                return null;
            }

            public Void emitUnaryCond(UnaryExpr unaryExpr) {
                if ("not".equals(unaryExpr.operator)) {
                    // 'not' is handled by swapping the targets, so no value is computed.
                    return emitCondition(unaryExpr.operand, falseLabel, trueLabel);
                } else {
                    return emitTruthTest(unaryExpr);
                }
            }

            public Void emitBinaryCond(BinaryExpr binaryExpr) {
                switch (binaryExpr.operator) {
                    case "==":
                    case "!=":
                        Type lt = binaryExpr.left.getInferredType();
                        // Only int and bool equality fall through to a direct compare-and-branch.
                        // Other types, such as str, take the value-producing path and then test
                        // it.
                        if (!Type.INT_TYPE.equals(lt) && !Type.BOOL_TYPE.equals(lt)) {
                            return emitTruthTest(binaryExpr);
                        }
                    case "<":
                    case "<=":
                    case ">":
                    case ">=":
                        return emitCompareBranch(binaryExpr);
                    case "is": {
                        Register left = binaryExpr.left.dispatch(FrameEmitter.this);
                        pushReg(left);
                        Register right = binaryExpr.right.dispatch(FrameEmitter.this);
                        Register out = right != T0 ? T0 : T1;
                        popReg(out);
                        if (trueLabel != null) {
                            backend.emitBEQ(out, right, trueLabel,
                                "Branch if equal pointers");
                            if (falseLabel != null) {
                                backend.emitJ(falseLabel, null);
                            }
                        } else {
                            backend.emitBNE(out, right, falseLabel,
                                "Branch if unequal pointers");
                            if (trueLabel != null) {
                                backend.emitJ(trueLabel, null);
                            }
                        }
                        return null;
                    }
                    case "and": {
                        Label next;
                        // If the left operand is false, control goes to the false target. With no
                        // false target, it goes to a label after the right operand, so the whole
                        // condition falls through as false.
                        if (falseLabel == null) {
                            next = generateLocalLabel();
                        } else {
                            next = falseLabel;
                        }
                        emitCondition(binaryExpr.left, null, next);
                        // The right operand decides the outcome with the caller's original labels
                        // still in place.
                        binaryExpr.right.dispatch(this);
                        if (falseLabel == null) {
                            backend.emitLocalLabel(next, null);
                        }
                        return null;
                    }
                    case "or": {
                        Label next;
                        // If the left operand is true, control jumps to the true target, or past
                        // the right operand when the true target is null.
                        if (trueLabel == null) {
                            next = generateLocalLabel();
                        } else {
                            next = trueLabel;
                        }
                        emitCondition(binaryExpr.left, next, null);
                        binaryExpr.right.dispatch(this);
                        if (trueLabel == null) {
                            backend.emitLocalLabel(next, null);
                        }
                        return null;
                    }
                    default:
                        return emitTruthTest(binaryExpr);
                }
            }

            private Void emitCompareBranch(BinaryExpr binaryExpr) {
                Register left = binaryExpr.left.dispatch(FrameEmitter.this);
                pushReg(left);
                Register right = binaryExpr.right.dispatch(FrameEmitter.this);
                // The left register is chosen not to coincide with right.
                left = allocTemp(right);
                popReg(left);

                // With no true target, the test branches on the negated comparison to the false
                // label and falls through when true.
                if (trueLabel == null) {
                    String comment = "Branch on not " + binaryExpr.operator;
                    switch (binaryExpr.operator) {
                        case "<":
                            backend.emitBGE(left, right, falseLabel, comment);
                            break;
                        case ">":
                            backend.emitBGE(right, left, falseLabel, comment);
                            break;
                        case "<=":
                            backend.emitBLT(right, left, falseLabel, comment);
                            break;
                        case ">=":
                            backend.emitBLT(left, right, falseLabel, comment);
                            break;
                        case "==":
                            backend.emitBNE(left, right, falseLabel, comment);
                            break;
                        case "!=":
                            backend.emitBEQ(left, right, falseLabel, comment);
                            break;
                    }
                } else {
                    String comment = "Branch on " + binaryExpr.operator;
                    switch (binaryExpr.operator) {
                        case "<":
                            backend.emitBLT(left, right, trueLabel, comment);
                            break;
                        case ">":
                            backend.emitBLT(right, left, trueLabel, comment);
                            break;
                        case "<=":
                            backend.emitBGE(right, left, trueLabel, comment);
                            break;
                        case ">=":
                            backend.emitBGE(left, right, trueLabel, comment);
                            break;
                        case "==":
                            backend.emitBEQ(left, right, trueLabel, comment);
                            break;
                        case "!=":
                            backend.emitBNE(left, right, trueLabel, comment);
                            break;
                    }
                    // When both targets are given, a false result falls through to an explicit
                    // jump.
                    if (falseLabel != null) {
                        backend.emitJ(falseLabel, "Condition false");
                    }
                }
                return null;
            }

            @Override
            public Void defaultAction(Node node) {
                return emitTruthTest(node);
            }

            @Override
            public Void analyze(UnaryExpr unaryExpr) {
                return emitUnaryCond(unaryExpr);
            }

            @Override
            public Void analyze(BooleanLiteral boolLiteral) {
                return emitBoolConst(boolLiteral);
            }

            @Override
            public Void analyze(BinaryExpr binaryExpr) {
                return emitBinaryCond(binaryExpr);
            }
        }

        /** Abstract class for handling assign statements. */
        private abstract class AssignTarget {
            /**
             * Store {@code value} into the assign target.
             *
             * @param value Register holding the value to store.
             * @param valueType Static type of the value.
             */
            abstract void store(Register value, Type valueType);
        }

        /** Perform variable write. */
        private class IdentifierTarget extends AssignTarget {
            private Identifier id;

            IdentifierTarget(Identifier id) {
                this.id = id;
            }

            @Override
            void store(Register value, Type valueType) {
                // may shift gotType to dest type, so take dest type
                boxIfNeeded(value, id.getInferredType(), valueType);
                genVarAccess(id, value, true);
            }
        }

        /** Perform member write. */
        private class MemberTarget extends AssignTarget {
            private MemberExpr memberExpr;

            MemberTarget(MemberExpr expr) {
                this.memberExpr = expr;
            }

            @Override
            void store(Register value, Type valueType) {
                // may shift gotType to dest type, so take dest type
                boxIfNeeded(value, memberExpr.getInferredType(), valueType);
                // The value is parked on the stack because evaluating the object expression may
                // overwrite its register.
                pushReg(value);

                Register obj = memberExpr.object.dispatch(FrameEmitter.this);
                if (obj == A0) {
                    // The object moves out of A0 so the popped value can occupy A0.
                    obj = A1;
                    backend.emitMV(obj, A0, "Move object");
                }
                Register val = A0; // value passed
                popReg(val);
                genAttrAccess(obj, memberExpr, val, true);
            }
        }

        /** Perform list member write. */
        private class IndexTarget extends AssignTarget {
            private IndexExpr indexExpr;

            IndexTarget(IndexExpr indexExpr) {
                this.indexExpr = indexExpr;
            }

            @Override
            void store(Register value, Type valueType) {
                // Box value if needed.
                boxIfNeeded(value, indexExpr.getInferredType(), valueType);
                // The value is pushed first and the list pushed next. They are popped in the
                // reverse order after the index is evaluated.
                pushReg(value);

                // Receiver slot on top, put list on stack and index in Reg.
                Register out = indexExpr.list.dispatch(FrameEmitter.this);
                pushReg(out);
                out = indexExpr.index.dispatch(FrameEmitter.this);

                Register list = allocTemp(out);
                popReg(list);
                // All three registers must be distinct because genListAccess overwrites the index
                // register with the element address.
                Register val = allocTemp(list, out);
                popReg(val);

                genListAccess(list, out, val, true);
            }
        }
    }
}
