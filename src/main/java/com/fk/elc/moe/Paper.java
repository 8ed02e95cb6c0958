/*
 * Maps a CustomerProvide XML element with NB and Name; toString returns only Name, so its text
 * form is the name alone.
 */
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

    public Paper(String NB, String Name){
        this.NB = NB ;
        this.Name = Name ;

    }

    public String toString() {

        return Name;
    }


}
