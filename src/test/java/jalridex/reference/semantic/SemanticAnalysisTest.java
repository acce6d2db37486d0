/*
 * Tests the reference semantic analysis by building programs with the Trees helpers and comparing
 * the full list of reported error messages, in order, with the expected list. One test checks that
 * a correct program using classes, overriding, nested scopes, loops and conditionals reports
 * nothing and records the inferred types of chosen expressions. Other tests give one-mistake
 * programs for declaration errors, unknown annotations, missing returns and type errors. The last
 * test shows that a declaration error keeps a later type error from being reported.
 */
package jalridex.reference.semantic;

import jalridex.common.astnodes.AssignStmt;
import jalridex.common.astnodes.BooleanLiteral;
import jalridex.common.astnodes.CompilerError;
import jalridex.common.astnodes.Declaration;
import jalridex.common.astnodes.Expr;
import jalridex.common.astnodes.ExprStmt;
import jalridex.common.astnodes.ForStmt;
import jalridex.common.astnodes.GlobalDecl;
import jalridex.common.astnodes.IfStmt;
import jalridex.common.astnodes.IndexExpr;
import jalridex.common.astnodes.ListExpr;
import jalridex.common.astnodes.ListType;
import jalridex.common.astnodes.NonLocalDecl;
import jalridex.common.astnodes.NoneLiteral;
import jalridex.common.astnodes.Program;
import jalridex.common.astnodes.ReturnStmt;
import jalridex.common.astnodes.Stmt;
import jalridex.common.astnodes.WhileStmt;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static jalridex.Trees.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SemanticAnalysisTest {

    /**
     * Messages come out in the order they were reported, and an empty list means the program was
     * accepted.
     */
    private static List<String> messages(Program program) {
        return SemanticAnalysis.perform(program).errors.getErrorList().stream()
            .map(CompilerError::getMessage).collect(Collectors.toList());
    }

    /** Each program reports exactly the messages given. */
    private static void assertReports(Map<Program, List<String>> cases) {
        // Each case is checked on its own, so the unspecified iteration order of Map.of does not
        // matter. Map.of takes at most ten pairs, which limits how many cases each call can hold.
        cases.forEach((program, expected) -> assertEquals(expected, messages(program)));
    }

    /**
     * Passing null gives a bare return, which the top-level return case relies on.
     */
    private static ReturnStmt ret(Expr value) {
        return new ReturnStmt(value);
    }

    @Test
    void acceptsACorrectProgramAndRecordsTypes() {
        // An int and None in one list join to the element type object, as asserted below.
        Expr objects = new ListExpr(List.of(num(1), new NoneLiteral()));
        // An empty list gets its own <Empty> type, which the assignment to the [str] variable
        // names must accept.
        Expr empty = new ListExpr(List.of());
        // b is declared A and assigned a B, so the call is typed from A.get's declared int return.
        Expr methodCall = callMethod(id("b"), "get");
        Program program = program(List.of(
                var("x", type("int"), num(1)),
                var("names", new ListType(type("str")), new NoneLiteral()),
                var("items", new ListType(type("object")), new NoneLiteral()),
                var("b", type("A"), new NoneLiteral()),
                var("s", type("str"), str("ab")),
                var("c", type("str"), str("")),
                var("k", type("int"), num(0)),
                cls("A", "object", var("a", type("int"), num(0)),
                    func("get", List.of(param("self", type("A"))), type("int"), List.of(),
                        ret(member(id("self"), "a")))),
                cls("B", "A",
                    func("get", List.of(param("self", type("B"))), type("int"), List.of(), ret(num(2)))),
                func("outer", List.of(param("n", type("int"))), type("int"),
                    List.of(var("k", type("int"), num(0)),
                        func("inner", List.of(), null, List.<Declaration>of(new NonLocalDecl(id("k"))),
                            assign(id("k"), bin(id("k"), "+", id("n")))),
                        new GlobalDecl(id("x"))),
                    new ExprStmt(call("inner")),
                    assign(id("x"), id("k")),
                    ret(id("k")))),
            assign(id("b"), call("B")),
            assign(id("items"), objects),
            assign(id("names"), empty),
            new ForStmt(id("k"), new ListExpr(List.of(num(1), num(2))),
                List.of(assign(id("x"), bin(id("x"), "+", id("k"))))),
            new ForStmt(id("c"), id("s"), List.of(print(id("c")))),
            new IfStmt(bin(id("x"), ">", num(1)), List.of(print(methodCall)),
                List.of(assign(id("x"), num(0)))),
            new WhileStmt(bin(id("x"), "<", num(10)),
                List.of(assign(id("x"), bin(id("x"), "+", call("outer", call("len", id("s"))))))),
            assign(id("s"), call("input")));

        // The nonlocal, global, loop, len and input uses above must all pass without a message.
        assertEquals(List.of(), messages(program));
        assertEquals("[object]", objects.getInferredType().toString());
        assertEquals("<Empty>", empty.getInferredType().toString());
        assertEquals("int", methodCall.getInferredType().toString());
    }

    @Test
    void reportsDeclarationErrors() {
        // A.m takes only self, so B's version with an extra int parameter has a different
        // signature.
        Declaration methodOfA = func("m", List.of(param("self", type("A"))), type("int"), List.of(), ret(num(1)));
        assertReports(Map.of(
            program(List.of(var("x", type("int"), num(1)), var("x", type("int"), num(2)))),
            List.of("Duplicate declaration of identifier in same scope: x"),
            program(List.of(func("f", List.of(param("str", type("int"))), null, List.of()))),
            List.of("Cannot shadow class name: str"),
            program(List.of(cls("A", "Z"))),
            List.of("Super-class not defined: Z"),
            program(List.of(cls("A", "int"))),
            List.of("Cannot extend special class: int"),
            program(List.of(cls("A", "object", methodOfA), cls("B", "A",
                func("m", List.of(param("self", type("B")), param("k", type("int"))), type("int"),
                    List.of(), ret(id("k")))))),
            List.of("Method overridden with different type signature: m"),
            program(List.of(cls("A", "object",
                func("m", List.of(param("self", type("int"))), null, List.of())))),
            List.of("First parameter of the following method must be of the enclosing class: m"),
            program(List.of(func("f", List.of(), null, List.of(new GlobalDecl(id("y")))))),
            List.of("Not a global variable: y"),
            program(List.of(var("x", type("int"), num(0)),
                func("f", List.of(), null, List.of(new NonLocalDecl(id("x")))))),
            List.of("Not a nonlocal variable: x")));
    }

    @Test
    void reportsUnknownAnnotationsAndMissingReturns() {
        // The if has no else, so the path where b is false reaches the end of f without a return.
        assertReports(Map.of(
            program(List.of(var("v", new ListType(type("Foo")), new NoneLiteral()))),
            List.of("Invalid type annotation; there is no class named: Foo"),
            program(List.of(func("f", List.of(param("b", type("bool"))), type("int"), List.of(),
                new IfStmt(id("b"), List.of(ret(num(1))), List.of())))),
            List.of("All paths in this function/method must have a return statement: f")));
    }

    @Test
    void reportsTypeErrors() {
        // x and y are both int globals and are shared by the cases below.
        List<Declaration> x = List.of(var("x", type("int"), num(0)), var("y", type("int"), num(0)));
        // One statement with two targets, x = y = "a".
        AssignStmt chained = new AssignStmt(List.of(id("x"), id("y")), str("a"));
        assertReports(Map.of(
            program(x, assign(id("x"), str("a"))),
            List.of("Expected type `int`; got type `str`"),
            // Both targets fail at the same statement; it gets one error.
            program(x, chained),
            List.of("Expected type `int`; got type `str`"),
            program(List.of(func("f", List.of(param("a", type("int"))), type("int"), List.of(), ret(id("a")))),
                new ExprStmt(call("f"))),
            List.of("Expected 1 arguments; got 0"),
            program(List.of(cls("A", "object", var("a", type("int"), num(0)))),
                new ExprStmt(callMethod(call("A"), "m"))),
            List.of("There is no method named `m` in class `A`"),
            program(x, new ExprStmt(new IndexExpr(id("x"), num(0)))),
            List.of("Cannot index into type `int`"),
            program(List.of(), (Stmt) ret(null)),
            List.of("Return statement cannot appear at the top level"),
            program(x, new ForStmt(id("y"), id("x"), List.of())),
            List.of("Cannot iterate over value of type `int`")));
    }

    @Test
    void skipsTypeCheckingAfterDeclarationErrors() {
        // x is declared twice with different types, and the following str assignment would be a
        // type error on its own.
        Program program = program(List.of(var("x", type("int"), num(1)), var("x", type("bool"),
                new BooleanLiteral(true))),
            assign(id("x"), str("a")));
        // Only the duplicate is reported. The assignment is not type checked once declarations
        // have failed.
        assertEquals(List.of("Duplicate declaration of identifier in same scope: x"), messages(program));
    }
}
