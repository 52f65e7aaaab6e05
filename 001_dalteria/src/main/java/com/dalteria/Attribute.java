/*
 * Holds one attribute of a named object as a fixed record: its description, readable and writable
 * flags, the mIs flag, a type string and a value. Every field is set only by the two constructors
 * and read back through the IAttribute getters, since the class has no setters. The longer
 * constructor also stores a configured flag, a reported-value flag and two color values that no
 * method here returns.
 */
package com.dalteria;

public class Attribute implements IAttribute 
{
	private String mObjectName;
    private String mName;

    private String mDescription;
    private boolean mReadable;
    private boolean mWritable;
    private boolean mIs;
    private String mType;
    private Object mValue;
    
    private int mStatusColor;
    private int mColor;
    private boolean mIsConfigured;
    private boolean mHasReportedValue;

    /**
     * This shorter constructor leaves both color ints at 0 and mIsConfigured and mHasReportedValue
     * at false.
     */
    public Attribute(String objName, String attrName, String description, boolean readable, boolean writable, boolean is, String type, Object value)
    {
    	mObjectName = objName;
    	mName = attrName;
        mDescription = description;
        mReadable = readable;
        mWritable = writable;
        mIs = is;
        mType = type;
        mValue = value;
    }

    public Attribute(String objName, String attrName, String description, boolean readable, boolean writable, boolean is, String type, Object value, boolean isConfigured, boolean hasReportedValue, int color, int statusColor)
    {
    	mObjectName = objName;
    	mName = attrName;
        mDescription = description;
        mReadable = readable;
        mWritable = writable;
        mIs = is;
        mType = type;
        mValue = value;
        mStatusColor = statusColor;
        mColor = color;
        mIsConfigured = isConfigured;
        mHasReportedValue = hasReportedValue;
    }

    public String getAttributeName()
    {
        return mName;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public boolean getIs()
    {
        return mIs;
    }

    public String getObjectName()
    {
        return mObjectName;
    }

    public boolean getReadable()
    {
        return mReadable;
    }

    public String getType()
    {
        return mType;
    }

    public Object getValue()
    {
        return mValue;
    }

    public boolean getWritable()
    {
        return mWritable;
    }

	/**
	 * Returns 0 for any argument, null included, so every pair compares equal and a stable sort
	 * such as Collections.sort keeps the original order.
	 */
	public int compareTo(Object obj) 
	{
		return 0;
	}    
}
