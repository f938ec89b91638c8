/**
 * Named set of sampling points given as azimuth and declination; both arrays stay null until
 * assigned.
 */
public class HorizontData {
    public String name = "";
    public String filename = "";
    public int numberofpoints = 0; // number of data points
    public double azimuth[]; // azimuth angles of sampling points
    public double declination[]; // declination angles of sampling points
}
