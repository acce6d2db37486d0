/*
 * Builds RISC-V assembly text in one growing buffer. Each public emit method formats its operands
 * into an instruction line and hands it to emit, which appends the line, an optional aligned
 * comment and a newline. Registers print their lowercase names and labels print their names. Lines
 * are only ever appended, so the text follows call order, and callers must emit in program order.
 * toString can be called at any time and returns everything so far.
 */
package jalridex.common.codegen;

/**
 * Collects RISC-V RV32IM assembly text, one line per emitted instruction, label or directive.
 */
public class RiscVBackend {

    /** The registers, each printing its assembler name. */
    public enum Register {
        ZERO, RA, SP, GP, FP,
        T0, T1, T2, T3, T4, T5, T6,
        A0, A1, A2, A3, A4, A5, A6, A7,
        S1, S2, S3, S4, S5, S6, S7, S8, S9, S10, S11;

        /**
         * Lowercasing the constant's name gives the assembler's register name, so T0 prints as t0
         * and ZERO as zero; every format below relies on this when a Register fills a %s.
         */
        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * The only state. Nothing is removed or reordered, so output order equals call order.
     */
    private final StringBuilder text = new StringBuilder();

    /** All the text emitted so far. */
    @Override
    public String toString() {
        // Copies the buffer without clearing it, so later emits keep adding to the same text.
        return text.toString();
    }

    private void emit(String line, String comment) {
        // With a comment, the line is padded with spaces to 40 characters, then " # " and the
        // comment follow, so comments line up in one column. A longer line is not cut; the comment
        // simply follows it. A null comment leaves the bare line.
        text.append(comment == null ? line : String.format("%-40s # %s", line, comment)).append('\n');
    }

    /** Emits one instruction or directive, insn, as written. */
    public void emitInsn(String insn, String comment) {
        // The two leading spaces set instructions and directives apart from labels, which emit
        // writes at column zero.
        emit("  " + insn, comment);
    }

    public void emitLocalLabel(Label label, String comment) {
        // Writes only "name:" with no .globl, so the label is not exported.
        emit(label + ":", comment);
    }

    public void emitGlobalLabel(Label label) {
        // The .globl directive goes right before the label, and neither line carries a comment.
        emitInsn(".globl " + label, null);
        emit(label + ":", null);
    }

    /**
     * Defines the assembler symbol @name (name as given when it starts with '@') as value.
     */
    public void defineSym(String name, String value) {
        // For example, defineSym("f.size", 12) writes ".equiv @f.size, 12", which symbolic offsets
        // such as "-@f.size" then use. The assembler rejects a second .equiv of the same symbol,
        // so each name is defined once.
        emitInsn(String.format(".equiv %s, %s", name.startsWith("@") ? name : "@" + name, value), null);
    }

    public void defineSym(String name, int value) {
        defineSym(name, Integer.toString(value));
    }

    public void emitLI(Register rd, int imm, String comment) {
        // li is a pseudo-instruction that the assembler expands as needed, so any 32-bit imm is
        // allowed.
        emitInsn(String.format("li %s, %d", rd, imm), comment);
    }

    public void emitLA(Register rd, Label label, String comment) {
        emitInsn(String.format("la %s, %s", rd, label), comment);
    }

    public void emitMV(Register rd, Register rs, String comment) {
        emitInsn(String.format("mv %s, %s", rd, rs), comment);
    }

    public void emitJ(Label label, String comment) {
        emitInsn("j " + label, comment);
    }

    public void emitJAL(Label label, String comment) {
        // jal writes the return address into ra, while j does not.
        emitInsn("jal " + label, comment);
    }

    public void emitJALR(Register rs, String comment) {
        // Calls the address held in rs and sets ra, as jal does.
        emitInsn("jalr " + rs, comment);
    }

    public void emitJR(Register rs, String comment) {
        // Jumps without linking; for example, jr ra returns to the caller.
        emitInsn("jr " + rs, comment);
    }

    public void emitEcall(String comment) {
        emitInsn("ecall", comment);
    }

    private void emitR(String op, Register rd, Register rs1, Register rs2, String comment) {
        // Shared layout "op rd, rs1, rs2": emitADD(A0, A1, A2, null) writes "add a0, a1, a2".
        emitInsn(String.format("%s %s, %s, %s", op, rd, rs1, rs2), comment);
    }

    public void emitADD(Register rd, Register rs1, Register rs2, String comment) {
        emitR("add", rd, rs1, rs2, comment);
    }

    public void emitSUB(Register rd, Register rs1, Register rs2, String comment) {
        emitR("sub", rd, rs1, rs2, comment);
    }

    public void emitMUL(Register rd, Register rs1, Register rs2, String comment) {
        emitR("mul", rd, rs1, rs2, comment);
    }

    public void emitDIV(Register rd, Register rs1, Register rs2, String comment) {
        // Under the RISC-V M extension, division by zero does not trap: div gives -1, and rem
        // gives the dividend.
        emitR("div", rd, rs1, rs2, comment);
    }

    public void emitREM(Register rd, Register rs1, Register rs2, String comment) {
        emitR("rem", rd, rs1, rs2, comment);
    }

    public void emitXOR(Register rd, Register rs1, Register rs2, String comment) {
        emitR("xor", rd, rs1, rs2, comment);
    }

    public void emitSLT(Register rd, Register rs1, Register rs2, String comment) {
        // Compares as signed, setting rd to 1 when rs1 is less than rs2 and to 0 otherwise.
        emitR("slt", rd, rs1, rs2, comment);
    }

    public void emitADDI(Register rd, Register rs, int imm, String comment) {
        // Forwards to the string form so both overloads share one format. A numeric immediate must
        // fit in 12 signed bits, -2048 to 2047, or the assembler rejects it.
        emitADDI(rd, rs, Integer.toString(imm), comment);
    }

    /** ADDI with a symbolic immediate, such as "-@f.size". */
    public void emitADDI(Register rd, Register rs, String imm, String comment) {
        emitInsn(String.format("addi %s, %s, %s", rd, rs, imm), comment);
    }

    public void emitSEQZ(Register rd, Register rs, String comment) {
        emitInsn(String.format("seqz %s, %s", rd, rs), comment);
    }

    public void emitSNEZ(Register rd, Register rs, String comment) {
        emitInsn(String.format("snez %s, %s", rd, rs), comment);
    }

    public void emitLW(Register rd, Register rs, int offset, String comment) {
        emitLW(rd, rs, Integer.toString(offset), comment);
    }

    /** LW with a symbolic offset. */
    public void emitLW(Register rd, Register rs, String offset, String comment) {
        // The base register goes in parentheses after the offset: emitLW(A0, FP, 8, null) writes
        // "lw a0, 8(fp)".
        emitInsn(String.format("lw %s, %s(%s)", rd, offset, rs), comment);
    }

    /** Loads the word at label. */
    public void emitLW(Register rd, Label label, String comment) {
        // A pseudo-instruction: the assembler forms the label's address in rd before loading, so
        // no other register is touched.
        emitInsn(String.format("lw %s, %s", rd, label), comment);
    }

    public void emitSW(Register rs2, Register rs1, int offset, String comment) {
        // The value register comes first and the base register second, matching "sw rs2,
        // offset(rs1)".
        emitSW(rs2, rs1, Integer.toString(offset), comment);
    }

    /** SW with a symbolic offset, such as "@f.size-4". */
    public void emitSW(Register rs2, Register rs1, String offset, String comment) {
        emitInsn(String.format("sw %s, %s(%s)", rs2, offset, rs1), comment);
    }

    /** Stores rs to the word at label, with tmp holding its address. */
    public void emitSW(Register rs, Label label, Register tmp, String comment) {
        // The value in rs must be kept, so the assembler builds the label's address in tmp, and
        // tmp's old contents are lost.
        emitInsn(String.format("sw %s, %s, %s", rs, label, tmp), comment);
    }

    public void emitLBU(Register rd, Register rs, int offset, String comment) {
        // Loads one byte and zero-extends it, so bytes 128 to 255 stay positive.
        emitInsn(String.format("lbu %s, %d(%s)", rd, offset, rs), comment);
    }

    private void emitBranch(String op, Register rs1, Register rs2, Label label, String comment) {
        emitInsn(String.format("%s %s, %s, %s", op, rs1, rs2, label), comment);
    }

    public void emitBEQ(Register rs1, Register rs2, Label label, String comment) {
        emitBranch("beq", rs1, rs2, label, comment);
    }

    public void emitBNE(Register rs1, Register rs2, Label label, String comment) {
        emitBranch("bne", rs1, rs2, label, comment);
    }

    public void emitBLT(Register rs1, Register rs2, Label label, String comment) {
        emitBranch("blt", rs1, rs2, label, comment);
    }

    public void emitBGE(Register rs1, Register rs2, Label label, String comment) {
        emitBranch("bge", rs1, rs2, label, comment);
    }

    public void emitBLTU(Register rs1, Register rs2, Label label, String comment) {
        // bltu and bgeu compare as unsigned, so a negative word counts as larger than any
        // non-negative one.
        emitBranch("bltu", rs1, rs2, label, comment);
    }

    public void emitBGEU(Register rs1, Register rs2, Label label, String comment) {
        emitBranch("bgeu", rs1, rs2, label, comment);
    }

    private void emitBranchZ(String op, Register rs, Label label, String comment) {
        // Compares rs with zero, so it needs only one register operand.
        emitInsn(String.format("%s %s, %s", op, rs, label), comment);
    }

    public void emitBEQZ(Register rs, Label label, String comment) {
        emitBranchZ("beqz", rs, label, comment);
    }

    public void emitBNEZ(Register rs, Label label, String comment) {
        emitBranchZ("bnez", rs, label, comment);
    }

    public void emitBLTZ(Register rs, Label label, String comment) {
        emitBranchZ("bltz", rs, label, comment);
    }

    public void emitBGEZ(Register rs, Label label, String comment) {
        emitBranchZ("bgez", rs, label, comment);
    }
}
