package jalridex.common.codegen;

import jalridex.common.astnodes.VarDef;

/**
 * A global variable, held in a data word at its label.
 */
public class GlobalVarInfo extends SymbolInfo {
    /** Gives the type and the initial value. */
    final VarDef varDef;
    private final Label label;

    GlobalVarInfo(VarDef varDef) {
        this.varDef = varDef;
        // varDef must be assigned first, because getVarName reads it. A global count gets the
        // label $count.
        this.label = new Label("$" + getVarName());
    }

    public String getVarName() {
        return varDef.var.identifier.name;
    }

    public Label getLabel() {
        return label;
    }
}
