import jalridex.common.astnodes.AssignStmt;
import jalridex.common.astnodes.BinaryExpr;
import jalridex.common.astnodes.CallExpr;
import jalridex.common.astnodes.ClassType;
import jalridex.common.astnodes.Errors;
import jalridex.common.astnodes.Expr;
import jalridex.common.astnodes.ExprStmt;
import jalridex.common.astnodes.FuncDef;
import jalridex.common.astnodes.GlobalDecl;
import jalridex.common.astnodes.Identifier;
import jalridex.common.astnodes.IntegerLiteral;
import jalridex.common.astnodes.Program;
import jalridex.common.astnodes.ReturnStmt;
import jalridex.common.astnodes.StringLiteral;
import jalridex.common.astnodes.TypedVar;
import jalridex.common.astnodes.VarDef;
import jalridex.reference.RefCodeGen;
import jalridex.reference.semantic.SemanticAnalysis;

import java.util.List;

/**
 * Builds the tree of a small program, as a parser would, checks it, prints the errors of a faulty
 * version and the assembly text of the correct one.
 */
public class Example {

    /*
     * count: int = 0
     * def add(k: int) -> int:
     *     global count
     *     count = count + <increment>
     *     return count
     * print(add(2))
     */
    static Program program(Expr increment) {
        // A new tree is built on every call because analysis writes inferred types and error marks
        // into the nodes, so the faulty and correct runs share no node.
        FuncDef add = new FuncDef(new Identifier("add"),
            List.of(new TypedVar(new Identifier("k"), new ClassType("int"))), new ClassType("int"),
            List.of(new GlobalDecl(new Identifier("count"))),
            List.of(new AssignStmt(List.of(new Identifier("count")),
                        new BinaryExpr(new Identifier("count"), "+", increment)),
                    new ReturnStmt(new Identifier("count"))));
        VarDef count = new VarDef(new TypedVar(new Identifier("count"), new ClassType("int")),
            new IntegerLiteral(0));
        // add(2) is the argument of print, so its int result is what gets printed.
        CallExpr callAdd = new CallExpr(new Identifier("add"), List.of(new IntegerLiteral(2)));
        // count is declared before add, and a fresh Errors gives each program its own error list.
        return new Program(List.of(count, add),
            List.of(new ExprStmt(new CallExpr(new Identifier("print"), List.of(callAdd)))),
            new Errors());
    }

    public static void main(String[] args) {
        System.out.println("# Errors in the faulty version, which adds \"k\" in place of k:");
        // Only the increment differs from the correct version, so every error listed comes from
        // that one change.
        Program faulty = SemanticAnalysis.perform(program(new StringLiteral("k")));
        // Each message starts with '#', so the whole output still reads as RISC-V assembly, where
        // '#' begins a comment.
        faulty.errors.getErrorList().forEach(error -> System.out.println("#   " + error.getMessage()));

        System.out.println("# Assembly of the correct version:");
        Program correct = SemanticAnalysis.perform(program(new Identifier("k")));
        System.out.print(RefCodeGen.process(correct));
    }
}
