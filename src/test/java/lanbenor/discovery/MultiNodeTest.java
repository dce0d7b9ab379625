/*
 * Runs the discovery service across separate JVMs through TestNetwork and judges results only by
 * polling each node's log for lines printed by the service or by SDDriver, such as "DRIVER get
 * FILE -> COUNT ENDPOINTS". Each test hands setting elements to TestNetwork, which writes them
 * into that node's setting.xml before starting ServiceDiscovery or SDDriver with a list of steps.
 * Nodes are numbered from 1 and addressed 10.77.0.N. Try-with-resources makes close end the
 * processes and remove the namespaces even when an assertion fails.
 */
package lanbenor.discovery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Several nodes, each in a network namespace of its own on one bridge, each a JVM of its own.
 */
public class MultiNodeTest
{
	/**
	 * FAST sets both the SD and the directory advertisement periods to 1000 ms.
	 */
	static final String FAST = "<timingvalues><sd><ADVERTISEMENT_PERIOD_VALUE>1000</ADVERTISEMENT_PERIOD_VALUE></sd>"
		+ "<directory><ADVERTISEMENT_PERIOD_VALUE>1000</ADVERTISEMENT_PERIOD_VALUE></directory></timingvalues>";
	static final String STARTED = "Lanbenor Service Discovery is started";

	@Test
	public void threeNodesElectADirectoryAndKeepIt() throws Exception
	{
		try (TestNetwork net = new TestNetwork(3))
		{
			// The election begins one short SD period after the listening thread starts; a node
			// answering an election keeps its listening thread for less than a directory's lifetime.
			String quick = "<directorydeployment>auto</directorydeployment><timingvalues><sd><ADVERTISEMENT_PERIOD_VALUE>200</ADVERTISEMENT_PERIOD_VALUE>"
				+ "<ELECTION_WAITING_RESPONSE_TIME_VALUE>300</ELECTION_WAITING_RESPONSE_TIME_VALUE></sd>"
				+ "<directory><ADVERTISEMENT_PERIOD_VALUE>100</ADVERTISEMENT_PERIOD_VALUE></directory></timingvalues>";
			for (int i = 1; i <= 3; i++)
				net.start(i, quick, ServiceDiscovery.class.getName());
			for (int i = 1; i <= 3; i++)
				assertTrue("node " + i + " started", net.await(i, STARTED, 60000));
			String deployed = "Directory has been deployed";
			// The 1 ms waits amount to a single look at the logs of nodes 1 and 2. If neither has
			// deployed yet, the check waits up to 30 s for node 3.
			assertTrue(net.await(1, deployed, 1) || net.await(2, deployed, 1) || net.await(3, deployed, 30000));
			// A node elected at the start may miss the message that tells it so: settle first.
			Thread.sleep(3000);
			// The log lengths are recorded here so that only lines written during the next 10 s
			// are searched for "is removed". Index 0 is unused.
			int[] seen = new int[4];
			for (int i = 1; i <= 3; i++)
				seen[i] = net.log(i).length();
			Thread.sleep(10000);
			for (int i = 1; i <= 3; i++)
				assertFalse("node " + i + " lost its directory:\n" + net.log(i), net.log(i).substring(seen[i]).contains("is removed"));
		}
	}

	static String service(String file)
	{
		return new java.io.File("services/" + file + "/wsdl/" + file).getAbsolutePath();
	}

	static final String MOVIE = service("Movie") + "Interface.wsdl";
	static final String MOVIE_REQ = service("Movie") + "InterfaceReq.wsdl";
	static final String HOTEL_REQ = service("Hotel") + "InterfaceReq.wsdl";

	@Test
	public void serviceRegisteredAtTheDirectoryIsFoundByAnotherNode() throws Exception
	{
		try (TestNetwork net = new TestNetwork(3))
		{
			net.start(1, "<directorydeployment>true</directorydeployment>" + FAST, ServiceDiscovery.class.getName());
			net.start(2, "<directorydeployment>false</directorydeployment>" + FAST, SDDriver.class.getName(),
				"start", "register," + MOVIE + ",http://10.77.0.2/movie");
			assertTrue(net.log(2), net.await(2, "DRIVER done register", 60000));
			net.start(3, "<directorydeployment>false</directorydeployment>" + FAST, SDDriver.class.getName(),
				"start", "get," + MOVIE_REQ, "get," + HOTEL_REQ);
			assertTrue(net.log(3), net.await(3, "DRIVER get " + MOVIE_REQ + " -> 1 http://10.77.0.2/movie", 60000));
			assertTrue(net.log(3), net.await(3, "DRIVER get " + HOTEL_REQ + " -> 0", 60000));
		}
	}

	@Test
	public void directoryNodeStoppedAndStartedAgainServesTheOtherNodes() throws Exception
	{
		try (TestNetwork net = new TestNetwork(2))
		{
			net.start(1, "<directorydeployment>true</directorydeployment>" + FAST, SDDriver.class.getName(), "start", "stop", "start");
			// Polls up to 300 × 200 ms, that is 60 s. Splitting on the marker gives three pieces
			// once it has appeared twice, which means the second start has finished; the newline
			// after the marker keeps the last piece non-empty.
			for (int i = 0; i < 300 && net.log(1).split("DRIVER done start").length < 3; i++)
				Thread.sleep(200);
			assertTrue(net.log(1), net.log(1).split("DRIVER done start").length == 3);
			net.start(2, "<directorydeployment>false</directorydeployment>" + FAST, SDDriver.class.getName(),
				"start", "register," + MOVIE + ",http://10.77.0.2/movie", "get," + MOVIE_REQ);
			assertTrue(net.log(2), net.await(2, "DRIVER get " + MOVIE_REQ + " -> 1 http://10.77.0.2/movie", 90000));
		}
	}

	@Test
	public void performancePeriodSetByPropertyIsTheOneInUse() throws Exception
	{
		try (TestNetwork net = new TestNetwork(1))
		{
			// The property steps run before start, so the node is expected to be running with the
			// values they set. The poor-performance line appearing within 8 s is the evidence.
			net.start(1, "<directorydeployment>true</directorydeployment>", SDDriver.class.getName(),
				"prop,15,3000", "propf,16,100000", "start");
			assertTrue(net.await(1, STARTED, 60000));
			assertTrue(net.log(1), net.await(1, "poor performances of this node", 8000));
		}
	}

	@Test
	public void summaryChangedAfterTheFirstPeriodReachesTheOtherDirectory() throws Exception
	{
		String settings = "<directorydeployment>true</directorydeployment><timingvalues><directory>"
			+ "<RESUME_EXCHANGE_PERIOD_VALUE>5000</RESUME_EXCHANGE_PERIOD_VALUE></directory></timingvalues>";
		try (TestNetwork net = new TestNetwork(2))
		{
			// Node 1 registers 9 s after starting, after the first 5 s summary exchange, and node
			// 2 looks up at 25 s. The lookup therefore expects the registration to have reached
			// node 2 through a later exchange.
			net.start(1, settings, SDDriver.class.getName(), "start", "sleep,9000", "register," + MOVIE + ",http://a/movie");
			net.start(2, settings, SDDriver.class.getName(), "start", "sleep,25000", "get," + MOVIE_REQ);
			// Waits for the get line whatever its count, then checks its result separately so that
			// a failure prints the whole log.
			assertTrue(net.log(2), net.await(2, "DRIVER get " + MOVIE_REQ, 60000));
			assertTrue(net.log(2), net.log(2).contains("-> 1 http://a/movie"));
		}
	}

	@Test
	public void lookUpGoesOnWhenTheFirstMatchingDirectoryDoesNotAnswer() throws Exception
	{
		String settings = "<directorydeployment>true</directorydeployment><timingvalues><directory>"
			+ "<RESUME_EXCHANGE_PERIOD_VALUE>3000</RESUME_EXCHANGE_PERIOD_VALUE>"
			+ "<WAITING_GET_SERVICE_RESPONSE_MAX_VALUE>3000</WAITING_GET_SERVICE_RESPONSE_MAX_VALUE></directory></timingvalues>";
		try (TestNetwork net = new TestNetwork(3))
		{
			// Node 1's table of directories lists 10.77.0.3 before 10.77.0.2.
			net.start(3, settings, SDDriver.class.getName(), "start", "sleep,9000", "register," + MOVIE + ",http://b/movie");
			net.start(2, settings, SDDriver.class.getName(), "start", "sleep,9000", "register," + MOVIE + ",http://c/movie");
			net.start(1, settings, SDDriver.class.getName(), "start", "sleep,30000", "get," + MOVIE_REQ);
			assertTrue(net.log(3), net.await(3, "DRIVER done register", 60000));
			Thread.sleep(7000);
			((Process) net.processes.get(0)).destroyForcibly();
			assertTrue(net.log(1), net.await(1, "DRIVER get " + MOVIE_REQ, 90000));
			assertTrue(net.log(1), net.log(1).contains("-> 1 http://c/movie"));
		}
	}

	@Test
	public void relayedBroadcastReachesANodeTwoHopsAway() throws Exception
	{
		String hops = "<hopsnumber>2</hopsnumber><timingvalues><directory><ADVERTISEMENT_HOPS_VALUE>2</ADVERTISEMENT_HOPS_VALUE></directory></timingvalues>";
		try (TestNetwork net = new TestNetwork(3))
		{
			// Isolated ports on the bridge cannot exchange frames with each other, so nodes 1 and
			// 3 can reach only node 2. The routes below send their unicast traffic through node 2.
			TestNetwork.run("bridge", "link", "set", "dev", net.port(1), "isolated", "on");
			TestNetwork.run("bridge", "link", "set", "dev", net.port(3), "isolated", "on");
			TestNetwork.run("ip", "netns", "exec", net.ns(1), "ip", "route", "add", TestNetwork.address(3), "via", TestNetwork.address(2));
			TestNetwork.run("ip", "netns", "exec", net.ns(3), "ip", "route", "add", TestNetwork.address(1), "via", TestNetwork.address(2));
			// Node 2 forwards packets between nodes 1 and 3. Redirects are turned off so that node
			// 2 does not tell them to talk directly, which the isolated ports would block.
			TestNetwork.run("ip", "netns", "exec", net.ns(2), "sysctl", "-q", "-w", "net.ipv4.ip_forward=1",
				"net.ipv4.conf.all.send_redirects=0", "net.ipv4.conf.eth0.send_redirects=0");
			net.start(1, "<directorydeployment>true</directorydeployment>" + hops, ServiceDiscovery.class.getName());
			net.start(2, "<directorydeployment>false</directorydeployment>" + hops, ServiceDiscovery.class.getName());
			net.start(3, "<directorydeployment>false</directorydeployment>" + hops, SDDriver.class.getName(),
				"start", "register," + MOVIE + ",http://10.77.0.3/movie", "sleep,2000", "get," + MOVIE_REQ);
			// With hop limits of 2, node 3's registration has to reach the directory on node 1 and
			// the lookup answer has to come back, each across two hops.
			assertTrue(net.log(3), net.await(3, "DRIVER get " + MOVIE_REQ + " -> 1 http://10.77.0.3/movie", 90000));
		}
	}

	@Test
	public void networkCoverStartedByItsMainIsSeenAsANeighbour() throws Exception
	{
		try (TestNetwork net = new TestNetwork(2))
		{
			// NetworkCover is started through its own main with no extra settings, so node 1 only
			// takes part in neighbour discovery.
			net.start(1, "", lanbenor.net.NetworkCover.class.getName());
			// An update period that does not divide the neighbours' TTL of 20000 ms.
			net.start(2, "<directorydeployment>true</directorydeployment><timingvalues><networkcover>"
				+ "<NEIGHBORS_LISTS_TTL_UPDATE_VALUE>3000</NEIGHBORS_LISTS_TTL_UPDATE_VALUE></networkcover></timingvalues>",
				SDDriver.class.getName(), "start", "sleep,6000", "profile", "sleep,30000", "profile");
			assertTrue(net.log(2), net.await(2, "DRIVER profile", 60000));
			assertTrue(net.log(2), net.log(2).contains("<IP>" + TestNetwork.address(1) + "</IP>"));
			((Process) net.processes.get(0)).destroyForcibly();
			// Waits up to 60 s for the second profile line, which comes after the 30 s sleep.
			for (int i = 0; i < 300 && net.log(2).split("DRIVER profile").length < 3; i++)
				Thread.sleep(200);
			// Only the text after the last profile line is checked, so the earlier sighting of
			// node 1 does not count. Node 1's address is expected to be gone after it was killed.
			String last = net.log(2).substring(net.log(2).lastIndexOf("DRIVER profile"));
			assertFalse(last, last.contains("<IP>" + TestNetwork.address(1) + "</IP>"));
		}
	}
}
