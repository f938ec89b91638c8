/*
 * Holds the state of one project and moves it between disk and memory. The read methods parse the
 * XML data files of the folders under datapath into arrays of SpectrumData, PerceptionData,
 * HorizontData and City, and set a count field beside each array that the rest of the code loops
 * over. pripravVypocet writes the observer, the run settings and every city, with its on/off flag
 * and vertices, to the parameters file. readConfiguration parses that file back by field name
 * through reflection. It keeps loaded cities that the file doesn't name, so calling readCities
 * first adds new city-files to a saved project.
 */
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The data of a project: the observer, the cities, the data files of the program folder (or of an
 * archived project), and the project's parameters file results/MSNsR_v6.cfg, which is also the
 * solver's input.
 */
public class CitiesArea {
	public int xSize, ySize;
	public double zoom = 1.0;
	public Font myFont;
	/**
	 * The folder the program is started in. datapath starts there and points at an archived
	 * project after the File menu chose one.
	 */
	public File programpath = new File(System.getProperty("user.dir"));
	/**
	 * Every folder and the parameters file are resolved against datapath, so after it changes the
	 * read methods must run again to load that project.
	 */
	public File datapath = programpath;

	public Observer observer = new Observer();
	public String projectName = "Default project name";
	public String calculationName = "Default calculation description";
	public double supersampling = 0.1;
	public int samples = 3500;

	public SpectrumData[] spectrum = new SpectrumData[0];
	/**
	 * Each reader sets a count to the length of its array, and loops here, in CityMap and in
	 * CityDialog run to the count, so an array replaced elsewhere needs its count updated too.
	 */
	public int numberofspectra = 0;
	public PerceptionData[] perception = new PerceptionData[0];
	public int numberofperceptions = 0;
	public SpectrumData[] cloud = new SpectrumData[0];           // spectral albedo of clouds
	public int numberofclouds = 0;
	public SpectrumData[] albedo = new SpectrumData[0];          // single scattering albedo of aerosols
	public int numberofalbedos = 0;
	public SpectrumData[] asymmetry = new SpectrumData[0];       // asymmetry parameter of aerosols
	public int numberofasymmetries = 0;
	public HorizontData[] horizont = new HorizontData[0];
	public int numberofhorizonts = 0;
	public SpectrumData[] cef = new SpectrumData[0];             // light emission functions: zenith angle, intensity
	public int numberofcefs = 0;
	public City[] mesto = new City[0];
	public int numberofcities = 0;
	public double maxlambdamin, minlambdamax;

	public CitiesArea(int x, int y) {
		xSize = x;
		ySize = y;
	}

	public void readSpectra() {
		spectrum = read2D("lights");
		numberofspectra = spectrum.length;
	}

	public void readClouds() {
		cloud = read2D("clouds");
		numberofclouds = cloud.length;
	}

	public void readAlbedos() {
		albedo = read2D("aerosols/albedo");
		numberofalbedos = albedo.length;
	}

	public void readAsymmetries() {
		asymmetry = read2D("aerosols/asymmetry");
		numberofasymmetries = asymmetry.length;
	}

	public void readCefs() {
		cef = read2D("cefs");
		numberofcefs = cef.length;
	}

	/**
	 * Perception files use the same 2D format, so they are read as spectra and copied field by
	 * field; the lambda and value arrays are handed over, not copied.
	 */
	public void readPerceptions() {
		SpectrumData[] d = read2D("perception");
		perception = new PerceptionData[d.length];
		for (int i = 0; i < d.length; i++) {
			perception[i] = new PerceptionData();
			perception[i].name = d[i].name;
			perception[i].filename = d[i].filename;
			perception[i].numberofpoints = d[i].numberofpoints;
			perception[i].lambda = d[i].lambda;
			perception[i].value = d[i].value;
		}
		numberofperceptions = d.length;
	}

	public void readHorizonts() {
		SpectrumData[] d = read2D("horizons");
		horizont = new HorizontData[d.length];
		for (int i = 0; i < d.length; i++) {
			horizont[i] = new HorizontData();
			horizont[i].name = d[i].name;
			horizont[i].filename = d[i].filename;
			horizont[i].numberofpoints = d[i].numberofpoints;
			horizont[i].azimuth = d[i].lambda;
			horizont[i].declination = d[i].value;
		}
		numberofhorizonts = d.length;
	}

	/**
	 * Reads every city-file of cities/. A split or enlargement in progress on the map refers to the
	 * old list, so the map goes back to mouse mode 1.
	 */
	public void readCities(CityMap map) {
		ArrayList<City> list = new ArrayList<>();
		for (File f : folder("cities")) {
			try {
				// Each file is parsed on its own; one that fails or holds a non-numeric value is
				// logged and left out, so the list holds only the readable files, still in sorted
				// order.
				Element e = readXml(f);
				City c = new City();
				c.filename = f.getName();
				c.countryname = text(e, "country");
				c.shortcountryname = text(e, "shortCountry");
				c.fullcityname = text(e, "name");
				c.shortcityname = text(e, "shortName");
				// Missing tags fall back to the same values a new City starts with: no population
				// or power, lumens, reflection 0.15 and uplight 0.1.
				c.population = number(e, "population", 0);
				c.totalpower = number(e, "totalPower", 0);
				c.radiativecharacteristics = (int) number(e, "radiativeCharacteristics", 1);
				c.reflection = number(e, "reflection", 0.15);
				c.uplight = number(e, "uplight", 0.1);
				// the spectrum is a path whose last part names a file in lights/
				String[] path = text(e, "file").split("[\\\\/]");
				// Example: lights\hps.xml and lights/hps.xml both leave hps.xml; a missing file
				// tag gives an empty name.
				c.spectrumfile = path[path.length - 1];
				NodeList v = e.getElementsByTagName("vertex");
				for (int i = 0; i < v.getLength(); i++)
					c.addVertex(number((Element) v.item(i), "latitude", 0), number((Element) v.item(i), "longitude", 0));
				c.bounds();
				list.add(c);
			} catch (Exception ex) {
				System.out.println("City-file " + f + " can't be read: " + ex.getMessage());
			}
		}
		// The whole list is replaced, so changes made in dialogs to the previous City objects are
		// lost unless they were saved and read back by readConfiguration.
		mesto = list.toArray(new City[0]);
		numberofcities = mesto.length;
		map.mousemode = 1;
		System.out.println(numberofcities + " cities read from " + datapath + "/cities");
	}

	/**
	 * Replaces the cities by those of cities/ whose centre lies within radius km of the observer
	 * (great-circle distance).
	 */
	public void readCitiesNear(CityMap map, double radius) {
		readCities(map);
		ArrayList<City> list = new ArrayList<>();
		double la = Math.toRadians(observer.coordy);
		for (City c : mesto) {
			double lb = Math.toRadians((c.ymin + c.ymax) / 2);
			// Haversine distance on a sphere of radius 6371 km, measured to the centre of each
			// city's bounding box. Example: observer at latitude 0, city centred one degree north
			// on the same meridian: a = sin²(0.5°) ≈ 7.6e-5 and 2·6371·asin(√a) ≈ 111.2 km, so it
			// is kept for radius 112 and dropped for 111.
			double a = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb)
					* Math.pow(Math.sin(Math.toRadians((c.xmin + c.xmax) / 2 - observer.coordx) / 2), 2);
			if (2 * 6371 * Math.asin(Math.sqrt(a)) <= radius) list.add(c);
		}
		mesto = list.toArray(new City[0]);
		numberofcities = mesto.length;
		System.out.println(numberofcities + " cities within " + radius + " km of the observer loaded");
	}

	public void SwitchAllCities(boolean on) {
		for (int i = 0; i < numberofcities; i++) mesto[i].light = on;
	}

	/**
	 * The wavelength range that all wavelength data cover: maxlambdamin is the largest first
	 * wavelength and minlambdamax the smallest last one.
	 */
	public void findLambdaInterval() {
		maxlambdamin = 0;
		minlambdamax = 1e9;
		ArrayList<double[]> l = new ArrayList<>();
		// Only wavelength data take part; horizons and CEFs are left out. Example: lights spanning
		// 380 to 780 and a perception curve spanning 360 to 830 give maxlambdamin 380 and
		// minlambdamax 780, and an empty file is skipped so it can't narrow the range.
		for (SpectrumData[] d : new SpectrumData[][] {spectrum, cloud, albedo, asymmetry})
			for (SpectrumData s : d) l.add(s.lambda);
		for (PerceptionData p : perception) l.add(p.lambda);
		for (double[] lambda : l) {
			if (lambda.length == 0) continue;
			maxlambdamin = Math.max(maxlambdamin, lambda[0]);
			minlambdamax = Math.min(minlambdamax, lambda[lambda.length - 1]);
		}
	}

	/**
	 * Prepares the calculation: writes the parameters of the project with all its cities to
	 * results/MSNsR_v6.cfg. Returns false, with a message, when no city is switched on or the
	 * file can't be written.
	 */
	public boolean pripravVypocet() {
		int on = 0;
		// Only the switched-on cities are counted, but every city is written below with its flag,
		// so the saved project keeps the switched-off ones as well.
		for (int i = 0; i < numberofcities; i++) if (mesto[i].light) on++;
		if (on == 0) {
			problem("No city is switched on. Switch on at least one city.");
			return false;
		}
		// results/ must already exist under datapath; otherwise FileWriter throws and the
		// IOException branch reports it.
		File fi = new File(datapath + "/results/MSNsR_v6.cfg");
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(fi))) {
			bw.write("# SkyGlow project parameters and input of the solver MSNsR_v6\n");
			// readConfiguration reads one key per line and takes everything after the first space
			// as the value, so names may contain spaces but not line breaks.
			bw.write("projectname " + line(projectName) + "\n");
			bw.write("calculationname " + line(calculationName) + "\n");
			bw.write("supersampling " + supersampling + "\n");
			bw.write("samples " + samples + "\n");
			writeFields(bw, observer);
			for (int i = 0; i < numberofcities; i++) {
				City c = mesto[i];
				// This line opens a block that the field lines, the vertex lines and end complete;
				// on reading, only the key starts a new City, and filename and light come from the
				// field lines that follow.
				bw.write("city " + (c.light ? 1 : 0) + " " + c.filename + "\n");
				writeFields(bw, c);
				for (int j = 0; j < c.numberofvertices; j++)
					bw.write("vertex " + c.latitude[j] + " " + c.longitude[j] + "\n");
				bw.write("end\n");
			}
		} catch (IOException ex) {
			problem("Parameters of the project can't be written to " + fi);
			return false;
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
		System.out.println("Parameters of the project saved to " + fi + " (" + on + " of " + numberofcities + " cities switched on)");
		return true;
	}

	/**
	 * Restores what pripravVypocet wrote. The saved cities come first, in their saved order; cities
	 * of cities/ that the project doesn't name yet follow them.
	 */
	public void readConfiguration() {
		File fi = new File(datapath + "/results/MSNsR_v6.cfg");
		ArrayList<City> list = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		try (BufferedReader br = new BufferedReader(new FileReader(fi))) {
			City c = null;
			String s;
			while ((s = br.readLine()) != null) {
				if (s.startsWith("#")) continue;
				// Example: "projectname My town" gives key projectname and value "My town"; "end",
				// having no space, gives an empty value.
				int sp = s.indexOf(' ');
				String key = sp < 0 ? s : s.substring(0, sp);
				String value = sp < 0 ? "" : s.substring(sp + 1);
				if (key.equals("projectname")) projectName = value;
				else if (key.equals("calculationname")) calculationName = value;
				else if (key.equals("supersampling")) supersampling = Double.parseDouble(value);
				else if (key.equals("samples")) samples = Integer.parseInt(value);
				else if (key.equals("city")) c = new City();
				else if (key.equals("vertex")) {
					String[] v = value.split(" ");
					c.addVertex(Double.parseDouble(v[0]), Double.parseDouble(v[1]));
				} else if (key.equals("end")) {
					c.bounds();
					list.add(c);
					names.add(c.filename);
					c = null;
				} else if (!key.equals("numberofvertices")) // addVertex counts the vertices
					setField(c != null ? c : observer, key, value);
			}
		} catch (Exception ex) {
			// Any failure, such as an unknown key or a bad number, stops the read before mesto is
			// touched; values assigned from earlier lines remain.
			System.out.println("Parameters of the project can't be read from " + fi + ": " + ex);
			return;
		}
		// Example: a file saving b.xml then a.xml, with c.xml also loaded from cities/, gives the
		// order b, a, c.
		for (int i = 0; i < numberofcities; i++)
			if (!names.contains(mesto[i].filename)) list.add(mesto[i]);
		mesto = list.toArray(new City[0]);
		numberofcities = mesto.length;
		System.out.println("Parameters of the project read from " + fi);
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Files of a folder under datapath in sorted order; none when the folder is missing.
	 */
	File[] folder(String name) {
		// listFiles with File::isFile skips subfolders and returns null when the folder doesn't
		// exist or can't be listed; sorting by path name keeps the order of the arrays repeatable.
		File[] files = new File(datapath + "/" + name).listFiles(File::isFile);
		if (files == null) files = new File[0];
		Arrays.sort(files);
		return files;
	}

	/**
	 * Reads every file of a folder in the 2D data format that SpectrumMixDialog writes: name,
	 * comment, interpolation, then keypoint key/value pairs.
	 */
	SpectrumData[] read2D(String name) {
		ArrayList<SpectrumData> list = new ArrayList<>();
		for (File f : folder(name)) {
			try {
				Element e = readXml(f);
				NodeList k = e.getElementsByTagName("keypoint");
				SpectrumData d = new SpectrumData();
				d.name = text(e, "name");
				d.filename = f.getName();
				d.numberofpoints = k.getLength();
				d.lambda = new double[d.numberofpoints];
				d.value = new double[d.numberofpoints];
				for (int i = 0; i < d.numberofpoints; i++) {
					d.lambda[i] = number((Element) k.item(i), "key", 0);
					d.value[i] = number((Element) k.item(i), "value", 0);
				}
				list.add(d);
			} catch (Exception ex) {
				System.out.println("Data file " + f + " can't be read: " + ex.getMessage());
			}
		}
		System.out.println(list.size() + " data files read from " + datapath + "/" + name);
		return list.toArray(new SpectrumData[0]);
	}

	/**
	 * The data formats have no single root element, so the file is read inside one.
	 */
	static Element readXml(File f) throws Exception {
		// An XML declaration is allowed only at the very start of a document, so it is removed
		// before the content is wrapped in the data element. The bytes are decoded with the
		// platform's default charset.
		String s = new String(Files.readAllBytes(f.toPath())).replaceAll("<\\?xml[^>]*>", "");
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<data>" + s + "</data>"))).getDocumentElement();
	}

	static String text(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
	}

	/**
	 * Empty or missing text gives def; other text must parse as a double, or a
	 * NumberFormatException reaches the caller, which drops that file.
	 */
	static double number(Element e, String tag, double def) {
		String s = text(e, tag);
		return s.equals("") ? def : Double.parseDouble(s);
	}

	static String line(String s) {
		return s.replace('\n', ' ').replace('\r', ' ');
	}

	/**
	 * Writes the public values of an Observer or a City as "name value" lines; arrays are left to
	 * the caller.
	 */
	static void writeFields(BufferedWriter bw, Object o) throws IOException, IllegalAccessException {
		// getFields returns all public fields, inherited ones too, in no guaranteed order; that
		// does no harm because readConfiguration looks each value up by name.
		for (Field f : o.getClass().getFields())
			if (!f.getType().isArray()) bw.write(f.getName() + " " + line("" + f.get(o)) + "\n");
	}

	/**
	 * int, double and boolean fields are parsed and every other type gets the text itself, which
	 * fits only String fields; an unknown key throws NoSuchFieldException. Example: "ceftype 2"
	 * sets an int, "light false" a boolean.
	 */
	static void setField(Object o, String key, String value) throws ReflectiveOperationException {
		Field f = o.getClass().getField(key);
		if (f.getType() == int.class) f.setInt(o, Integer.parseInt(value));
		else if (f.getType() == double.class) f.setDouble(o, Double.parseDouble(value));
		else if (f.getType() == boolean.class) f.setBoolean(o, Boolean.parseBoolean(value));
		else f.set(o, value);
	}

	static void problem(String message) {
		System.out.println(message);
		JOptionPane.showMessageDialog(new JFrame(), message, "Problem", JOptionPane.ERROR_MESSAGE);
	}
}
