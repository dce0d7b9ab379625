/*
 * Checks Root.root against Math.sqrt within its precision, and that a negative input gives zero.
 */
package lanbenor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RootTest
{
	@Test
	public void rootIsWithinThePrecisionAndZeroForANegativeNumber()
	{
		assertEquals(Math.sqrt(2000), Root.root(2000, 0.001f), 0.001);
		assertEquals(0f, Root.root(-4, 0.001f), 0f);
	}
}
