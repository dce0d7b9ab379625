/*
 * Defines shared BitSet2 constants for the byte values 0 through 8, 16, 32, 64 and 127, each built
 * once at class load from the private byte field declared just before it.
 */
package lanbenor.discovery.message.util;

import lanbenor.util.BitSet2;

public class HOPS
{
	private static byte n0 = 0;
	public static BitSet2 N0 = new BitSet2(n0);
	private static byte n1 = 1;
	public static BitSet2 N1 = new BitSet2(n1);
	private static byte n2 = 2;
	public static BitSet2 N2 = new BitSet2(n2);
	private static byte n3 = 3;
	public static BitSet2 N3 = new BitSet2(n3);
	private static byte n4 = 4;
	public static BitSet2 N4 = new BitSet2(n4);
	private static byte n5 = 5;
	public static BitSet2 N5 = new BitSet2(n5);
	private static byte n6 = 6;
	public static BitSet2 N6 = new BitSet2(n6);
	private static byte n7 = 7;
	public static BitSet2 N7 = new BitSet2(n7);
	private static byte n8 = 8;
	public static BitSet2 N8 = new BitSet2(n8);
	private static byte n16 = 16;
	public static BitSet2 N16 = new BitSet2(n16);
	private static byte n32 = 32;
	public static BitSet2 N32 = new BitSet2(n32);
	private static byte n64 = 64;
	public static BitSet2 N64 = new BitSet2(n64);
	private static byte n127 = 127;
	/**
	 * 127 is the largest value a signed byte holds, so it is the highest constant this byte-based
	 * set can offer.
	 */
	public static BitSet2 N127 = new BitSet2(n127);
}
