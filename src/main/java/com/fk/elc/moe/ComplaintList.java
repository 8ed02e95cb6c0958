/*
 * Collects the Complaint entries that Simple XML reads directly under an ArrayOfComplaint root.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfComplaint")
public class ComplaintList {
    @ElementList(inline = true, required = true )
 public List<Complaint> list = new ArrayList<Complaint>();
}
