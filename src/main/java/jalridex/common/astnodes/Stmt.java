package jalridex.common.astnodes;

/**
 * A statement.
 */
public abstract class Stmt extends Node {
}
