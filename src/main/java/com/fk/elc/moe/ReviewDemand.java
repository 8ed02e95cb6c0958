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

    private Spanned Checkempty(String anyString) {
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

    private Spanned CheckemptyV(String anyString) {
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

    public String toString() {


        String disp = "تاريخ الطلب : "+convDate(INSERTDATE)+"\nالنتيجة : "+Checkempty(RESULT)+"\nتاريخ المعالجة : "+convDate(RESULTDATE)+"\nقيمة الفاتورة : "+CheckemptyV(VAL)+"\nتاريخ الاستحقاق : "+convDate(billdate);

        return disp;
    }


}
