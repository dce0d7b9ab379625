/*
 * Checks SystemInfo against /proc on Linux: total memory must equal the MemTotal figure, and
 * repeated calls to its readers must not leave file descriptors open.
 */
package lanbenor.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SystemInfoTest
{
	@Test
	public void totalMemoryIsTheMemTotalOfProcMeminfo() throws Exception
	{
		String line = "";
		for (String l : Files.readAllLines(Paths.get("/proc/meminfo")))
			if (l.startsWith("MemTotal:"))
				line = l;
		// Stripping every non-digit turns a line like "MemTotal: 16384 kB" into 16384.
		assertEquals(Integer.parseInt(line.replaceAll("[^0-9]", "")), SystemInfo.getTotalMemory());
	}

	@Test
	public void readingTheProcFilesLeavesNoFileOpen() throws Exception
	{
		// /proc/self/fd lists this process's open descriptors; after 200 calls, a margin of under
		// 10 rules out one leaked file per call.
		int before = new java.io.File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++)
			SystemInfo.getTotalMemory();
		for (int i = 0; i < 50; i++)
			SystemInfo.getFreeMemory();
		for (int i = 0; i < 50; i++)
			SystemInfo.getCPUCapacity();
		for (int i = 0; i < 50; i++)
			SystemInfo.getCacheSize();
		assertTrue(new java.io.File("/proc/self/fd").list().length < before + 10);
	}
}
