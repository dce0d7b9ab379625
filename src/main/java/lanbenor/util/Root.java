/*
 * Finds square roots by bisection on the bracket [0, x], halving it until it is no wider than
 * precision. Negative input returns 0. main prints the root of its two command-line arguments.
 */
package lanbenor.util;

public class Root {
	// square root by bisection
	public static float root (int x, float precision) {
    	if (x<0) {
    		return 0;
    	}
    	
    	float a = 0;
    	float b = x;
    	float m = 0;
    	
    	// Example: x=4 with precision 1: m=2 keeps a=2, m=3 sets b=3, the bracket width 1 stops
    	// the loop and 3 is returned.
    	while (b - a > precision) {
    		m = (b+a)/2;
    		if (m*m > x)
    			b = m;
    		else
    			a = m;
    	}
    	// The last midpoint, or 0 when the loop never runs because x is no larger than precision.
    	return m;
    }
	
	/**
	 * Same bisection for a float argument.
	 */
	public static float root2 (float x, float precision) {
    	if (x<0) {
    		return 0;
    	}
    	
    	float a = 0;
    	float b = x;
    	float m = 0;
    	
    	while (b - a > precision) {
    		m = (b+a)/2;
    		if (m*m > x)
    			b = m;
    		else
    			a = m;
    	}
    	return m;
    }
	
	public static void main(String[] arg) {
		int x = Integer.parseInt(arg[0]);
		float precision = Float.valueOf(arg[1]);
		System.out.println("La racine carree de "+x+" est "+root(x, precision));
	}

}
