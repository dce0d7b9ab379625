package lanbenor.util.system;

import static org.junit.Assert.assertEquals;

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
		assertEquals(Integer.parseInt(line.replaceAll("[^0-9]", "")), SystemInfo.getTotalMemory());
	}
}
