/*
 * Runs one SD node inside the test JVM for the whole class. Two timing settings are shortened
 * before the node is constructed; it is started once and stopped after all tests. Tests register
 * WSDL documents built by wsdl against endpoints, look them up with request documents and compare
 * the endpoints returned through endpoints. All tests share the node and its registry, so each
 * test uses its own service names to keep earlier registrations out of its matches.
 */
package lanbenor.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import lanbenor.configuration.Setting;

/**
 * One node with the shipped configuration: alone, it elects itself and hosts the directory.
 */
public class SDLocalTest
{
	static SD sd;

	@BeforeClass
	public static void start()
	{
		// These static settings are changed before new SD() and start, so the node is expected to
		// run with them.
		Setting.SD_ADVERTISEMENT_PERIOD_VALUE = 1000;
		Setting.ELECTION_WAITING_RESPONSE_TIME_VALUE = 500;
		sd = new SD();
		sd.start();
	}

	@AfterClass
	public static void stop()
	{
		sd.stop();
	}

	/** A WSDL 1.1 document: each operation takes and gives a string. */
	static String wsdl(String name, String... operations)
	{
		// The target namespace is derived from the name. Two documents built with the same name
		// therefore share a namespace, and a different name gives a different one.
		String ns = "urn:test:" + name;
		StringBuffer doc = new StringBuffer("<definitions name=\"" + name + "\" targetNamespace=\"" + ns
			+ "\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:tns=\"" + ns + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		for (String op : operations)
			doc.append("<message name=\"" + op + "In\"><part name=\"in\" type=\"xsd:string\"/></message>"
				+ "<message name=\"" + op + "Out\"><part name=\"out\" type=\"xsd:string\"/></message>");
		doc.append("<portType name=\"" + name + "Port\">");
		for (String op : operations)
			doc.append("<operation name=\"" + op + "\"><input message=\"tns:" + op + "In\"/><output message=\"tns:" + op + "Out\"/></operation>");
		return doc.append("</portType></definitions>").toString();
	}

	static String endpoints(GetServiceData[] found)
	{
		StringBuffer eps = new StringBuffer();
		for (GetServiceData service : found)
			eps.append(service.getServiceEP()).append(" ");
		// Trimming drops the trailing space; the result is an empty string when nothing was found.
		return eps.toString().trim();
	}

	@Test
	public void lookUpReturnsTheEndpointOfTheMatchingService()
	{
		assertTrue(sd.isStarted());
		sd.register(wsdl("Cinema", "play", "pause"), "http://a/cinema", "", "");
		sd.register(wsdl("Taxi", "ride"), "http://b/taxi", "", "");
		// A request naming only play is expected to match Cinema, which offers play and pause, and
		// not Taxi.
		assertEquals("http://a/cinema", endpoints(sd.getServices(wsdl("Cinema", "play"))));
	}

	@Test
	public void lookUpByInstanceURLKeepsOnlyThatInstance()
	{
		// A QoS header with a single string parameter. The %s in it is filled by String.format
		// before the header is put in front of the WSDL.
		String qos = "<ServiceDiscovery><ttl>-1</ttl><QoS><name = instance type = 1 ttl = -1 value = urn:printer:%s /></QoS></ServiceDiscovery>";
		sd.register(String.format(qos, "one") + wsdl("Printer", "print"), "http://p/1", "", "");
		sd.register(String.format(qos, "two") + wsdl("Printer", "print"), "http://p/2", "", "");
		assertEquals("http://p/2", endpoints(sd.getServices_ByInstanceURL(wsdl("Printer", "print"), "urn:printer:two")));
	}

	@Test
	public void custLocalEndpointIsTheEndpointOfTheServiceItDescribes()
	{
		sd.register(wsdl("Audit", "log"), "http://audit", "", "");
		// The third argument is the WSDL of another service. Its endpoint, that of the earlier
		// Audit registration, is expected back as the custom local endpoint.
		sd.register(wsdl("Bank", "pay"), "http://bank", wsdl("Audit", "log"), "");
		GetServiceData[] found = sd.getServices(wsdl("Bank", "pay"));
		assertEquals(1, found.length);
		assertEquals("http://audit", found[0].getCustLocalEP());
	}

	@Test
	public void unregisteredServiceIsNoLongerFound()
	{
		sd.register(wsdl("Weather", "forecast"), "http://weather", "", "");
		assertEquals(1, sd.getServices(wsdl("Weather", "forecast")).length);
		sd.unregister(wsdl("Weather", "forecast"), "http://weather");
		assertEquals(0, sd.getServices(wsdl("Weather", "forecast")).length);
	}

	@Test
	public void malformedWSDLIsRefusedAndTheNodeGoesOn()
	{
		// The document is cut off inside a tag. The node is expected to refuse it and keep serving
		// later registrations.
		sd.register("<definitions name=\"Broken\"><portType", "http://broken", "", "");
		sd.register(wsdl("Clock", "time"), "http://clock", "", "");
		assertTrue(sd.isStarted());
		assertEquals("http://clock", endpoints(sd.getServices(wsdl("Clock", "time"))));
	}

	@Test
	public void registrationAfterAnUnregisterKeepsTheOtherEntries()
	{
		sd.register(wsdl("Film", "watch"), "http://a/film", "", "");
		sd.register(wsdl("Film", "watch"), "http://b/film", "", "");
		sd.register(wsdl("Inn", "book"), "http://h/inn", "", "");
		// Removes one of two Film entries that have an Inn entry after them, then adds a third
		// Film. Inn has to stay findable, and two Film endpoints should remain.
		sd.unregister(wsdl("Film", "watch"), "http://a/film");
		sd.register(wsdl("Film", "watch"), "http://c/film", "", "");
		assertEquals("http://h/inn", endpoints(sd.getServices(wsdl("Inn", "book"))));
		assertEquals(2, sd.getServices(wsdl("Film", "watch")).length);
	}

	@Test
	public void shippedServicesAreFoundWithTheirRequestDocuments() throws Exception
	{
		for (String name : new String[] {"Movie", "OzoneMessenger", "Hotel"})
		{
			// The path is relative to the working directory. Each Interface.wsdl is registered and
			// then looked up with the matching InterfaceReq.wsdl.
			String dir = "services/" + name + "/wsdl/" + name;
			sd.register(new String(Files.readAllBytes(Paths.get(dir + "Interface.wsdl"))), "http://svc/" + name, "", "");
			assertEquals("http://svc/" + name, endpoints(sd.getServices(new String(Files.readAllBytes(Paths.get(dir + "InterfaceReq.wsdl"))))));
		}
	}
}
