/*
 * Checks that an IPAddress equals the InetAddress of the same text and that two separately built
 * IPAddress objects hash and compare as one HashSet key.
 */
package lanbenor.net;

import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.HashSet;

import org.junit.Test;

public class IPAddressTest
{
	@Test
	public void equalAddressesMatchAsInetAddressAndAsHashKeys() throws Exception
	{
		assertTrue(new IPAddress("10.0.0.7").equals(InetAddress.getByName("10.0.0.7")));
		HashSet set = new HashSet();
		set.add(new IPAddress("10.0.0.7"));
		assertTrue(set.contains(new IPAddress("10.0.0.7")));
	}
}
