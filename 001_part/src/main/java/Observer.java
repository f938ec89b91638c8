public class Observer {
	/**
	 * coordx is the longitude and coordy the latitude in degrees; the position dialog fills its
	 * fields in that pairing.
	 */
	public double coordx = (double)0.0;
	public double coordy = (double)0.0;
	/**
	 * Azimuth of view in degrees, 0 north, 90 east.
	 */
	public double direction = (double)0.0;
	public double angstrom = (double)1.3;//////    effective angstrom coefficient
	public double othickness = (double)0.1;

	public double scale_height = (double)8.0;
	public double gradient = (double)0.65;

	public double lambdamin = (double)500.0;
	public double lambdamax = (double)520.0;
	public double lambdastep = (double)5.0;
	public int maskingfileindex = -1;
	public int masking = 0;

	public int asymmetrydataindex = -1;
	
	public int albedodataindex = -1;
	public int clouddataindex = -1;
	
	public int clouds = 0;
	public double altitude = (double)1.0;
	public double topaltitude = (double)10.0;
	public double coverage = (double)1.0;////        cloud coverage
	public double density = (double)1.0;

	public int render = 0;

	public int seed = -1;

	public int outputunit = 0;
}
