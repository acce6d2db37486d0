package jalridex.common.astnodes;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors reported on a program, in the order reported.
 */
public class Errors {
    private final List<CompilerError> errors = new ArrayList<>();

    /** Once false, a node that already has an error gets no second one. */
    private boolean allowMultipleErrors = true;

    public void suppressMultipleErrors() {
        allowMultipleErrors = false;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public List<CompilerError> getErrorList() {
        return errors;
    }

    /** Records the message String.format(format, args) at node and marks the node. */
    public void semError(Node node, String format, Object... args) {
        // Skips only when suppression is on and the node already has an error.
        if (!allowMultipleErrors && node.hasError()) {
            return;
        }
        // The node is marked even while multiple errors are allowed, so a later suppression still
        // sees the earlier error.
        node.errorReported = true;
        // A literal '%' in format must be written as "%%".
        errors.add(new CompilerError(String.format(format, args), node));
    }
}
