package jalridex.common.astnodes;

import jalridex.common.analysis.AbstractNodeAnalyzer;

/**
 * A type annotation naming a class.
 */
public class ClassType extends TypeAnnotation {
    /**
     * For example "int", or "<None>" for a function without a return annotation.
     */
    public final String className;

    public ClassType(String className) {
        this.className = className;
    }

    @Override
    public <T> T dispatch(AbstractNodeAnalyzer<?> analyzer) {
        return (T) analyzer.analyze(this);
    }
}
