package stubs;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;

/**
 * Launcher of a real embedded Tomcat, the server that part 002's main reads: engine Catalina, an
 * HTTP connector on port 8090, work files in the folder args[0]. The JDK's own JMX agent serves
 * its MBeans (see stubs/main.sh).
 */
public class TomcatServer
{
	public static void main(String[] args) throws Exception
	{
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(args[0]);
		tomcat.setPort(8090);
		tomcat.getEngine().setName("Catalina");
		Connector connector = tomcat.getConnector();
		// The MBean is named at init, before the loopback address is set, so its name holds the port alone.
		connector.setProperty("bindOnInit", "false");
		tomcat.init();
		connector.setProperty("address", "127.0.0.1");
		tomcat.start();
		System.out.println("Tomcat started");
		tomcat.getServer().await();
	}
}
