# len(x): the length of a str or a list. Anything else, None included, aborts through error.Arg.
lw a0, 0(sp)                             # The argument
beqz a0, error.Arg
lw t0, 0(a0)                             # Its type tag
li t1, 3
beq t0, t1, len.known
li t1, -1
bne t0, t1, error.Arg
len.known:
lw a0, @.__len__(a0)                     # A str and a list both hold it in __len__
jr ra
