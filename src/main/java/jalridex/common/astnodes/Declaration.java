package jalridex.common.astnodes;

/**
 * A declaration of a class, function, variable, or a global or nonlocal name.
 */
public abstract class Declaration extends Node {
    /** The declared name. */
    public abstract Identifier getIdentifier();
}
