/*
 * Maps a Read XML element with six string fields. toString shows only the last entered reading,
 * Read1, and the cycle name under Arabic labels; the other fields are carried along but not
 * printed.
 */
package com.fk.elc.moe;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Read")
public class Read {
    @Element
    public String NB;
    @Element
    public String CycleName;
    @Element
    public String PNO;
    @Element
    public String Reads;
    @Element
    public String Read1;
    @Element
    public String ReadInsertedDate;


    public Read() {
    }

    public Read(String NB, String CycleName, String PNO, String Reads, String Read1, String ReadInsertedDate){
        this.NB = NB ;
        this.CycleName = CycleName;
        this.PNO = PNO;
        this.Reads = Reads;
        this.Read1 = Read1;
        this.ReadInsertedDate = ReadInsertedDate;

    }

    /**
     * Turns "2022-11-05T00:00:00" into "2022-11-05"; null, unparseable or year-below-2 input
     * yields the empty string.
     */
    private String convDate(String sdate){
        String formattedDate = "" ;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try
        {
            Date date = format.parse(sdate);
            if(Integer.parseInt(DateFormat.format("yyyy",date).toString())>=2)
                formattedDate=DateFormat.format("yyyy-MM-dd",date).toString() ;


        }
        catch(Exception e){ }
        return formattedDate ;
    }

    /**
     * Read1 and CycleName are concatenated unchanged, so a null prints as "null" and "anyType{}"
     * appears literally.
     */
    public String toString() {

        return "آخر تأشيرة مدخلة: "+Read1+"\nالاصدار: الدورة "+CycleName;
    }


}
