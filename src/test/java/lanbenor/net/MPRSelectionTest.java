package lanbenor.net;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MPRSelectionTest
{
	@Test
	public void onlyTheNeighbourThatAloneReachesATwoHopNodeIsChosen()
	{
		String[][] list = {{"10.0.0.1", "10.0.0.8", "10.0.0.9"}, {"10.0.0.2", "10.0.0.9", null}};
		assertArrayEquals(new String[] {"10.0.0.1"}, MPRSelection.getMPR(list, 2, 3));
		String empty = new String("");
		// With no real two-hop entries, no neighbour is expected to be chosen.
		list = new String[][] {{"10.0.0.1", empty}, {"10.0.0.2", empty}};
		assertArrayEquals(new String[0], MPRSelection.getMPR(list, 2, 2));
	}
}
