/*
 * Pairs a node profile with a Bloom filter that summarizes a directory, plus a status flag and a
 * TTL. The filter can come from a serialized byte array, a BitSet2 or an existing BloomFilter.
 * Given such a source, the constructors and setters set status to 1, which status() reports. The
 * one-argument constructor builds an empty filter and leaves status at 0.
 */
package lanbenor.discovery;

import lanbenor.configuration.Setting;
import lanbenor.profile.NodeProfile;
import lanbenor.util.BitSet2;
import lanbenor.util.bloomfilter.BloomFilter;

public class DirectoryResume
{
	NodeProfile Profile = null;
	BloomFilter resume = null;
	int status = 0;
	/**
	 * Default TTL. The class only stores it, and setTTL replaces it.
	 */
	int TTL = 12000;
	
	public DirectoryResume(NodeProfile Profile)
	{
		this.Profile = Profile;
		// Builds an empty filter from the configured size and hash count, so status stays 0 even
		// though a filter exists.
		resume = new BloomFilter(Setting.BloomFilterSize,Setting.BloomFilterHashFunctionNumber);
	}
	
	public DirectoryResume(NodeProfile Profile, byte[] bytes)
	{
		this.Profile = Profile;
		// The filter width follows the payload, e.g. 16 bytes gives 128 bits, so it matches
		// whatever size produced the bytes.
		resume = new BloomFilter(bytes.length*8, Setting.BloomFilterHashFunctionNumber); // size in bits
		resume.setBloomFilter(bytes);
		if (bytes != null)
		{
			status = 1;
		}
	}
	
	public DirectoryResume(NodeProfile Profile, BloomFilter resume)
	{
		this.Profile = Profile;
		this.resume = resume;
		if (resume != null)
		{
			status = 1;
		}
	}
	
	public void setDirectoryProfile(NodeProfile Profile)
	{
		this.Profile = Profile;
	}
	
	public void setDirectoryResume(BitSet2 bitSet)
	{
		resume = new BloomFilter(bitSet,Setting.BloomFilterHashFunctionNumber);
		status = 1;
	}
	
	public void setDirectoryResume(byte[] bytes)
	{
		// An existing filter is reused and only refilled, so its size stays as it was rather than
		// following bytes.length.
		if (resume == null)
		{
			resume = new BloomFilter(bytes.length*8, Setting.BloomFilterHashFunctionNumber);  // size in bits
		}
		resume.setBloomFilter(bytes);
		
		status = 1;
	}
	
	public void setDirectoryResume(BloomFilter resume)
	{
		this.resume = resume;
		if (resume != null)
		{
			status = 1;
		}
	}
	
	public void setTTL(int TTL)
	{
		this.TTL = TTL;
	}

	
	public NodeProfile getDirectoryProfile()
	{
		return Profile;
	}
	
	public BloomFilter getDerictoryBloomFilter()
	{
		return resume;
	}
	
	public int getTTL()
	{
		return TTL;
	}
	
	public BitSet2 getDirectoryBitSet()
	{
		// These accessors read the filter directly, so resume must be non-null.
		return resume.getBloomFilter();
	}
	
	public byte[] getDirectoryResumeBytes()
	{
		return resume.getBloomFilterBytes();
	}
	
	/** This method returns 0 if no resume has been setted, 1 if there is a resume */ 
	public int status()
	{
		return status;
	}
	
	/** This method returns true if the directory has this node IP address */
	public boolean hasIPAddress(String IP)
	{
		// Compares against the profile's IP string exactly, so a profile must be set before
		// calling.
		if (Profile.getIPAddress().equals(IP))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
