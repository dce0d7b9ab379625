/*
 * Holds an IPv4 address as four BitSet2 values, one per dotted octet, and converts between that
 * form, dotted text and InetAddress. Setters replace the octets; getHostIPAddress rebuilds the
 * text that equals and hashCode both rely on.
 */
package lanbenor.net;

import java.net.InetAddress;

import lanbenor.util.BitSet2;

public class IPAddress{
	/**
	 * Octet 0 is the leftmost number of the dotted text.
	 */
	BitSet2[] address = new BitSet2[4];
	
	public IPAddress()
	{
		address[0] = new BitSet2();
		address[1] = new BitSet2();
		address[2] = new BitSet2();
		address[3] = new BitSet2();
	}
	
	public IPAddress(String IP)
	{
		setIPAddress(IP);
	}

	public IPAddress(InetAddress IP)
	{
		setIPAddress(IP);
	}

	public IPAddress(BitSet2[] IP)
	{
		// Keeps the caller's array itself, so later changes to it change this address;
		// getIPAddress hands out that same array.
		address=IP;
	}

	public void setIPAddress(String IP)
	{
		int beginIndex=0;
		int endIndex=IP.indexOf(".");
		String tmp=IP.substring(beginIndex,endIndex);
		Integer inttmp=new Integer(tmp);
		// byteValue keeps the low 8 bits, so octets above 127 are stored as negative bytes, 200 as
		// -56.
		address[0] =new BitSet2(inttmp.byteValue());
		beginIndex=endIndex+1;
		endIndex=IP.indexOf(".",beginIndex);
		tmp=IP.substring(beginIndex,endIndex);
		inttmp=new Integer(tmp);
		address[1] =new BitSet2(inttmp.byteValue());
		beginIndex=endIndex+1;
		endIndex=IP.indexOf(".",beginIndex);
		tmp=IP.substring(beginIndex,endIndex);
		inttmp=new Integer(tmp);
		address[2] =new BitSet2(inttmp.byteValue());
		beginIndex=endIndex+1;
		tmp=IP.substring(beginIndex);
		inttmp=new Integer(tmp);
		address[3] =new BitSet2(inttmp.byteValue());
	}

	public void setIPAddress(InetAddress IP)
	{
		// The parser above needs the dotted text that getHostAddress gives for an IPv4 address.
		setIPAddress(IP.getHostAddress());
	}

	public void setIPAddress(BitSet2[] IP)
	{
		address = IP;
	}

	public BitSet2[] getIPAddress()
	{
		return address;
	}

	public String getHostIPAddress()
	{
		return address[0].getInt()+"."+address[1].getInt()+"."+address[2].getInt()+"."+address[3].getInt();
	}

	public InetAddress getIPInetAddress()
	{
		// getByName on a numeric literal parses it without a name lookup; on failure a message is
		// printed and null returned.
		try{return InetAddress.getByName(getHostIPAddress());}catch(Exception ex){System.out.println("Error at IPAddress.getIPInetAddress()");}
		return null;
	}

	private boolean equals(String IP)
	{
		if( IP.equals(getHostIPAddress()) )
			return true;
		return false;
	}

	private boolean equals(IPAddress IP)
	{
		if( (IP.getHostIPAddress()).equals( getHostIPAddress() ))
			return true;
		return false;
	}

	/**
	 * A String, an InetAddress or another IPAddress matches when its dotted text equals this
	 * address's. String and IPAddress are recognised by exact runtime class name.
	 */
	public boolean equals(Object obj)
	{
		if(obj.getClass().getName().equals("java.lang.String"))
		{
			return equals((String)obj);
		}
		if(obj instanceof InetAddress)
		{
			return equals(((InetAddress)obj).getHostAddress());
		}
		if(obj.getClass().getName().equals("lanbenor.net.IPAddress"))
		{
			return equals((((IPAddress)obj).getHostIPAddress()));
		}
		
		return false;
	}

	/**
	 * The dotted text's hash, as equals compares that text.
	 */
	public int hashCode()
	{
		return getHostIPAddress().hashCode();
	}
	
}
