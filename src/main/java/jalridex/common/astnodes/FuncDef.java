package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

import java.util.List;

/**
 * A function or method definition.
 */
public class FuncDef extends Declaration {
    public final Identifier name;
    public final List<TypedVar> params;
    public final TypeAnnotation returnType;
    /**
     * Variables, nested functions, and global and nonlocal declarations, all read before the
     * statements.
     */
    public final List<Declaration> declarations;
    public final List<Stmt> statements;

    /** A null returnType, for a function without a return annotation, stands for `<None>`. */
    public FuncDef(Identifier name, List<TypedVar> params, TypeAnnotation returnType,
                   List<Declaration> declarations, List<Stmt> statements) {
        this.name = name;
        this.params = params;
        // Later passes never see a null return type. This annotation converts to a class type
        // equal to NONE_TYPE.
        this.returnType = returnType != null ? returnType : new ClassType("<None>");
        this.declarations = declarations;
        this.statements = statements;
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
