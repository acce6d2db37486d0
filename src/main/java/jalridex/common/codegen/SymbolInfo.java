package jalridex.common.codegen;

/**
 * What a name stands for in code generation: a class, a function, or a global or stack variable.
 */
public abstract class SymbolInfo {
}
