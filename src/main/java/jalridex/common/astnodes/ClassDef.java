package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

import java.util.List;

/**
 * A class definition.
 */
public class ClassDef extends Declaration {
    public final Identifier name;
    /**
     * Code generation looks this name up while reading the declarations in order, so the
     * superclass must be declared earlier.
     */
    public final Identifier superClass;
    /**
     * VarDef members become attributes and FuncDef members become methods.
     */
    public final List<Declaration> declarations;

    public ClassDef(Identifier name, Identifier superClass, List<Declaration> declarations) {
        this.name = name;
        this.superClass = superClass;
        this.declarations = declarations;
    }

    @Override
    public Identifier getIdentifier() {
        return name;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
