package jalridex.common.astnodes;

/**
 * A type written in a declaration.
 */
public abstract class TypeAnnotation extends Node {
}
