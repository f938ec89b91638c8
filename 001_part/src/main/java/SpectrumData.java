/**
 * Named spectral table: file name, point count, paired lambda and value arrays.
 */
public class SpectrumData
{
	public String name="";
	public String filename="";
	public int numberofpoints=0;
	public double[] lambda;
	public double[] value; 
};
