/*
 * Maps a CustomerProvideDetails element with five string fields and renders NO and Name, plus a
 * value line when VAL holds displayable text.
 */
package com.fk.elc.moe;

import android.text.Html;
import android.text.Spanned;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CustomerProvideDetails")
public class PaperDetails {
    @Element
    public String TYP;
    @Element
    public String MNB;
    @Element
    public String NO;
    @Element
    public String Name;
    @Element
    public String VAL;


    public PaperDetails() {
    }

    public PaperDetails(String TYP, String MNB, String NO, String Name, String VAL){
        this.TYP = TYP ;
        this.MNB = MNB;
        this.NO = NO;
        this.Name = Name;
        this.VAL = VAL;

    }

    /**
     * Returns the value parsed with Html.fromHtml; "anyType{}", null or any exception becomes
     * empty text, which toString treats as no value.
     */
    private Spanned Checkempty(String anyString) {
        Spanned spanned ;
        try
        {


            if(anyString.equals("anyType{}")){

                spanned = Html.fromHtml("");

            }
            else{


                spanned =  Html.fromHtml(anyString) ;
            }


        }
        catch(Exception e)
        {
            spanned =  Html.fromHtml("") ;
        }
        return spanned ;
    }

    public String toString() {

        String st ;

        // Tests the plain text left after HTML parsing, so an empty or markup-only VAL omits the
        // value line; for example NO "3" and Name "X" give "3 - X".
        if(Checkempty(VAL).toString().isEmpty()) {

            st = NO + " - " + Name ;
        }
        else{

            st = NO + " - "+Name+"\nالقيمة : "+Checkempty(VAL);
        }




        return st;
    }


}
