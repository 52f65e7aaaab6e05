/*
 * Holds one MBean attribute as read by JMX: the owning object name, its metadata from
 * MBeanAttributeInfo and the value fetched when it was built. No setter exists, so each instance
 * is a snapshot that later changes on the server do not update.
 */
package com.dalteria;

public class Attribute implements IAttribute {

	//MBean instance name
	private String mObjectName;
	//attribute fields
	private String mName;
	private String mDescription;
	private boolean mReadable;
	private boolean mWritable;
	/**
	 * True when the attribute is exposed through an "is" getter, as reported by
	 * MBeanAttributeInfo.isIs.
	 */
	private boolean mIs;
	private String mType;
	/**
	 * Value returned by getAttribute when the instance was built; it may be null.
	 */
	private Object mValue;

	public Attribute(String objectName, String attrName, String description, boolean readable, boolean writable, boolean is, String type, Object value) {

		this.mObjectName = objectName;
		this.mName = attrName;
		this.mDescription = description;
		this.mReadable = readable;
		this.mWritable = writable;
		this.mIs = is;
		this.mType = type;
		this.mValue = value;
	}

	//implementation
	public String getAttributeName() {
		return this.mName;
	}

	public String getDescription() {
		return this.mDescription;
	}

	public boolean getIs() {
		return this.mIs;
	}

	public String getObjectName() {
		return this.mObjectName;
	}

	public boolean getReadable() {
		return this.mReadable;
	}

	public String getType() {
		return this.mType;
	}

	public Object getValue() {
		return this.mValue;
	}

	public boolean getWritable() {
		return this.mWritable;
	}

	public int compareTo(Object o) {
		return 0;
	}

}
