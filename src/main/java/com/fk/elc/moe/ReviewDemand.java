/*
 * Maps a ReviewDemand XML element with six string fields and renders five of them as
 * Arabic-labelled lines: request date, result, result date, bill value and due date. Dates go
 * through convDate. RESULT goes through Checkempty, which shows a red fixed Arabic label for
 * "anyType{}". VAL goes through CheckemptyV, which shows nothing in that case. VOUCHERDATE is
 * stored but not printed.
 */
package com.fk.elc.moe;

import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ReviewDemand")
public class ReviewDemand {
    @Element
    public String INSERTDATE;
    @Element
    public String RESULT;
    @Element
    public String RESULTDATE;
    @Element
    public String VAL;
    @Element
    public String VOUCHERDATE;
    @Element
    public String billdate ;




    public ReviewDemand() {
    }

    public ReviewDemand(String INSERTDATE, String RESULT, String RESULTDATE, String VAL, String VOUCHERDATE, String billdate){
        this.INSERTDATE = INSERTDATE ;
        this.RESULT = RESULT ;
        this.RESULTDATE = RESULTDATE ;
        this.VAL = VAL ;
        this.VOUCHERDATE = VOUCHERDATE ;
        this.billdate = billdate ;

    }

    /**
     * Keeps only the date part, so "2023-07-01T12:00:00" gives "2023-07-01"; failures and years
     * below 2 give the empty string.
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
     * Unlike the same-named helper in Install, this one substitutes the red label for "anyType{}";
     * null or an exception still yields empty text.
     */
    private Spanned Checkempty(String anyString) {
        Spanned spanned ;
        try
        {

            if(anyString.equals("anyType{}")){

                spanned = Html.fromHtml("<font color=\"red\">قيد المعالجة</font>");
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

    /**
     * Empty-text variant used for VAL, so a missing bill value leaves its line blank instead of
     * showing the label.
     */
    private Spanned CheckemptyV(String anyString) {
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

    /**
     * All five lines are always printed, even when a date is empty; unlike Install, nothing here
     * depends on the result text.
     */
    public String toString() {


        String disp = "تاريخ الطلب : "+convDate(INSERTDATE)+"\nالنتيجة : "+Checkempty(RESULT)+"\nتاريخ المعالجة : "+convDate(RESULTDATE)+"\nقيمة الفاتورة : "+CheckemptyV(VAL)+"\nتاريخ الاستحقاق : "+convDate(billdate);

        return disp;
    }


}
