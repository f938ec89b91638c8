/**
 * One city of the map: the values of its city-file, its polygon and whether its lights are on.
 * x is the longitude and y the latitude in degrees, as for the observer.
 */
public class City {
	public String filename = "";          // file in cities/ the city was read from
	public String countryname = "";
	public String shortcountryname = "";
	public String fullcityname = "";
	public String shortcityname = "";
	public double population = 0;
	public double totalpower = 0;         // 0 = based on the population
	public int radiativecharacteristics = 1;  // totalpower is given in: [0] watts, [1] lumens
	public double reflection = 0.15;
	public double uplight = 0.1;
	public String spectrumfile = "";      // file in lights/
	public int ceftype = 1;               // light emission function: cosine[0], Garstang[1], data file [2]
	public String ceffile = "nofile.cef"; // file in cefs/ for ceftype 2
	/**
	 * Every city starts switched on, so after loading all cities are lit until clicked.
	 */
	public boolean light = true;

	/**
	 * Equals the array lengths after bounds; addVertex grows both arrays by one and raises it.
	 */
	public int numberofvertices = 0;
	public double[] latitude = new double[0];
	public double[] longitude = new double[0];
	/**
	 * Set only by bounds; an empty polygon leaves xmin and ymin at 1e9 and xmax and ymax at -1e9.
	 */
	public double xmin, xmax, ymin, ymax;

	public void switchLights() {
		light = !light;
	}

	public boolean islight() {
		return light;
	}

	/**
	 * Latitude comes first, the reverse of the x, y order of contains.
	 */
	public void addVertex(double lat, double lon) {
		latitude = java.util.Arrays.copyOf(latitude, numberofvertices + 1);
		longitude = java.util.Arrays.copyOf(longitude, numberofvertices + 1);
		latitude[numberofvertices] = lat;
		longitude[numberofvertices] = lon;
		numberofvertices++;
	}

	/**
	 * Drops a last vertex that repeats the first (the city-files close their rings that way) and
	 * sets the bounding box.
	 */
	public void bounds() {
		// Example: a square read as five vertices whose fifth equals the first keeps four.
		if (numberofvertices > 1 && latitude[0] == latitude[numberofvertices - 1] && longitude[0] == longitude[numberofvertices - 1])
			numberofvertices--;
		latitude = java.util.Arrays.copyOf(latitude, numberofvertices);
		longitude = java.util.Arrays.copyOf(longitude, numberofvertices);
		xmin = ymin = 1e9;
		xmax = ymax = -1e9;
		for (int i = 0; i < numberofvertices; i++) {
			xmin = Math.min(xmin, longitude[i]);
			xmax = Math.max(xmax, longitude[i]);
			ymin = Math.min(ymin, latitude[i]);
			ymax = Math.max(ymax, latitude[i]);
		}
	}

	/**
	 * Even-odd test of a point (longitude x, latitude y) against the polygon.
	 */
	public boolean contains(double x, double y) {
		boolean in = false;
		for (int i = 0, j = numberofvertices - 1; i < numberofvertices; j = i++) {
			// A horizontal ray from the point crosses edge i–j only when the point's latitude lies
			// between the two ends, and that same condition keeps the divisor from being zero.
			if ((latitude[i] > y) != (latitude[j] > y)
					&& x < (longitude[j] - longitude[i]) * (y - latitude[i]) / (latitude[j] - latitude[i]) + longitude[i])
				in = !in;
		}
		return in;
	}

	/**
	 * Area of the polygon in square degrees, longitude shortened by the cosine of the latitude.
	 */
	public double area() {
		// Shoelace formula, with longitudes scaled by the cosine of the bounding box's middle
		// latitude. Example: a 1° by 1° square centred at latitude 60 gives 0.5. CityMap uses
		// these areas only in comparisons and ratios.
		double a = 0, c = Math.cos((ymin + ymax) / 360.0 * Math.PI);
		for (int i = 0, j = numberofvertices - 1; i < numberofvertices; j = i++)
			a += (longitude[j] * c) * latitude[i] - (longitude[i] * c) * latitude[j];
		return Math.abs(a) / 2.0;
	}
}
