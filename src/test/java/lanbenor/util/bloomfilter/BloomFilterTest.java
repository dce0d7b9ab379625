/*
 * Checks that BloomFilter2 drops a removed key while keeping another, and that its contents
 * survive a round trip through raw bytes.
 */
package lanbenor.util.bloomfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BloomFilterTest
{
	/**
	 * The keys have the shape of resume keys: service, service plus operation, and operation with
	 * its types.
	 */
	static final String[] KEYS = {"{urn:s}Calc", "{urn:s}Calcadd", "{urn:s}CalcaddinxsdstringoutxsdInt", "{urn:h}Hotelbook"};

	@Test
	public void removingOneKeyKeepsTheOther()
	{
		BloomFilter2 filter = new BloomFilter2(2800, 4);
		filter.addToFilter(KEYS[1]);
		filter.addToFilter(KEYS[3]);
		assertTrue(filter.isInFilter(KEYS[1]));
		filter.removeFromFilter(KEYS[1]);
		assertTrue(filter.isInFilter(KEYS[3]));
		assertFalse(filter.isInFilter(KEYS[1]));
	}

	@Test
	public void filterRebuiltFromItsBytesAnswersAsTheOriginal()
	{
		BloomFilter2 original = new BloomFilter2(2800, 4);
		original.addToFilter(KEYS[0]);
		original.addToFilter(KEYS[2]);
		byte[] bytes = original.getBloomFilterBytes();
		// The bytes pass through a BloomFilter sized to exactly bytes.length * 8 bits, then into a
		// fresh BloomFilter2 built with the original arguments.
		BloomFilter received = new BloomFilter(bytes.length * 8, 4);
		received.setBloomFilter(bytes);
		BloomFilter2 copy = new BloomFilter2(2800, 4);
		copy.setBloomFilter(received.getBloomFilter());
		// Every key is compared, not only the added ones, so any false positive of the original
		// must also appear in the copy; the key is the failure message.
		for (String key : KEYS)
			assertEquals(key, original.isInFilter(key), copy.isInFilter(key));
		assertTrue(copy.isInFilter(KEYS[2]));
		assertFalse(copy.isInFilter(KEYS[3]));
	}
}
