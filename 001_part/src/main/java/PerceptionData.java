/**
 * Holds a name, a file name and lambda and value arrays that stay null until assigned.
 */
public class PerceptionData {
	public String name = "";
	public String filename = "";
	public int numberofpoints = 0;
	public double [] lambda;
	public double [] value;
}
