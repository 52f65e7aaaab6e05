/*
 * Connects to remote JMX MBean servers to check reachability, list domains and MBean names,
 * describe MBeans and read attribute values, flattening the answers into strings, lists, maps or
 * result objects. Each query method takes the same connection arguments plus an int type: 0 builds
 * a JSR 160 JMXServiceURL and connects through JMXConnectorFactory, 1 passes the string as a JNDI
 * provider URL to JmxConnectionFactory, and any other value returns without connecting. Every call
 * opens its own connection for one query, and no state is kept between calls except the static
 * logger. Errors are caught inside each method, logged and turned into false, null or an error
 * result.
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

/**
 * Has no instance fields, so one instance can be shared and every call is independent of the
 * others.
 */
public class JMX
{
	/**
	 * Every catch block in the class passes its exception here before returning a failure value,
	 * so this log is the only record of why a call gave false or null.
	 */
	private static Log log = LogFactory.getLog(JMX.class);

	/**
	 * Returns true when a connection could be obtained without an exception, and false on any
	 * exception or an unknown type. No MBean is queried on either path.
	 */
	public boolean testJMXServiceURL(String serviceUrlString, boolean auth, String username, String password, int type)
	{
		MBeanServerConnection beanServerConnection = null;
		try
		{
			switch (type)
			{
			case 0: // JSR 160
			{
				JMXServiceURL serviceUrl = new JMXServiceURL(serviceUrlString);
				JMXConnector connector = null;
				if (auth)
				{
					// With auth, the credentials go into the environment map under the standard
					// jmx.remote.credentials key as a two-element {username, password} array;
					// without auth the environment is null and username and password are ignored.
					Hashtable h = new Hashtable();
					String[] credentials = { username, password };
					h.put("jmx.remote.credentials", credentials);
					connector = JMXConnectorFactory.connect(serviceUrl, h);
				}
				else
				{
					connector = JMXConnectorFactory.connect(serviceUrl, null);
				}
				beanServerConnection = connector.getMBeanServerConnection();
				// The server connection is fetched only to prove that the link works, and the
				// connector is closed before true is returned.
				connector.close();
				serviceUrl = null;
				beanServerConnection = null;
				connector = null;
				serviceUrlString = null;
				return true;
			}
			case 1: // SAP Special
			{
				// The type-1 path uses no JMXServiceURL: serviceUrlString becomes the JNDI
				// provider URL, and the fixed service:jmx prefix passed below selects the
				// connector. Username and password are set whatever auth says, and Properties
				// throws NullPointerException on a null value, so null credentials end in the
				// catch.
				Properties connectionProperties = new Properties();
				connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
						"com.sap.engine.services.jndi.InitialContextFactoryImpl");
				connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString);
				connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
				connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
				// Success here means the factory returned without throwing; the connection is not
				// used afterwards.
				beanServerConnection = JmxConnectionFactory
						.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
				beanServerConnection = null;
				serviceUrlString = null;
				break;
			}
			default:
				// Any type other than 0 or 1 is rejected before any network call.
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			// URL-parsing, connection and authentication errors all end here and reach the caller
			// only as false.
			log.error(e);
			return false;
		}
	}

	/**
	 * Returns the domain names the server reports, copied into a new list. An empty list means the
	 * server reported no domains; null means an unknown type or a failure.
	 */
	public ArrayList<String> getDomains(String serviceUrlString, boolean auth, String username, String password, int type)
	{
		MBeanServerConnection beanServerConnection = null;
		String[] domains = null;
		ArrayList<String> list = new ArrayList<String>();
		try
		{
			switch (type)
			{
			case 0: // JSR 160
			{
				JMXServiceURL serviceUrl = new JMXServiceURL(serviceUrlString);
				JMXConnector connector = null;
				if (auth)
				{
					Hashtable h = new Hashtable();
					String[] credentials = { username, password };
					h.put("jmx.remote.credentials", credentials);
					connector = JMXConnectorFactory.connect(serviceUrl, h);
				}
				else
				{
					connector = JMXConnectorFactory.connect(serviceUrl, null);
				}
				beanServerConnection = connector.getMBeanServerConnection();
				// The array is copied element by element so callers get a mutable ArrayList; the
				// log line records only the count.
				domains = beanServerConnection.getDomains();
				for (int i = 0; i < domains.length; i++)
				{
					list.add(domains[i]);
				}
				log.info("getDomains: " + domains.length);
				serviceUrl = null;
				beanServerConnection = null;
				connector.close();
				return list;
			}
			case 1: // SAP Special
			{
				Properties connectionProperties = new Properties();
				connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
						"com.sap.engine.services.jndi.InitialContextFactoryImpl");
				connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString);
				connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
				connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
				beanServerConnection = JmxConnectionFactory
						.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
				// Same copy as the type-0 branch, but this branch breaks out and returns the list
				// after the switch.
				domains = beanServerConnection.getDomains();
				for (int i = 0; i < domains.length; i++)
				{
					list.add(domains[i]);
				}
				log.info("getDomains: " + domains.length);
				beanServerConnection = null;
				serviceUrlString = null;
				break;
			}
			default:
				return null;
			}
			return list;
		}
		catch (Exception e)
		{
			log.error(e);
			return null;
		}
	}

	/**
	 * Lists the MBeans of one domain as "domain;keyProperties" strings. For example, a bean named
	 * d:type=Cache,name=main becomes "d;type=Cache,name=main", with the key properties in the
	 * order given when the name was created. Returns null for an unknown type or on failure, and
	 * an empty list when nothing matches.
	 */
	public ArrayList<String> getMBeansProperties(String serviceUrlString, boolean auth, String username, String password, String domain, int type)
	{
		ArrayList<String> list = new ArrayList<String>();
		MBeanServerConnection beanServerConnection = null;
		Set beanInfo = null;
		Iterator iter = null;
		JMXServiceURL serviceUrl;
		try
		{
			switch (type)
			{
			case 0: // JSR 160
			{
				serviceUrl = new JMXServiceURL(serviceUrlString);
				JMXConnector connector = null;
				if (auth)
				{
					Hashtable h = new Hashtable();
					String[] credentials = { username, password };
					h.put("jmx.remote.credentials", credentials);
					connector = JMXConnectorFactory.connect(serviceUrl, h);
				}
				else
				{
					connector = JMXConnectorFactory.connect(serviceUrl, null);
				}
				beanServerConnection = connector.getMBeanServerConnection();
				// Appending ":*" turns the domain into a pattern for every MBean in it, and the
				// null query filter keeps every match. For example, a domain of "*" becomes "*:*"
				// and matches all beans; a string that does not parse as an ObjectName throws and
				// gives null.
				beanInfo = beanServerConnection.queryNames(new ObjectName(domain + ":*"), null);
				log.info("MBeans: " + beanInfo.size());
				iter = beanInfo.iterator();
				while (iter.hasNext())
				{
					ObjectName on = (ObjectName) iter.next();
					// queryNames returns an unordered set, so the order of the list is not stable
					// between calls.
					list.add(on.getDomain() + ";" + on.getKeyPropertyListString());
				}
				connector.close();
				break;
			}
			case 1: // SAP Special
			{
				Properties connectionProperties = new Properties();
				connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
						"com.sap.engine.services.jndi.InitialContextFactoryImpl");
				connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString);
				connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
				connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
				beanServerConnection = JmxConnectionFactory
						.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
				// a domain containing ':' is taken as a full object name pattern
				if (domain.contains(":"))
				{
					// For example, "d:type=Cache,*" is used as given, while "d" becomes "d:*".
					// Only this branch applies the rule; the type-0 branch always appends ":*".
					beanInfo = beanServerConnection.queryNames(new ObjectName(domain), null);
				}
				else
				{
					beanInfo = beanServerConnection.queryNames(new ObjectName(domain + ":*"), null);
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
				return list;
			}
			default:
				return null;
			}
			return list;
		}
		catch (Exception e)
		{
			log.error(e);
			return null;
		}
	}

	/**
	 * Describes one MBean. Type 0 returns "className;description" from its MBeanInfo. Type 1 also
	 * reads the MonitorNode attribute and returns nine '#'-separated fields: class name,
	 * description, object name, then the node's configured flag, has-reported-value flag, color,
	 * status color, most significant value and description. Returns null for an unknown type, a
	 * malformed name, a missing bean or a connection failure.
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
			case 0: // JSR 160
			{
				JMXServiceURL serviceUrl = new JMXServiceURL(serviceUrlString);
				JMXConnector connector = null;
				if (auth)
				{
					Hashtable h = new Hashtable();
					String[] credentials = { username, password };
					h.put("jmx.remote.credentials", credentials);
					connector = JMXConnectorFactory.connect(serviceUrl, h);
				}
				else
				{
					connector = JMXConnectorFactory.connect(serviceUrl, null);
				}
				beanServerConnection = connector.getMBeanServerConnection();
				// getMBeanInfo needs the name of one registered bean; parsing happens here, so a
				// syntax error throws before any remote call.
				on = new ObjectName(objectName);
				info = beanServerConnection.getMBeanInfo(on);
				connector.close();
				// String concatenation renders a null description as the text null.
				return info.getClassName() + ";" + info.getDescription();
			}
			case 1: // SAP Special
			{
				Properties connectionProperties = new Properties();
				connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
						"com.sap.engine.services.jndi.InitialContextFactoryImpl");
				connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString);
				connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
				connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
				beanServerConnection = JmxConnectionFactory
						.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
				on = new ObjectName(objectName);
				info = beanServerConnection.getMBeanInfo(on);
				info.getOperations();

				IMonitorNode node = null;
				try
				{
					// The cast requires the attribute value to be an IMonitorNode. A missing
					// attribute, another value type, a remote error or a throwing node getter
					// while the string is built all go to the fallback below, and the method still
					// returns a result.
					node = (IMonitorNode) beanServerConnection.getAttribute(on, "MonitorNode");
					result = info.getClassName() + "#" + info.getDescription() + "#" + on.toString() + "#" + node.isConfigured() + "#"
							+ node.getHasReportedValue() + "#" + node.getColor() + "#" + node.getStatusColor() + "#"
							+ node.getMostSignificantValueAsString() + "#" + node.getDescription();
				}
				catch (Exception e)
				{
					// Without a readable MonitorNode the nine fields keep their positions; the
					// node fields are filled with false, false, -1, -1, "" and "" so a
					// consumer splitting on '#' still sees the same field count.
					result = info.getClassName() + "#" + info.getDescription() + "#" + on.toString() + "#false#false#-1#-1##";
					log.error(e);
				}
				break;
			}
			default:
				return null;
			}
			return result;
		}
		catch (Exception e)
		{
			log.error(e);
			return null;
		}
	}

	/**
	 * Returns one '#'-separated line per attribute of a single MBean, built from attribute
	 * metadata only. Type 0 gives seven fields: object name, attribute name, description, type,
	 * isIs, readable and writable. Type 1 leaves out the MonitorNode, Parent, Child and History
	 * attributes and adds to each remaining line the six node fields that getMBeanInfo also uses.
	 * Null means an unknown type, or a failure before the attribute loop.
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
			case 0: // JSR 160
			{
				JMXServiceURL serviceUrl = new JMXServiceURL(serviceUrlString);
				JMXConnector connector = null;
				if (auth)
				{
					Hashtable h = new Hashtable();
					String[] credentials = { username, password };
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

				// Each line is built in its own try, so one bad attribute is logged and left out
				// instead of losing the whole list; both catch blocks only log.
				for (MBeanAttributeInfo attr : info.getAttributes())
				{
					try
					{
						// For example, a readable, non-writable int attribute Count with
						// description "n" on d:type=A gives
						// "d:type=A#Count#n#int#false#true#false".
						list.add(on.toString() + "#" + attr.getName() + "#" + attr.getDescription() + "#" + attr.getType() + "#" + attr.isIs()
								+ "#" + attr.isReadable() + "#" + attr.isWritable());
					}
					catch (RuntimeMBeanException e)
					{
						log.error(e);
					}
					catch (Exception e)
					{
						log.error(e);
					}
				}
				objectName = null;
				serviceUrl = null;
				beanServerConnection = null;
				connector.close();
				return list;
			}
			case 1: // SAP Special
			{
				Properties connectionProperties = new Properties();
				connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
						"com.sap.engine.services.jndi.InitialContextFactoryImpl");
				connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString);
				connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
				connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
				beanServerConnection = JmxConnectionFactory
						.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);

				on = new ObjectName(objectName);
				info = beanServerConnection.getMBeanInfo(on);

				// The node is fetched once per call and shared by every line, so all lines of one
				// result carry the same node values.
				IMonitorNode node = null;
				try
				{
					node = (IMonitorNode) beanServerConnection.getAttribute(on, "MonitorNode");

				}
				catch (Exception e)
				{
					// A failed read is not fatal: node stays null and every line then gets
					// placeholder node fields.
					log.error(e);
				}
				for (MBeanAttributeInfo attr : info.getAttributes())
				{
					try
					{
						// the monitor tree attributes themselves are skipped
						boolean skipped = (attr.getName().equals("MonitorNode") | attr.getName().equals("Parent") | attr.getName().equals("Child") | attr
								.getName().equals("History"));
						// The single '|' evaluates all four comparisons but gives the same outcome
						// as '||'. The names are compared case-sensitively, so an attribute named
						// "parent" is kept.
						if (!skipped)
						{
							if (node == null)
							{
								// The placeholders false, false, -1, -1, empty and empty keep the
								// line at thirteen fields, the same count as the node-backed form
								// below.
								list.add(on.toString() + "#" + attr.getName() + "#" + attr.getDescription() + "#" + attr.getType() + "#"
										+ attr.isIs() + "#" + attr.isReadable() + "#" + attr.isWritable() + "#" + "false" + "#" + "false" + "#" + "-1"
										+ "#" + "-1" + "#" + "" + "#" + "");
								log.error("MoniotorNode==null");
							}
							else
							{
								// The node getters run again for every line, so a getter that
								// throws drops only that line, through the catches below.
								list.add(on.toString() + "#" + attr.getName() + "#" + attr.getDescription() + "#" + attr.getType() + "#"
										+ attr.isIs() + "#" + attr.isReadable() + "#" + attr.isWritable() + "#" + node.isConfigured() + "#"
										+ node.getHasReportedValue() + "#" + node.getColor() + "#" + node.getStatusColor() + "#"
										+ node.getMostSignificantValueAsString() + "#" + node.getDescription());
							}
						}
					}
					catch (RuntimeMBeanException e)
					{
						log.error(e);
					}
					catch (Exception e)
					{
						log.error(e);
					}
				}
				break;
			}
			default:
				return null;
			}
		}
		catch (Exception e)
		{
			log.error(e);
			return null;
		}
		objectName = null;
		beanServerConnection = null;
		// Only the type-1 branch reaches this return; type 0 returns inside the switch and other
		// types return null.
		return list;
	}

	/**
	 * Maps each MBean name in a domain to a list of its attributes, with each current value read
	 * from the server. Attribute resolves to a class in this package, because
	 * javax.management.Attribute is not imported. Both types run the same per-bean loop and differ
	 * only in connection setup. Each attribute costs its own getAttribute round trip, and the
	 * HashMap does not keep the server's order. Null means an unknown type or a failure outside
	 * the per-attribute try.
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
			case 0: // JSR 160
				JMXServiceURL serviceUrl = new JMXServiceURL(serviceUrlString);
				JMXConnector connector = null;
				if (auth)
				{
					Hashtable h = new Hashtable();
					String[] credentials = { username, password };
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
					ArrayList<Attribute> list = new ArrayList<Attribute>();
					// getMBeanInfo runs outside the per-attribute try, so a bean that is
					// unregistered after the query and before this call aborts the whole map and
					// makes the method return null.
					info = beanServerConnection.getMBeanInfo(on);

					for (MBeanAttributeInfo attr : info.getAttributes())
					{
						try
						{
							// The value is read inside the try, so an attribute that is missing,
							// whose getter fails or that cannot be unmarshalled is logged and left
							// out while the rest of the bean is still collected. The constructor
							// takes readable, writable and isIs before the type, an order that
							// differs from the '#' strings elsewhere.
							list.add(new Attribute(on.toString(), attr.getName(), attr.getDescription(), attr.isReadable(), attr.isWritable(), attr
									.isIs(), attr.getType(), beanServerConnection.getAttribute(on, attr.getName())));
						}
						catch (AttributeNotFoundException e)
						{
							log.error(e);
						}
						catch (ReflectionException e)
						{
							log.error(e);
						}
						catch (UnmarshalException e)
						{
							log.error(e);
						}
						catch (RuntimeMBeanException e)
						{
							log.error(e);
						}
						catch (Exception e)
						{
							log.error(e);
						}
					}
					// A bean whose attributes all failed is still mapped, to an empty list; the
					// key is the same ObjectName text that each of its Attribute entries receives.
					map.put(on.toString(), list);
					on = null;
				}
				iter = null;
				beanInfo = null;
				serviceUrl = null;
				beanServerConnection = null;
				connector.close();
				return map;
			case 1:
				break;
			default:
				return null;
			}
			// SAP Special, reached for type 1 only
			Properties connectionProperties = new Properties();
			connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
					"com.sap.engine.services.jndi.InitialContextFactoryImpl");
			connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString);
			connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
			connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
			beanServerConnection = JmxConnectionFactory
					.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
			// The rest of the method repeats the type-0 loop, including the empty-list and abort
			// rules; unlike getMBeansProperties, a domain that contains ':' gets no special
			// handling.
			beanInfo = beanServerConnection.queryNames(new ObjectName(domain + ":*"), null);
			iter = beanInfo.iterator();
			while (iter.hasNext())
			{
				on = (ObjectName) iter.next();
				ArrayList<Attribute> list = new ArrayList<Attribute>();
				info = beanServerConnection.getMBeanInfo(on);

				for (MBeanAttributeInfo attr : info.getAttributes())
				{
					try
					{
						list.add(new Attribute(on.toString(), attr.getName(), attr.getDescription(), attr.isReadable(), attr.isWritable(), attr
								.isIs(), attr.getType(), beanServerConnection.getAttribute(on, attr.getName())));
					}
					catch (AttributeNotFoundException e)
					{
						log.error(e);
					}
					catch (ReflectionException e)
					{
						log.error(e);
					}
					catch (UnmarshalException e)
					{
						log.error(e);
					}
					catch (RuntimeMBeanException e)
					{
						log.error(e);
					}
					catch (Exception e)
					{
						log.error(e);
					}
				}
				map.put(on.toString(), list);
				on = null;
			}
			iter = null;
			beanInfo = null;
			beanServerConnection = null;
			return map;
		}
		catch (Exception e)
		{
			log.error(e);
			return null;
		}
	}

	/**
	 * Reads one attribute and wraps it in an MBeanResult. Success gives the value, false and an
	 * empty text; a failure gives null, true and "Error"; an unknown type gives null, true and
	 * "default". attributetype is looked at only when the server returns null, to choose a default
	 * value.
	 */
	public MBeanResult getMBeanAttributeValue(String serviceUrlString, boolean auth, String username, String password, String objectName,
			String attributeName, String attributetype, int type)
	{
		MBeanServerConnection beanServerConnection = null;
		Object attribute = null;
		MBeanResult result = null;
		try
		{
			switch (type)
			{
			case 0: // JSR 160
			{
				JMXServiceURL serviceUrl = new JMXServiceURL(serviceUrlString);
				JMXConnector connector = null;
				if (auth)
				{
					Hashtable h = new Hashtable();
					String[] credentials = { username, password };
					h.put("jmx.remote.credentials", credentials);
					connector = JMXConnectorFactory.connect(serviceUrl, h);
				}
				else
				{
					connector = JMXConnectorFactory.connect(serviceUrl, null);
				}
				beanServerConnection = connector.getMBeanServerConnection();
				attribute = beanServerConnection.getAttribute(new ObjectName(objectName), attributeName);
				// Defaults for a null value: "int", "java.lang.Integer" and "long" all get Integer
				// 0 (an Integer even for long), "boolean" gets true, "java.lang.String" gets ""
				// and "double" gets 0.0. Matching is exact and case-sensitive, so "Long" or
				// "java.lang.Double" get no default.
				if ((attribute == null)
						&& ((attributetype.equals("int")) || (attributetype.equals("java.lang.Integer")) || (attributetype.equals("long"))))
					attribute = Integer.valueOf(0);
				if ((attribute == null) && (attributetype.equals("boolean")))
					attribute = Boolean.valueOf(true);
				if ((attribute == null) && (attributetype.equals("java.lang.String")))
					attribute = "";
				if ((attribute == null) && (attributetype.equals("double"))) {
					attribute = Double.valueOf(0.0);
				}
				// For a null value whose type has no default, toString throws here, so the caller
				// gets the "Error" result instead of a success holding null.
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
			}
			case 1: // SAP Special
			{
				Properties connectionProperties = new Properties();
				connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
						"com.sap.engine.services.jndi.InitialContextFactoryImpl");
				connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString);
				connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
				connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
				beanServerConnection = JmxConnectionFactory
						.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
				// Same lookup and default rules as the type-0 branch, but over the JNDI-based
				// connection.
				attribute = beanServerConnection.getAttribute(new ObjectName(objectName), attributeName);
				if ((attribute == null)
						&& ((attributetype.equals("int")) || (attributetype.equals("java.lang.Integer")) || (attributetype.equals("long"))))
					attribute = Integer.valueOf(0);
				if ((attribute == null) && (attributetype.equals("boolean")))
					attribute = Boolean.valueOf(true);
				if ((attribute == null) && (attributetype.equals("java.lang.String")))
					attribute = "";
				if ((attribute == null) && (attributetype.equals("double"))) {
					attribute = Double.valueOf(0.0);
				}
				log.info("Attribute " + attributeName + " Value:" + attribute.toString());
				result = new MBeanResult(attribute, false, "");
				beanServerConnection = null;
				attribute = null;
				objectName = null;
				attributeName = null;
				attributetype = null;
				return result;
			}
			default:
				// The "default" text lets callers tell an unknown type apart from a failure.
				return new MBeanResult(null, true, "default");
			}
		}
		catch (Exception e)
		{
			// Both names are cleared only after the last call that can throw, so they still hold
			// the caller's values when they are logged here.
			log.error("###" + objectName + " - " + attributeName);
			log.error(e);
		}
		// Reached only through the catch; every path that does not fail returns inside the switch.
		return new MBeanResult(null, true, "Error");
	}

	/**
	 * Reads one attribute and returns it cast to String, with no defaults and no wrapper. A
	 * non-String value throws ClassCastException and gives null, so null covers failures, unknown
	 * types and attributes whose value is null.
	 */
	public String getMBeanAttributeValue2(String serviceUrlString, boolean auth, String username, String password, String objectName,
			String attributeName, String attributetype, int type)
	{
		MBeanServerConnection beanServerConnection = null;
		ObjectName objectname = null;
		String result = null;
		try
		{
			switch (type)
			{
			case 0: // JSR160
			{
				JMXServiceURL serviceUrl = new JMXServiceURL(serviceUrlString);
				JMXConnector connector = null;
				if (auth)
				{
					Hashtable h = new Hashtable();
					String[] credentials = { username, password };
					h.put("jmx.remote.credentials", credentials);
					connector = JMXConnectorFactory.connect(serviceUrl, h);
				}
				else
				{
					connector = JMXConnectorFactory.connect(serviceUrl, null);
				}
				beanServerConnection = connector.getMBeanServerConnection();
				objectname = new ObjectName(objectName);
				result = (String) beanServerConnection.getAttribute(objectname, attributeName);
				objectname = null;
				serviceUrl = null;
				beanServerConnection = null;
				connector.close();
				connector = null;
				serviceUrlString = null;
				objectName = null;
				attributeName = null;
				attributetype = null;
				return result;
			}
			case 1:
				break;
			default:
				return null;
			}
			// SAP Special, reached for type 1 only
			Properties connectionProperties = new Properties();
			connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
					"com.sap.engine.services.jndi.InitialContextFactoryImpl");
			connectionProperties.setProperty(Context.PROVIDER_URL, serviceUrlString);
			connectionProperties.setProperty(Context.SECURITY_PRINCIPAL, username);
			connectionProperties.setProperty(Context.SECURITY_CREDENTIALS, password);
			beanServerConnection = JmxConnectionFactory
					.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", connectionProperties);
			objectname = new ObjectName(objectName);
			// Same cast rule as the type-0 branch.
			result = (String) beanServerConnection.getAttribute(objectname, attributeName);
			objectname = null;
			beanServerConnection = null;
			serviceUrlString = null;
			objectName = null;
			attributeName = null;
			attributetype = null;
			return result;
		}
		catch (Exception e)
		{
			log.error(e);
			return null;
		}
	}

	/**
	 * Runs sample lookups with type 1 and auth false and prints each result; credentials are still
	 * sent, because the type-1 path does not read the auth flag.
	 */
	public static void main(String[] args)
	{
		JMX jmx = new JMX();

		// Prints the nine-field '#' description, or the placeholder form if the node read fails.
		String info = jmx
				.getMBeanInfo(
						"jmx-host-a.example:50104",
						false,
						"J2EE_ADMIN",
						"PASSWORD_1",
						"com.sap.default:name=\"/Services/Security/Aggregated Data/TotalSessionsCount\",j2eeType=SAP_MonitorPerNode,SAP_J2EEClusterNode=11577050,SAP_J2EECluster=RST",
						1);
		System.out.println(info);

		ArrayList<String> infos = jmx
				.getMBeanInfos(
						"jmx-host-b.example:50104",
						false,
						"J2EE_ADMIN",
						"PASSWORD_1",
						"com.sap.default:j2eeType=SAP_MonitorPerNode,SAP_J2EEClusterNode=\"\",SAP_J2EECluster=\"\",name=\"/Services/JMX Adapter/NotificationQueue/Size\"",
						1);
		// Prints the number of attribute lines; each line has thirteen '#' fields in the type-1
		// layout.
		System.out.println(infos.size());

		infos = jmx
				.getMBeanInfos(
						"jmx-host-a.example:50104",
						false,
						"J2EE_ADMIN",
						"PASSWORD_1",
						"com.sap.default:j2eeType=SAP_MonitorPerNode,SAP_J2EEClusterNode=\"\",SAP_J2EECluster=\"\",name=\"/System/Cluster Node Info\"",
						1);
		System.out.println(infos.size());

		// "[Ljava.lang.String" matches none of the null defaults, so a null value for this
		// attribute gives the Error result.
		MBeanResult result = jmx
				.getMBeanAttributeValue(
						"jmx-host-a.example:50104",
						false,
						"J2EE_ADMIN",
						"PASSWORD_1",
						"com.sap.default:j2eeType=SAP_MonitorPerNode,SAP_J2EEClusterNode=\"\",SAP_J2EECluster=\"\",name=\"/System/Cluster Node Info\"",
						"ConfigurationParameters", "[Ljava.lang.String", 1);
		System.out.println(result.toString());
		System.out.println(result.get_data().toString());

		infos = jmx
				.getMBeanInfos(
						"jmx-host-c.example:50004",
						false,
						"Administrator",
						"PASSWORD_2",
						"com.sap.default:j2eeType=SAP_MonitorPerNode,SAP_J2EEClusterNode=\"\",SAP_J2EECluster=\"\",name=\"/Services/JMX Adapter/NotificationQueue/Size\"",
						1);
		System.out.println(infos.size());

		infos = jmx
				.getMBeanInfos(
						"jmx-host-c.example:50204",
						false,
						"Administrator",
						"PASSWORD_2",
						"com.sap.default:j2eeType=SAP_MonitorPerNode,SAP_J2EEClusterNode=\"\",SAP_J2EECluster=\"\",name=\"/Services/JMX Adapter/NotificationQueue/Size\"",
						1);
		System.out.println(infos.size());
	}
}
