/*
 * Read-only contract for an object attribute, serializable and comparable with any object;
 * Attribute implements it with plain getters.
 */
package com.dalteria;

import java.io.Serializable;

public interface IAttribute extends Serializable, Comparable<Object> 
{
	public String getObjectName();
    public String getAttributeName();
    public String getDescription();
    public boolean getReadable();
    public boolean getWritable();
    public boolean getIs();
    public String getType();
    public Object getValue();
}
