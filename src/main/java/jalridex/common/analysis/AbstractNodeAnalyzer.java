package jalridex.common.analysis;

import jalridex.common.astnodes.AssignStmt;
import jalridex.common.astnodes.BinaryExpr;
import jalridex.common.astnodes.BooleanLiteral;
import jalridex.common.astnodes.CallExpr;
import jalridex.common.astnodes.ClassDef;
import jalridex.common.astnodes.ClassType;
import jalridex.common.astnodes.ExprStmt;
import jalridex.common.astnodes.ForStmt;
import jalridex.common.astnodes.FuncDef;
import jalridex.common.astnodes.GlobalDecl;
import jalridex.common.astnodes.Identifier;
import jalridex.common.astnodes.IfExpr;
import jalridex.common.astnodes.IfStmt;
import jalridex.common.astnodes.IndexExpr;
import jalridex.common.astnodes.IntegerLiteral;
import jalridex.common.astnodes.ListExpr;
import jalridex.common.astnodes.ListType;
import jalridex.common.astnodes.MemberExpr;
import jalridex.common.astnodes.MethodCallExpr;
import jalridex.common.astnodes.Node;
import jalridex.common.astnodes.NonLocalDecl;
import jalridex.common.astnodes.NoneLiteral;
import jalridex.common.astnodes.Program;
import jalridex.common.astnodes.ReturnStmt;
import jalridex.common.astnodes.StringLiteral;
import jalridex.common.astnodes.TypedVar;
import jalridex.common.astnodes.UnaryExpr;
import jalridex.common.astnodes.VarDef;
import jalridex.common.astnodes.WhileStmt;

/**
 * A visitor of the syntax tree: node.dispatch(analyzer) calls the overload of analyze for the
 * node's class. Each overload returns defaultAction(node) until a subclass overrides it.
 */
public abstract class AbstractNodeAnalyzer<T> {

    /**
     * Overloads are chosen at compile time: each node's dispatch passes this with its own class,
     * so a subclass must override the exact overload for that node class. An override with a wider
     * parameter type is never reached through dispatch.
     */
    public T analyze(Program node) {
        return defaultAction(node);
    }

    public T analyze(ClassDef node) {
        return defaultAction(node);
    }

    public T analyze(FuncDef node) {
        return defaultAction(node);
    }

    public T analyze(VarDef node) {
        return defaultAction(node);
    }

    public T analyze(TypedVar node) {
        return defaultAction(node);
    }

    public T analyze(GlobalDecl node) {
        return defaultAction(node);
    }

    public T analyze(NonLocalDecl node) {
        return defaultAction(node);
    }

    public T analyze(ClassType node) {
        return defaultAction(node);
    }

    public T analyze(ListType node) {
        return defaultAction(node);
    }

    public T analyze(AssignStmt node) {
        return defaultAction(node);
    }

    public T analyze(ExprStmt node) {
        return defaultAction(node);
    }

    public T analyze(IfStmt node) {
        return defaultAction(node);
    }

    public T analyze(WhileStmt node) {
        return defaultAction(node);
    }

    public T analyze(ForStmt node) {
        return defaultAction(node);
    }

    public T analyze(ReturnStmt node) {
        return defaultAction(node);
    }

    public T analyze(BinaryExpr node) {
        return defaultAction(node);
    }

    public T analyze(UnaryExpr node) {
        return defaultAction(node);
    }

    public T analyze(CallExpr node) {
        return defaultAction(node);
    }

    public T analyze(MethodCallExpr node) {
        return defaultAction(node);
    }

    public T analyze(MemberExpr node) {
        return defaultAction(node);
    }

    public T analyze(IndexExpr node) {
        return defaultAction(node);
    }

    public T analyze(IfExpr node) {
        return defaultAction(node);
    }

    public T analyze(ListExpr node) {
        return defaultAction(node);
    }

    public T analyze(Identifier node) {
        return defaultAction(node);
    }

    public T analyze(IntegerLiteral node) {
        return defaultAction(node);
    }

    public T analyze(BooleanLiteral node) {
        return defaultAction(node);
    }

    public T analyze(StringLiteral node) {
        return defaultAction(node);
    }

    public T analyze(NoneLiteral node) {
        return defaultAction(node);
    }

    /**
     * This default visits no children. Any node without an overriding analyze gives null, and the
     * walk stops there unless the subclass descends itself, as for Program, statement lists or
     * expression operands. Overriding this handles every unhandled node class in one place.
     */
    public T defaultAction(Node node) {
        return null;
    }
}
