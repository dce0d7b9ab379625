/*
 * Gives each hash function its own table of 4098 values at construction, then hash XORs the table
 * entries picked by the bits of each character's numeric value, masks the result and reduces it
 * modulo the range.
 */
package lanbenor.util.bloomfilter;

import java.util.Random;

/**
 * Generates different Hash values for every object.
 *
 */
public class MultiHash
{
	static Random r = new Random();

	public int [][]seeds;

	int rangeval, mask;

	public MultiHash( int nfuncs, int amask, int range )
	{
		int i,j;
		rangeval = range;

		seeds = new int[nfuncs][4098];
		for( i=0; i<nfuncs; i++ )
			for( j=0; j<4098; j++ ) 
			{
				seeds[i][j]=(i+j)%rangeval;
			}

		mask = amask;

	}

	public int hash( int hindex, String key )
	{
		int len = key.length();
		int hashval = len;
		int k;

		// Each character uses eight table slots, so keys longer than 512 characters can index past
		// the 4098 slots and throw.
		for( int i=0; i<(len<<3); i+=8 )
		{
			k = Character.getNumericValue(key.charAt(i>>3));
			if( (k&1) > 0 ) hashval ^= seeds[hindex][i+0];
			if( (k&2) > 0 ) hashval ^= seeds[hindex][i+1];
			if( (k&4) > 0 ) hashval ^= seeds[hindex][i+2];
			if( (k&8) > 0 ) hashval ^= seeds[hindex][i+3];
			if( (k&16) > 0 ) hashval ^= seeds[hindex][i+4];
			if( (k&32) > 0 ) hashval ^= seeds[hindex][i+5];
			if( (k&64) > 0 ) hashval ^= seeds[hindex][i+6];
			if( (k&128) > 0 ) hashval ^= seeds[hindex][i+7];
		}

		return (hashval & mask)%rangeval;
	}
}
