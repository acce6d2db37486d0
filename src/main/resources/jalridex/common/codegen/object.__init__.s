# object.__init__(self): does nothing and returns None.
mv a0, zero
jr ra
