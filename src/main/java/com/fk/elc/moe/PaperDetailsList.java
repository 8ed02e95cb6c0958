/*
 * Collects the PaperDetails entries that appear directly under an ArrayOfCustomerProvideDetails
 * root.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfCustomerProvideDetails")
public class PaperDetailsList {
    @ElementList(inline = true, required = true )
 public List<PaperDetails> list = new ArrayList<PaperDetails>();
}
