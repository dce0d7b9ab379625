/*
 * Checks how Setting loads an XML settings file by the effect it has on Setting's static fields.
 * read wraps a body in a servicediscovery root element, writes it to a temporary file and
 * constructs Setting on that path. The tests then read the static fields directly. Those fields
 * are shared across reads, so each read starts from whatever earlier reads left, and the second
 * test depends on that.
 */
package lanbenor.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class SettingTest
{
	static void read(String body) throws Exception
	{
		File file = File.createTempFile("setting", ".xml");
		// The file is only removed when the JVM exits, so each call leaves one more temporary file
		// until then.
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write("<servicediscovery>" + body + "</servicediscovery>");
		w.close();
		// The instance is dropped; only the constructor's changes to Setting's static fields
		// matter to the tests.
		new Setting(file.getPath());
	}

	@Test
	public void nestedValuesLandInTheirOwnFields() throws Exception
	{
		// One document fills nested sections whose tags share names, such as
		// ADVERTISEMENT_PERIOD_VALUE under sd, election and directory. The asserts expect 1100,
		// 1200 and 1300 to land in three different fields rather than overwrite one another.
		read("<bloomfilter><activation>false</activation><size>1600</size><hashfunctionnumber>3</hashfunctionnumber></bloomfilter>"
			+ "<cache><activation>true</activation><size>42</size></cache><hopsnumber>3</hopsnumber>"
			+ "<timingvalues><sd><ADVERTISEMENT_PERIOD_VALUE>1100</ADVERTISEMENT_PERIOD_VALUE><CHECKING_PERFORMANCE_PERIOD>3300</CHECKING_PERFORMANCE_PERIOD></sd>"
			+ "<election><ADVERTISEMENT_PERIOD_VALUE>1200</ADVERTISEMENT_PERIOD_VALUE></election>"
			+ "<directory><ADVERTISEMENT_PERIOD_VALUE>1300</ADVERTISEMENT_PERIOD_VALUE><RESUME_EXCHANGE_PERIOD_VALUE>5500</RESUME_EXCHANGE_PERIOD_VALUE></directory>"
			+ "<networkcover><NEIGHBORS_ADVERTISEMENT_VALUE>1400</NEIGHBORS_ADVERTISEMENT_VALUE><BROADCAST_ADDRESS_VALUE>127.1.2.255</BROADCAST_ADDRESS_VALUE></networkcover></timingvalues>");
		assertFalse(Setting.BloomFilterActivation);
		assertEquals(1600, Setting.BloomFilterSize);
		assertEquals(3, Setting.BloomFilterHashFunctionNumber);
		assertTrue(Setting.CacheActivation);
		assertEquals(42, Setting.CacheSize);
		assertEquals(3, Setting.HopsNumber);
		assertEquals(1100, Setting.SD_ADVERTISEMENT_PERIOD_VALUE);
		assertEquals(3300, Setting.SD_CHECKING_PERFORMANCE_PERIOD);
		assertEquals(1200, Setting.ELECTION_ADVERTISEMENT_PERIOD_VALUE);
		assertEquals(1300, Setting.DIR_ADVERTISEMENT_PERIOD_VALUE);
		assertEquals(5500, Setting.DIR_RESUME_EXCHANGE_PERIOD_VALUE);
		assertEquals(1400, Setting.COVER_NEIGHBORS_ADVERTISEMENT_VALUE);
		assertEquals("127.1.2.255", Setting.BroadcastAddress);
	}

	@Test
	public void malformedNumberLeavesTheFieldAsItWas() throws Exception
	{
		// The first read sets known values, 4 and 0.25. This lets the second read, whose values
		// cannot be parsed as numbers, be seen to leave those values in place.
		read("<getservicerequesthops>4</getservicerequesthops><minperformance>0.25</minperformance>");
		read("<getservicerequesthops>four</getservicerequesthops><minperformance>low</minperformance>");
		assertEquals(4, Setting.GetServiceRequestHops);
		assertEquals(0.25f, Setting.MinPerformance, 0f);
		// The activation flags are first set true. The same document then gives hopsnumber, a
		// second bloomfilter size and a cache size as text. The asserts expect an unparsable
		// number not to undo the other elements read from the same file.
		read("<bloomfilter><activation>true</activation></bloomfilter><cache><activation>true</activation></cache><qos><activation>true</activation></qos>"
			+ "<hopsnumber>abc</hopsnumber><bloomfilter><size>big</size></bloomfilter><cache><size>many</size></cache>");
		assertTrue(Setting.BloomFilterActivation);
		assertTrue(Setting.CacheActivation);
		assertTrue(Setting.QoSActivation);
	}
}
