/*
 * Calls each JMX method for both connection types, type 0 on the JMX service URL urls[0] and type
 * 1 on the host:port urls[1], and checks what both must agree on. The 12 expected beans are the
 * twelve monitor MBeans that AsJavaServer registers for its one default node and cluster pair. The
 * expected values, such as 3 sessions, are the ones it registers. Failures show up as false, null
 * or an MBeanResult flagged as an error.
 */
package com.dalteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The calls that parts 001 and 003 make alike, for type 0 and type 1. Part 003 runs them from its own
 * JMXTest, through its own JMX.
 */
public abstract class SharedTest extends ServerTest
{
	@Test
	public void testsTheConnection()
	{
		for (int type = 0; type < 2; type++)
		{
			assertTrue(jmx.testJMXServiceURL(urls[type], true, USER, PASSWORD, type));
		}
	}

	@Test
	public void listsTheDomains()
	{
		for (int type = 0; type < 2; type++)
		{
			ArrayList<String> domains = jmx.getDomains(urls[type], true, USER, PASSWORD, type);
			assertTrue(domains.containsAll(Arrays.asList("com.sap.default", "java.lang")));
		}
	}

	@Test
	public void listsTheMBeansOfADomain()
	{
		List<String> open = connections();
		for (int type = 0; type < 2; type++)
		{
			ArrayList<String> beans = jmx.getMBeansProperties(urls[type], true, USER, PASSWORD, "com.sap.default", type);
			assertEquals(12, beans.size());
			// Listed names come back with the domain separator ':' turned into ';'.
			assertTrue(beans.contains(SESSIONS.replace(':', ';')));
			// type 0 closes its connector; the P4 connection of type 1 stays open
			assertTrue(type == 1 || open.containsAll(connections()));
		}
		// An ObjectName pattern with a wildcard narrows the list to the one matching MBean.
		ArrayList<String> beans = jmx.getMBeansProperties(urls[1], true, USER, PASSWORD, "com.sap.default:name=\"/System/Operating System\",*", 1);
		assertEquals(Arrays.asList(STRING.replace(':', ';')), beans);
	}

	@Test
	public void describesAnMBean()
	{
		List<String> open = connections();
		// Type 0 answers with the bean's class name and its description, which is the last segment
		// of the monitor path.
		assertEquals("stubs.AsJavaServer$MonitorBean;TotalSessionsCount", jmx.getMBeanInfo(urls[0], true, USER, PASSWORD, SESSIONS, 0));
		// No connection opened by that call may still be open afterwards.
		assertTrue(open.containsAll(connections()));
		assertEquals("stubs.AsJavaServer$MonitorBean#TotalSessionsCount#" + SESSIONS + "#true#true#1#1#3#TotalSessionsCount",
				jmx.getMBeanInfo(urls[1], true, USER, PASSWORD, SESSIONS, 1));
	}

	@Test
	public void describesTheAttributesOfAnMBean()
	{
		// There is one row per attribute in the order of the MBean info: MonitorNode first, then
		// the values in registration order. Each row has a description, a type and three flags, of
		// which only readable is true.
		assertEquals(Arrays.asList(SESSIONS + "#MonitorNode#the monitor node#com.sap.engine.library.monitor.IMonitorNode#false#true#false",
				SESSIONS + "#Value#Value#java.lang.Integer#false#true#false", SESSIONS + "#MaxValue#MaxValue#java.lang.Integer#false#true#false",
				SESSIONS + "#MinValue#MinValue#java.lang.Integer#false#true#false"), jmx.getMBeanInfos(urls[0], true, USER, PASSWORD, SESSIONS, 0));
	}

	@Test
	public void readsEveryAttributeOfADomain()
	{
		for (int type = 0; type < 2; type++)
		{
			Map<String, ArrayList<Attribute>> beans = jmx.getMBeans(urls[type], true, USER, PASSWORD, "com.sap.default", type);
			assertEquals(12, beans.size());
			ArrayList<Attribute> attributes = beans.get(SESSIONS);
			assertEquals(4, attributes.size());
			// Index 1 is used because MonitorNode is listed first.
			assertEquals("Value", attributes.get(1).getAttributeName());
			assertEquals(3, attributes.get(1).getValue());
		}
	}

	@Test
	public void readsOneAttribute()
	{
		for (int type = 0; type < 2; type++)
		{
			assertEquals(3, jmx.getMBeanAttributeValue(urls[type], true, USER, PASSWORD, SESSIONS, "Value", "int", type).get_intData());
			assertEquals(2048L, jmx.getMBeanAttributeValue(urls[type], true, USER, PASSWORD, monitor("/Kernel/Memory/Used"), "Value", "long", type).get_longData());
			String version = monitor("/Applications/BCB/ICI information/Contact Center Information/SAP Contact Center Simulator/CC version");
			assertEquals("Version#7.20~Build#0815", jmx.getMBeanAttributeValue(urls[type], true, USER, PASSWORD, version, "VersionInfo", "[[Ljava.lang.String;", type).get_data2());
		}
	}

	@Test
	public void replacesANullValueByTheDefaultOfItsType()
	{
		// Pairs of requested type and expected default. The observed attribute of the registered
		// StringMonitor is null, so each read must give the default of its type; boolean defaults
		// to true.
		Object[] defaults = {"int", 0, "java.lang.Integer", 0, "long", 0, "boolean", true, "java.lang.String", "", "double", 0.0};
		for (int type = 0; type < 2; type++)
		{
			for (int i = 0; i < defaults.length; i += 2)
			{
				MBeanResult result = jmx.getMBeanAttributeValue(urls[type], true, USER, PASSWORD, NULL_BEAN, "ObservedAttribute", (String) defaults[i], type);
				assertFalse(result.is_error());
				assertEquals(defaults[i + 1], result.get_data());
			}
			// A type without a default, here float, is reported as an error.
			MBeanResult result = jmx.getMBeanAttributeValue(urls[type], true, USER, PASSWORD, NULL_BEAN, "ObservedAttribute", "float", type);
			assertTrue(result.is_error());
			assertEquals("Error", result.get_errorMessage());
		}
	}

	@Test
	public void readsOneStringAttribute()
	{
		for (int type = 0; type < 2; type++)
		{
			assertEquals(System.getProperty("os.name"), jmx.getMBeanAttributeValue2(urls[type], true, USER, PASSWORD, STRING, "Text", "java.lang.String", type));
			// Value holds an Integer; asked for as a string, it must give null.
			assertNull(jmx.getMBeanAttributeValue2(urls[type], true, USER, PASSWORD, SESSIONS, "Value", "java.lang.String", type));
		}
	}

	@Test
	public void failsOnAWrongPassword()
	{
		for (int type = 0; type < 2; type++)
		{
			assertFalse(jmx.testJMXServiceURL(urls[type], true, USER, "wrong", type));
			assertNull(jmx.getDomains(urls[type], true, USER, "wrong", type));
			// A refused login gives the generic message Error, not the text that the server's
			// authenticator throws.
			assertEquals("Error", jmx.getMBeanAttributeValue(urls[type], true, USER, "wrong", SESSIONS, "Value", "int", type).get_errorMessage());
		}
	}

	@Test
	public void refusesAnUnknownType()
	{
		// Type 2 is neither connection type. Every call must give false or null, and the attribute
		// read gives an error whose message is default.
		assertFalse(jmx.testJMXServiceURL(urls[0], true, USER, PASSWORD, 2));
		assertNull(jmx.getDomains(urls[0], true, USER, PASSWORD, 2));
		assertNull(jmx.getMBeansProperties(urls[0], true, USER, PASSWORD, "com.sap.default", 2));
		assertNull(jmx.getMBeanInfo(urls[0], true, USER, PASSWORD, SESSIONS, 2));
		assertNull(jmx.getMBeanInfos(urls[0], true, USER, PASSWORD, SESSIONS, 2));
		assertNull(jmx.getMBeans(urls[0], true, USER, PASSWORD, "com.sap.default", 2));
		assertNull(jmx.getMBeanAttributeValue2(urls[0], true, USER, PASSWORD, STRING, "Text", "java.lang.String", 2));
		MBeanResult result = jmx.getMBeanAttributeValue(urls[0], true, USER, PASSWORD, SESSIONS, "Value", "int", 2);
		assertTrue(result.is_error());
		assertEquals("default", result.get_errorMessage());
	}
}
