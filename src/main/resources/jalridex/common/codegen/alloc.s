# alloc: A0 is a prototype; returns in A0 a new object copied from it.
lw a1, @.__obj_size__(a0)                # The new object's size: the prototype's
# alloc2: A0 is a prototype and A1 the new object's size in words, at least the prototype's; the
# words past the prototype's are zero. Each object grows the heap by its own size.
alloc2:
mv t0, a0                                # The prototype
mv t1, a1                                # The size in words
li a0, @sbrk
slli a1, a1, 2                           # The size in bytes
ecall                                    # A0: the heap's old end, the new object
lw t2, @.__obj_size__(t0)                # Words to copy
mv t3, a0
alloc.copy:
lw t4, 0(t0)
sw t4, 0(t3)
addi t0, t0, 4
addi t3, t3, 4
addi t2, t2, -1
bnez t2, alloc.copy
sw t1, @.__obj_size__(a0)                # The object's own size
jr ra
