/*
 * Checks the type-1 rows that JMX builds from a monitor MBean and its MonitorNode, with fields
 * joined by '#', on top of the inherited shared checks. The expected tails echo the values the
 * server registers, such as Value, MaxValue and MinValue of 2048, 4096 and 1024 for used memory.
 */
package com.dalteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class JMXTest extends SharedTest
{
	@Test
	public void describesTheMonitorOfAnMBeanByNodeKind()
	{
		assertEquals(Arrays.asList(SESSIONS + "##TotalSessionsCount######true#1#1#3#TotalSessionsCount#integer#3#10#1"),
				jmx.getMBeanInfos(urls[1], true, USER, PASSWORD, SESSIONS, 1));
		Map<String, String> tails = new LinkedHashMap<String, String>();
		// The table node has no values, so its row ends with the kind and two empty fields.
		tails.put("/Kernel/Application Threads/Thread Table", "#table##");
		// A state row lists the red, green and yellow states, joining several states of one color
		// with '~'.
		tails.put("/Services/Deploy/State", "#state#stopped#started~running#starting");
		tails.put("/Applications/BCB/ICI information/Contact Center Information/SAP Contact Center Simulator/CC version", "#version#Version:7.20~Build:0815");
		tails.put("/System/Cluster Node Info", "#configuration#ClusterNode:\"\"~Cluster:\"\"");
		tails.put("/System/Operating System", "#string#" + System.getProperty("os.name"));
		tails.put("/Kernel/Memory/Used", "#long#2048#4096#1024");
		tails.put("/Services/HTTP/Requests", "#frequency#2.5#5.0#0.5");
		tails.put("/Services/HTTP/Response Time", "#duration#4#200#40.0#50.0");
		tails.put("/Services/HTTP/Quality", "#qualityrate#10#9#80.0#100.0#80.0#95.0#90.0");
		tails.put("/Services/HTTP/Availability", "#availability#true#99.5#1990.0#10.0");
		for (Map.Entry<String, String> tail : tails.entrySet())
		{
			// Each monitor name is queried alone and must give exactly one row.
			ArrayList<String> rows = jmx.getMBeanInfos(urls[1], true, USER, PASSWORD, monitor(tail.getKey()), 1);
			assertEquals(1, rows.size());
			assertTrue(rows.get(0), rows.get(0).endsWith(tail.getValue()));
		}
	}

	@Test
	public void placeholdersWithoutAMonitorNode()
	{
		assertTrue(jmx.getMBeanInfo(urls[1], true, USER, PASSWORD, NULL_BEAN, 1).endsWith("#" + NULL_BEAN + "#false#false#-1#-1##"));
		// Without a node, the node fields stay empty and the flags and colors fall back to false
		// and -1.
		assertEquals(Arrays.asList(NULL_BEAN + "#######false#false#-1#-1###"), jmx.getMBeanInfos(urls[1], true, USER, PASSWORD, NULL_BEAN, 1));
	}
}
