/*
 * Holds one bill as a Simple XML element named elcBill, whose eight text children have the same
 * names as the fields. The empty constructor lets the serializer create instances, and toString
 * builds three Arabic-labelled lines from Cycle, consump and Amount.
 */
package com.fk.elc.moe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "elcBill")
public class elcBill
{
    @Element
    public String CustomerName;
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
    public String RemittenceID;
    @Element
    public String consump;

    public elcBill() {}
    public elcBill(String CustomerName, String NB, String PNO,String CNO,
                   String Cycle,String Amount, String RemittenceID,String consump) {
        this.CustomerName = CustomerName;
        this.NB = NB;
        this.PNO = PNO;
        this.CNO = CNO;
        this.Cycle = Cycle;
        this.Amount = Amount;
        this.RemittenceID = RemittenceID;
        this.consump = consump;
    }

    public String toString() {

        return "الاصدار: الدورة " + Cycle + "\nالاستهلاك: " + consump+ "\nقيمة الفاتورة: " + Amount;

    }

}
