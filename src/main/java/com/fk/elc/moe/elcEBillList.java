/*
 * Maps an EBill element whose elcEBill children appear inline, without a wrapper, into list.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EBill")
public class elcEBillList {
    @ElementList(inline = true,required = true)
    public List<elcEBill> list = new ArrayList<elcEBill>();
}
