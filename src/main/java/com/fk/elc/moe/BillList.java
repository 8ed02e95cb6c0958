/*
 * Root wrapper for an ArrayOfBill document. Its Bill children sit inline with no extra wrapper
 * element and are read into list.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfBill")
public class BillList {

    @ElementList(inline = true, required = true)
    public List<Bill> list = new ArrayList<Bill>();

}
