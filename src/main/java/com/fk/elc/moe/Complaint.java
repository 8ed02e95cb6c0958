/*
 * Holds one complaint read from XML by the Simple framework and formats it as three labelled
 * Arabic lines. The lines give the complaint date, the complaint text shortened for a list, and
 * the handling result. A result that has not yet arrived is replaced by a red pending notice.
 */
package com.fk.elc.moe;

import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Complaint")
public class Complaint {

    @Element
    public String result;
    @Element
    public String Complainttext;
    @Element
    public String cmdate;
    @Element
    public String resultdate;

    public Complaint(){
    }
    public Complaint(String result,String Complainttext,String cmdate,String resultdate){
        this.result= result;
        this.Complainttext=Complainttext;
        this.cmdate=cmdate;
        this.resultdate=resultdate;
    }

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

    /**
     * Text longer than 20 characters keeps its first 19 characters and gains " ...", so a
     * 25-character text becomes 23 characters. Exactly 20 characters stay whole. Null gives an
     * empty string through the caught exception.
     */
    private String CutString(String longString)
    {

        try {
            if (longString.length()> 20) {
                longString = longString.substring(0, 19) + " ...";
            }
        }
        catch (Exception e)
        {
            longString="";
        }
        return longString;
    }

    // "anyType{}" is what the service sends for a complaint without a result yet
    private Spanned Checkempty(String anyString)
    {
        Spanned spanned;
        try {
            // Other results are shortened by CutString and then parsed as HTML, so any markup in
            // the text is interpreted rather than shown. Null reaches CutString and comes back
            // empty.
            if (anyString.equals("anyType{}"))
                spanned=Html.fromHtml("<font color=\"red\">قيد المعالجة</font>");
            else
                spanned = Html.fromHtml(CutString(anyString));

        }
        catch (Exception e){
            spanned=Html.fromHtml("");
        }
        return spanned;
    }

    @Override
    public String toString() {

        return "التاريخ : " + convDate(cmdate) +
                "\nالشكوى : " + CutString(Complainttext) +
                "\nنتيجة المعالجة : " + Checkempty(result);
    }
}
