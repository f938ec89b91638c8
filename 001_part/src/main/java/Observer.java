/**
 * Holds the observer's settings as public mutable fields with defaults: position (coordy is shown
 * as latitude and coordx as longitude by the position dialog), view direction, atmosphere,
 * wavelength range and cloud parameters, plus data indices that start at -1.
 */
public class Observer {
	public double coordx = 0.0;
	public double coordy = 0.0;
	public double direction = 0.0;
	public double angstrom = 1.3;//////    effective angstrom coefficient
	public double othickness = 0.1;

	public double scale_height = 8.0;
	public double gradient = 0.65;

	public double lambdamin = 500.0;
	public double lambdamax = 520.0;
	public double lambdastep = 5.0;
	public int maskingfileindex = -1;
	public int masking = 0;

	public int asymmetrydataindex = -1;
	
	public int albedodataindex = -1;
	public int clouddataindex = -1;
	
	public int clouds = 0;
	public double altitude = 1.0;
	public double topaltitude = 10.0;
	public double coverage = 1.0;////        cloud coverage
	public double density = 1.0;

	public int render = 0;

	public int seed = -1;

	public int outputunit = 0;
}
