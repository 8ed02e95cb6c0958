package com.fk.elc.moe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CustomerProvide")
public class Paper {
    @Element
    public String NB;
    @Element
    public String Name;

    public Paper() {
    }

    public Paper(String infoNB, String txt){
        this.NB = infoNB ;
        this.Name = txt ;

    }

    public String toString() {

        String st = Name;


        return st;
    }


}
