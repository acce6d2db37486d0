# print(x): prints an int, a bool or a str and a newline, and returns None. Anything else, None
# included, aborts through error.Arg.
lw a0, 0(sp)                             # The argument
beqz a0, error.Arg
lw t0, 0(a0)                             # Its type tag
li t1, 1
beq t0, t1, print.int
li t1, 2
beq t0, t1, print.bool
li t1, 3
bne t0, t1, error.Arg
addi a1, a0, @.__str__                   # A str's characters
j print.chars
print.int:
lw a1, @.__int__(a0)
li a0, @print_int
ecall
j print.newline
print.bool:
lw t0, @.__bool__(a0)
la a1, print.False
beqz t0, print.chars
la a1, print.True
print.chars:
li a0, @print_string
ecall
print.newline:
li a0, @print_char
li a1, 10
ecall
mv a0, zero                              # None
jr ra
.data
print.True:
.string "True"
print.False:
.string "False"
.text
