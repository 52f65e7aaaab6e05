package com.sap.jmx.remote;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

/**
 * Stand-in for SAP's P4 JMX client, which comes only with SAP's own client. It opens a JMX RMI
 * connection to the stand-in AS Java server (stubs.AsJavaServer) at the host:port of the provider
 * URL, logging in with the security principal and credentials. The protocol names the P4 connector
 * and is not read. A refused login or an absent server throws.
 */
public class JmxConnectionFactory
{
	public static MBeanServerConnection getMBeanServerConnection(String protocol, Properties properties) throws IOException
	{
		Map<String, Object> environment = new HashMap<String, Object>();
		environment.put(JMXConnector.CREDENTIALS, new String[] {properties.getProperty(Context.SECURITY_PRINCIPAL), properties.getProperty(Context.SECURITY_CREDENTIALS)});
		JMXServiceURL serviceUrl = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + properties.getProperty(Context.PROVIDER_URL) + "/jmxrmi");
		return JMXConnectorFactory.connect(serviceUrl, environment).getMBeanServerConnection();
	}
}
