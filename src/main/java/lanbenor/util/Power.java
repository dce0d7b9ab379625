/*
 * Raises int or float values by repeated multiplication; an exponent of zero or below returns 1.
 */
package lanbenor.util;

public class Power {
	public static int power(int number, int indice) {
		int result = 1;
		for (int i=1; i<=indice; i++)
			result *= number;
		return result;
	}
	
	public static float power(float number, int indice) {
		float result = 1;
		for (int i=1; i<=indice; i++)
			result *= number;
		return result;
	}
}
