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

    private String convDate(String sdate){
        String date2 = "" ;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try
        {
            Date date = format.parse(sdate);
            if(Integer.parseInt(DateFormat.format("yyyy",date).toString())>=2)
                date2=DateFormat.format("yyyy-MM-dd",date).toString() ;


        }
        catch(Exception e){ } date2 = date2.toString();
        return date2 ;
    }

    private String CutString(String longString) {
        String pr ;
        try
        {
            pr = longString ;
            if(longString.length() > 20){
                pr = longString.substring(0, 19)+" ..." ;


            }
        }
        catch(Exception e)
        {
            pr = "" ;
        }
        return pr  ;
    }

    private Spanned Checkempty(String anyString) {
        Spanned dr ;
        try
        {


            if(anyString.equals("anyType{}")){

                dr = Html.fromHtml("");

            }
            else{


                dr =  Html.fromHtml(anyString) ;
            }


        }
        catch(Exception e)
        {
            dr =  Html.fromHtml("") ;
        }
        return dr ;
    }

    private Spanned CheckemptyInprogress(String anyString) {
        Spanned dr ;

        try
        {

            if(anyString.equals("anyType{}")){

                dr = Html.fromHtml("<font color=\"red\">قيد المعالجة</font>");
            }

            else{
                dr =  Html.fromHtml(anyString) ;
            }
        }
        catch(Exception e)
        {
            dr =  Html.fromHtml("") ;
        }
        return dr ;
    }

    public String toString() {

        String disp = "" ;
        if(convDate(RESULTDATE)!="") {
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
