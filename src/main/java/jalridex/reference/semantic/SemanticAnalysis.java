package jalridex.reference.semantic;

import jalridex.common.analysis.SymbolTable;
import jalridex.common.analysis.types.Type;
import jalridex.common.astnodes.Program;

/**
 * Utility class for performing scope handling and type checking.
 *
 * The analysis collects all errors into the passed in Errors object.
 */
public class SemanticAnalysis {
    /**
     * Performs scope resolution and type checking on the given AST.
     * May add error messages to {@code program.errors}.
     */
    public static Program perform(Program program) {
        // Suppression is turned on before any pass runs, so it applies to every error reported
        // below.
        program.errors.suppressMultipleErrors();
        SymbolCollector collector = new SymbolCollector(program.errors);
        program.dispatch(collector);
        SymbolTable<Type> globals = collector.getGlobalScope();
        // This must come after the collector's dispatch, because the global scope is only filled
        // during that traversal.
        TypeHierarchy hierarchy = new TypeHierarchy(globals);
        program.dispatch(new TypeAnnotationChecker(globals, program.errors));
        program.dispatch(new ReturnPathChecker(program.errors));

        // Type checking is skipped once the scope, annotation or return-path passes have reported
        // errors.
        if (program.hasErrors()) {
            return program;
        }

        TypeChecker checker = new TypeChecker(collector, hierarchy, program.errors);
        program.dispatch(checker);

        return program;
    }
}
