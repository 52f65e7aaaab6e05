/*
 * Exercises a JMX whose methods take no connection type and go through the JMX service URL
 * urls[0]. Unlike the shared checks, getMBeanInfos here gives Attribute objects that carry their
 * values. A refused login gives an empty map from getMBeans and the server's own message, and a
 * type without a default leaves no data.
 */
package com.dalteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/**
 * Part 002's own JMX against the stand-in server of part 001's ServerTest, which also speaks
 * standard JMX.
 */
public class JMXTest extends ServerTest
{
	@Test
	public void testsTheConnection()
	{
		assertTrue(jmx.testJMXServiceURL(urls[0], true, USER, PASSWORD));
	}

	@Test
	public void listsTheDomains()
	{
		assertTrue(jmx.getDomains(urls[0], true, USER, PASSWORD).containsAll(Arrays.asList("com.sap.default", "java.lang")));
	}

	@Test
	public void listsTheMBeansOfADomain()
	{
		// These are the same 12 monitor MBeans, with ':' shown as ';'.
		ArrayList<String> beans = jmx.getMBeansProperties(urls[0], true, USER, PASSWORD, "com.sap.default");
		assertEquals(12, beans.size());
		assertTrue(beans.contains(SESSIONS.replace(':', ';')));
	}

	@Test
	public void describesAnMBean()
	{
		assertEquals("stubs.AsJavaServer$MonitorBean;TotalSessionsCount", jmx.getMBeanInfo(urls[0], true, USER, PASSWORD, SESSIONS));
	}

	@Test
	public void describesTheAttributesOfAnMBeanWithTheirValues()
	{
		ArrayList<Attribute> attributes = jmx.getMBeanInfos(urls[0], true, USER, PASSWORD, SESSIONS);
		assertEquals(4, attributes.size());
		// Name and registered value of each attribute after MonitorNode, which takes index 0.
		Object[] values = {"Value", 3, "MaxValue", 10, "MinValue", 1};
		assertEquals("MonitorNode", attributes.get(0).getAttributeName());
		for (int i = 0; i < values.length; i += 2)
		{
			// The expression 1 + i / 2 maps i = 0, 2 and 4 to attribute indexes 1, 2 and 3.
			Attribute attribute = attributes.get(1 + i / 2);
			assertEquals(SESSIONS, attribute.getObjectName());
			assertEquals(values[i], attribute.getAttributeName());
			assertEquals("java.lang.Integer", attribute.getType());
			assertEquals(values[i + 1], attribute.getValue());
		}
	}

	@Test
	public void readsEveryAttributeOfADomain()
	{
		Map<String, ArrayList<Attribute>> beans = jmx.getMBeans(urls[0], true, USER, PASSWORD, "com.sap.default");
		assertEquals(12, beans.size());
		// Index 1 is Value, registered as 3 sessions.
		assertEquals(3, beans.get(SESSIONS).get(1).getValue());
	}

	@Test
	public void readsOneAttribute()
	{
		assertEquals(3, jmx.getMBeanAttributeValue(urls[0], true, USER, PASSWORD, SESSIONS, "Value", "int").get_intData());
		assertEquals(2048L, jmx.getMBeanAttributeValue(urls[0], true, USER, PASSWORD, monitor("/Kernel/Memory/Used"), "Value", "long").get_longData());
	}

	@Test
	public void replacesANullValueByTheDefaultOfItsType()
	{
		// The observed attribute of the registered StringMonitor is null, so each read must come
		// back as the default of the requested type.
		Object[] defaults = {"int", 0, "java.lang.Integer", 0, "long", 0, "boolean", true, "java.lang.String", "", "double", 0.0};
		for (int i = 0; i < defaults.length; i += 2)
		{
			MBeanResult result = jmx.getMBeanAttributeValue(urls[0], true, USER, PASSWORD, NULL_BEAN, "ObservedAttribute", (String) defaults[i]);
			assertFalse(result.is_error());
			assertEquals(defaults[i + 1], result.get_data());
		}
		MBeanResult result = jmx.getMBeanAttributeValue(urls[0], true, USER, PASSWORD, NULL_BEAN, "ObservedAttribute", "float");
		assertTrue(result.is_error());
		// An unknown type here leaves the data null; its message isn't checked.
		assertNull(result.get_data());
	}

	@Test
	public void readsOneStringAttribute()
	{
		assertEquals(System.getProperty("os.name"), jmx.getMBeanAttributeValue2(urls[0], true, USER, PASSWORD, STRING, "Text", "java.lang.String"));
		// Value holds an Integer; read as a string, it must give null.
		assertNull(jmx.getMBeanAttributeValue2(urls[0], true, USER, PASSWORD, SESSIONS, "Value", "java.lang.String"));
	}

	@Test
	public void failsOnAWrongPassword()
	{
		assertFalse(jmx.testJMXServiceURL(urls[0], true, USER, "wrong"));
		assertNull(jmx.getDomains(urls[0], true, USER, "wrong"));
		// A refused login gives an empty map rather than null.
		assertTrue(jmx.getMBeans(urls[0], true, USER, "wrong", "com.sap.default").isEmpty());
		MBeanResult result = jmx.getMBeanAttributeValue(urls[0], true, USER, "wrong", SESSIONS, "Value", "int");
		assertTrue(result.is_error());
		// The message is the one the server's authenticator throws.
		assertEquals("Authentication failed", result.get_errorMessage());
	}
}
