/*
 * Checks how QoSParameters parses the ServiceDiscovery header and how greaterThan compares an
 * offer with a request. qos builds a header from a service ttl and QoS entries written as name,
 * type, ttl and value. Type 0 entries are read back as numbers and type 1 entries as strings.
 */
package lanbenor.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QoSParametersTest
{
	static QoSParameters qos(long ttl, String entries)
	{
		return new QoSParameters("<ServiceDiscovery><ttl>" + ttl + "</ttl><QoS>" + entries + "</QoS></ServiceDiscovery>");
	}

	@Test
	public void headerIsParsed()
	{
		QoSParameters q = qos(500, "<name = cpu type = 0 ttl = 50 value = 80 /><name = instance type = 1 ttl = -1 value = urn:a />");
		assertEquals(500, q.getServiceTTL());
		assertEquals(80, q.getQoSValue("cpu"));
		assertEquals(50, q.getQoSTTL("cpu"));
		assertEquals("urn:a", q.getQoSValueStr("instance"));
		assertEquals(1, q.getQoSType("instance"));
		// The copy constructor is expected to carry over both number and string entries, and the
		// copy accepts a new entry beside them.
		QoSParameters copy = new QoSParameters(q);
		copy.addQoSParameter("memory", 0, 64, null, 10);
		assertEquals(80, copy.getQoSValue("cpu"));
		assertEquals("urn:a", copy.getQoSValueStr("instance"));
		assertEquals(64, copy.getQoSValue("memory"));
	}

	@Test
	public void intParameterNeedsValueAndTtlAtLeastTheRequests()
	{
		QoSParameters offer = qos(-1, "<name = cpu type = 0 ttl = 50 value = 80 />");
		assertTrue(offer.greaterThan(qos(-1, "<name = cpu type = 0 ttl = 50 value = 80 />")));
		// A request one above the offered value is refused. So is a request whose ttl is one above
		// the offered ttl, even when its value of 10 is lower.
		assertFalse(offer.greaterThan(qos(-1, "<name = cpu type = 0 ttl = 50 value = 81 />")));
		assertFalse(offer.greaterThan(qos(-1, "<name = cpu type = 0 ttl = 51 value = 10 />")));
	}

	@Test
	public void stringParameterNeedsAnEqualString()
	{
		QoSParameters offer = qos(-1, "<name = instance type = 1 ttl = -1 value = urn:a />");
		assertTrue(offer.greaterThan(qos(-1, "<name = instance type = 1 ttl = -1 value = urn:a />")));
		assertFalse(offer.greaterThan(qos(-1, "<name = instance type = 1 ttl = -1 value = urn:b />")));
	}

	@Test
	public void serviceTtlMinusOneAcceptsAnyRequest()
	{
		// An offer with a service ttl of -1 accepts any request ttl. Otherwise the offer's ttl
		// must be at least the requested ttl: 200 against 100 passes, and 100 against 200 fails.
		assertTrue(qos(-1, "").greaterThan(qos(100000, "")));
		assertTrue(qos(200, "").greaterThan(qos(100, "")));
		assertFalse(qos(100, "").greaterThan(qos(200, "")));
	}
}
