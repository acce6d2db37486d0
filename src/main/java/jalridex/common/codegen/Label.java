/*
 * Holds an assembly label's name, and printing a label yields exactly that name.
 */
package jalridex.common.codegen;

/**
 * An assembly label.
 */
public class Label {
    public final String labelName;

    public Label(String labelName) {
        this.labelName = labelName;
    }

    @Override
    public String toString() {
        return labelName;
    }
}
