/*
 * Maps an ArrayOfElcPaymentEBill root with inline elcPaymentEBill children into list, which starts
 * empty.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfElcPaymentEBill")
public class elcPaymentEBillList {
    @ElementList(inline = true,required = true)
    public List<elcPaymentEBill> list = new ArrayList<elcPaymentEBill>();
}
