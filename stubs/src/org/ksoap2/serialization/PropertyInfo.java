/*
 * Stand-in for ksoap2-android: one named request parameter.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;
    /**
     * Defaults null, unlike ksoap2's Object class.
     */
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
