/*
 * Maps an ArrayOfelcBill root whose elcBill children sit directly inside it, with no wrapping
 * element, into list.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfelcBill")
public class elcBillList {
    @ElementList(inline = true,required = true)
    public List<elcBill> list = new ArrayList<elcBill>();
}
