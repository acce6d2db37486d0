/*
 * Generates code for a whole program: RefCodeGenImpl emits into a fresh RiscVBackend, whose
 * accumulated text becomes the returned string.
 */
package jalridex.reference;

import jalridex.common.astnodes.Program;
import jalridex.common.codegen.RiscVBackend;
import jalridex.reference.codegen.RefCodeGenImpl;

public class RefCodeGen {

    public static String process(Program program) {
        RiscVBackend backend = new RiscVBackend();
        new RefCodeGenImpl(backend).generate(program);
        return backend.toString();
    }

}
