/*
 * Same ArrayOfBill wrapper as BillList, but each Bill child is read as a Bill2, so each child must
 * include remitt.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfBill")
public class BillList2 {

    @ElementList(inline = true, required = true)
    public List<Bill2> list = new ArrayList<Bill2>();

}
