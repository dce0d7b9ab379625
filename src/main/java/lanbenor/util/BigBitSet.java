/*
 * Stores a number as an array of 8-bit BitSet2 values, least significant byte first, with bit 0
 * the lowest bit of each byte. setInt and setShort build a sign-magnitude form: bit 7 of the last
 * byte is the sign and the lower bits hold the absolute value. getInt and getShort rebuild the
 * value and need exactly 4 or 2 bytes.
 */
package lanbenor.util;

public class BigBitSet {
	
	BitSet2[] bitsset = null;

	/**
	 * Wraps each byte as one 8-bit BitSet2, keeping order; a null array leaves bitsset null, so
	 * getInt and getShort return -1.
	 */
	public BigBitSet (byte[] data) {
		if (data != null) {
			bitsset = new BitSet2[data.length];
			for (int i=0; i<data.length; i++)
				bitsset[i] = new BitSet2(data[i]);
		}
	}
	
	/**
	 * Keeps the given array itself, so later changes to it show through.
	 */
	public BigBitSet (BitSet2[] bitsset) {
		this.bitsset = bitsset;
	}
	
	public BigBitSet (int number) {
		setInt(number);
	}
	
	public BigBitSet (short number) {
		setShort(number);
	}
	
	// sign-magnitude encoding: bit 7 of the last byte holds the sign
	public void setInt(int number) {
		if (number > (Power.power(2,31)-1))
			number = Power.power(2,31)-1;
		if (number < (1-Power.power(2,31)))
			number = 1-Power.power(2,31);
		
		bitsset = new BitSet2[4];
		bitsset[0] = new BitSet2();
		bitsset[1] = new BitSet2();
		bitsset[2] = new BitSet2();
		bitsset[3] = new BitSet2();
		
		if (number < 0)
			bitsset[3].set(7);
		
		// Magnitude bit indice goes to byte indice/8, bit indice%8: the walk starts at byte 3 bit
		// 6 for indice 30 and wraps to bit 7 of the next lower byte after bit 0.
		int bitsetNum = 3;
		int bitsetCase = 6;
		
		for (int indice=30; indice >= 0; indice--) {
			// Since number is reduced with % each step, result is 0 or ±1, and a negative number
			// stays negative, so its magnitude bits match its absolute value. Example: -5 sets
			// bits 2 and 0 of byte 0 plus the sign bit.
			int result = number / Power.power(2,indice);
			if (result != 0) {
				bitsset[bitsetNum].set(bitsetCase);
				number %= Power.power(2,indice);
			}
			if (bitsetCase != 0)
				bitsetCase--;
			else {
				bitsetCase = 7;
				bitsetNum--;
			}
		}
	}
	
	public void setShort(short number) {
		int numbertmp = number;
		if (number > (Power.power(2,15)-1))
			numbertmp = Power.power(2,15)-1;
		if (number < (1-Power.power(2,15)))
			numbertmp = 1-Power.power(2,15);
		
		bitsset = new BitSet2[2];
		bitsset[0] = new BitSet2();
		bitsset[1] = new BitSet2();
		
		if (number < 0)
			bitsset[1].set(7);
		
		int bitsetNum = 1;
		int bitsetCase = 6;
		
		for (int indice=14; indice >= 0; indice--) {
			int result = numbertmp / Power.power(2,indice);
			if (result != 0) {
				bitsset[bitsetNum].set(bitsetCase);
				numbertmp %= Power.power(2,indice);
			}
			if (bitsetCase != 0)
				bitsetCase--;
			else {
				bitsetCase = 7;
				bitsetNum--;
			}
		}
	}
	
	/**
	 * Joins each byte's 8 bits, index 0 first, so the string reads least significant bit first.
	 */
	public String bitsSequence() {
		String forReturn = "";
		for (int i=0; i<bitsset.length; i++) {
			forReturn += bitsset[i].bitsSequence(8);
		}
		return forReturn;
	}
	
	public BitSet2[] getBitSet() {
		return bitsset;
	}
	
	/**
	 * Adds 2^(8j+i) for each set bit i of byte j while the sign bit is cleared, then restores that
	 * bit so the stored bits end unchanged. Returns -1 unless there are exactly four bytes.
	 */
	public int getInt() {
		if ((bitsset == null) || (bitsset.length != 4))
			return -1;
		int forReturn = 0;
		int coef = 1;
		int signe= 1;
		
		if (bitsset[3].get(7)) {
			signe = -1;
			bitsset[3].clear(7);
		}
		
		for (int j=0; j<bitsset.length; j++)
			for (int i=0; i<8; i++) {
				if (bitsset[j].get(i))
					forReturn += coef;
				coef *= 2;
			}
		if (signe == -1)
			bitsset[3].set(7);
		return forReturn * signe;
	}
	
	/**
	 * Same walk as getInt over two bytes. Example: bits 0 and 2 of byte 0 plus the sign bit give 5
	 * × -1 = -5.
	 */
	public short getShort() {
		if ((bitsset == null) || (bitsset.length != 2))
			return -1;
		int forReturn = 0;
		int coef = 1;
		int signe= 1;
		
		if (bitsset[1].get(7)) {
			signe = -1;
			bitsset[1].clear(7);
		}
		
		for (int j=0; j<bitsset.length; j++)
			for (int i=0; i<8; i++) {
				if (bitsset[j].get(i))
					forReturn += coef;
				coef *= 2;
			}
		if (signe == -1)
			bitsset[1].set(7);
		
		return (short) (forReturn * signe);
	}
}
