/*
 * Queries remote MBean servers and flattens what it finds into strings, lists and maps for a
 * caller. Every public method takes the same connection arguments plus an int type. Type 0 opens a
 * standard JMX connector from a service URL, with optional credentials. Type 1 obtains a
 * connection through JmxConnectionFactory's P4 connector using JNDI properties, and any other
 * value yields false, null or an error result. Each call opens its own connection, runs one query
 * (domains, names, MBean info, attribute values or monitor-node details) and returns, keeping no
 * state between calls; failures are logged through the shared logger and turned into false or null
 * rather than thrown.
 */
package com.dalteria;

import com.sap.engine.library.monitor.IMonitorNode;
import com.sap.jmx.remote.JmxConnectionFactory;

import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JMX 
{
	/**
	 * Shared by all instances. Every caught exception is written here, and callers only ever see
	 * false or null, so this log is the only record of why a call failed.
	 */
	private static Log log = LogFactory.getLog(JMX.class);
	
	/**
	 * Returns true when a connection for the given type can be obtained. For type 0 it connects,
	 * fetches the MBeanServerConnection and closes the connector. For type 1 it only requests a
	 * connection from the factory. Any exception, such as a malformed URL, an unreachable host or
	 * a refused login, is logged and yields false, as does an unknown type.
	 */
	public boolean testJMXServiceURL(String serviceUrlString, boolean auth, String username, String password, int type)
	{
		MBeanServerConnection beanServerConnection = null;
		
		try
		{	
			// The type code picks the transport; the same 0 / 1 / default split recurs in every
			// method below.
			switch (type)
			{ 
				case 0: /* JMX */
					JMXServiceURL serviceUrl = new JMXServiceURL(serviceUrlString);
					
					JMXConnector connector = null;
					if (auth)
					{
						// Credentials go under the standard "jmx.remote.credentials" environment
						// key as a two-element {username, password} array, the form the default
						// JMX authenticator reads.
						Hashtable h = new Hashtable();
						String[] credentials = new String[] {username, password};
						h.put("jmx.remote.credentials", credentials);
		
						connector = JMXConnectorFactory.connect(serviceUrl, h);
					}
					else
					{
						// JMXConnectorFactory.connect accepts a null environment, so no
						// credentials are sent and username and password are ignored in this
						// branch.
						connector = JMXConnectorFactory.connect(serviceUrl, null);
					}
			
					beanServerConnection = connector.getMBeanServerConnection();
					
					// The test needs only a successful handshake, so the connector is closed as
					// soon as the connection has been obtained.
					connector.close();
					
					serviceUrl = null;
					beanServerConnection = null;
					connector = null;
					serviceUrlString = null;
		
					return true;
				case 1: /* JMX P4 */
					// In P4 mode the auth flag is not consulted: username and password are always
					// set as the JNDI security principal and credentials. Properties rejects null
					// values, so a null username or password throws NullPointerException here,
					// which the catch turns into false.
					Properties connectionProperties = new Properties();
					connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
					connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString); 
					connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
					connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
					
					// The fixed service URL prefix selects the P4 connector; host and port come
					// from PROVIDER_URL set above.
					beanServerConnection = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
		
					beanServerConnection = null;
					serviceUrlString = null;
				return true;
				default : 
					return false;
			}
		}
		catch (Exception ex)
		{			
			log.error(ex);
			return false;
		}
	}

	/**
	 * Returns the server's domain names in the order getDomains supplies them. Type 0 returns from
	 * inside the switch after closing the connector, while type 1 breaks and returns at the
	 * bottom. The result is null on an unknown type or any failure, so an empty list means the
	 * connection worked but the server reported no domains.
	 */
	public ArrayList<String> getDomains(String serviceUrlString, boolean auth, String username, String password, int type)
	{
		MBeanServerConnection beanServerConnection = null;
		String[] domains = null;
		ArrayList<String> list = new ArrayList<String> ();
		
		try
		{	
			switch (type)
			{
				case 0: /* JMX */
					JMXServiceURL serviceUrl = null;
					serviceUrl = new JMXServiceURL(serviceUrlString);
					
					JMXConnector connector = null;
					if (auth)
					{
						Hashtable h = new Hashtable();
						String[] credentials = new String[] {username, password};
						h.put("jmx.remote.credentials", credentials);
		
						connector = JMXConnectorFactory.connect(serviceUrl, h);
					}
					else
					{
						connector = JMXConnectorFactory.connect(serviceUrl, null);
					}
					
					beanServerConnection = connector.getMBeanServerConnection();
		
					domains = beanServerConnection.getDomains();
										
					for (int i=0; i < domains.length; i++)
					{
						list.add(domains[i]);
					}
					
					// Only the count is logged, not the names themselves.
					log.info("getDomains: " + domains.length);
					
					serviceUrl = null;
					beanServerConnection = null;				
					connector.close();
					
				return list;
				case	1:  /* JMX P4 */			
					Properties connectionProperties = new Properties();
					connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
					connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString); 
					connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
					connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
					
					beanServerConnection = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
		
					domains = beanServerConnection.getDomains();
		
					for (int i=0; i < domains.length; i++)
					{
						list.add(domains[i]);
					}
		
					log.info("getDomains: " + domains.length);
		
					beanServerConnection = null;
					serviceUrlString = null;
				break;
				default : return null;
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
			return null;
		}
		
		return list;
	}	
	
	/**
	 * Returns one "domain;keyPropertyList" entry per MBean name matching the domain, e.g.
	 * "com.example;type=Cache,name=a". The result is null on an unknown type or on any failure,
	 * including a domain string that does not form a valid ObjectName pattern.
	 */
	public ArrayList<String> getMBeansProperties(String serviceUrlString, boolean auth, String username, String password, String domain, int type)
	{
		ArrayList<String> list = new ArrayList<String> ();
		MBeanServerConnection beanServerConnection = null;
		Set beanInfo = null;
		Iterator iter = null;
		
		JMXServiceURL serviceUrl = null;
		
		try
		{		
			switch (type)
			{
				case 0: /* JMX */
					serviceUrl = new JMXServiceURL(serviceUrlString);
					
					JMXConnector connector = null;
					if (auth)
					{
						Hashtable h = new Hashtable();
						String[] credentials = new String[] {username, password};
						h.put("jmx.remote.credentials", credentials);
		
						connector = JMXConnectorFactory.connect(serviceUrl, h);
					}
					else
					{
						connector = JMXConnectorFactory.connect(serviceUrl, null);
					}
					
					beanServerConnection = connector.getMBeanServerConnection();
					
					// A null query expression means no extra filter, so every name matching the
					// pattern is returned. queryNames yields a Set, so the order of the list is
					// not fixed.
					beanInfo = beanServerConnection.queryNames(new ObjectName(domain + ":*"), null);
					
					log.info("MBeans: " + beanInfo.size());
					
					iter = beanInfo.iterator();
					while (iter.hasNext()) 
					{
						ObjectName on = (ObjectName) iter.next();
						list.add(on.getDomain() + ";" + on.getKeyPropertyListString());
					}
					
					connector.close();
					break;
				case	1:
					Properties connectionProperties = new Properties();
					connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
					connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString); 
					connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
					connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
	
					beanServerConnection = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
		
					// In P4 mode a domain containing ':' is used as a complete ObjectName pattern.
					// For example, "com.example:type=Cache,*" is queried as given, while
					// "com.example" becomes "com.example:*". The type 0 branch always appends
					// ":*".
					if (domain.contains(":"))
					{
						beanInfo = beanServerConnection.queryNames(new ObjectName(domain), null);
					}
					else
					{
						beanInfo = beanServerConnection.queryNames(new ObjectName(domain	+ ":*"), null);
					}
	
					log.info("MBeans: " + beanInfo.size());
	
					iter = beanInfo.iterator();
					while (iter.hasNext()) 
					{
						ObjectName on = (ObjectName) iter.next();
						list.add(on.getDomain() + ";" + on.getKeyPropertyListString());
					}
	
					domain = null;
					serviceUrl = null;
					beanServerConnection = null;
				break;
				default : 
					return null;
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
			return null;
		}
		
		domain = null;
		serviceUrl = null;
		beanServerConnection = null;	
		
		return list;

	}

	/**
	 * Describes one MBean named by objectName. Type 0 returns "className;description". Type 1
	 * returns nine '#'-separated fields: class name, description, object name, then the monitor
	 * node's isConfigured, hasReportedValue, color, status color, most significant value and
	 * description. The result is null on an unknown type, or when the name cannot be parsed or
	 * getMBeanInfo fails.
	 */
	public String getMBeanInfo(String serviceUrlString, boolean auth, String username, String password, String objectName, int type) 
	{
		MBeanServerConnection beanServerConnection = null;
		ObjectName on = null;
		MBeanInfo info = null;	
		
		String result = "";
		
		try
		{
			switch (type)
			{
				case 0:
					JMXServiceURL serviceUrl = null;
					serviceUrl = new JMXServiceURL(serviceUrlString);
		
					JMXConnector connector = null;
					if (auth)
					{
						Hashtable h = new Hashtable();
						String[] credentials = new String[] {username, password};
						h.put("jmx.remote.credentials", credentials);
		
						connector = JMXConnectorFactory.connect(serviceUrl, h);
					}
					else
					{
						connector = JMXConnectorFactory.connect(serviceUrl, null);
					}
		
					beanServerConnection = connector.getMBeanServerConnection();
		
					on = new ObjectName(objectName);
					info = beanServerConnection.getMBeanInfo(on);
					connector.close();
		
					return (info.getClassName() + ";" + info.getDescription());
				case 1: /* JMX P4 */			
					Properties connectionProperties = new Properties();
					connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
					connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString); 
					connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
					connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
		
					beanServerConnection = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
		
					on = new ObjectName(objectName);
					info = beanServerConnection.getMBeanInfo(on);
					
					info.getOperations();
					
					IMonitorNode monitorNode = null;
		
					try
					{
						// The MonitorNode attribute is cast to IMonitorNode. If the attribute is
						// missing, unreadable or of another type, the enclosing catch substitutes
						// fixed values instead of failing the whole call.
						monitorNode = (IMonitorNode) beanServerConnection.getAttribute(on, "MonitorNode");
						int statusColor = -1;
						
						// A getStatusColor failure is swallowed on its own so the remaining
						// monitor fields are still reported, with -1 left as the status color.
						try 
						{
							statusColor = monitorNode.getStatusColor();
						}
						catch (Exception exi)
						{}
						result = info.getClassName() + "#" + info.getDescription() + "#" + on.toString() + "#" + monitorNode.isConfigured() + "#" + monitorNode.getHasReportedValue() + "#" + monitorNode.getColor() + "#" + statusColor + "#" + monitorNode.getMostSignificantValueAsString() + "#" + monitorNode.getDescription();
					}
					catch (Exception exi)
					{
						// The fallback keeps nine fields: the three MBean fields, then false,
						// false, -1, -1 and two empty fields.
						result = info.getClassName() + "#" + info.getDescription() + "#" + on.toString() + "#false#false#-1#-1##";
						log.error(exi);
					}
					
					break;
				default : 
					return null;
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
			return null;
		}

		return result;
	}
	
	/**
	 * Type 0 returns one entry per attribute in the form
	 * "name#attrName#description#type#isIs#readable#writable", built from metadata only, with no
	 * attribute values read. Type 1 returns a single entry describing the MBean's monitor node,
	 * followed by kind-specific values read by invoking operations on the MBean. The result is
	 * null on an unknown type or on any failure outside the per-attribute try.
	 */
	public ArrayList<String> getMBeanInfos(String serviceUrlString, boolean auth, String username, String password, String objectName, int type) 
	{
		MBeanServerConnection beanServerConnection = null;
		ObjectName on = null;
		MBeanInfo info = null;	
		
		ArrayList<String> list = new ArrayList<String>();
		
		try
		{
			switch (type)
			{
				case 0:
					JMXServiceURL serviceUrl = null;
					serviceUrl = new JMXServiceURL(serviceUrlString);
		
					JMXConnector connector = null;
					if (auth)
					{
						Hashtable h = new Hashtable();
						String[] credentials = new String[] {username, password};
						h.put("jmx.remote.credentials", credentials);
		
						connector = JMXConnectorFactory.connect(serviceUrl, h);
					}
					else
					{
						connector = JMXConnectorFactory.connect(serviceUrl, null);
					}
		
					beanServerConnection = connector.getMBeanServerConnection();
		
					on = new ObjectName(objectName);
					
					info = beanServerConnection.getMBeanInfo(on);
					
					for (MBeanAttributeInfo attr : info.getAttributes()) 
					{
						try 
						{

							// Only local metadata getters run inside this try; no remote call is
							// made per attribute.
							list.add(on.toString() + "#" + attr.getName() + "#" + attr.getDescription() + "#" + attr.getType() + "#" + attr.isIs() + "#" + attr.isReadable() + "#" + attr.isWritable());

						}
						catch (RuntimeMBeanException me)
						{							
							log.error(me);
						}
						catch (Exception ex) 
						{							
							log.error(ex);
						}						
					}					

					objectName = null;

					serviceUrl = null;
					beanServerConnection = null;				
					connector.close();
					
					return list;

				case 1: /* JMX P4 */			
					Properties connectionProperties = new Properties();
					connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
					connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString); 
					connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
					connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
					
					// Only this method's P4 branch sets CallTimeout, so the other methods use the
					// connection factory's default. The value is passed as a string, as Properties
					// requires.
					final String TIMEOUT_PROPERTY = "CallTimeout";
					final String DEFAULT_CALL_TIMEOUT = "4000";
					connectionProperties.setProperty(TIMEOUT_PROPERTY, DEFAULT_CALL_TIMEOUT);					

					
					beanServerConnection = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
		
					on = new ObjectName(objectName);
					
					info = beanServerConnection.getMBeanInfo(on);
	
					// Collects the kind-specific suffix. It starts with '#' so that, appended to
					// the monitor description at the end of the row, it adds fields after it.
					String monitor = "#";
					IMonitorNode monitorNode = null;
		
					try
					{
						monitorNode = (IMonitorNode) beanServerConnection.getAttribute(on, "MonitorNode");
					}
					catch (Exception exi)
					{
						log.error("IMonitorNode");
						log.error(objectName);
						log.error(exi);
					}
					
					// With no monitor node, one placeholder row of false, -1 and empty fields is
					// added, and the break returns the list containing that row rather than null.
					if (monitorNode == null)
					{
						list.add(on.toString() + "#" + "#" + "#" + "#" + "#" + "#" + "#false#false#-1#-1###");
						log.error("MonitorNode==null");
						break;
					}
					
					// The node kind is chosen by the runtime class's simple name, compared
					// case-insensitively. The names tested are all distinct, so at most one of the
					// blocks below extends monitor. A class matching none leaves monitor as "#",
					// which adds one empty trailing field.
					if (monitorNode.getClass().getSimpleName().equalsIgnoreCase("TableMonitorNode"))
					{
						log.error("Table Monitor - No conversion! " + objectName);
						// Table nodes contribute "table" and two empty fields; no table content is
						// read.
						monitor = monitor + "table" + "#" + "#";
					}
					
					if (monitorNode.getClass().getSimpleName().equalsIgnoreCase("StateMonitorNode"))
					{
						String reds = "";
						String greens = "";
						String yellows = "";
						
						// Passing null params and signature to invoke calls a no-argument
						// operation. Each returned array is joined with '~', e.g. {"DOWN","ERROR"}
						// becomes "DOWN~ERROR", and an empty array gives "".
						String[] red = (String[]) beanServerConnection.invoke(on, "getRedStates", null, null);					
						String[] green = (String[]) beanServerConnection.invoke(on, "getGreenStates", null, null);
						String[] yellow = (String[]) beanServerConnection.invoke(on, "getYellowStates", null, null);

						for (String data: red)
						{
							if (reds.length() == 0)
							{
								reds = data;
							}
							else
							{
								reds = reds + "~" + data;
							}
						}
						
						for (String data: yellow)
						{
							if (yellows.length() == 0)
							{
								yellows = data;
							}
							else
							{
								yellows = yellows + "~" + data;
							}
						}
						
						for (String data: green)
						{
							if (greens.length() == 0)
							{
								greens = data;
							}
							else
							{
								greens = greens + "~" + data;
							}
						}

						// The fields are appended as red, green, yellow, whatever order the lists
						// were joined in; readers of the row must expect reds#greens#yellows.
						monitor = monitor + "state" + "#" + reds + "#" + greens + "#" + yellows;
					}
					

					if (monitorNode.getClass().getSimpleName().equalsIgnoreCase("VersionMonitorNode"))
					{
						String versions = "";
						
						// Each inner array is read as a pair: element 0 and element 1 are joined
						// as "0:1", and pairs are joined with '~', so {{"core","7.1"},{"ui","2"}}
						// gives "core:7.1~ui:2". A null result gives an empty field. An inner
						// array shorter than two throws, and the outer catch then returns null.
						String[][] version = (String[][]) beanServerConnection.invoke(on, "getVersionInfo", null, null);
						
						if (version != null)
						{															
							for (String[] data: version)
							{
								if (versions.length() == 0)
								{
									versions = data[0] + ":" + data[1];									
								}
								else
								{
									versions = versions + "~" + data[0] + ":" + data[1];
								}
							}
						}

						monitor = monitor + "version" + "#" + versions;
					}
					
					if (monitorNode.getClass().getSimpleName().equalsIgnoreCase("ConfigurationMonitorNode"))
					{
						String configurations = "";
						
						// Same pair format as the version block, e.g. {{"max","10"}} gives
						// "max:10".
						String[][] configuration = (String[][]) beanServerConnection.invoke(on, "getConfigurationParameters", null, null);
						
						if (configuration != null)
						{															
							for (String[] data: configuration)
							{
								if (configurations.length() == 0)
								{
									configurations = data[0] + ":" + data[1];									
								}
								else
								{
									configurations = configurations + "~" + data[0] + ":" + data[1];
								}
							}
						}

						monitor = monitor + "configuration" + "#" + configurations;
					}					
					
					if (monitorNode.getClass().getSimpleName().equalsIgnoreCase("StringMonitorNode"))
					{
						// A null text is appended by string concatenation as "null".
						String text = (String) beanServerConnection.invoke(on, "getText", null, null);
						monitor = monitor + "string" + "#" + text;
					}	
					
					if (monitorNode.getClass().getSimpleName().equalsIgnoreCase("IntegerMonitorNode"))
					{
						// The casts assume the operations return Integer; any other type throws
						// ClassCastException, and the outer catch makes the method return null.
						// Fields follow in the order value, max, min.
						Integer max = (Integer) beanServerConnection.invoke(on, "getMaxValue", null, null);
						Integer min = (Integer) beanServerConnection.invoke(on, "getMinValue", null, null);
						Integer value = (Integer) beanServerConnection.invoke(on, "getValue", null, null);
						
						monitor = monitor + "integer" + "#" + value + "#" + max + "#" + min;
					}
					
					if (monitorNode.getClass().getSimpleName().equalsIgnoreCase("LongMonitorNode"))
					{
						// Same order as the integer block, value, max, min, but the casts expect
						// Long.
						Long max = (Long) beanServerConnection.invoke(on, "getMaxValue", null, null);
						Long min = (Long) beanServerConnection.invoke(on, "getMinValue", null, null);
						Long value = (Long) beanServerConnection.invoke(on, "getValue", null, null);
						
						monitor = monitor + "long" + "#" + value + "#" + max + "#" + min;
					}
					
					if (monitorNode.getClass().getSimpleName().equalsIgnoreCase("FrequencyMonitorNode"))
					{
						// Fields follow in the order frequency, max, min, each cast to Double.
						Double max = (Double) beanServerConnection.invoke(on, "getMaxFrequency", null, null);
						Double min = (Double) beanServerConnection.invoke(on, "getMinFrequency", null, null);
						Double value = (Double) beanServerConnection.invoke(on, "getFrequency", null, null);
						
						monitor = monitor + "frequency" + "#" + value + "#" + max + "#" + min;
					}
					
					if (monitorNode.getClass().getSimpleName().equalsIgnoreCase("DurationMonitorNode"))
					{						
						// Fields follow in the order total number, total time, current duration,
						// average duration; the first two are Long and the last two Double.
						Long totalnumber = (Long) beanServerConnection.invoke(on, "getTotalNumber", null, null);
						Long totaltime = (Long) beanServerConnection.invoke(on, "getTotalTime", null, null);
						Double currentduration = (Double) beanServerConnection.invoke(on, "getCurrentDuration", null, null);
						Double averageduration = (Double) beanServerConnection.invoke(on, "getAverageDuration", null, null);
												
						monitor = monitor + "duration" + "#" + totalnumber + "#" + totaltime + "#" + currentduration + "#" + averageduration;
					}
					
					if (monitorNode.getClass().getSimpleName().equalsIgnoreCase("QualityRateMonitorNode"))
					{
						Long totaltries = (Long) beanServerConnection.invoke(on, "getTotalTries", null, null);
						Long successfultries = (Long) beanServerConnection.invoke(on, "getSuccessfulTries", null, null);
						Double minqualityrate = (Double) beanServerConnection.invoke(on, "getMinQualityRate", null, null);
						Double maxqualityrate = (Double) beanServerConnection.invoke(on, "getMaxQualityRate", null, null);
						Double currentqualityrate = (Double) beanServerConnection.invoke(on, "getCurrentQualityRate", null, null);
						Double averagequalityrate = (Double) beanServerConnection.invoke(on, "getAverageQualityRate", null, null);
												
						// Seven values follow the "qualityrate" tag, in the order totaltries,
						// successfultries, minqualityrate, maxqualityrate, minqualityrate,
						// currentqualityrate, averagequalityrate.
						monitor = monitor + "qualityrate" + "#" + totaltries + "#" + successfultries + "#" + minqualityrate + "#" + maxqualityrate + "#" + minqualityrate + "#" + currentqualityrate + "#" + averagequalityrate;
					}
					
					if (monitorNode.getClass().getSimpleName().equalsIgnoreCase("AvailabilityMonitorNode"))
					{
						// Fields follow in the order Boolean value, availability, time on true,
						// time on false.
						Boolean value = (Boolean) beanServerConnection.invoke(on, "getValue", null, null);
						Double availability = (Double) beanServerConnection.invoke(on, "getAvailability", null, null);
						Double timeontrue = (Double) beanServerConnection.invoke(on, "getTimeOnTrueInMilliseconds", null, null);
						Double timeonfalse = (Double) beanServerConnection.invoke(on, "getTimeOnFalseInMilliseconds", null, null);						
												
						monitor = monitor + "availability" + "#" + value + "#" + availability + "#" + timeontrue + "#" + timeonfalse;
					}

					// As in getMBeanInfo, a failing getStatusColor leaves -1 without dropping the
					// row.
					int statusColor = -1;
					
					try 
					{
						statusColor = monitorNode.getStatusColor();
					}
					catch (Exception exi)
					{}
					
					// Row layout: object name, an empty field, the description, five empty fields,
					// then hasReportedValue, color, status color, most significant value,
					// description, and finally the monitor suffix. The suffix starts with "#kind"
					// and continues with that kind's values.
					list.add(on.toString() + "#" + "#" + monitorNode.getDescription() + "#" + "#" + "#" + "#" + "#" + "#" + monitorNode.getHasReportedValue() + "#" + monitorNode.getColor() + "#" + statusColor + "#" + monitorNode.getMostSignificantValueAsString() + "#" + monitorNode.getDescription() + monitor);
					
					break;
				default : 
					return null;
			}
		}
		catch (Exception ex)
		{
			// The fixed marker plus the object name identify which MBean aborted the call, since
			// the exception alone may not name it.
			log.error("IMonitorNode2");
			log.error(objectName);
			log.error(ex);
			return null;
		}

		objectName = null;
		beanServerConnection = null;			
		
		return list;
	}	
	

	/**
	 * Maps each MBean name string in the domain to a list of Attribute objects, each holding the
	 * attribute's metadata and its current value. A failure on one attribute is logged and that
	 * attribute is skipped, but a failing getMBeanInfo for any MBean aborts the call with null.
	 * The map is a HashMap, so key order is unspecified.
	 */
	public Map<String, ArrayList<Attribute>> getMBeans(String serviceUrlString, boolean auth, String username, String password, String domain, int type)
	{
		MBeanServerConnection beanServerConnection = null;
		ObjectName on = null;
		MBeanInfo info = null;
		Set beanInfo = null;
		Iterator iter = null;
		
		Map<String, ArrayList<Attribute>> map = new HashMap<String, ArrayList<Attribute>>();
		
		try
		{
			switch (type)
			{
				case 0: /* JMX */
					JMXServiceURL serviceUrl = new JMXServiceURL(serviceUrlString);
	
					JMXConnector connector = null;
					if (auth)
					{
						Hashtable h = new Hashtable();
						String[] credentials = new String[] {username, password};
						h.put("jmx.remote.credentials", credentials);
	
						connector = JMXConnectorFactory.connect(serviceUrl, h);
					}
					else
					{
						connector = JMXConnectorFactory.connect(serviceUrl, null);
					}
	
					beanServerConnection = connector.getMBeanServerConnection();
				
					beanInfo = beanServerConnection.queryNames(new ObjectName(domain + ":*"), null);
								
					iter = beanInfo.iterator();
					while (iter.hasNext()) 
					{
						on = (ObjectName) iter.next();
						ArrayList<Attribute> list	= new ArrayList<Attribute>();	
						
						info = beanServerConnection.getMBeanInfo(on);
						
						for (MBeanAttributeInfo attr : info.getAttributes()) 
						{
							try 
							{
								// One remote getAttribute call per attribute, so an MBean with n
								// attributes costs n + 1 round trips, counting getMBeanInfo.
								Attribute attribute = new Attribute(on.toString(), attr.getName(), attr.getDescription(), attr.isReadable(), attr.isWritable(), attr.isIs(), attr.getType(), beanServerConnection.getAttribute(on, attr.getName()));
								list.add(attribute);
								attribute = null;								
							}
							catch (AttributeNotFoundException ee)
							{	
								// Each catch only logs, so any failure drops just this attribute.
								// An UnmarshalException typically means the value's class is not
								// available on this side; a RuntimeMBeanException means the remote
								// getter threw.
								log.error(ee);
							}
							catch (ReflectionException ee)
							{	
								log.error(ee);
							}
							catch (UnmarshalException ee)
							{	
								log.error(ee);
							}
							catch (RuntimeMBeanException me)
							{	
								log.error(me);
							}
							catch (Exception ex) 
							{
								log.error(ex);
							}
						}
						
						// The key is added even when every attribute failed, so an MBean can map
						// to an empty list.
						map.put(on.toString(), list);
						on = null;
					}
					
					iter = null;
					beanInfo = null;
					
					serviceUrl = null;
					beanServerConnection = null;
					connector.close();
								
					break;
				case	1: /* JMX P4 */
				
					Properties connectionProperties = new Properties();
					connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
					connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString); 
					connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
					connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
	
					beanServerConnection = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
			
					// Unlike getMBeansProperties, the P4 branch here always appends ":*" to the
					// domain.
					beanInfo = beanServerConnection.queryNames(new ObjectName(domain + ":*"), null);
					
					iter = beanInfo.iterator();
					while (iter.hasNext()) 
					{
						on = (ObjectName) iter.next();
						ArrayList<Attribute> list	= new ArrayList<Attribute>();	
						
						info = beanServerConnection.getMBeanInfo(on);
						
						for (MBeanAttributeInfo attr : info.getAttributes()) 
						{
							try 
							{
								Attribute attribute = new Attribute(on.toString(), attr.getName(), attr.getDescription(), attr.isReadable(), attr.isWritable(), attr.isIs(), attr.getType(), beanServerConnection.getAttribute(on, attr.getName()));
								list.add(attribute);
								attribute = null;								
							}
							catch (AttributeNotFoundException ee)
							{	
								log.error(ee);
							}
							catch (ReflectionException ee)
							{	
								log.error(ee);
							}
							catch (UnmarshalException ee)
							{	
								log.error(ee);
							}
							catch (RuntimeMBeanException me)
							{	
								log.error(me);
							}
							catch (Exception ex) 
							{
								log.error(ex);
							}
						}
						
						map.put(on.toString(), list);
						on = null;
					}
					
					iter = null;
					beanInfo = null;
					
					serviceUrl = null;
					beanServerConnection = null;
					break;
				default : 
					return null;
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
			return null;
		}
		
		return map;
	}
	
	/**
	 * Reads one attribute and wraps it in MBeanResult: (value, false, "") on success, (null, true,
	 * "default") for an unknown type and (null, true, "Error") for any exception. attributetype is
	 * consulted only when the server returns null.
	 */
	public MBeanResult getMBeanAttributeValue(String serviceUrlString, boolean auth, String username, String password, String objectName, String attributeName, String attributetype, int type)
	{
		MBeanServerConnection beanServerConnection = null;
		Object attribute = null;
		MBeanResult result = null;
		
		try
		{
			switch (type)
			{
				case 0: /* JMX */
					JMXServiceURL serviceUrl = null;
					serviceUrl = new JMXServiceURL(serviceUrlString);

					JMXConnector connector = null;
					if (auth)
					{
						Hashtable h = new Hashtable();
						String[] credentials = new String[] {username, password};
						h.put("jmx.remote.credentials", credentials);
	
						connector = JMXConnectorFactory.connect(serviceUrl, h);
					}
					else
					{
						connector = JMXConnectorFactory.connect(serviceUrl, null);
					}
		
					beanServerConnection = connector.getMBeanServerConnection();

					attribute = beanServerConnection.getAttribute(new ObjectName(objectName), attributeName);
					
					// Null values get a default chosen by attributetype. "int",
					// "java.lang.Integer" and "long" all get the boxed literal 0, an Integer even
					// for "long". "boolean" gets true, "java.lang.String" gets "" and "double"
					// gets Double 0.0. Each later check runs only while the value is still null. A
					// null attributetype throws here, which ends in the "Error" result.
					if (attribute == null)
					{
						if (attributetype.equals("int") || attributetype.equals("java.lang.Integer") || attributetype.equals("long"))
						{
							attribute = 0;
						}						
					}					
					
					if (attribute == null)
					{
						if (attributetype.equals("boolean"))						
						{
							attribute = true;
						}
					}
					
					if (attribute == null)
					{
						if (attributetype.equals("java.lang.String"))						
						{
							attribute = "";
						}						
					}
					
					if (attribute == null)
					{
						if (attributetype.equals("double"))						
						{
							attribute = 0.0;
						}						
					}
					
					// If the value is still null, e.g. for attributetype "java.lang.Long",
					// toString throws NullPointerException and the catch returns the "Error"
					// result. A successful result therefore never carries null.
					log.info("Attribute  " + attributeName + " Value:" + attribute.toString());
					
					result = new MBeanResult(attribute, false, "");
					
					serviceUrl = null;
					beanServerConnection = null;				
					connector.close();

					connector = null;
					attribute = null;
					serviceUrlString = null;
					objectName = null;
					attributeName = null;
					attributetype = null;
					
					return result;
				case 1: /* JMX P4 */			
	
					Properties connectionProperties = new Properties();
					connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
					connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString); 
					connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
					connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
	
					beanServerConnection = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
	
					attribute =  beanServerConnection.getAttribute(new ObjectName(objectName), attributeName);
					
					// Same null-to-default substitution as the type 0 branch above.
					if (attribute == null)
					{
						if (attributetype.equals("int") || attributetype.equals("java.lang.Integer") || attributetype.equals("long"))
						{
							attribute = 0;
						}						
					}					
					
					if (attribute == null)
					{
						if (attributetype.equals("boolean"))						
						{
							attribute = true;
						}
					}
					
					if (attribute == null)
					{
						if (attributetype.equals("java.lang.String"))						
						{
							attribute = "";
						}						
					}
					
					if (attribute == null)
					{
						if (attributetype.equals("double"))						
						{
							attribute = 0.0;
						}						
					}
					
					log.info("Attribute " + attributeName + " Value:" + attribute.toString());
					
					result = new MBeanResult(attribute, false, "");
					
					serviceUrl = null;
					beanServerConnection = null;
					attribute = null;
					objectName = null;
					attributeName = null;
					attributetype = null;
					
					return result;
				default : 
					return new MBeanResult(null, true, "default");
			}
		}
		catch (Exception ex)
		{
			// The "###" prefix and the object and attribute names make the failing read
			// identifiable in the log.
			log.error("###"+objectName + " - " + attributeName);	
			log.error(ex);
			
			return new MBeanResult(null, true, "Error");
		}
	}
	
	/**
	 * Returns one attribute value cast to String. A null attribute gives null. A non-String value
	 * throws ClassCastException and also gives null, as do an unknown type and any connection
	 * failure, so null alone does not tell these cases apart.
	 */
	public String getMBeanAttributeValue2(String serviceUrlString, boolean auth, String username, String password, String objectName, String attributeName, String attributetype, int type)
	{
		MBeanServerConnection beanServerConnection = null;
		ObjectName objectname = null;
		String result = null;
		
		try
		{
			switch (type)
			{
				case 0: // JMX
					JMXServiceURL serviceUrl = null;
					serviceUrl = new JMXServiceURL(serviceUrlString);

					JMXConnector connector = null;
					if (auth)
					{
						Hashtable h = new Hashtable();
						String[] credentials = new String[] {username, password};
						h.put("jmx.remote.credentials", credentials);
	
						connector = JMXConnectorFactory.connect(serviceUrl, h);
					}
					else
					{
						connector = JMXConnectorFactory.connect(serviceUrl, null);
					}
		
					beanServerConnection = connector.getMBeanServerConnection();

					objectname = new ObjectName(objectName);					

					result =  (String) beanServerConnection.getAttribute(objectname, attributeName);					
					
					objectname = null;
					serviceUrl = null;
					beanServerConnection = null;				
					connector.close();

					connector = null;
					serviceUrlString = null;
					objectName = null;
					attributeName = null;
					attributetype = null;
				break;
				case 1: //JMX P4
	
					Properties connectionProperties = new Properties();
					connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
					connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString); 
					connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
					connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
	
					beanServerConnection = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
	
					objectname = new ObjectName(objectName);	

					result =  (String) beanServerConnection.getAttribute(objectname, attributeName);	
	
					objectname = null;
					beanServerConnection = null;					
					serviceUrlString = null;
					objectName = null;
					attributeName = null;
					attributetype = null;

				break;
				default : return null;
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
			
			return null;
		}


		return result;
	}
	
	/**
	 * Runs a P4 connectivity check and then getMBeanInfos for one monitor MBean, printing the
	 * number of rows returned; the P4 branch of getMBeanInfos produces at most one row.
	 */
	static public void main(String[] args)
	{
		JMX jmx = new JMX();

		// The boolean result is not checked; main continues to the next call whatever it returns.
		jmx.testJMXServiceURL("jmxhost.example:50104",false,"j2ee_admin","<password>", 1);

		ArrayList<String> infos = jmx.getMBeanInfos("jmxhost.example:50104",false,"J2EE_ADMIN","<password>","com.sap.default:name=\"/Applications/BCB/ICI information/Contact Center Information/SAP Contact Center Simulator/CC version\",j2eeType=SAP_MonitorPerNode,SAP_J2EEClusterNode=14120350,SAP_J2EECluster=RS1",1);

		System.out.println(infos.size());
	}

}
