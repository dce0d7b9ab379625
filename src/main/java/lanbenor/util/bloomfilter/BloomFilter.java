package lanbenor.util.bloomfilter;

import lanbenor.util.BitSet2;

/**
 * A Bloom filter held as plain bits: the copy that a directory keeps of a remote directory's
 * summary, stored and handed back as it came over the wire.
 */
public class BloomFilter
{
	BitSet2 bits;
	int hashFunctionNumber;

	public BloomFilter( int sizeInBits, int hashFunctionNumber )
	{
		this( new BitSet2(sizeInBits), hashFunctionNumber );
	}

	public BloomFilter( BitSet2 bits, int hashFunctionNumber )
	{
		this.bits = bits;
		this.hashFunctionNumber = hashFunctionNumber;
	}

	/**
	 * Takes the bytes of BitSet2.getBytes(): bit i of byte j is bit 8j+i of the filter.
	 */
	public void setBloomFilter( byte[] bytes )
	{
		bits = new BitSet2(bytes);
	}

	public BitSet2 getBloomFilter()
	{
		return bits;
	}

	public byte[] getBloomFilterBytes()
	{
		return bits.getBytes();
	}
}
