/*
 * Builds syntax tree nodes directly from names and values, so tests can assemble programs without
 * parsing source text. The builders wrap strings in Identifier or ClassType nodes and varargs in
 * lists, and they nest: var goes through param and id, callMethod through member, and print
 * through call.
 */
package jalridex;

import jalridex.common.astnodes.AssignStmt;
import jalridex.common.astnodes.BinaryExpr;
import jalridex.common.astnodes.CallExpr;
import jalridex.common.astnodes.ClassDef;
import jalridex.common.astnodes.ClassType;
import jalridex.common.astnodes.Declaration;
import jalridex.common.astnodes.Errors;
import jalridex.common.astnodes.Expr;
import jalridex.common.astnodes.ExprStmt;
import jalridex.common.astnodes.FuncDef;
import jalridex.common.astnodes.Identifier;
import jalridex.common.astnodes.IntegerLiteral;
import jalridex.common.astnodes.Literal;
import jalridex.common.astnodes.MemberExpr;
import jalridex.common.astnodes.MethodCallExpr;
import jalridex.common.astnodes.Program;
import jalridex.common.astnodes.Stmt;
import jalridex.common.astnodes.StringLiteral;
import jalridex.common.astnodes.TypeAnnotation;
import jalridex.common.astnodes.TypedVar;
import jalridex.common.astnodes.VarDef;

import java.util.List;

/** Short builders for the syntax trees of the tests, in the place of a parser. */
public class Trees {

    public static Identifier id(String name) {
        return new Identifier(name);
    }

    public static ClassType type(String className) {
        return new ClassType(className);
    }

    public static IntegerLiteral num(int value) {
        return new IntegerLiteral(value);
    }

    public static StringLiteral str(String value) {
        return new StringLiteral(value);
    }

    public static VarDef var(String name, TypeAnnotation type, Literal value) {
        // The name and type become a TypedVar through param, the same node a parameter uses.
        return new VarDef(param(name, type), value);
    }

    public static TypedVar param(String name, TypeAnnotation type) {
        return new TypedVar(id(name), type);
    }

    /** A function: its parameters, return type (null for none), declarations and body. */
    public static FuncDef func(String name, List<TypedVar> params, TypeAnnotation returnType,
                               List<Declaration> declarations, Stmt... body) {
        // The body comes from List.of, so it is unmodifiable and may not contain a null statement;
        // a null returnType is passed through unchanged.
        return new FuncDef(id(name), params, returnType, declarations, List.of(body));
    }

    public static ClassDef cls(String name, String superClass, Declaration... members) {
        // The superclass is given by name and becomes an Identifier, so cls("A", "object")
        // declares A with object as its superclass.
        return new ClassDef(id(name), id(superClass), List.of(members));
    }

    public static Program program(List<Declaration> declarations, Stmt... statements) {
        // Each program gets its own Errors, so errors do not carry over between tests.
        return new Program(declarations, List.of(statements), new Errors());
    }

    public static CallExpr call(String function, Expr... args) {
        return new CallExpr(id(function), List.of(args));
    }

    public static MethodCallExpr callMethod(Expr object, String method, Expr... args) {
        // callMethod(x, "f", num(1)) builds the call x.f(1): the member expression x.f takes the
        // arguments.
        return new MethodCallExpr(member(object, method), List.of(args));
    }

    public static MemberExpr member(Expr object, String name) {
        return new MemberExpr(object, id(name));
    }

    public static BinaryExpr bin(Expr left, String operator, Expr right) {
        return new BinaryExpr(left, operator, right);
    }

    public static AssignStmt assign(Expr target, Expr value) {
        return new AssignStmt(List.of(target), value);
    }

    public static ExprStmt print(Expr value) {
        // Builds a call to print with the one argument, used as a statement.
        return new ExprStmt(call("print", value));
    }
}
