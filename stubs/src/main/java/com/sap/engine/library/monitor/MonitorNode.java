package com.sap.engine.library.monitor;

/**
 * Stand-in for the monitor nodes that an SAP AS Java hands out as the MonitorNode attribute of its
 * monitor MBeans. Each kind is a nested class, as callers tell the kinds apart by simple class name.
 * A node reports a value when it has one: color and status color are then 1 (green), else 0.
 */
public class MonitorNode implements IMonitorNode
{
	private String mDescription = "";
	private String mValue = "";

	/**
	 * Sets the description and the most significant value, which the stand-in server takes from
	 * the node's MBean.
	 */
	public void describe(String description, String value)
	{
		mDescription = description;
		mValue = value;
	}

	public boolean isConfigured()
	{
		return true;
	}

	public boolean getHasReportedValue()
	{
		return mValue.length() > 0;
	}

	public int getColor()
	{
		return getHasReportedValue() ? 1 : 0;
	}

	public int getStatusColor()
	{
		return getColor();
	}

	public String getMostSignificantValueAsString()
	{
		return mValue;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public static class TableMonitorNode extends MonitorNode {}
	public static class StateMonitorNode extends MonitorNode {}
	public static class VersionMonitorNode extends MonitorNode {}
	public static class ConfigurationMonitorNode extends MonitorNode {}
	public static class StringMonitorNode extends MonitorNode {}
	public static class IntegerMonitorNode extends MonitorNode {}
	public static class LongMonitorNode extends MonitorNode {}
	public static class FrequencyMonitorNode extends MonitorNode {}
	public static class DurationMonitorNode extends MonitorNode {}
	public static class QualityRateMonitorNode extends MonitorNode {}
	public static class AvailabilityMonitorNode extends MonitorNode {}
}
