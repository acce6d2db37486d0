package jalridex.common.astnodes;

/**
 * A literal value.
 */
public abstract class Literal extends Expr {
}
