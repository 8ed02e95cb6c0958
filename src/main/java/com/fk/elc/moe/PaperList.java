/*
 * Collects the Paper entries that appear directly under an ArrayOfCustomerProvide root, with no
 * wrapper.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfCustomerProvide")
public class PaperList {
    @ElementList(inline = true, required = true )
 public List<Paper> list = new ArrayList<Paper>();
}
