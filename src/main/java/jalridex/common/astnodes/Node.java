package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A node of the syntax tree. A caller builds the tree and hands it to the analyses.
 */
public abstract class Node {
    /** Set by Errors once an error was reported at this node. */
    boolean errorReported;

    /**
     * errorReported is package-private, so only classes in this package, such as Errors, set it.
     */
    public boolean hasError() {
        return errorReported;
    }

    /** Returns analyzer.analyze(this), the overload for this node's class. */
    public abstract <T> T dispatch(AbstractNodeAnalyzer<?> analyzer);
}
