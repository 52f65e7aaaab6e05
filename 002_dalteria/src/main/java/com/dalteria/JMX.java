/*
 * Reads data from a remote MBean server over JMX remoting and hands callers plain Java results.
 * Every public method follows the same path: parse the service URL, connect with or without a
 * username and password, take the MBeanServerConnection, run one query, close the connector and
 * turn the answer into a boolean, list, string, map, Attribute list or MBeanResult. No connection
 * or other state is kept between calls, so each call pays for a full connect. Failures are caught
 * and logged; most methods then return null or false, getMBeans returns the map built so far and
 * getMBeanAttributeValue returns an MBeanResult flagged as an error.
 */
package com.dalteria;

import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JMX {

	// The Log
	private static Log log = LogFactory.getLog(JMX.class);

	/**
	 * Checks whether a connection to the given JMX service URL can be opened.
	 */
	public boolean testJMXServiceURL(
			String serviceUrlString, boolean auth, 
			String username, String password) {
		// Success means both the connect and getMBeanServerConnection returned; a malformed URL,
		// an unreachable host or rejected credentials all end in the catch and give false.
		try {

			JMXServiceURL serviceUrl = new JMXServiceURL (serviceUrlString);
			JMXConnector connector = null;

			if (auth) {
				Hashtable h = new Hashtable();
				String[] credentials = new String[] { username, password };
				// The credentials go in as a String array of username and password under the
				// standard JMXConnector.CREDENTIALS key, which is where the JMX authenticator on
				// the server side receives them.
				h.put("jmx.remote.credentials", credentials);
				connector = JMXConnectorFactory.connect (serviceUrl, h);
			} else {
				// A null environment sends no credentials, for servers without authentication.
				connector = JMXConnectorFactory.connect(serviceUrl, null);
			}

			MBeanServerConnection beanServerConnection = connector.getMBeanServerConnection();

			connector.close();

			// These assignments only drop local references; the result does not depend on them.
			serviceUrl = null;
			beanServerConnection = null;
			connector = null;
			serviceUrlString = null;

			return true;

		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
	}

	/**
	 * Returns the domains of the MBean server, or null on error.
	 */
	public ArrayList<String> getDomains(String serviceUrlString,
			boolean auth, String username, String password) {
		try {

			ArrayList<String> list = new ArrayList<String>();

			JMXServiceURL serviceUrl = new JMXServiceURL (serviceUrlString);
			JMXConnector connector = null;

			if (auth) {
				Hashtable h = new Hashtable();
				String[] credentials = new String[] { username, password };
				h.put("jmx.remote.credentials", credentials);
				connector = JMXConnectorFactory.connect (serviceUrl, h);
			} else {
				connector = JMXConnectorFactory.connect(serviceUrl, null);
			}

			MBeanServerConnection beanServerConnection = connector.getMBeanServerConnection();

			// Each domain is copied into the list; a server with no domains yields an empty list,
			// so a null return from this method always signals a failure.
			String[] domains = beanServerConnection.getDomains();

			for (int i = 0; i < domains.length; i++) {
				list.add(domains[i]);
			}

			log.info("getDomains: " + domains.length);

			serviceUrl = null;
			beanServerConnection = null;

			connector.close();

			return list;

		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}

	/**
	 * Returns "domain;keyProperties" for every MBean of the domain, or null on error.
	 */
	public ArrayList<String> getMBeansProperties(String serviceUrlString, 
			boolean auth, String username, String password, String domain)
	{
		try {

			ArrayList<String> list = new ArrayList<String>();

			JMXServiceURL serviceUrl = new JMXServiceURL (serviceUrlString);
			JMXConnector connector = null;

			if (auth) {
				Hashtable h = new Hashtable();
				String[] credentials = new String[] { username, password };
				h.put("jmx.remote.credentials", credentials);
				connector = JMXConnectorFactory.connect (serviceUrl, h);
			} else {
				connector = JMXConnectorFactory.connect(serviceUrl, null);
			}

			MBeanServerConnection beanServerConnection = connector.getMBeanServerConnection();

			// The pattern selects every MBean of the domain, e.g. domain "Catalina" becomes
			// "Catalina:*"; wildcard characters in the domain widen the match, and a malformed
			// string throws into the catch.
			ObjectName objectName = new ObjectName(domain + ":*"); //e.g. java.lang:*

			// A null query adds no filter beyond the name pattern; the returned Set has no defined
			// order, so neither does the list.
			Set beanInfo = beanServerConnection.queryNames (objectName, null);

			log.info("MBeans: " + beanInfo.size());

			for (Iterator iter = beanInfo.iterator(); iter.hasNext();) { 

				ObjectName on = (ObjectName) iter.next();

				// Builds e.g. "java.lang;type=Runtime" from java.lang:type=Runtime, with a
				// semicolon joining the domain and the key properties as they were listed.
				list.add(on.getDomain() + ";" + on.getKeyPropertyListString()); 
			}

			domain = null;
			serviceUrl = null;
			beanServerConnection = null;

			connector.close();

			return list;

		} catch (Exception ex) {
			log.error(ex);
			return null;
		}

	}

	/**
	 * Returns "className;description" of the MBean, or null on error.
	 */
	public String getMBeanInfo(String serviceUrlString, 
			boolean auth, String username, String password, String objectName) {

		try {

	    	JMXServiceURL serviceUrl = new JMXServiceURL (serviceUrlString);
			JMXConnector connector = null;

			if (auth) {
				Hashtable h = new Hashtable();
				String[] credentials = new String[] { username, password };
				h.put("jmx.remote.credentials", credentials);
				connector = JMXConnectorFactory.connect (serviceUrl, h);
			} else {
				connector = JMXConnectorFactory.connect(serviceUrl, null);
			}

			MBeanServerConnection beanServerConnection = connector.getMBeanServerConnection();

			// A full object name is expected here; an unknown MBean makes getMBeanInfo throw and
			// the method return null.
			ObjectName on = new ObjectName (objectName); //e.g. java.lang:type=Runtime

			MBeanInfo info = beanServerConnection.getMBeanInfo(on);			

			// A null description is concatenated as the text "null", so the part after the
			// semicolon can read "null".
			String result = info.getClassName() + ";" + info.getDescription();

			connector.close();

			return result;
			
		} catch (Exception ex) {
			log.error(ex);
			return null;
		}
	}
	
	/**
	 * Returns the attributes of the MBean with their current values, or null on error.
	 */
	public ArrayList<Attribute> getMBeanInfos(String serviceUrlString,
			boolean auth, String username, String password, String objectName) {

		try {

			ArrayList<Attribute> list = new ArrayList<Attribute>();

			JMXServiceURL serviceUrl = new JMXServiceURL (serviceUrlString);
			JMXConnector connector = null;

			if (auth) {
				Hashtable h = new Hashtable();
				String[] credentials = new String[] { username, password };
				h.put("jmx.remote.credentials", credentials);
				connector = JMXConnectorFactory.connect (serviceUrl, h);
			} else {
				connector = JMXConnectorFactory.connect(serviceUrl, null);
			}

			MBeanServerConnection beanServerConnection = connector.getMBeanServerConnection();

			ObjectName on = new ObjectName (objectName); //e.g. java.lang:type=Runtime

			MBeanInfo info = beanServerConnection.getMBeanInfo(on);

			// Each attribute costs one remote getAttribute call; the value is read inside the
			// per-attribute try, so an attribute is added only when its read succeeds, and one
			// failing attribute does not drop the rest.
			for (MBeanAttributeInfo attr : info.getAttributes())
		    {
				// attributes whose value cannot be read are logged and skipped
				try {
					list.add(new Attribute(
							on.toString(),
							attr.getName(),
					    	attr.getDescription(),
					    	attr.isReadable(),
					    	attr.isWritable(),
					    	attr.isIs(),
					    	attr.getType(),
					    	beanServerConnection.getAttribute (on, attr.getName())
					    	));
		    	}
				catch (AttributeNotFoundException ex) {
					log.error(ex);
				}
				catch (ReflectionException ex) {
					log.error(ex);
				}
				catch (UnmarshalException ex) {
					log.error(ex);
				}
				catch (RuntimeMBeanException ex) {
					log.error(ex);
				}
				catch (Exception ex) {
					log.error(ex);
				}
		    }

			objectName = null;
			serviceUrl = null;
			beanServerConnection = null;

			connector.close();

			return list;

		} catch (Exception ex) {
			// Failures outside the attribute loop, such as a bad object name or a connect error,
			// discard the list and return null.
			log.error(ex);
			return null;
		}
	}

	/**
	 * Returns the attributes of every MBean of the domain, keyed by object name.
	 */
	public Map<String, ArrayList<Attribute>> getMBeans(
			String serviceUrlString, 
			boolean auth, String username, String password, String domain )
	{
		// Created before the try, so a failure partway through returns the MBeans already filled
		// in rather than null; a connect failure gives an empty map.
		Map<String, ArrayList<Attribute>> map = new HashMap<String, ArrayList<Attribute>>();

		try {

			JMXServiceURL serviceUrl = new JMXServiceURL (serviceUrlString);
			JMXConnector connector = null;

			if (auth) {
				Hashtable h = new Hashtable();
				String[] credentials = new String[] { username, password };
				h.put("jmx.remote.credentials", credentials);
				connector = JMXConnectorFactory.connect (serviceUrl, h);
			} else {
				connector = JMXConnectorFactory.connect(serviceUrl, null);
			}

			MBeanServerConnection beanServerConnection = connector.getMBeanServerConnection();

			ObjectName objectName = new ObjectName(domain + ":*"); //e.g. java.lang:*

			Set beanInfo = beanServerConnection.queryNames (objectName, null);

			Iterator iter = beanInfo.iterator();
			while (iter.hasNext()) { 

				ObjectName on = (ObjectName) iter.next();

				ArrayList<Attribute> list = new ArrayList<Attribute>();

				// Unlike the attribute reads, a getMBeanInfo failure here is not caught per MBean
				// and ends the whole loop.
				MBeanInfo info = beanServerConnection.getMBeanInfo(on);

				for (MBeanAttributeInfo attr : info.getAttributes())
			    {
					// attributes whose value cannot be read are logged and skipped
					try {
						list.add(new Attribute(
								on.toString(),
								attr.getName(),
						    	attr.getDescription(),
						    	attr.isReadable(),
						    	attr.isWritable(),
						    	attr.isIs(),
						    	attr.getType(),					    	
						    	beanServerConnection.getAttribute (on, attr.getName())
						    	));
			    	}
			    	catch (AttributeNotFoundException ex) {
			    		log.error(ex);
			    	}
					catch (ReflectionException ex) {
			    		log.error(ex);
			    	}
					catch (UnmarshalException ex) {
			    		log.error(ex);
			    	}
					catch (RuntimeMBeanException ex) {
			    		log.error(ex);
			    	}
					catch (Exception ex) {
			    		log.error(ex);
			    	}
			    }

				// The key is the same object name string stored in each Attribute; an MBean whose
				// attribute reads all fail still gets an empty list.
				map.put(on.toString(), list); 

				on = null;
			}

			iter = null;
			beanInfo = null;
			serviceUrl = null;
			beanServerConnection = null;

			connector.close();

		} catch (Exception ex) {
			log.error(ex);
		}

		// Reports the size on standard output, not through the log.
		System.out.println("Map size: " + map.size());
		
		return map;
	}
	

	/**
	 * Reads an attribute value; a null value is replaced by a default for the given type.
	 */
	public MBeanResult getMBeanAttributeValue(
			String serviceUrlString, 
			boolean auth, String username, String password, String objectName, String attributeName, String type)
	{
		MBeanResult result = null; 

		try {

			JMXServiceURL serviceUrl = new JMXServiceURL (serviceUrlString);
			JMXConnector connector = null;

			if (auth) {
				Hashtable h = new Hashtable();
				String[] credentials = new String[] { username, password };
				h.put("jmx.remote.credentials", credentials);
				connector = JMXConnectorFactory.connect (serviceUrl, h);
			} else {
				connector = JMXConnectorFactory.connect(serviceUrl, null);
			}

			MBeanServerConnection beanServerConnection = connector.getMBeanServerConnection();

			ObjectName objectname = new ObjectName(objectName);

			// The type check runs only when the value is null, because of the short-circuit "&&",
			// so a null type does no harm when a value comes back.
			Object obj = beanServerConnection.getAttribute(objectname, attributeName);

			// The literal 0 boxes to an Integer even for "long"; get_longData still works because
			// it parses the string form.
			if (obj == null && (type.equals("int") || type.equals("java.lang.Integer") || type.equals("long")))
				obj = 0;

			if (obj == null && type.equals("boolean"))
				obj = true;

			if (obj == null && type.equals("java.lang.String"))
				obj = "";

			if (obj == null && type.equals("double"))
				obj = 0.0;

			// For any other type with a null value, obj.toString() throws NullPointerException
			// here and the catch turns it into an error result.
			System.out.println("Atribute  " + attributeName + " Value:" + obj.toString());

			// On success the data is set, the error flag is false and the message is empty.
			result = new MBeanResult(obj, false, "");
			
			serviceUrl = null;
			beanServerConnection = null;

			connector.close();
			connector = null;

			obj = null;

			serviceUrlString = null;
			objectName = null;
			attributeName = null;
			type = null;

		} catch (Exception ex) {
			log.error(ex);
			// Error results carry null data and the exception message, which may itself be null.
			result = new MBeanResult(null, true, ex.getMessage());
		}
		return result;
	}	
	
	/**
	 * Reads a String attribute value, or null on error.
	 */
	public String getMBeanAttributeValue2(
			String serviceUrlString, 
			boolean auth, String username, String password, String objectName, String attributeName, String type)
	{
		String result = null;

		try {

			JMXServiceURL serviceUrl = new JMXServiceURL (serviceUrlString);
			JMXConnector connector = null;

			if (auth) {
				Hashtable h = new Hashtable();
				String[] credentials = new String[] { username, password };
				h.put("jmx.remote.credentials", credentials);
				connector = JMXConnectorFactory.connect (serviceUrl, h);
			} else {
				connector = JMXConnectorFactory.connect(serviceUrl, null);
			}

			MBeanServerConnection beanServerConnection = connector.getMBeanServerConnection();

			ObjectName objectname = new ObjectName(objectName);

			// A non-String value throws ClassCastException and yields null, and a null attribute
			// value also yields null, so callers cannot tell either case apart from a failure.
			result = (String)beanServerConnection.getAttribute(objectname, attributeName);								

			objectname = null;
			serviceUrl = null;
			beanServerConnection = null;

			connector.close();
			connector = null;

			serviceUrlString = null;
			objectName = null;
			attributeName = null;
			type = null;
			
		} catch (Exception ex) {
			log.error(ex);
			result = null;
		}
		return result;
	}	

	
	
	/**
	 * Sample run against one server: reads a single int attribute, then prints every MBean
	 * property string of the Catalina domain.
	 */
	public static void main(String[] args) {

		JMX jmx = new JMX();
		
		MBeanResult attrVal = jmx.getMBeanAttributeValue("service:jmx:rmi:///jndi/rmi://jmx-host.example:9090/jmxrmi", true, "controlRole", "<password>", "Catalina:type=Connector,port=8090", "maxSpareThreads", "int");
		System.out.println(attrVal.get_data().toString());

		ArrayList<String> data = jmx.getMBeansProperties("service:jmx:rmi:///jndi/rmi://jmx-host.example:9090/jmxrmi", true, "controlRole", "<password>", "Catalina");

		ListIterator iter = data.listIterator();
		while (iter.hasNext()) {
			System.out.println(iter.next());
		}

	}
}
