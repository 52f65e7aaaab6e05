package com.sap.engine.library.monitor;

import java.io.Serializable;

/**
 * Stand-in for SAP's monitor node interface, which comes only with SAP's own client. It holds just
 * the members that parts 001 and 003 call on the MonitorNode attribute of a monitor MBean.
 */
public interface IMonitorNode extends Serializable
{
	public boolean isConfigured();
	public boolean getHasReportedValue();
	public int getColor();
	public int getStatusColor();
	public String getMostSignificantValueAsString();
	public String getDescription();
}
