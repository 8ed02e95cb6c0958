/*
 * Collects the Read entries that appear directly under an ArrayOfRead root.
 */
package com.fk.elc.moe;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfRead")
public class ReadList {
    @ElementList(inline = true, required = true )
 public List<Read> list = new ArrayList<Read>();
}
