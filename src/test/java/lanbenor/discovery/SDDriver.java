package lanbenor.discovery;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Test driver: an application that embeds SD as users' applications do. Each argument is a step,
 * run in order, and what each call returned is printed:
 * prop,KEY,INT  propf,KEY,FLOAT  start  stop  register,FILE,ENDPOINT  get,FILE  sleep,MS  profile
 * It then keeps running until it is ended.
 */
public class SDDriver
{
	public static void main(String[] args) throws Exception
	{
		SD sd = new SD();
		for (String arg : args)
		{
			String[] step = arg.split(",");
			if (step[0].equals("prop"))
				sd.setProperty(Integer.parseInt(step[1]), Integer.parseInt(step[2]));
			else if (step[0].equals("propf"))
				sd.setProperty(Integer.parseInt(step[1]), Float.parseFloat(step[2]));
			else if (step[0].equals("start"))
				sd.start();
			else if (step[0].equals("stop"))
				sd.stop();
			else if (step[0].equals("register"))
				sd.register(read(step[1]), step[2], "", "");
			else if (step[0].equals("sleep"))
				Thread.sleep(Long.parseLong(step[1]));
			else if (step[0].equals("profile"))
			{
				SD.localProfile.profileUpdate();
				System.out.println("DRIVER profile " + SD.localProfile.getXMLProfile());
			}
			else if (step[0].equals("get"))
			{
				GetServiceData[] found = sd.getServices(read(step[1]));
				StringBuffer eps = new StringBuffer();
				for (GetServiceData service : found)
					eps.append(" ").append(service.getServiceEP());
				System.out.println("DRIVER get " + step[1] + " -> " + found.length + eps);
			}
			System.out.println("DRIVER done " + arg);
		}
		Thread.sleep(Long.MAX_VALUE);
	}

	static String read(String file) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(file)));
	}
}
