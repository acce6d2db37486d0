# abort: A0 is the exit code and A1 the message's characters; prints the message and a newline,
# then exits with the code.
mv t0, a0
li a0, @print_string
ecall
li a0, @print_char
li a1, 10
ecall
li a0, @exit2
mv a1, t0
ecall
