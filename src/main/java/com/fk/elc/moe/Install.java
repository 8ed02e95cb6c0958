/*
 * Maps one LoanDemand XML element onto public string fields and renders it as multi-line Arabic
 * text in toString. Dates pass through convDate, and the result, count and value fields pass
 * through the Checkempty helpers. Those helpers turn the literal "anyType{}" or a failing input
 * into empty text or a placeholder label. How many lines are shown depends on whether the result
 * date converts and on the result text.
 */
package com.fk.elc.moe;

import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "LoanDemand")
public class Install {
    @Element
    public String INSERTDATE;
    @Element
    public String RESULT;
    @Element
    public String RESULTDATE;
    @Element
    public String LOANDEMANDNB;
    @Element
    public String CNT;
    @Element
    public String VAL;
    @Element
    public String cntTOPay ;
    @Element
    public String valTOPay ;
    @Element
    public String cntRest ;
    @Element
    public String valRest ;


    public Install() {
    }

    public Install(String INSERTDATE, String RESULT, String RESULTDATE, String LOANDEMANDNB, String CNT, String VAL, String cntTOPay, String valTOPay, String cntRest, String valRest){
        this.INSERTDATE = INSERTDATE ;
        this.RESULT = RESULT ;
        this.RESULTDATE = RESULTDATE ;
        this.LOANDEMANDNB = LOANDEMANDNB ;
        this.CNT = CNT ;
        this.VAL = VAL ;

        this.cntTOPay = cntTOPay ;
        this.valTOPay = valTOPay ;
        this.cntRest = cntRest ;
        this.valRest = valRest ;

    }

    /**
     * Parses a timestamp with pattern yyyy-MM-dd'T'HH:mm:ss and keeps only the date part, so
     * "2021-03-14T08:30:00" gives "2021-03-14". Any exception, including one from a null argument,
     * is swallowed and leaves the empty string.
     */
    private String convDate(String sdate){
        String formattedDate = "" ;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try
        {
            Date date = format.parse(sdate);
            // A year below 2, such as 0001, keeps the result empty, so callers show no date
            // instead of a year-one date.
            if(Integer.parseInt(DateFormat.format("yyyy",date).toString())>=2)
                formattedDate=DateFormat.format("yyyy-MM-dd",date).toString() ;


        }
        catch(Exception e){ }
        return formattedDate ;
    }

    private String CutString(String longString) {
        String shortString ;
        try
        {
            shortString = longString ;
            if(longString.length() > 20){
                shortString = longString.substring(0, 19)+" ..." ;


            }
        }
        catch(Exception e)
        {
            shortString = "" ;
        }
        return shortString  ;
    }

    /**
     * Returns Html.fromHtml of the value, mapping "anyType{}" to empty text; a null argument
     * throws inside the try and also ends as empty text.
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

    /**
     * Same mapping as Checkempty, except that "anyType{}" becomes a fixed Arabic label in red
     * font, so a missing RESULT is not shown blank.
     */
    private Spanned CheckemptyInprogress(String anyString) {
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
     * Produces one of three shapes: request date and result only, request and result dates plus
     * result, or those plus the six instalment count and value lines.
     */
    public String toString() {

        String disp = "" ;
        // On failure convDate returns the empty literal itself, so this branch runs only when
        // RESULTDATE parsed to a year of 2 or more.
        if(convDate(RESULTDATE)!="") {
            // The keyword is matched against the plain text of the parsed Spanned; a match drops
            // the instalment lines.
            if (CheckemptyInprogress(RESULT).toString().contains("مرفوض")){

                disp = "تاريخ الطلب : " + convDate(INSERTDATE) + "\nالنتيجة : " + CheckemptyInprogress(RESULT) + "\nتاريخ المعالجة : " + convDate(RESULTDATE);

            }

            else {

                disp = "تاريخ الطلب : " + convDate(INSERTDATE) + "\nالنتيجة : " + CheckemptyInprogress(RESULT) + "\nتاريخ المعالجة : " + convDate(RESULTDATE) + "\nعدد الأقساط : " + Checkempty(CNT) + "\nقيمة الأقساط : " + Checkempty(VAL) + "\nعدد الأقساط المستحقة : " +  Checkempty(cntTOPay)+ "\nقيمة الأقساط المستحقة : " + Checkempty(valTOPay)+ "\nعدد الأقساط الباقية : " +  Checkempty(cntRest)+ "\nقيمة الأقساط الباقية : " + Checkempty(valRest) ;

            }
        }
        else
        {
            disp = "تاريخ الطلب : " + convDate(INSERTDATE) + "\nالنتيجة : " + CheckemptyInprogress(RESULT);
        }

        return disp;
    }


}
