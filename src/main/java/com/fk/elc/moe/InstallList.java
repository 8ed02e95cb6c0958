/*
 * Collects the Install entries that appear directly under an ArrayOfLoanDemand root, with no
 * wrapper element.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfLoanDemand")
public class InstallList {
    @ElementList(inline = true, required = true )
 public List<Install> list = new ArrayList<Install>();
}
