package stubs;

import com.sap.engine.library.monitor.IMonitorNode;
import com.sap.engine.library.monitor.MonitorNode;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

/**
 * Stand-in for an SAP AS Java with its P4 JMX connector, which isn't rebuilt. It registers in the
 * platform MBean server one monitor MBean for each monitor node kind, once for each node/cluster
 * pair, and serves the platform MBean server on 127.0.0.1:port through a JMX RMI connector
 * (service:jmx:rmi:///jndi/rmi://localhost:port/jmxrmi) that accepts only one user, whose ID is
 * compared ignoring case, with one password.
 * Run: java stubs.AsJavaServer port user password [node cluster]...
 */
public class AsJavaServer
{
	private static MBeanServer server = ManagementFactory.getPlatformMBeanServer();
	private static List<ObjectName> names = new ArrayList<ObjectName>();
	private static Registry registry;
	private static JMXConnectorServer connectorServer;

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
		System.out.println("AsJavaServer listening on 127.0.0.1:" + args[0]);
	}

	/**
	 * Node and cluster values are given as they stand in the object name; without any, one pair
	 * of empty quoted values is used.
	 */
	public static void start(int port, final String user, final String password, String... pairs) throws Exception
	{
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		if (pairs.length == 0)
		{
			pairs = new String[] {"\"\"", "\"\""};
		}
		for (int i = 0; i + 1 < pairs.length; i += 2)
		{
			String where = ",j2eeType=SAP_MonitorPerNode,SAP_J2EEClusterNode=" + pairs[i] + ",SAP_J2EECluster=" + pairs[i + 1];
			register(where, "/Kernel/Application Threads/Thread Table", new MonitorNode.TableMonitorNode());
			register(where, "/Services/Deploy/State", new MonitorNode.StateMonitorNode(), "RedStates", new String[] {"stopped"}, "GreenStates", new String[] {"started", "running"}, "YellowStates", new String[] {"starting"});
			register(where, "/Applications/BCB/ICI information/Contact Center Information/SAP Contact Center Simulator/CC version", new MonitorNode.VersionMonitorNode(), "VersionInfo", new String[][] {{"Version", "7.20"}, {"Build", "0815"}});
			register(where, "/System/Cluster Node Info", new MonitorNode.ConfigurationMonitorNode(), "ConfigurationParameters", new String[][] {{"ClusterNode", pairs[i]}, {"Cluster", pairs[i + 1]}});
			register(where, "/System/Operating System", new MonitorNode.StringMonitorNode(), "Text", System.getProperty("os.name"));
			register(where, "/Services/Security/Aggregated Data/TotalSessionsCount", new MonitorNode.IntegerMonitorNode(), "Value", 3, "MaxValue", 10, "MinValue", 1);
			register(where, "/Services/JMX Adapter/NotificationQueue/Size", new MonitorNode.IntegerMonitorNode(), "Value", 0, "MaxValue", 1000, "MinValue", 0);
			register(where, "/Kernel/Memory/Used", new MonitorNode.LongMonitorNode(), "Value", 2048L, "MaxValue", 4096L, "MinValue", 1024L);
			register(where, "/Services/HTTP/Requests", new MonitorNode.FrequencyMonitorNode(), "Frequency", 2.5, "MaxFrequency", 5.0, "MinFrequency", 0.5);
			register(where, "/Services/HTTP/Response Time", new MonitorNode.DurationMonitorNode(), "TotalNumber", 4L, "TotalTime", 200L, "CurrentDuration", 40.0, "AverageDuration", 50.0);
			register(where, "/Services/HTTP/Quality", new MonitorNode.QualityRateMonitorNode(), "TotalTries", 10L, "SuccessfulTries", 9L, "MinQualityRate", 80.0, "MaxQualityRate", 100.0, "CurrentQualityRate", 95.0, "AverageQualityRate", 90.0);
			register(where, "/Services/HTTP/Availability", new MonitorNode.AvailabilityMonitorNode(), "Value", true, "Availability", 99.5, "TimeOnTrueInMilliseconds", 1990.0, "TimeOnFalseInMilliseconds", 10.0);
		}

		RMIServerSocketFactory loopback = new RMIServerSocketFactory()
		{
			public ServerSocket createServerSocket(int port) throws IOException
			{
				return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
			}
		};
		registry = LocateRegistry.createRegistry(port, null, loopback);

		Map<String, Object> environment = new HashMap<String, Object>();
		environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
		environment.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator()
		{
			public Subject authenticate(Object credentials)
			{
				if (!(credentials instanceof String[]) || !user.equalsIgnoreCase(((String[]) credentials)[0]) || !password.equals(((String[]) credentials)[1]))
				{
					throw new SecurityException("Authentication failed");
				}
				return new Subject();
			}
		});
		connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), environment, server);
		connectorServer.start();
	}

	public static void stop() throws Exception
	{
		connectorServer.stop();
		UnicastRemoteObject.unexportObject(registry, true);
		for (ObjectName name : names)
		{
			server.unregisterMBean(name);
		}
		names.clear();
	}

	/**
	 * The IDs of the client connections that are open now.
	 */
	public static String[] connectionIds()
	{
		return connectorServer.getConnectionIds();
	}

	/**
	 * Registers one monitor MBean; values are name and value in turn. The node's description is
	 * the last part of the path and its most significant value the first value.
	 */
	private static void register(String where, String path, MonitorNode node, Object... values) throws Exception
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < values.length; i += 2)
		{
			map.put((String) values[i], values[i + 1]);
		}
		String value = values.length == 0 ? "" : values[1] instanceof Object[] ? Arrays.deepToString((Object[]) values[1]) : values[1].toString();
		node.describe(path.substring(path.lastIndexOf('/') + 1), value);
		ObjectName name = new ObjectName("com.sap.default:name=" + ObjectName.quote(path) + where);
		server.registerMBean(new MonitorBean(node, map), name);
		names.add(name);
	}

	/**
	 * A monitor MBean: the attribute MonitorNode and, for each value, the attribute X and the
	 * operation getX.
	 */
	public static class MonitorBean implements DynamicMBean
	{
		private IMonitorNode mNode;
		private Map<String, Object> mValues;

		public MonitorBean(IMonitorNode node, Map<String, Object> values)
		{
			mNode = node;
			mValues = values;
		}

		public Object getAttribute(String name) throws AttributeNotFoundException
		{
			if (name.equals("MonitorNode"))
			{
				return mNode;
			}
			if (!mValues.containsKey(name))
			{
				throw new AttributeNotFoundException(name);
			}
			return mValues.get(name);
		}

		public AttributeList getAttributes(String[] names)
		{
			AttributeList list = new AttributeList();
			for (String name : names)
			{
				try
				{
					list.add(new Attribute(name, getAttribute(name)));
				}
				catch (AttributeNotFoundException e)
				{}
			}
			return list;
		}

		public void setAttribute(Attribute attribute) throws AttributeNotFoundException
		{
			throw new AttributeNotFoundException("read only: " + attribute.getName());
		}

		public AttributeList setAttributes(AttributeList attributes)
		{
			return new AttributeList();
		}

		public Object invoke(String operation, Object[] params, String[] signature) throws ReflectionException
		{
			if (!operation.startsWith("get") || !mValues.containsKey(operation.substring(3)))
			{
				throw new ReflectionException(new NoSuchMethodException(operation));
			}
			return mValues.get(operation.substring(3));
		}

		public MBeanInfo getMBeanInfo()
		{
			List<MBeanAttributeInfo> attributes = new ArrayList<MBeanAttributeInfo>();
			List<MBeanOperationInfo> operations = new ArrayList<MBeanOperationInfo>();
			attributes.add(new MBeanAttributeInfo("MonitorNode", IMonitorNode.class.getName(), "the monitor node", true, false, false));
			for (Map.Entry<String, Object> value : mValues.entrySet())
			{
				String type = value.getValue().getClass().getName();
				attributes.add(new MBeanAttributeInfo(value.getKey(), type, value.getKey(), true, false, false));
				operations.add(new MBeanOperationInfo("get" + value.getKey(), value.getKey(), null, type, MBeanOperationInfo.INFO));
			}
			return new MBeanInfo(getClass().getName(), mNode.getDescription(), attributes.toArray(new MBeanAttributeInfo[0]), null, operations.toArray(new MBeanOperationInfo[0]), null);
		}
	}
}
