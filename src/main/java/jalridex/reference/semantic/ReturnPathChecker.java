/*
 * Reports functions and methods that can finish without reaching a return statement. The visitor
 * walks the program's declarations, descending into class bodies and nested function definitions.
 * For each function it decides from the top-level statements whether some statement always
 * returns. Dispatch yields a Boolean for every node: return statements give true, if statements
 * give true only when both branches do, and everything else gives false.
 */
package jalridex.reference.semantic;

import jalridex.common.analysis.AbstractNodeAnalyzer;
import jalridex.common.analysis.types.ValueType;
import jalridex.common.astnodes.ClassDef;
import jalridex.common.astnodes.Declaration;
import jalridex.common.astnodes.Errors;
import jalridex.common.astnodes.FuncDef;
import jalridex.common.astnodes.IfStmt;
import jalridex.common.astnodes.Node;
import jalridex.common.astnodes.Program;
import jalridex.common.astnodes.ReturnStmt;
import jalridex.common.astnodes.Stmt;

import java.util.List;

/**
 * Visitor for checking whether all paths in a function have a return statement.
 */
class ReturnPathChecker extends AbstractNodeAnalyzer {

    private final Errors errors;

    ReturnPathChecker(Errors errors) {
        this.errors = errors;
    }

    /* Statements that do not guarantee a return */
    public Boolean neverReturns(Node s) {
        // Every node kind without an override below lands here and counts as not guaranteeing a
        // return.
        return false;
    }

    /* Traveling over the program */
    public Boolean checkProgram(Program p) {
        for (Declaration decl : p.declarations) {
            decl.dispatch(this);
        }

        return true;
    }

    /* Return true if any of the statements always returns */
    private boolean anyStmtReturns(List<Stmt> statements) {
        for (Stmt statement : statements) {
            // The cast relies on every handler in this visitor returning a Boolean; scanning stops
            // at the first statement that always returns.
            if ((Boolean) statement.dispatch(this)) {
                return true;
            }
        }
        // An empty list gives false, so an if without an else branch never counts as returning.
        return false;
    }

    public Boolean alwaysReturns(ReturnStmt s) {
        return true;
    }

    /* If the statement always returns */
    public Boolean ifAlwaysReturns(IfStmt s) {
        return anyStmtReturns(s.thenBody) && anyStmtReturns(s.elseBody);
    }

    public Boolean checkFunction(FuncDef funcDef) {
        // Nested definitions are checked before this function's own body, so inner functions are
        // reported as well.
        for (Declaration decl : funcDef.declarations) {
            decl.dispatch(this);
        }

        ValueType returnType = ValueType.annotationToValueType(funcDef.returnType);
        // Only return types for which isSpecialType holds are checked here.
        if (returnType.isSpecialType() && !anyStmtReturns(funcDef.statements)) {
            errors.semError(funcDef.name, "All paths in this function/method must have a return statement: %s", funcDef.name.name);
        }

        return true;
    }

    public Boolean checkClass(ClassDef classDef) {
        for (Declaration decl : classDef.declarations) {
            decl.dispatch(this);
        }

        return true;
    }

    @Override
    public Object defaultAction(Node s) {
        return neverReturns(s);
    }

    @Override
    public Object analyze(ReturnStmt s) {
        return alwaysReturns(s);
    }

    @Override
    public Object analyze(Program p) {
        return checkProgram(p);
    }

    @Override
    public Object analyze(IfStmt s) {
        return ifAlwaysReturns(s);
    }

    @Override
    public Object analyze(FuncDef funcDef) {
        return checkFunction(funcDef);
    }

    @Override
    public Object analyze(ClassDef classDef) {
        return checkClass(classDef);
    }
}
