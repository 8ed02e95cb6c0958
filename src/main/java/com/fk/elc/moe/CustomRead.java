package com.fk.elc.moe;

public class CustomRead {
    private String read;
    private String cycle;


    public CustomRead() {}

    public CustomRead(String r, String c) {
        this.read = r ;
        this.cycle = c ;
    }

    public void setread(String r) {
        this.read = r ;
    }

    public String getread() {
        return this.read;
    }

    public void setcycle(String c) {
        this.cycle = c ;
    }

    public String getcycle() {
        return this.cycle ;
    }

}
