/*
 * A java.util.BitSet with its own logical size, 8 by default, read as an unsigned number with bit
 * 0 least significant. Bytes come in through the codeBytes table, which maps each unsigned value
 * 0..255 to its signed byte. A byte is decoded by finding its table index and counting up from
 * zero that many times with increment. getByte and getBytes go back through getInt and the same
 * table, while the shift and concat methods work within size.
 */
package lanbenor.util;

import java.util.BitSet;

public class BitSet2 extends BitSet {
	/**
	 * Logical width used by size(), get2, bitsSequence, getInt and getBytes; it replaces BitSet's
	 * own size().
	 */
	int size = 8;
	/**
	 * Per-instance lookup table, filled by createTranslation in every constructor before it is
	 * read.
	 */
	byte[] codeBytes = new byte[256];
	
	public BitSet2() {
		super(8);
		createTranslation();
	}
	
	public BitSet2(int nbits) {
		super(nbits);
		this.size = nbits;
		createTranslation();
	}
	
	public BitSet2(BitSet bitSet, int offset, int length) {
		super(length);
		size = length;
		for (int i=0; i<length; i++)
			if (bitSet.get(i + offset))
				set(i);
		createTranslation();
	}
	
	/**
	 * Finds the byte's unsigned value as its table index and counts up to it. Example: byte -1
	 * sits at index 255, so increment runs 255 times and leaves bits 0..7 all set.
	 */
	public BitSet2(byte codeByte) {
		super(8);
		
		createTranslation();
		
		int i = 0;
		for (i=0; i<256; i++)
			if (codeBytes[i] == codeByte)
				break;
		if (i<256)
			for (int j=0; j<i;j++)
				increment();
		
	}
	
	/**
	 * Decodes byte j into bits 8j..8j+7 through a temporary counter built the same way as the
	 * single-byte constructor.
	 */
	public BitSet2(byte[] codeBytes) {
		super(8*codeBytes.length);
		size = 8*codeBytes.length;
		createTranslation();
		
		for (int j=0; j<codeBytes.length; j++) {
			int i = 0;
			for (i=0; i<256; i++)
				if (this.codeBytes[i] == codeBytes[j])
					break;
			if (i<256) {
				BitSet2 tmp = new BitSet2(8);
				for (int k=0; k<i;k++)
					tmp.increment();
				for (int l=0; l<8; l++)
					if (tmp.get(l))
						set(j*8 + l);
			}
		}
	}
	
	public int size() {return this.size;}
	
	/**
	 * Returns a new set of bits fromIndex up to toIndex (exclusive), renumbered from 0; an invalid
	 * range returns this object itself.
	 */
	public BitSet2 get2(int fromIndex, int toIndex) {
		if ((toIndex < fromIndex) || (fromIndex < 0) || (toIndex > size))
			return this;
		BitSet2 forReturn = new BitSet2(toIndex - fromIndex);
		for (int i=fromIndex;i<toIndex;i++)
			if (get(i))
				forReturn.set(i-fromIndex);
		return forReturn;
	}
	
	// maps each unsigned value 0..255 to its byte value
	private void createTranslation() {
		for (int i=0; i<256;i++) {
			codeBytes[i] = new Integer(i).byteValue();
		}
	}
	
	/**
	 * Compares only bits 0..7, whatever the sizes.
	 */
	public boolean equals(Object obj) {
		BitSet2 tmp = (BitSet2)obj;
		for (int i=0; i<8; i++) {
			if (tmp.get(i) != get(i))
				return false;
		}
		return true;
	}
	
	/**
	 * Binary +1: i is the lowest clear bit, flipping below it clears the run of trailing ones, and
	 * bit i is then set. Example: bits 0..2 set (value 7) become bit 3 alone (value 8).
	 */
	public BitSet2 increment() {
		int i = super.nextClearBit(0);
		
		if (i != -1) {
			super.flip(0, i);
			super.set(i);
		} else {
			super.clear();
		}
		return this;
	}
	
	/**
	 * Binary -1: i is the lowest set bit, flipping below it sets the trailing zeros, and bit i is
	 * cleared, so value 8 becomes 7. An empty set stays unchanged.
	 */
	public BitSet2 decrement() {
		int i = super.nextSetBit(0);
		
		if (i != -1) {
			super.flip(0, i);
			super.clear(i);
		}
		return this;
	}
	
	/**
	 * Moves each bit one index up within size, clears bit 0 and drops the bit at size-1, doubling
	 * the value.
	 */
	public void shiftRight() {
		int i=0;
		for (i=size()-1; i>0; i--) {
			if (super.get(i-1))
				super.set(i);
			else
				super.clear(i);
		}
		super.clear(i);
	}
	
	/**
	 * Moves each bit one index down, clears bit size-1 and drops bit 0, halving the value.
	 */
	public void shiftLeft() {
		int i=0;
		for (i=0; i<size()-1; i++) {
			if (super.get(i+1))
				super.set(i);
			else
				super.clear(i);
		}
		super.clear(i);
	}
	
	/**
	 * Places the argument's bits after this one's, starting at index size(); a combined size above
	 * 8 prints a message and returns this unchanged.
	 */
	public BitSet2 concatAtLast(BitSet2 bitset) {
		if (size + bitset.size() > 8) {
			System.out.println("The BitSet result size not supported use java.util.BitSet class");
			return this;
		}
		BitSet2 newBitSet = new BitSet2(size() + bitset.size());
		for (int i=0; i<size(); i++)
			if (get(i))
				newBitSet.set(i);
			
		for (int j=0; j<bitset.size(); j++)
			if (bitset.get(j))
				newBitSet.set(j + size());
		return newBitSet;
	}
	
	/**
	 * Puts the argument's bits first, then this one's from index bitset.size().
	 */
	public BitSet2 concatAtFirst(BitSet2 bitset) {
		if (size + bitset.size() > 8) {
			System.out.println("The BitSet result size not supported use java.util.BitSet class");
			return this;
		}
		BitSet2 newBitSet = new BitSet2(size() + bitset.size());
		for (int j=0; j<bitset.size(); j++)
			if (bitset.get(j))
				newBitSet.set(j);
			
		for (int i=0; i<size(); i++)
			if (super.get(i))
				newBitSet.set(i + bitset.size());
		return newBitSet;
	}
	
	/**
	 * Lists bits from index 0 upward, capped at size.
	 */
	public String bitsSequence(int nbits) {
		String forReturn = "";
		if (nbits > size)
			nbits = size;
		
		for (int j=0; j<nbits; j++)
			if(get(j))
				forReturn += "1";
			else
				forReturn += "0";
		return forReturn;
	}
	
	/**
	 * Unsigned value of bits 0..size-1, with bit j worth 2^j.
	 */
	public int getInt() {
		int forReturn = 0;
		int coef = 1;
		for (int j=0; j<size; j++) {
			if (get(j))
				forReturn += coef;
			coef *= 2;
		}
		return forReturn;
	}
	
	public byte getByte() {
		if (getInt() < 255)
			return codeBytes[getInt()];
		return -1;
	}
	
	/**
	 * Splits the bits into 8-bit groups in order, each turned into a byte by getByte; a size not a
	 * multiple of 8 gives an empty array.
	 */
	public byte[] getBytes() {
		if (size % 8 != 0)
			return new byte[0];
		byte[] forReturn = new byte[size / 8];
		for (int i=0; i<forReturn.length; i++) {
			BitSet2 tmp = new BitSet2(this, i*8, 8);
			forReturn[i] = tmp.getByte();
		}
		return forReturn;
	}
	
	
}
