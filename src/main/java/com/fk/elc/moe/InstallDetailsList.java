/*
 * Collects the InstallDetails entries that appear directly under an ArrayOfLoanDemandDeatils root,
 * with no wrapper element.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfLoanDemandDeatils")
public class InstallDetailsList {
    @ElementList(inline = true, required = true )
 public List<InstallDetails> list = new ArrayList<InstallDetails>();
}
