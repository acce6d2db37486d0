/*
 * Tests the reference code generator by building ASTs with the static helpers from Trees, running
 * semantic analysis, which must report no errors, and then generating assembly text. The tests
 * check that text with regular expressions. The helpers cut out the text under one label, collect
 * its .word operands, and check that several patterns occur in a given order. One test covers a
 * whole program with nested functions, a method, a list, a string loop and floor division. The
 * other covers class prototypes, dispatch tables, boxed attribute values and shared string
 * constants.
 */
package jalridex.reference;

import jalridex.common.astnodes.BooleanLiteral;
import jalridex.common.astnodes.Declaration;
import jalridex.common.astnodes.ExprStmt;
import jalridex.common.astnodes.ForStmt;
import jalridex.common.astnodes.IndexExpr;
import jalridex.common.astnodes.ListExpr;
import jalridex.common.astnodes.ListType;
import jalridex.common.astnodes.NonLocalDecl;
import jalridex.common.astnodes.NoneLiteral;
import jalridex.common.astnodes.Program;
import jalridex.common.astnodes.ReturnStmt;
import jalridex.reference.semantic.SemanticAnalysis;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static jalridex.Trees.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RefCodeGenTest {

    /**
     * Analysis runs first and must report no errors, so a failure here points at the built AST
     * rather than at the generator.
     */
    private static String compile(Program program) {
        assertFalse(SemanticAnalysis.perform(program).hasErrors());
        return RefCodeGen.process(program);
    }

    /** The text from the global label to the next one. */
    private static String section(String asm, String label) {
        // The label must fill a whole line with its colon, so asking for "$f" cannot match
        // "$f.inc:".
        int start = asm.indexOf("\n" + label + ":\n");
        assertTrue(start >= 0, label);
        // The section ends at the next ".globl" after the label, or at the end of the output if
        // there is none.
        int end = asm.indexOf(".globl", start);
        return asm.substring(start, end < 0 ? asm.length() : end);
    }

    /** The operands of the .word lines after the label. */
    private static List<String> words(String asm, String label) {
        // \S+ stops at the first whitespace, so a trailing comment is dropped: ".word 2   # String
        // length" yields "2".
        Matcher word = Pattern.compile("\\.word (\\S+)").matcher(section(asm, label));
        List<String> words = new ArrayList<>();
        while (word.find()) {
            words.add(word.group(1));
        }
        return words;
    }

    /** Each regex matches in text after the match of the one before. */
    private static void assertInOrder(String text, String... regexes) {
        int from = 0;
        for (String regex : regexes) {
            Matcher matcher = Pattern.compile(regex).matcher(text);
            assertTrue(matcher.find(from), regex + " in\n" + text);
            // The next pattern is searched from where this match ended, so overlapping or reversed
            // matches fail.
            from = matcher.end();
        }
    }

    @Test
    void generatesTheWholeProgram() {
        // g: int = 5
        // class Box(object):
        //     v: int = 7
        //     def get(self: Box, k: int) -> int: return self.v + k
        // def f(p: int) -> int:
        //     y: int = 0
        //     def inc(): nonlocal y; y = y + p
        //     inc(); return y
        // print(Box().get(1)); xs = [1, 2, 3]; print(xs[1]); for c in "hi": print(c); print(f(g))
        // print(g // -2)
        Program program = program(List.of(
                var("g", type("int"), num(5)),
                var("xs", new ListType(type("int")), new NoneLiteral()),
                var("c", type("str"), str("")),
                cls("Box", "object", var("v", type("int"), num(7)),
                    func("get", List.of(param("self", type("Box")), param("k", type("int"))), type("int"),
                        List.of(), new ReturnStmt(bin(member(id("self"), "v"), "+", id("k"))))),
                func("f", List.of(param("p", type("int"))), type("int"),
                    List.of(var("y", type("int"), num(0)),
                        func("inc", List.of(), null, List.<Declaration>of(new NonLocalDecl(id("y"))),
                            assign(id("y"), bin(id("y"), "+", id("p"))))),
                    new ExprStmt(call("inc")),
                    new ReturnStmt(id("y")))),
            print(callMethod(call("Box"), "get", num(1))),
            assign(id("xs"), new ListExpr(List.of(num(1), num(2), num(3)))),
            print(new IndexExpr(id("xs"), num(1))),
            new ForStmt(id("c"), str("hi"), List.of(print(id("c")))),
            print(call("f", id("g"))),
            print(bin(id("g"), "//", num(-2))));
        String asm = compile(program);

        // Counts how many times each @-symbol is defined by .equiv, so that a duplicate definition
        // shows up as a count of 2.
        Map<String, Integer> definitions = new HashMap<>();
        Matcher equiv = Pattern.compile("\\.equiv (@\\S+),").matcher(asm);
        while (equiv.find()) {
            definitions.merge(equiv.group(1), 1, Integer::sum);
        }
        // The "name" part of each .equiv line is removed first, so only real uses are counted, and
        // each one must refer to a symbol that is defined exactly once.
        Matcher use = Pattern.compile("@[\\w.]+").matcher(asm.replaceAll("\\.equiv @\\S+", ""));
        while (use.find()) {
            assertEquals(1, definitions.getOrDefault(use.group(), 0), use.group());
        }
        // There is a size symbol for the main body, the function, the nested function and the
        // method.
        assertTrue(definitions.keySet().containsAll(List.of("@..main.size", "@f.size", "@f.inc.size", "@Box.get.size")));

        // y lives at -12 from f's frame pointer. It is stored there when initialised and read back
        // at the return.
        assertInOrder(section(asm, "$f"), "sw a0, -12\\(fp\\)\\s+# local variable y", "lw a0, -12\\(fp\\)\\s+# Load var: f.y");
        // Parameters are addressed at positive offsets from fp, and self, the first of two, is at
        // 4.
        assertInOrder(section(asm, "$Box.get"), "lw a0, 4\\(fp\\)\\s+# Load var: Box.get.self");
        // inc reaches f's frame through the static link at 0(fp), then reads y at the same -12
        // offset from that frame.
        assertInOrder(section(asm, "$f.inc"), "lw t0, 0\\(fp\\)\\s+# Load static link from f.inc to f",
            "lw a0, -12\\(t0\\)\\s+# Load var: f.y");
        // After three header words, the prototype holds the attribute value 7 that v is
        // initialised with.
        assertEquals(List.of("4", "4", "$Box$dispatchTable", "7"), words(asm, "$Box$prototype"));
        // __init__ is inherited from object and comes before the class's own method.
        assertEquals(List.of("$object.__init__", "$Box.get"), words(asm, "$Box$dispatchTable"));
        assertEquals(List.of("5"), words(asm, "$g"));
        // 0 // -2 is 0: a zero dividend skips the adjustment for operands of differing signs.
        Matcher zeroDividend = Pattern.compile("beqz t0, (\\S+).*\\n\\s*xor t2, t0, a0").matcher(asm);
        assertTrue(zeroDividend.find());
        assertInOrder(asm.substring(zeroDividend.end()), zeroDividend.group(1) + ":\\s+div a0, t0, a0");
        assertInOrder(asm, "\\.word 2\\s+# String length\\n\\s*\\.string \"hi\"");
        // section fails the test if a label is missing, so each of these routines must be emitted.
        for (String routine : List.of("alloc", "abort", "$print", "$len", "$input", "$object.__init__")) {
            section(asm, routine);
        }
        for (String hidden : List.of("concat", "conslist", "strcat", "streql", "strneql", "makeint",
                "makebool", "noconv", "initchars")) {
            // The name is matched only as a label at a line start followed by a colon, not
            // anywhere in the text.
            assertFalse(asm.contains("\n" + hidden + ":"), hidden);
        }
    }

    @Test
    void laysOutClassesAndBoxesData() {
        // class A(object): a: int = 1; def m(self: A); def n(self: A)
        // class B(A): b: object = 2; def n(self: B): print(self.b)
        // t: object = True
        // B().n(); print("x"); print("x")
        Program program = program(List.of(
                cls("A", "object", var("a", type("int"), num(1)),
                    func("m", List.of(param("self", type("A"))), null, List.of()),
                    func("n", List.of(param("self", type("A"))), null, List.of())),
                cls("B", "A", var("b", type("object"), num(2)),
                    func("n", List.of(param("self", type("B"))), null, List.of(), print(member(id("self"), "b")))),
                var("t", type("object"), new BooleanLiteral(true))),
            new ExprStmt(callMethod(call("B"), "n")),
            print(str("x")),
            print(str("x")));
        String asm = compile(program);

        List<String> prototype = words(asm, "$B$prototype");
        // The inherited attribute a, which is 1, comes before B's own attribute b.
        assertEquals(List.of("5", "5", "$B$dispatchTable", "1"), prototype.subList(0, 4));
        // b is declared object, so its value 2 is stored as a label of a boxed int: a header with
        // int's dispatch table, then the payload 2.
        assertEquals(List.of("1", "4", "$int$dispatchTable", "2"), words(asm, prototype.get(4)));
        // m keeps A's code, and the overriding n takes over the inherited slot.
        assertEquals(List.of("$object.__init__", "$A.m", "$B.n"), words(asm, "$B$dispatchTable"));
        // The slots are 0 for __init__, 4 for m and 8 for n.
        assertInOrder(asm, "lw a1, 8\\(a1\\)\\s+# Load address of method: B.n");
        // b follows the three header words (0, 4, 8) and a (12), so it sits at 16.
        assertInOrder(section(asm, "$B.n"), "lw a0, 16\\(a0\\)\\s+# Get attribute: B.b");
        Matcher trueConstant = Pattern.compile("\\.equiv @bool.True, (\\S+)").matcher(asm);
        assertTrue(trueConstant.find());
        // An object-typed global that holds True stores the address that @bool.True is defined as.
        assertEquals(List.of(trueConstant.group(1)), words(asm, "$t"));
        // The -1 limit keeps trailing empty pieces, so the piece count minus one equals the number
        // of occurrences. Both prints of "x" share one constant.
        assertEquals(1, asm.split("\\.string \"x\"", -1).length - 1);
    }
}
