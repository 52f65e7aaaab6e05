package com.dalteria;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import javax.management.ObjectName;
import javax.management.monitor.StringMonitor;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.AsJavaServer;

/**
 * Starts the stand-in AS Java server on a free port for the tests of every part, which call it
 * through the part's own JMX: type 0 at urls[0], type 1 at urls[1].
 */
public abstract class ServerTest
{
	protected static final String USER = "J2EE_ADMIN";
	protected static final String PASSWORD = "secret";
	protected static final String NULL_BEAN = "test:type=Null";
	protected static final String SESSIONS = monitor("/Services/Security/Aggregated Data/TotalSessionsCount");
	protected static final String STRING = monitor("/System/Operating System");
	protected static String[] urls;

	protected JMX jmx = new JMX();

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 asks the system for a free loopback port; the socket is closed so the server can
		// bind it, though another process could take it in between.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		AsJavaServer.start(port, USER, PASSWORD);
		// Its attribute ObservedAttribute is null, and it has no MonitorNode.
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StringMonitor(), new ObjectName(NULL_BEAN));
		// Type 0 takes a full JMX service URL, type 1 only host and port.
		urls = new String[] {"service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi", "localhost:" + port};
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// Registering NULL_BEAN again in the same JVM would throw, so each class removes it here.
		ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(NULL_BEAN));
		AsJavaServer.stop();
	}

	protected static List<String> connections()
	{
		return Arrays.asList(AsJavaServer.connectionIds());
	}

	protected static String monitor(String path)
	{
		return "com.sap.default:name=\"" + path + "\",j2eeType=SAP_MonitorPerNode,SAP_J2EEClusterNode=\"\",SAP_J2EECluster=\"\"";
	}
}
