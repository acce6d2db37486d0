/*
 * Walks a program's syntax tree after the declarations have been collected. It infers a type for
 * every expression and reports semantic errors through the shared Errors sink. Each analyze method
 * dispatches into its children first, checks their inferred types against TypeHierarchy's subtype,
 * assignability and join rules, and records the result on the node. The current scope lives in
 * symbols, which starts as the global scope and is swapped to a function's or class's table while
 * that body is checked, then restored; returnType is saved and restored the same way around each
 * function. On a type error most expressions still get a fallback type, so checking can continue
 * over the rest of the tree.
 */
package jalridex.reference.semantic;

import jalridex.common.analysis.AbstractNodeAnalyzer;
import jalridex.common.analysis.SymbolTable;
import jalridex.common.analysis.types.ClassValueType;
import jalridex.common.analysis.types.FuncType;
import jalridex.common.analysis.types.ListValueType;
import jalridex.common.analysis.types.Type;
import jalridex.common.analysis.types.ValueType;
import jalridex.common.astnodes.AssignStmt;
import jalridex.common.astnodes.BinaryExpr;
import jalridex.common.astnodes.BooleanLiteral;
import jalridex.common.astnodes.CallExpr;
import jalridex.common.astnodes.ClassDef;
import jalridex.common.astnodes.Declaration;
import jalridex.common.astnodes.Errors;
import jalridex.common.astnodes.Expr;
import jalridex.common.astnodes.ExprStmt;
import jalridex.common.astnodes.ForStmt;
import jalridex.common.astnodes.FuncDef;
import jalridex.common.astnodes.Identifier;
import jalridex.common.astnodes.IfExpr;
import jalridex.common.astnodes.IfStmt;
import jalridex.common.astnodes.IndexExpr;
import jalridex.common.astnodes.IntegerLiteral;
import jalridex.common.astnodes.ListExpr;
import jalridex.common.astnodes.MemberExpr;
import jalridex.common.astnodes.MethodCallExpr;
import jalridex.common.astnodes.Node;
import jalridex.common.astnodes.NoneLiteral;
import jalridex.common.astnodes.Program;
import jalridex.common.astnodes.ReturnStmt;
import jalridex.common.astnodes.Stmt;
import jalridex.common.astnodes.StringLiteral;
import jalridex.common.astnodes.UnaryExpr;
import jalridex.common.astnodes.VarDef;
import jalridex.common.astnodes.WhileStmt;

import java.util.List;

class TypeChecker extends AbstractNodeAnalyzer {
  /**
   * Scope used for every name lookup; it is reassigned when entering a function or class body and
   * put back on exit.
   */
  private SymbolTable<Type> symbols;

  private final TypeHierarchy typeHierarchy;
  /**
   * Declared return type of the function body being checked, or null at the top level;
   * analyze(ReturnStmt) relies on null to reject top-level returns.
   */
  private Type returnType;
  /**
   * Supplies the global scope and each function's own scope table, keyed by its FuncDef node.
   */
  private final SymbolCollector declAnalyzer;
  private final Errors errors;
  /**
   * Second visitor, run over an assignment target after its type has been inferred; it returns
   * false when that target form may not be assigned. Its Identifier case requires the name to be
   * declared in the current scope itself, not merely visible from an enclosing one.
   */
  private final AbstractNodeAnalyzer<Boolean> assignTargetChecker = new AbstractNodeAnalyzer<Boolean>() {
    @Override
    public Boolean analyze(Identifier id) {
      String name = id.name;
      // An identifier already flagged with an error is accepted quietly, so the same problem is
      // not reported twice.
      if (id.hasError()) {
        return true;
      } else if (!symbols.declares(name)) {
        reportError(id,
            "Cannot assign to variable that is not explicitly declared in this scope: %s", name);
        return false;
      }
      return true;
    }

    @Override
    public Boolean analyze(MemberExpr member) {
      return true; // no errors to report
    }

    @Override
    public Boolean analyze(IndexExpr indexExpr) {
      // Reads the type inferred when the target went through the main checker, so this visitor
      // must run after that dispatch; a string target such as s[0] fails here because str is not a
      // list type.
      Type type = indexExpr.list.getInferredType();
      if (!type.isListType()) {
        reportError(indexExpr, "`%s` is not a list type", type);
        return false;
      }
      return true;
    }


  };

  // Operands of the binary expression currently being checked
  private BinaryExpr binaryExpr;
  /**
   * These fields are set only after both operands are dispatched, because a nested binary operand
   * overwrites them while it is being checked.
   */
  private Type leftType;
  private Type rightType;

  /**
   * The checker starts in the global scope taken from the collector.
   */
  TypeChecker(SymbolCollector declAnalyzer, TypeHierarchy typeHierarchy, Errors errors) {
    this.typeHierarchy = typeHierarchy;
    this.declAnalyzer = declAnalyzer;
    this.symbols = declAnalyzer.getGlobalScope();
    this.errors = errors;
  }

  /**
   * Every error goes through the shared sink; args fill the %s and %d slots of the message.
   */
  private void reportError(Node node, String message, Object... args) {
    assert message != null;
    errors.semError(node, message, args);
  }

  /**
   * Checks all declarations before any top-level statement, with returnType still null so that
   * top-level returns are reported; a program itself has no type, so the result is null.
   */
  @Override
  public Type analyze(Program program) {
    for (Declaration decl : program.declarations) {
      decl.dispatch(this);
    }
    for (Stmt stmt : program.statements) {
      stmt.dispatch(this);
    }
    return null;
  }

  @Override
  public Type analyze(ExprStmt s) {
    s.expr.dispatch(this);
    return null;
  }

  @Override
  public Type analyze(IntegerLiteral literal) {
    return literal.setInferredType(Type.INT_TYPE);
  }

  /**
   * Both operands are dispatched first, left then right, so their types and any errors inside them
   * are settled before the operator rule runs. Each rule returns the node's inferred type. An
   * operator not listed here throws instead of reporting an error.
   */
  @Override
  public Type analyze(BinaryExpr expr) {
    Type left = expr.left.dispatch(this);
    Type right = expr.right.dispatch(this);
    // Set BinaryExpr
    binaryExpr = expr;
    leftType = left;
    rightType = right;

    switch (expr.operator) {
      case "-":
      case "*":
      case "//":
      case "%":
        return checkArithmetic();
      case "+":
        return checkConcat();
      case "<":
      case ">":
      case "<=":
      case ">=":
        return checkComparison();
      case "==":
      case "!=":
        return checkEquality();
      case "is":
        return checkIs();
      case "or":
      case "and":
        return checkLogical();
      default:
        throw new UnsupportedOperationException("No typechecking logic for binary operator: "
            + expr.operator);
    }
  }

  /**
   * Integer-only operators: int op int gives int, so 7 // 2 is typed int. Any other pair is
   * reported but is still typed int, so enclosing expressions keep checking.
   */
  @SuppressWarnings("Duplicates")
  private Type checkArithmetic() {
    if (ValueType.INT_TYPE.equals(leftType) && ValueType.INT_TYPE.equals(rightType)) {
      return binaryExpr.setInferredType(ValueType.INT_TYPE);
    }
    reportError(binaryExpr, "Cannot apply operator `%s` on types `%s` and `%s`", binaryExpr.operator,
        leftType, rightType);

    // Fallback
    return binaryExpr.setInferredType(ValueType.INT_TYPE);
  }

  /**
   * Handles `+` on ints, strings or lists. Operands of the same type keep that type. Two lists
   * with different element types give a list of the join of those element types. Anything else is
   * reported, with a fallback of int when either side is int and object otherwise.
   */
  private Type checkConcat() {
    //Check string, list, integer valid "+" expression
    if (ValueType.INT_TYPE.equals(leftType) || ValueType.STR_TYPE.equals(leftType)
        || leftType.isListType()) {
      //Check Same Type
      if (leftType.equals(rightType)) {
        return binaryExpr.setInferredType(leftType);
      } else {
        // For example, [int] + [bool] reaches here because the list types differ; elementType
        // yields int and bool, and the result is a list of their join.
        if (leftType.isListType() && rightType.isListType()) {
          // Handle list types
          ValueType left = leftType.elementType();
          ValueType right = rightType.elementType();
          Type least = typeHierarchy.join(left, right);
          return binaryExpr.setInferredType(new ListValueType(least));
        } else {
          // Mixed operands such as int + str or str + [int] are reported here.
          reportError(binaryExpr, "Cannot apply operator `%s` on types `%s` and `%s`",
              binaryExpr.operator,
              leftType, rightType);

          //Fallback
          if (ValueType.INT_TYPE.equals(leftType) || ValueType.INT_TYPE.equals(rightType)) {
            return binaryExpr.setInferredType(ValueType.INT_TYPE);
          } else {
            return binaryExpr.setInferredType(ValueType.OBJECT_TYPE);
          }
        }
      }

    }else {
      // The left operand is not int, str or a list, as in True + 1; the fallback below still picks
      // int when either side is int.
      reportError(binaryExpr, "Cannot apply operator `%s` on types `%s` and `%s`",
          binaryExpr.operator,
          leftType, rightType);

      //Fallback
      ClassValueType type = ValueType.OBJECT_TYPE;
      if(leftType.equals(ValueType.INT_TYPE) || rightType.equals(ValueType.INT_TYPE)){
        type = ValueType.INT_TYPE;
      }
      return binaryExpr.setInferredType(type);
    }
  }

  /**
   * Ordering comparisons accept only int on both sides; the result is bool whether or not an error
   * is reported.
   */
  @SuppressWarnings("Duplicates")
  private Type checkComparison() {
    if (ValueType.INT_TYPE.equals(leftType) && ValueType.INT_TYPE.equals(rightType)) {
      return binaryExpr.setInferredType(ValueType.BOOL_TYPE);
    }
    reportError(binaryExpr, "Cannot apply operator `%s` on types `%s` and `%s`", binaryExpr.operator,
        leftType, rightType);

    return binaryExpr.setInferredType(ValueType.BOOL_TYPE);
  }

  /**
   * A pair is accepted only when the left type is special and both types are equal, as in int ==
   * int. Any pair whose left type is not special is reported, and every path types the node as
   * bool.
   */
  private Type checkEquality() {
    //Check if same type and also special type
    if (leftType.isSpecialType()) {
      if (leftType.equals(rightType)) {
        return binaryExpr.setInferredType(ValueType.BOOL_TYPE);
      } else {
        reportError(binaryExpr, "Cannot apply operator `%s` on types `%s` and `%s`", binaryExpr.operator,
            leftType, rightType);
        return binaryExpr.setInferredType(ValueType.BOOL_TYPE);
      }
    }
    reportError(binaryExpr, "Cannot apply operator `%s` on types `%s` and `%s`", binaryExpr.operator,
        leftType, rightType);
    return binaryExpr.setInferredType(ValueType.BOOL_TYPE);
  }

  /**
   * Rejected when either side is special; both branches type the node as bool.
   */
  private Type checkIs() {
    //Check if either is not special type
    if (leftType.isSpecialType() || rightType.isSpecialType()) {
      reportError(binaryExpr, "Cannot apply operator `%s` on types `%s` and `%s`", binaryExpr.operator,
          leftType, rightType);

      //Fallback
      return binaryExpr.setInferredType(ValueType.BOOL_TYPE);
    } else {
      return binaryExpr.setInferredType(ValueType.BOOL_TYPE);
    }
  }

  /**
   * `and` and `or` need bool on both sides; the result is bool either way.
   */
  private Type checkLogical() {
    //Check if both are boolean type
    if (ValueType.BOOL_TYPE.equals(leftType) && ValueType.BOOL_TYPE.equals(rightType)) {
      return binaryExpr.setInferredType(ValueType.BOOL_TYPE);
    } else {
      reportError(binaryExpr, "Cannot apply operator `%s` on types `%s` and `%s`", binaryExpr.operator,
          leftType, rightType);

      //Fallback
      return binaryExpr.setInferredType(ValueType.BOOL_TYPE);
    }
  }

  /**
   * Unknown names, and names bound to something other than a value type, such as a function or
   * class, are reported and typed object so later checks never see a missing type.
   */
  @Override
  public Type analyze(Identifier id) {
    String name = id.name;
    Type type = symbols.get(name);
    if (type == null || !type.isValueType()) {
      reportError(id, "Not a variable: " + name);
      return id.setInferredType(Type.OBJECT_TYPE);
    }
    return id.setInferredType(type);
  }

  @Override
  public Type analyze(StringLiteral s) {
    return s.setInferredType(Type.STR_TYPE);
  }

  @Override
  public Type analyze(BooleanLiteral s) {
    return s.setInferredType(Type.BOOL_TYPE);
  }

  @Override
  public Type analyze(NoneLiteral expr) {
    return expr.setInferredType(ValueType.NONE_TYPE);
  }

  /**
   * Unary minus needs int and `not` needs bool. A mismatch is reported but keeps the operator's
   * result type, so -True is typed int.
   */
  @Override
  public Type analyze(UnaryExpr expr) {
    String operator = expr.operator;
    Type type = expr.operand.dispatch(this);

    switch (operator) {
      case "-": {
        if (ValueType.INT_TYPE.equals(type)) {
          return expr.setInferredType(ValueType.INT_TYPE);
        } else {
          reportError(expr, "Cannot apply operator `%s` on type `%s`", expr.operator, type);
          //Fallback
          return expr.setInferredType(ValueType.INT_TYPE);
        }
      }
      case "not": {
        if (ValueType.BOOL_TYPE.equals(type)) {
          return expr.setInferredType(ValueType.BOOL_TYPE);
        } else {
          reportError(expr, "Cannot apply operator `%s` on type `%s`", expr.operator, type);
          //Fallback
          return expr.setInferredType(ValueType.BOOL_TYPE);
        }
      }
      // Any other unary operator throws instead of reporting an error.
      default:
        throw new UnsupportedOperationException("No typechecking logic for unary operator: "
            + expr.operator);
    }
  }

  /**
   * Reports when the right-hand type cannot be assigned to lhsType. With dispatchRHS false, the
   * caller must already have dispatched rhs so its inferred type is set; otherwise the assert
   * below fails. messageSuffix is appended to the error, for example " in parameter 2".
   */
  private void checkAssignableDetailed(Node node,
                                       Type lhsType,
                                       Expr rhs,
                                       boolean dispatchRHS,
                                       String messageSuffix) {
    Type rhsType;
    if (dispatchRHS) {
      rhsType = rhs.dispatch(this);
    } else {
      rhsType = rhs.getInferredType();
    }
    assert rhsType != null;
    if (!typeHierarchy.isAssignable(rhsType, lhsType)) {
      reportError(node, "Expected type `%s`; got type `%s`%s", lhsType, rhsType, messageSuffix);
    }
  }

  /**
   * Dispatches rhs and checks it in one step, for expressions that have not been visited yet.
   */
  private void checkAssignable(Node node, Type lhsType, Expr rhs) {
    checkAssignableDetailed(node, lhsType, rhs, true, "");
  }

  /**
   * Resolves a for loop variable. It returns null only when the name is missing or is not a
   * variable. Otherwise it returns the type even after reporting that the name is not declared in
   * this scope, so the caller still checks element compatibility.
   */
  private Type checkAssignTarget(Node node, Identifier id) {
    String name = id.name;
    Type type = symbols.get(name);
    if (type == null || !type.isValueType()) {
      reportError(node, "Not a variable: " + name);
      return null;
    }
    if (!symbols.declares(name)) {
      reportError(id, "Cannot assign to variable that is not explicitly declared in this scope: %s", name);
    }
    return type;
  }

  /**
   * The declared type comes from the symbol table filled by the collector; the initial value is
   * dispatched and must be assignable to it. A missing or non-value entry is tolerated only when
   * earlier errors exist.
   */
  @Override
  public Type analyze(VarDef varDef) {
    String name = varDef.var.identifier.name;
    Type type = symbols.get(name);
    if (type == null || !type.isValueType()) {
      assert errors.hasErrors() : "Var type can only be missing if there were previous errors";
    } else {
      checkAssignable(varDef, type, varDef.value);
    }
    return null;
  }

  /**
   * The value is dispatched once, before the targets, so each target's check reuses its inferred
   * type through dispatchRHS false; visiting it again would repeat its errors.
   */
  @Override
  public Type analyze(AssignStmt s) {
    s.value.dispatch(this);
    for (Expr target : s.targets) {
      // Dispatching the target types it like any expression; the target checker below then rejects
      // forms that may not be assigned.
      Type type = target.dispatch(this);
      if (type == null) {
        assert errors.hasErrors() : "Var type can only be missing if there were previous errors";
      } else {
        checkAssignableDetailed(s, type, s.value, false, "");
        target.dispatch(assignTargetChecker); // check for valid assignment target
      }
    }
    // With several targets, as in a = b = [None], a list whose element type is None is rejected;
    // this runs only while the statement carries no error yet.
    if (!s.hasError() && s.targets.size() > 1) {
      Type rhsType = s.value.getInferredType();
      if (rhsType.isListType() && Type.NONE_TYPE.equals(rhsType.elementType())) {
        reportError(s, "Right-hand side of multiple assignment may not be [<None>]");
      }
    }
    return null;
  }

  /**
   * Strings index to str and lists to their element type. A non-int index is reported but the
   * result type stays, so [1, 2][True] is still typed int.
   */
  @Override
  public Type analyze(IndexExpr expr) {
    Type list = expr.list.dispatch(this);
    Type index = expr.index.dispatch(this);

    if (ValueType.STR_TYPE.equals(list)) {
      //Check Index Type Correctness

      if (!ValueType.INT_TYPE.equals(index)) {
        reportError(expr, "Index is of non-integer type `%s`", index);
      }
      return expr.setInferredType(ValueType.STR_TYPE);

    } else if (list.isListType()) {
      //Check Index Type Correctness
      if (!ValueType.INT_TYPE.equals(index)) {
        reportError(expr, "Index is of non-integer type `%s`", index);
      }
      return expr.setInferredType(list.elementType());

    } else {
      reportError(expr, "Cannot index into type `%s`", list);
      return expr.setInferredType(ValueType.OBJECT_TYPE);
    }
  }

  /**
   * Types the receiver object, then looks the member up in that class's member table. After
   * reporting, it returns null when the receiver is not a class value, the member is missing, or
   * its kind does not match isAttribute, for example a method read as an attribute. Callers treat
   * null as an error and fall back.
   */
  private Type getMemberType(Node node, MemberExpr expr, boolean isAttribute) {
    Type objectType = expr.object.dispatch(this);
    String errorMessage = isAttribute ? "There is no attribute named `%s` in class `%s`"
        : "There is no method named `%s` in class `%s`";
    if (objectType instanceof ClassValueType) {
      ClassValueType classType = (ClassValueType) objectType;
      // The class info is found by class name in the current scope.
      Type classInfoType = symbols.get(classType.className());
      assert classInfoType instanceof ClassInfoType : "An expression can only be assigned a class-type if that class is defined";
      ClassInfoType classInfo = (ClassInfoType) classInfoType;
      String member = expr.member.name;
      Type memberType = classInfo.members.get(member);
      if (memberType == null) {
        reportError(node, errorMessage, member, classType);
        return null;
      } else if (memberType.isFuncType()) {
        if (isAttribute) {
          reportError(node, errorMessage, member, classType);
          return null;
        }
      } else {
        if (!isAttribute) {
          reportError(node, errorMessage, member, classType);
          return null;
        }
      }
      return memberType;
    } else {
      reportError(node, "Cannot access member of non-class type `%s`", objectType);
      return null;
    }
  }

  /**
   * An attribute read takes the attribute's declared type, or object after an error.
   */
  @Override
  public Type analyze(MemberExpr expr) {
    Type type = getMemberType(expr, expr, true);

    if (type != null) {
      assert type.isValueType() : "getMemberType() returns non-null only if there are no errors";
      return expr.setInferredType(type);
    } else {
      return expr.setInferredType(ValueType.OBJECT_TYPE);
    }
  }

  /**
   * Arguments are dispatched before the callee is resolved, so their inferred types are ready for
   * the parameter checks below without a second visit.
   */
  @Override
  public Type analyze(CallExpr expr) {
    // Visiting Arguments
    for (Expr e : expr.args) {
      e.dispatch(this);
    }
    // Handling function and constructor calls
    Identifier function = expr.function;
    String functionName = function.name;
    Type type = symbols.get(functionName);
    if (type != null) {
      if (type instanceof FuncType) {
        FuncType funcType = (FuncType) type;
        int paramCount = funcType.parameters.size();
        ValueType returnType = funcType.returnType;
        // On an arity mismatch only the count is reported and no argument is checked; either way
        // the call takes the function's declared return type.
        if (paramCount != expr.args.size()) {
          reportError(expr, "Expected %d arguments; got %d", paramCount, expr.args.size());
        } else {
          for (int i = 0; i < paramCount; i++) {
            ValueType assignType = funcType.getParamType(i);
            checkAssignableDetailed(expr, assignType, expr.args.get(i), false, " in parameter " + i);
          }
        }
        // The callee identifier records the full function type rather than a value type.
        function.setInferredType(funcType);
        return expr.setInferredType(returnType);
      } else if (type instanceof ClassInfoType) {
        ClassInfoType classInfo = (ClassInfoType) type;
        // All classes have a constructor
        Type initType = classInfo.members.get("__init__");
        assert (initType != null && initType instanceof FuncType) : "Every class must have an __init__ method";
        FuncType initMethodType = (FuncType) initType;
        // All constructors have only self as argument
        assert initMethodType.parameters.size() == 1 : "__init__ methods must take only the self argument";
        if (expr.args.size() > 0) {
          reportError(expr, "Expected %d arguments; got %d", 0, expr.args.size());
        }
        return expr.setInferredType(classInfo.type);
      }
    }

    // Reached when the name is unknown or is bound to something that is neither a function nor a
    // class; the call is typed object.
    reportError(expr, "Not a function or class: " + expr.function.name);
    return expr.setInferredType(ValueType.OBJECT_TYPE);
  }

  /**
   * Method calls count self as the first formal parameter. For a method declared with (self, x),
   * paramCount is 2 and exactly one argument is expected, and parameter i is checked against
   * argument i-1.
   */
  @Override
  public Type analyze(MethodCallExpr expr) {
    // The arguments are typed before the receiver object, which getMemberType dispatches.
    for (Expr e : expr.args) {
      e.dispatch(this);
    }
    Type methodType = getMemberType(expr, expr.method, false);
    if (methodType != null) {
      assert (methodType instanceof FuncType) : "getMemberType() returns non-null only if there are no errors";
      FuncType funcType = (FuncType) methodType;
      int paramCount = funcType.parameters.size();
      ValueType returnType = funcType.returnType;

      // Rather than compute CallExpr explicitly, use paramCount and arguments directly
      if (paramCount != expr.args.size() + 1) {
        // Subtract 1 paramCount to exclude self
        reportError(expr, "Expected %d arguments; got %d", paramCount - 1, expr.args.size());
      } else {
        // Methods have at least one parameter - self
        assert (funcType.parameters.size() > 0) : "Methods must have at least one formal parameter";
        // Otherwise the class type the method access was made upon would not have the method defined/inherited
        assert (typeHierarchy.isAssignable(expr.method.object.getInferredType(), funcType.getParamType(0))) : "If a method is defined in or inherited by a class type, then it must conform to the type of the first parameter";
        for (int i = 1; i < paramCount; i++) {
          ValueType assignType = funcType.getParamType(i);
          // args do not include the self parameter, so we use i-1
          checkAssignableDetailed(expr, assignType, expr.args.get(i-1), false, " in parameter " + i);
        }
      }
      // The method member records its function type; when the lookup failed, the call is typed
      // object instead.
      expr.method.setInferredType(funcType);
      return expr.setInferredType(returnType);
    }
    return expr.setInferredType(ValueType.OBJECT_TYPE);
  }

  /**
   * A null returnType marks the top level, where returns are rejected. A bare return counts as
   * returning None, which must be assignable to the declared return type.
   */
  @Override
  public Type analyze(ReturnStmt returnStmt) {
    Expr value = returnStmt.value;
    if (returnType == null) {
      reportError(returnStmt, "Return statement cannot appear at the top level");
    } else if (value != null) {
      checkAssignable(returnStmt, returnType, value);
    } else {
      boolean assignable = typeHierarchy.isAssignable(Type.NONE_TYPE, returnType);
      if (!assignable)
        reportError(returnStmt, "Expected type `%s`; got `None`", returnType);
    }
    return null;
  }

  /**
   * Checks a function body in its own scope with its declared return type in effect. Both are
   * restored afterwards, so the enclosing body, including an enclosing function's return type for
   * nested definitions, continues unchanged.
   */
  @Override
  public Type analyze(FuncDef funcDef) {
    // Get Function Type from the current scope
    String functionName = funcDef.name.name;
    Type funcType = symbols.get(functionName);
    if (funcType == null || !(funcType instanceof FuncType)) {
      assert errors.hasErrors() : "FuncDef type can only be missing if there were previous errors";
    } else {
      FuncType ftype = (FuncType) funcType;
      SymbolTable<Type> enclosing = symbols;
      symbols = declAnalyzer.getFunctionScope(funcDef);
      Type currentReturn = returnType;
      returnType = ftype.returnType;
      //Check Declarations
      for (Declaration decls : funcDef.declarations) {
        decls.dispatch(this);
      }
      //Check Statements
      for (Stmt stmt : funcDef.statements) {
        stmt.dispatch(this);
      }
      symbols = enclosing;
      returnType = currentReturn;
    }
    return null;
  }

  /**
   * Class members are checked with the class's member table as the scope. The assert holds while
   * classes are checked only at the top level, where returnType is null.
   */
  @Override
  public Type analyze(ClassDef classDef) {
    // Get Class Type from the current scope
    String className = classDef.name.name;
    Type classType = symbols.get(className);
    if (classType == null || !(classType instanceof ClassInfoType)) {
      assert errors.hasErrors() : "ClassDef type can only be missing if there were previous errors";
    } else {
      ClassInfoType classInfoType = (ClassInfoType) classType;
      SymbolTable<Type> enclosing = symbols;
      symbols = classInfoType.members;
      //Check Declarations
      assert returnType == null : "Return type environment should not be defined at the top level";
      for (Declaration decls : classDef.declarations) {
        decls.dispatch(this);
      }
      symbols = enclosing;
    }
    return null;
  }

  /**
   * An empty list gets the empty type; otherwise the element types are folded with join, so [1, 2]
   * gives join(int, int) = int and a list of int.
   */
  @Override
  public Type analyze(ListExpr expr) {
    List<Expr> elements = expr.elements;
    for (Expr e : elements) {
      e.dispatch(this);
    }

    if (elements.isEmpty()) {
      return expr.setInferredType(ValueType.EMPTY_TYPE);
    } else {
      Type leastType = elements.get(0).getInferredType();
      for (int i = 1; i < elements.size(); i++) {
        Expr e = elements.get(i);
        leastType = typeHierarchy.join(leastType, e.getInferredType());
      }
      return expr.setInferredType(new ListValueType(leastType));
    }

  }

  /**
   * Reports a non-bool condition, then types both branches; the result is their join, so mixed
   * branches widen to a common supertype.
   */
  @Override
  public Type analyze(IfExpr ifExpr) {
    Type condition = ifExpr.condition.dispatch(this);

    if (!ValueType.BOOL_TYPE.equals(condition)) {
      reportError(ifExpr, "Condition expression cannot be of type `%s`", condition);
    }

    ifExpr.thenExpr.dispatch(this);
    ifExpr.elseExpr.dispatch(this);

    Type inferredType = typeHierarchy.join(ifExpr.thenExpr.getInferredType(), ifExpr.elseExpr.getInferredType());
    ifExpr.setInferredType(inferredType);
    return inferredType;
  }

  /**
   * Both bodies are checked in order, whatever the condition's type.
   */
  @Override
  public Type analyze(IfStmt ifStmt) {
    Type condition = ifStmt.condition.dispatch(this);

    if (!ValueType.BOOL_TYPE.equals(condition)) {
      reportError(ifStmt, "Condition expression cannot be of type `%s`", condition);
    }

    for (Stmt s : ifStmt.thenBody) {
      s.dispatch(this);
    }
    for (Stmt s : ifStmt.elseBody) {
      s.dispatch(this);
    }
    return null;
  }

  @Override
  public Type analyze(WhileStmt whileStmt) {
    Type condition = whileStmt.condition.dispatch(this);

    if (!ValueType.BOOL_TYPE.equals(condition)) {
      reportError(whileStmt, "Condition expression cannot be of type `%s`", condition);
    }

    for (Stmt s : whileStmt.body) {
      s.dispatch(this);
    }
    return null;
  }

  /**
   * The loop variable must already be a variable, and its declared type must accept the element
   * type: the list's element type, or str for a string. A non-iterable value is reported, and the
   * body is checked in every case.
   */
  @Override
  public Type analyze(ForStmt forStmt) {
    Type iterable = forStmt.iterable.dispatch(this);
    if (iterable.isListType()) {
      Type elementType = checkAssignTarget(forStmt, forStmt.identifier);
      if (elementType != null) {
        ValueType iterableElement = iterable.elementType();
        if (!typeHierarchy.isAssignable(iterableElement, elementType)) {
          reportError(forStmt, "Expected type `%s`; got type `%s`", elementType, iterableElement);
        } else {
          // The identifier's type is recorded only when the element type fits.
          forStmt.identifier.setInferredType(elementType);
        }
      }
    } else if (ValueType.STR_TYPE.equals(iterable)) {
      Type elementType = checkAssignTarget(forStmt, forStmt.identifier);
      if (elementType != null) {
        if (!typeHierarchy.isAssignable(ValueType.STR_TYPE, elementType)) {
          reportError(forStmt, "Expected type `%s`; got type `%s`", elementType, ValueType.STR_TYPE);
        } else {
          forStmt.identifier.setInferredType(elementType);
        }
      }
    } else {
      reportError(forStmt, "Cannot iterate over value of type `%s`", iterable);
    }
    for (Stmt s : forStmt.body) {
      s.dispatch(this);
    }
    return null;
  }

}
