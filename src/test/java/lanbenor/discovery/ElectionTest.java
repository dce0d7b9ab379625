/*
 * Checks Election's static address comparison and electionChoice, which picks from candidate
 * NodeProfiles those expected to cover neighbours that are not yet covered. candidate builds a
 * profile with only not-covered neighbours filled in, empty SD and directory neighbour lists, and
 * a hop count of 1.
 */
package lanbenor.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import lanbenor.profile.NodeProfile;

public class ElectionTest
{
	@Test
	public void addressesCompareOctetByOctet()
	{
		// Octets compare as numbers: 9 is smaller than 10 even though "9" sorts after "10" as
		// text. Equal addresses are not smaller.
		assertTrue(Election.smallerThanIPAddress("10.0.0.9", "10.0.0.10"));
		assertFalse(Election.smallerThanIPAddress("10.0.1.0", "10.0.0.200"));
		assertFalse(Election.smallerThanIPAddress("10.0.0.5", "10.0.0.5"));
	}

	static NodeProfile candidate(String ip, String... notCovered)
	{
		NodeProfile p = new NodeProfile();
		p.setIPAddress(ip);
		p.setNeighborsNotCoveredSDAddresses(notCovered);
		p.setNeighborsSDAddresses(new String[0]);
		p.setNeighborsDirectoriesAddresses(new String[0]);
		p.setHopsNumberFromInitiatir(1);
		return p;
	}

	@Test
	public void choiceIsTheCandidateThatCoversTheNotCoveredNodes()
	{
		NodeProfile[] chosen = new Election().electionChoice(new NodeProfile[] {
			candidate("10.0.0.1", "10.0.0.2"), candidate("10.0.0.3", "10.0.0.2", "10.0.0.4", "10.0.0.5"), candidate("10.0.0.6")});
		assertEquals(1, chosen.length);
		assertEquals("10.0.0.3", chosen[0].getIPAddress());
	}

	@Test
	public void secondLevelNodesAndDirectoriesAreNotCountedAsNotCovered()
	{
		Election election = new Election();
		election.setProperty(7, 2);
		NodeProfile a = candidate("10.0.0.1");
		a.setNeighborsSDAddresses(new String[] {"10.0.0.2"});
		NodeProfile b = candidate("10.0.0.2");
		b.setNeighborsSDAddresses(new String[] {"10.0.0.3"});
		b.setNeighborsDirectoriesAddresses(new String[] {"10.0.0.4", "10.0.0.5"});
		NodeProfile[] chosen = election.electionChoice(new NodeProfile[] {a, b, candidate("10.0.0.6", "10.0.0.7", "10.0.0.8")});
		assertEquals(1, chosen.length);
		assertEquals("10.0.0.6", chosen[0].getIPAddress());
	}

	@Test
	public void moreThanTenProfilesCanBeChosen()
	{
		NodeProfile[] candidates = new NodeProfile[12];
		for (int i = 0; i < candidates.length; i++)
			candidates[i] = candidate("10.0.1." + (i + 1), "10.0.2." + (i + 1));
		// Each of the twelve candidates alone covers its own 10.0.2.x address, so all twelve are
		// expected back.
		assertEquals(12, new Election().electionChoice(candidates).length);
	}
}
