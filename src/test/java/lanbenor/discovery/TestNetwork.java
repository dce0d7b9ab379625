/*
 * Builds isolated hosts for the multi-node tests. The constructor first removes leftovers from
 * earlier runs, creates a temporary root, then creates the bridge and one namespace per node,
 * closing everything again if creation fails. start writes the node's setting file through workdir
 * and launches a JVM in that namespace with its output in node.log, which log and await read back.
 * Every bridge, port and namespace name begins with PREFIX plus a process-derived id, so
 * deleteStale can find objects left by a run that never reached close.
 */
package lanbenor.discovery;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Test hosts for several nodes on one machine (needs root): a bridge and one network namespace
 * per node, joined by veth pairs, addresses 10.77.0.N/24. Each node is a separate JVM started
 * inside its namespace from a working directory of its own. close() ends every process and
 * deletes every namespace, interface and working directory made here.
 */
public class TestNetwork implements AutoCloseable
{
	static final String PREFIX = "lbsd";
	static int instances = 0;
	/**
	 * id is PREFIX, then the process id modulo 100000 written in base 36, then a counter digit
	 * that wraps after 10 instances. For example pid 123456 gives 23456, which is "i3k", so the
	 * first instance is "lbsdi3k0" and its bridge is "lbsdi3k0br". This keeps interface names
	 * within Linux's 15-character limit.
	 */
	final String id = PREFIX + Long.toString(ProcessHandle.current().pid() % 100000, 36) + (instances++ % 10);
	final String bridge = id + "br";
	Vector namespaces = new Vector();
	Vector processes = new Vector();
	File root;

	public TestNetwork(int nodes) throws Exception
	{
		deleteStale();
		// The root directory is created before create runs, so close can delete it whether or not
		// creation succeeds.
		root = Files.createTempDirectory(id).toFile();
		try
		{
			create(nodes);
		}
		catch (Exception ex)
		{
			// close removes whatever was made before the failure, then the exception is rethrown
			// to the test.
			close();
			throw ex;
		}
	}

	void create(int nodes) throws Exception
	{
		run("ip", "link", "add", bridge, "type", "bridge");
		run("ip", "link", "set", bridge, "up");
		for (int i = 1; i <= nodes; i++)
		{
			String ns = ns(i);
			run("ip", "netns", "add", ns);
			namespaces.add(ns);
			// Each veth pair keeps port(i) on the host side and moves its peer into the namespace
			// as eth0. Every node therefore sees its interface as eth0, which MultiNodeTest's
			// sysctl setting relies on.
			run("ip", "link", "add", port(i), "type", "veth", "peer", "name", "eth0", "netns", ns);
			run("ip", "link", "set", port(i), "master", bridge, "up");
			// The broadcast address matches the BROADCAST_ADDRESS_VALUE that workdir writes into
			// every node's settings.
			run("ip", "netns", "exec", ns, "ip", "addr", "add", address(i) + "/24", "broadcast", "10.77.0.255", "dev", "eth0");
			run("ip", "netns", "exec", ns, "ip", "link", "set", "eth0", "up");
			run("ip", "netns", "exec", ns, "ip", "link", "set", "lo", "up");
		}
	}

	public String ns(int node) { return id + "n" + node; }
	public String port(int node) { return id + "v" + node; }
	public static String address(int node) { return "10.77.0." + node; }

	/** Node i's working directory; its configuration/setting.xml holds the given elements. */
	public File workdir(int node, String settings) throws Exception
	{
		File dir = new File(root, "node" + node);
		new File(dir, "configuration").mkdirs();
		// Every node gets an empty filter.data file in its configuration directory.
		write(new File(dir, "configuration/filter.data"), "");
		// The caller's elements come first, followed by a timingvalues block holding the broadcast
		// address. A caller that passes its own timingvalues block produces a file with two such
		// blocks.
		write(new File(dir, "configuration/setting.xml"), "<servicediscovery>" + settings
			+ "<timingvalues><networkcover><BROADCAST_ADDRESS_VALUE>10.77.0.255</BROADCAST_ADDRESS_VALUE></networkcover></timingvalues></servicediscovery>");
		return dir;
	}

	/** Starts a JVM in node i's namespace; what it prints goes to node.log in its working directory. */
	public void start(int node, String settings, String mainClass, String... args) throws Exception
	{
		File dir = workdir(node, settings);
		// Prefers the class path that surefire sets for tests and falls back to this JVM's own
		// class path, so the child JVM can load the same classes.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Vector cmd = new Vector();
		// ip netns exec runs the same Java installation inside the node's namespace, with the IPv4
		// stack preferred.
		String[] head = {"ip", "netns", "exec", ns(node), System.getProperty("java.home") + "/bin/java",
			"-Xmx256m", "-Djava.net.preferIPv4Stack=true", "-cp", cp, mainClass};
		for (String s : head) cmd.add(s);
		for (String s : args) cmd.add(s);
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "node.log"));
		processes.add(pb.start());
	}

	public String log(int node) throws Exception
	{
		File f = new File(root, "node" + node + "/node.log");
		// Returns an empty string until the node has created its log file.
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	/** Waits until node i's log holds text; false when the time runs out. */
	public boolean await(int node, String text, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			if (log(node).contains(text))
				return true;
			Thread.sleep(200);
		}
		// One last check after the deadline, so a zero or very short wait still looks at the log
		// once.
		return log(node).contains(text);
	}

	public static void run(String... cmd) throws Exception
	{
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a process that writes a lot cannot
		// block on a full pipe. A non-zero exit status throws with the command and its output.
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IllegalStateException(String.join(" ", cmd) + ": " + out);
	}

	static void write(File f, String text) throws Exception
	{
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	static void deleteStale() throws Exception
	{
		Process p = new ProcessBuilder("ip", "-o", "link", "show", "type", "bridge").start();
		for (String line : new String(p.getInputStream().readAllBytes()).split("\n"))
		{
			// Lines from "ip -o link show" look like "5: NAME: <...>", so f[1] starts with the
			// name. Anything from '@' onward is cut off before deleting.
			String[] f = line.split(": ");
			if (f.length > 1 && f[1].startsWith(PREFIX))
				new ProcessBuilder("ip", "link", "del", f[1].split("@")[0]).start().waitFor();
		}
		p = new ProcessBuilder("ip", "netns", "list").start();
		for (String line : new String(p.getInputStream().readAllBytes()).split("\n"))
			if (line.startsWith(PREFIX))
				new ProcessBuilder("ip", "netns", "del", line.split(" ")[0]).start().waitFor();
	}

	public void close()
	{
		for (Object o : processes)
		{
			Process p = (Process) o;
			// Each process's descendants are destroyed along with it, so no child process keeps
			// running in a namespace that is about to be deleted.
			p.descendants().forEach(ProcessHandle::destroyForcibly);
			p.destroyForcibly();
		}
		for (Object o : processes)
			try { ((Process) o).waitFor(); } catch (InterruptedException ex) { }
		// Namespaces and ports are numbered from 1 up to the number created. Errors are ignored so
		// that one failed deletion does not stop the rest of the cleanup.
		for (int i = 1; i <= namespaces.size(); i++)
			try
			{
				new ProcessBuilder("ip", "link", "del", port(i)).start().waitFor();
				new ProcessBuilder("ip", "netns", "del", ns(i)).start().waitFor();
			}
			catch (Exception ex) { }
		try { new ProcessBuilder("ip", "link", "del", bridge).start().waitFor(); } catch (Exception ex) { }
		try { new ProcessBuilder("rm", "-rf", root.getPath()).start().waitFor(); } catch (Exception ex) { }
	}
}
