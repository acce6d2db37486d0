package jalridex.common.astnodes;

/**
 * An error message and the node it was reported at.
 */
public class CompilerError {
    /**
     * Kept so that the error can be placed in the source.
     */
    public final Node node;
    private final String message;

    public CompilerError(String message, Node node) {
        this.message = message;
        this.node = node;
    }

    public String getMessage() {
        return message;
    }
}
