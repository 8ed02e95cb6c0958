/*
 * Maps an XML root element named ArrayOfReviewDemand to a list of ReviewDemand entries that Simple
 * XML reads inline.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root (name="ArrayOfReviewDemand")
public class ReviewDemandList {
    @ElementList(inline = true, required = true)
    public List<ReviewDemand> list = new ArrayList<ReviewDemand>();
}
