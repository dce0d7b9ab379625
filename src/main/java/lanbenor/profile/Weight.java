/*
 * Seven pairs of package-visible static values, an int and a float per named metric, with no
 * methods; none is final, so any class in the package can change them.
 */
package lanbenor.profile;

public class Weight {
	static int Energy = 5;
	static float StandardEnergy = 100;
	
	static int Neighbors = 3; 
	static float StandardNeighbors = 1;
	
	static int TotalMemory = 1;
	static float StandardTotalMemory = 100000;
	
	static int FreeMemory = 2;
	static float StandardFreeMemory = 100000;
	
	static int CPUCapacity = 4;
	static float StandardCPUCapacity = 1000;
	
	static int CacheSize = 4;
	static float StandardCacheSize = 512;
	
	static int Bandwith = 3;
	static float StandardBandwith = 1;

}
