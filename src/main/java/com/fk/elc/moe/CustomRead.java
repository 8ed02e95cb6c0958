/*
 * Holds a read value and a cycle value, set through the two-argument constructor or the lowercase
 * setters, with no checks and no XML annotations.
 */
package com.fk.elc.moe;

public class CustomRead {
    private String read;
    private String cycle;


    public CustomRead() {}

    public CustomRead(String read, String cycle) {
        this.read = read ;
        this.cycle = cycle ;
    }

    public void setread(String read) {
        this.read = read ;
    }

    public String getread() {
        return this.read;
    }

    public void setcycle(String cycle) {
        this.cycle = cycle ;
    }

    public String getcycle() {
        return this.cycle ;
    }

}
