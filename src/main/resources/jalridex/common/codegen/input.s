# input(): a new str holding one line read through the ecall @read_line, which the simulator this
# text is meant for lacks: a host that adds it reads at most A2 bytes of the line, without its end,
# into the buffer at A1 and returns their count in A0.
addi sp, sp, -16
sw ra, 12(sp)
la a0, $str$prototype
li a1, 68                                # The str's header and 256 bytes of characters
jal alloc2
sw a0, 8(sp)
addi a1, a0, @.__str__
li a2, 255                               # Room is left for the closing NUL
li a0, @read_line
ecall
lw t0, 8(sp)
sw a0, @.__len__(t0)
mv a0, t0
lw ra, 12(sp)
addi sp, sp, 16
jr ra
