package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A list type annotation, `[elementType]`.
 */
public class ListType extends TypeAnnotation {
    /**
     * May itself be a ListType, as in [[int]].
     */
    public final TypeAnnotation elementType;

    public ListType(TypeAnnotation elementType) {
        this.elementType = elementType;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
