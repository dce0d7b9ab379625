package lanbenor.util.bloomfilter;

import lanbenor.util.BitSet2;

/**
 * A counting Bloom filter: the summary of a directory's own services. Each bit keeps how many
 * keys set it, so removing a key clears a bit only when no other key still needs it.
 */
public class BloomFilter2
{
	int sizeInBits;
	int hashFunctionNumber;
	int[] counts;
	MultiHash multiHash;

	public BloomFilter2( int sizeInBits, int hashFunctionNumber )
	{
		this.sizeInBits = sizeInBits;
		this.hashFunctionNumber = hashFunctionNumber;
		counts = new int[sizeInBits];
		// The mask keeps the hash non-negative, so every index falls in 0..sizeInBits-1.
		multiHash = new MultiHash( hashFunctionNumber, Integer.MAX_VALUE, sizeInBits );
	}

	public void addToFilter( String key )
	{
		for( int i=0; i<hashFunctionNumber; i++ )
			counts[multiHash.hash(i, key)]++;
	}

	public void removeFromFilter( String key )
	{
		if( !isInFilter(key) )
			return;
		for( int i=0; i<hashFunctionNumber; i++ )
			counts[multiHash.hash(i, key)]--;
	}

	public boolean isInFilter( String key )
	{
		for( int i=0; i<hashFunctionNumber; i++ )
			if( counts[multiHash.hash(i, key)] == 0 )
				return false;
		return true;
	}

	/**
	 * Takes the bits of a summary received from another directory; each set bit counts once.
	 */
	public void setBloomFilter( BitSet2 bits )
	{
		for( int i=0; i<sizeInBits; i++ )
			counts[i] = bits.get(i) ? 1 : 0;
	}

	public byte[] getBloomFilterBytes()
	{
		BitSet2 bits = new BitSet2(sizeInBits);
		for( int i=0; i<sizeInBits; i++ )
			if( counts[i] > 0 )
				bits.set(i);
		return bits.getBytes();
	}
}
