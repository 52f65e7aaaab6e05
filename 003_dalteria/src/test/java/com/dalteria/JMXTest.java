/*
 * Runs the shared checks through this JMX, then checks its type-1 rows. These give each value
 * attribute its own row with the node fields appended, and give no row for MonitorNode.
 */
package com.dalteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Runs part 001's SharedTest through part 003's own JMX, then the monitor rows
 * that part 003 builds its own way.
 */
public class JMXTest extends SharedTest
{
	@Test
	public void describesEachAttributeWithTheMonitorNodeLeftOut()
	{
		// The node fields are configured, has a value, color and status color 1, most significant
		// value 3, and the description.
		String node = "#true#true#1#1#3#TotalSessionsCount";
		assertEquals(Arrays.asList(SESSIONS + "#Value#Value#java.lang.Integer#false#true#false" + node,
				SESSIONS + "#MaxValue#MaxValue#java.lang.Integer#false#true#false" + node, SESSIONS + "#MinValue#MinValue#java.lang.Integer#false#true#false" + node),
				jmx.getMBeanInfos(urls[1], true, USER, PASSWORD, SESSIONS, 1));
	}

	@Test
	public void placeholdersWithoutAMonitorNode()
	{
		assertTrue(jmx.getMBeanInfo(urls[1], true, USER, PASSWORD, NULL_BEAN, 1).endsWith("#" + NULL_BEAN + "#false#false#-1#-1##"));
		ArrayList<String> rows = jmx.getMBeanInfos(urls[1], true, USER, PASSWORD, NULL_BEAN, 1);
		// Each placeholder row must keep the bean name and the default node fields.
		assertFalse(rows.isEmpty());
		for (String row : rows)
		{
			assertTrue(row, row.startsWith(NULL_BEAN + "#") && row.endsWith("#false#false#-1#-1##"));
		}
	}
}
