/*
 * Maps one LoanDemandDeatils XML element onto four string fields and renders the loan number, bill
 * date, pay date and value as four Arabic-labelled lines.
 */
package com.fk.elc.moe;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "LoanDemandDeatils")
public class InstallDetails {
    @Element
    public String loanno;
    @Element
    public String billdate;
    @Element
    public String paydate;
    @Element
    public String val;



    public InstallDetails() {
    }

    public InstallDetails(String loanno, String billdate, String paydate, String val){
        this.loanno = loanno ;
        this.billdate = billdate ;
        this.paydate = paydate ;
        this.val = val ;

    }

    /**
     * "2020-01-31T00:00:00" becomes "2020-01-31"; null, unparseable or year-below-2 input becomes
     * the empty string.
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
     * loanno and val are inserted unchanged, so a null field prints as the text "null".
     */
    public String toString() {

        return "رقم القسط : "+loanno+"\nتاريخ الاستحقاق : "+convDate(billdate)+"\nتاريخ الدفع : "+convDate(paydate)+"\nقيمة القسط : "+val;
    }


}
