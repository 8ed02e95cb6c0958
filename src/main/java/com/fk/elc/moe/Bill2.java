/*
 * Holds the same bill record as Bill plus one more required element, remitt, and maps from an XML
 * element also named Bill. The XML must therefore carry remitt for this class to load. The Simple
 * framework fills the public fields. toString picks the unpaid or paid layout from Paydate through
 * CheckPayment and shows dates through convDate, and remitt never appears in that text.
 */
package com.fk.elc.moe;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Bill")
public class Bill2 {

    @Element
    public String NB;
    @Element
    public String CycleName;
    @Element
    public String PNO;
    @Element
    public String name;
    @Element
    public String TYP;
    @Element
    public String Payuser;
    @Element
    public String Typname;
    @Element
    public String billstate;
    @Element
    public String Taxatpay;
    @Element
    public String Feeval;
    @Element
    public String TOTVAL;
    @Element
    public String BillVal;
    @Element
    public String Billdate;
    @Element
    public String Paydate;
    @Element
    public String ticname;
    @Element
    public String remitt;

    /**
     * The deserializer needs this empty constructor to create the object before setting its
     * fields.
     */
    public Bill2(){
    }
    /**
     * Takes the same arguments in the same order as Bill's constructor, with remitt added last.
     */
    public Bill2(String NB,String CycleName,String PNO,String name,String TYP,String Payuser,String Typname,String billstate,String Taxatpay,String Feeval,String TOTVAL,String BillVal,String Billdate,String Paydate,String ticname,String remitt){
        this.NB=NB;
        this.CycleName = CycleName;
        this.PNO =PNO;
        this.name = name;
        this.TYP = TYP;
        this.Payuser = Payuser;
        this.Typname = Typname;
        this.billstate = billstate;
        this.Taxatpay= Taxatpay;
        this.Feeval= Feeval;
        this.TOTVAL= TOTVAL;
        this.BillVal = BillVal;
        this.Billdate = Billdate;
        this.Paydate = Paydate;
        this.ticname = ticname;
        this.remitt= remitt;

    }


    /**
     * Keeps only the date part, so 2021-11-30T00:00:00 becomes 2021-11-30. A year below 2, or any
     * null or unparsable input, yields an empty string.
     */
    private String convDate(String sdate)
    {
        String format = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat sdformat = new SimpleDateFormat(format);
        Date d1 = null;
        try {
            d1 = sdformat.parse(sdate);
            if (Integer.parseInt(DateFormat.format("yyyy",d1).toString()) >= 2)
                return DateFormat.format("yyyy-MM-dd",d1).toString();
            else
                return "";
        } catch (Exception e) {
            return "";
        }
    }
    // A pay date with a year below 2 marks an unpaid bill
    private boolean CheckPayment(String sdate)
    {
        // Any parse failure leaves this true, so only a readable pay date whose year is below 2
        // selects the unpaid layout.
        boolean myReturn=true;
        String format = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat sdformat = new SimpleDateFormat(format);
        Date d1=null;
        try {
            d1 = sdformat.parse(sdate);
            if (Integer.parseInt(DateFormat.format("yyyy",d1).toString()) < 2)
                myReturn = false;
        }
        catch (Exception e){
        }

        return myReturn;
    }
    @Override
    public String toString() {
        // When the bill is unpaid, the text ends at the total. When it is paid, the total gets its
        // paid label and is followed by the pay date and billstate.
        if (CheckPayment(Paydate) == false)
            return "النوع: " + Typname +
                    "\nالاصدار: الدورة " + CycleName +
                    "\nقيمة الفاتورة: " + BillVal +
                    "\nتاريخ استحقاق التحصيل: " + convDate(Billdate) +
                    "\nالفائدة وغرامة التأخير: " + Feeval +
                    "\nالرسوم عند التحصيل: " + Taxatpay +
                    "\nمجموع الاستحقاق: " + TOTVAL;
        else
            return "النوع: " + Typname +
                    "\nالاصدار: الدورة " + CycleName +
                    "\nقيمة الفاتورة: " + BillVal +
                    "\nتاريخ استحقاق التحصيل: " + convDate(Billdate) +
                    "\nالفائدة وغرامة التأخير: " + Feeval +
                    "\nالرسوم عند التحصيل: " + Taxatpay +
                    "\nمجموع السداد: " + TOTVAL +
                    "\nتاريخ السداد: " + convDate(Paydate) +
                    "\nقناة السداد: " + billstate;

    }
}
