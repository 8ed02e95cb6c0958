/*
 * Holds one payment record as a Simple XML element named elcPaymentEBill. It has seven required
 * text children and a nested EBill element read through elcEBillList. The empty constructor serves
 * the serializer. toString prints six fields on separate Arabic-labelled lines and leaves out
 * CustomerName and the nested bills.
 */
package com.fk.elc.moe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "elcPaymentEBill")
public class elcPaymentEBill
{
    @Element
    public String SerialNumber;
    @Element
    public String CustomerName;
    @Element
    public String TotalAmount;
    @Element
    public String REMITTANCEID;
    @Element
    public String SESSIONID;
    @Element
    public String PAYMENTREFERENCEIDENTIFIER;
    @Element
    public String payconapprovaltime;
    /**
     * The field name gives the child element name EBill, which matches the root name declared on
     * elcEBillList.
     */
    @Element
    public elcEBillList EBill;

    public elcPaymentEBill() {}
    public elcPaymentEBill(String SerialNumber, String CustomerName, String TotalAmount,String REMITTANCEID,
                           String SESSIONID,String PAYMENTREFERENCEIDENTIFIER, String payconapprovaltime,elcEBillList EBill) {
        this.SerialNumber = SerialNumber;
        this.CustomerName = CustomerName;
        this.TotalAmount = TotalAmount;
        this.REMITTANCEID = REMITTANCEID;
        this.SESSIONID = SESSIONID;
        this.PAYMENTREFERENCEIDENTIFIER = PAYMENTREFERENCEIDENTIFIER;
        this.payconapprovaltime = payconapprovaltime;
        this.EBill = EBill;
    }

    public String toString() {

        return "رقم متسلسل: " + SerialNumber + "\nإجمالي المبلغ المدفوع: " + TotalAmount+ "\nالرقم المرجعي لدى الشركة: " + REMITTANCEID+
                "\nرقم جلسة المصرف: " + SESSIONID+ "\nالرقم المرجعي لدى المصرف: " + PAYMENTREFERENCEIDENTIFIER+
                "\nتاريخ تأكيد الدفع لدى المصرف: " + payconapprovaltime ;

    }

}
