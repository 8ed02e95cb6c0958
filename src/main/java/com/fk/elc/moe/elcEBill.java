/*
 * Holds one bill entry as a Simple XML element named elcEBill with six required text children
 * named like the fields. The empty constructor serves the serializer, and toString builds three
 * Arabic-labelled lines from Cycle, consump and Amount; a null field prints as null.
 */
package com.fk.elc.moe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "elcEBill")
public class elcEBill
{
    @Element
    public String NB;
    @Element
    public String PNO;
    @Element
    public String CNO;
    @Element
    public String Cycle;
    @Element
    public String Amount;
    @Element
    public String consump;

    public elcEBill() {}
    public elcEBill(String NB, String PNO,String CNO,
                    String Cycle,String Amount,String consump) {
        this.NB = NB;
        this.PNO = PNO;
        this.CNO = CNO;
        this.Cycle = Cycle;
        this.Amount = Amount;
        this.consump = consump;
    }

    public String toString() {

        return "الاصدار: الدورة " + Cycle + "\nالاستهلاك: " + consump+ "\nقيمة الفاتورة: " + Amount;

    }

}
