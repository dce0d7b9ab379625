/*
 * Constructing an instance creates and starts an SD and publishes it statically through getSD().
 * Before that, getSD() logs and returns null.
 */
package lanbenor.discovery;

public class ServiceDiscovery
{
	public static SD sd = null;

	public ServiceDiscovery()
	{
		sd = new SD();
		sd.start();
	}
	
	public static SD getSD()
	{
		if (sd == null)
		{
			System.out.println("*****************SD is nul");
		}
		return sd;
	}
	
	public static void main(String[] args)
	{
		new ServiceDiscovery();
	}

}
