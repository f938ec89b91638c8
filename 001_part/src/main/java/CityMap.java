/*
 * Draws the loaded cities, the observer, a grid and a distance scale in a longitude/latitude
 * window, and turns mouse clicks and wheel notches into edits of the shared CitiesArea. px/py and
 * lon/lat convert between degrees and pixels for the window that setScale sets, and all painting
 * and hit tests go through them. click dispatches on mousemode: in normal mode it toggles lights,
 * opens the city or sky dialog, or moves the observer. In mode 3, split advances splitstep, and
 * splitCity finally reshapes the chosen city or appends a new one to ctsarea.mesto and to the
 * frame's combo box.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.reflect.Field;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The map of the cities and the observer in a longitude/latitude window (equirectangular), with
 * the mouse actions of Help > Quick mouse actions and the split/enlarge tool (mousemode 3).
 */
public class CityMap extends JPanel {
	SkyGlow frame;
	CitiesArea ctsarea;
	public int mousemode = 1;              // 1 normal, 3 split/enlarge a city
	public int originX, originY;           // centre of the map area in the frame, unzoomed pixels
	public boolean globalview = true;      // the whole world is shown
	public double minX, maxX, minY, maxY;  // longitude and latitude window
	public double rangeX, rangeY;
	public int sizeX, sizeY;               // pixel size of the map
	public boolean showcitynames = true, showgrid = true, showscale = true;

	// split/enlarge: number of steps done (0..4), the city, start and end vertex, the new vertex
	int splitstep = 0, splitcity, startvertex, endvertex;
	double newx, newy;

	public CityMap(SkyGlow frame, CitiesArea ctsarea) {
		this.frame = frame;
		this.ctsarea = ctsarea;
		setLayout(null);
		MouseAdapter m = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				click(e);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				wheel(e);
			}
		};
		addMouseListener(m);
		addMouseWheelListener(m);
	}

	/**
	 * Sets the window; the latitudes (and longitudes) may come in either order.
	 */
	public void setScale(double x1, double x2, double y1, double y2) {
		minX = Math.min(x1, x2);
		maxX = Math.max(x1, x2);
		minY = Math.min(y1, y2);
		maxY = Math.max(y1, y2);
		rangeX = maxX - minX;
		rangeY = maxY - minY;
	}

	/**
	 * Keeps the window over the new sizeX/sizeY that the frame set.
	 */
	public void resize() {
		// The mapping reads the size on every call through w() and h(), so a repaint is all a
		// resize needs; the degree window stays the same and stretches.
		repaint();
	}

	/**
	 * Opens the sky settings on tab 0 clouds, 1 aerosols, 2 horizon or 3 output type.
	 */
	public void processSkyDialog(int tab) {
		SkyDialog dialog = new SkyDialog(ctsarea, tab);
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
		// setVisible blocks until the modal dialog is hidden; dispose then frees it, and the
		// repaint shows any change.
		dialog.dispose();
		repaint();
	}

	int w() {
		return sizeX > 0 ? sizeX : getWidth();
	}

	int h() {
		return sizeY > 0 ? sizeY : getHeight();
	}

	int px(double lon) {
		// Example: window -180..180 by -90..90 on 720 by 360 pixels: longitude 0 gives x 360 and
		// latitude 45 gives y 90, since y grows downward from maxY.
		return (int) Math.round((lon - minX) / rangeX * w());
	}

	int py(double lat) {
		return (int) Math.round((maxY - lat) / rangeY * h());
	}

	double lon(int x) {
		return minX + x * rangeX / w();
	}

	double lat(int y) {
		return maxY - y * rangeY / h();
	}

	/**
	 * Index of the city under the point, the last drawn when they overlap; -1 for free area.
	 */
	int cityAt(double lon, double lat) {
		int n = -1;
		for (int i = 0; i < ctsarea.numberofcities; i++)
			if (ctsarea.mesto[i].contains(lon, lat)) n = i;
		return n;
	}

	/**
	 * Vertex of the chosen city nearest to the pixel.
	 */
	int nearestVertex(int x, int y) {
		City c = ctsarea.mesto[splitcity];
		int best = 0;
		double d = Double.MAX_VALUE;
		for (int i = 0; i < c.numberofvertices; i++) {
			double dx = px(c.longitude[i]) - x, dy = py(c.latitude[i]) - y;
			// Squared pixel distance; on a tie the lower index is kept, and a city without
			// vertices gives 0.
			if (dx * dx + dy * dy < d) {
				d = dx * dx + dy * dy;
				best = i;
			}
		}
		return best;
	}

	void click(MouseEvent e) {
		// Outside split mode any half-done steps are dropped, so a new split starts from the first
		// step.
		if (mousemode != 3) splitstep = 0;
		double lon = lon(e.getX()), lat = lat(e.getY());
		int n = cityAt(lon, lat);
		boolean right = SwingUtilities.isRightMouseButton(e);
		if (mousemode == 3) {
			split(e, right, n, lon, lat);
		} else if (right && n >= 0) {
			CityDialog dialog = new CityDialog(ctsarea, n);
			dialog.setLocationRelativeTo(frame);
			dialog.setVisible(true);
			dialog.dispose();
		} else if (right) {
			processSkyDialog(0);
		} else if (n >= 0 && e.getClickCount() == 1) {
			ctsarea.mesto[n].switchLights();
			System.out.println("City " + ctsarea.mesto[n].fullcityname + " switched " + (ctsarea.mesto[n].islight() ? "on" : "off"));
		} else if (n < 0 && e.getClickCount() == 2) {
			ctsarea.observer.coordx = lon;
			ctsarea.observer.coordy = lat;
			System.out.println("Observer's position set to " + ctsarea.observer.coordy + ", " + ctsarea.observer.coordx);
		}
		repaint();
	}

	/**
	 * The steps of Tools > Split/enlarge: city, start-vertex, new vertex, end-vertex, double-click.
	 * The right button undoes the last step or, with none done, cancels the operation.
	 */
	void split(MouseEvent e, boolean right, int n, double lon, double lat) {
		if (right) {
			if (splitstep > 0) splitstep--;
			else {
				mousemode = 1;
				System.out.println("Split/enlarge of the city cancelled");
			}
			return;
		}
		// At step 4 the count-1 event of a double-click matches no branch and the count-2 event
		// splits; at earlier steps the count-2 event returns, so one double-click is never taken
		// as two steps.
		if (splitstep == 4 && e.getClickCount() == 2) {
			splitCity();
			splitstep = 0;
			mousemode = 1;
		} else if (e.getClickCount() != 1) {
			return;
		} else if (splitstep == 0 && n >= 0) {
			splitcity = n;
			splitstep = 1;
		} else if (splitstep == 1) {
			startvertex = nearestVertex(e.getX(), e.getY());
			splitstep = 2;
		} else if (splitstep == 2) {
			newx = lon;
			newy = lat;
			splitstep = 3;
		} else if (splitstep == 3) {
			endvertex = nearestVertex(e.getX(), e.getY());
			// Picking the start vertex again keeps step 3, so a part can't start and end at the
			// same vertex.
			if (endvertex != startvertex) splitstep = 4;
		}
	}

	/**
	 * The polygon from vertex "from" forward to vertex "to", closed by the new vertex.
	 */
	City part(City c, int from, int to) {
		City p = new City();
		// Walks forward with wrap-around. Example: with six vertices, from 4 to 1 gives 4, 5, 0, 1
		// and then the new vertex, five in all; the two calls in splitCity share the start and end
		// vertices.
		for (int i = from;; i = (i + 1) % c.numberofvertices) {
			p.addVertex(c.latitude[i], c.longitude[i]);
			if (i == to) break;
		}
		p.addVertex(newy, newx);
		p.bounds();
		return p;
	}

	/**
	 * A new vertex inside the city splits it along start, new, end into the city itself (part A)
	 * and a new city (part B) that share its light by area. Outside, the new vertex replaces the
	 * vertices between start and end on the side that makes the city larger.
	 */
	void splitCity() {
		City c = ctsarea.mesto[splitcity];
		City a = part(c, startvertex, endvertex), b = part(c, endvertex, startvertex);
		double areaa = a.area(), areab = b.area();
		if (!c.contains(newx, newy)) {
			// Each part runs through the new vertex; the larger one becomes the outline, so the
			// vertices on the smaller side between start and end are dropped.
			shape(c, areaa > areab ? a : b);
			System.out.println("City " + c.fullcityname + " enlarged to " + c.numberofvertices + " vertices");
			return;
		}
		City d = new City();
		try {
			// Every public field is copied, including light, filename and the spectrum settings;
			// the shared vertex arrays are replaced by shape below.
			for (Field f : City.class.getFields()) f.set(d, f.get(c));
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
		// Example: part areas 3 and 1 give share 0.75, so a city of 1000 people keeps 750 and the
		// new one gets 250; power is split the same way.
		double share = areaa / (areaa + areab);
		d.fullcityname = c.fullcityname + " (part)";
		d.population = c.population * (1 - share);
		d.totalpower = c.totalpower * (1 - share);
		c.population *= share;
		c.totalpower *= share;
		shape(c, a);
		shape(d, b);
		ctsarea.mesto = java.util.Arrays.copyOf(ctsarea.mesto, ctsarea.numberofcities + 1);
		// The new city goes at the end, so existing indices, splitcity among them, keep pointing
		// at the same cities.
		ctsarea.mesto[ctsarea.numberofcities++] = d;
		frame.combobox1.addItem(frame.cityItem(d));
		System.out.println("City " + c.fullcityname + " split into " + c.fullcityname + " and " + d.fullcityname);
	}

	void shape(City c, City p) {
		c.numberofvertices = p.numberofvertices;
		c.latitude = p.latitude;
		c.longitude = p.longitude;
		c.bounds();
	}

	/**
	 * Zooms by 1.25 a notch around the pointer; zooming out past the world goes back to it.
	 */
	void wheel(MouseWheelEvent e) {
		// getWheelRotation is negative when the wheel turns away from the user, giving f 0.8 per
		// notch (zoom in), and positive towards the user, giving 1.25 (zoom out).
		double f = Math.pow(1.25, e.getWheelRotation());
		double lon = lon(e.getX()), lat = lat(e.getY());
		if (rangeX * f > 360 || rangeY * f > 180) {
			setScale(-180, 180, -90, 90);
			globalview = true;
		} else if (rangeX * f > 1e-3) {
			// Both ranges scale by f around the pointer, so it stays over the same degrees.
			// Example: longitudes 0..10, pointer at 2 and f 0.8 give 0.4..8.4, and 2 stays a fifth
			// of the way across. Zooming in stops once the longitude range would fall to 0.001
			// degrees.
			setScale(lon - (lon - minX) * f, lon + (maxX - lon) * f, lat - (lat - minY) * f, lat + (maxY - lat) * f);
			globalview = false;
		}
		repaint();
	}

	/**
	 * A round grid or scale step: 1, 2 or 5 times a power of ten, at least v.
	 */
	static double round(double v) {
		double p = Math.pow(10, Math.floor(Math.log10(v)));
		// Example: 3.7 gives 5, 0.13 gives 0.2 and 10 stays 10.
		return v <= p ? p : v <= 2 * p ? 2 * p : v <= 5 * p ? 5 * p : 10 * p;
	}

	static String text(double v) {
		// Going through float hides double noise such as 0.30000000000000004, and a trailing .0 is
		// cut, so 30.0 prints as 30.
		String s = String.valueOf((float) v);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	/**
	 * Grid lines under the cities, or their labels over them.
	 */
	void grid(Graphics2D g, boolean labels) {
		// Longitude and latitude share one step; for example, a range of 20 degrees gives
		// round(2.5) = 5, so lines fall on every multiple of 5 in the window.
		double step = rangeX >= 180 ? 30 : round(rangeX / 8);
		int h = h(), fh = g.getFontMetrics().getAscent();
		g.setColor(labels ? Color.gray : Color.lightGray);
		for (long k = (long) Math.ceil(minX / step); k * step <= maxX; k++) {
			if (labels) g.drawString(text(k * step), px(k * step) + 2, h - 3);
			else g.drawLine(px(k * step), 0, px(k * step), h);
		}
		for (long k = (long) Math.ceil(minY / step); k * step <= maxY; k++) {
			if (!labels) g.drawLine(0, py(k * step), w(), py(k * step));
			else if (py(k * step) < h - fh - 4) g.drawString(text(k * step), 2, py(k * step) - 2);
		}
	}

	@Override
	protected void paintComponent(Graphics g0) {
		super.paintComponent(g0);
		// Same reset as in click, so a repaint after leaving split mode drops the markers and the
		// pink highlight.
		if (mousemode != 3) splitstep = 0;
		Graphics2D g = (Graphics2D) g0;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(ctsarea.myFont);
		int w = w(), h = h(), fh = g.getFontMetrics().getAscent();

		if (showgrid) grid(g, false);
		for (int i = 0; i < ctsarea.numberofcities; i++) {
			City c = ctsarea.mesto[i];
			Polygon p = new Polygon();
			for (int j = 0; j < c.numberofvertices; j++) p.addPoint(px(c.longitude[j]), py(c.latitude[j]));
			g.setColor(splitstep > 0 && i == splitcity ? Color.pink : c.islight() ? Color.orange : Color.lightGray);
			// a city too small to be seen gets a dot
			if (p.getBounds().width < 4 && p.getBounds().height < 4)
				g.fillOval(px((c.xmin + c.xmax) / 2) - 3, py((c.ymin + c.ymax) / 2) - 3, 7, 7);
			else {
				g.fillPolygon(p);
				g.setColor(Color.darkGray);
				g.drawPolygon(p);
			}
			if (showcitynames) {
				g.setColor(Color.black);
				g.drawString(c.fullcityname, px(c.xmax) + 4, py((c.ymin + c.ymax) / 2) + fh / 2);
			}
		}

		if (showgrid) grid(g, true);
		if (splitstep > 0) {
			City c = ctsarea.mesto[splitcity];
			g.setColor(Color.blue);
			if (splitstep >= 2) g.fillRect(px(c.longitude[startvertex]) - 4, py(c.latitude[startvertex]) - 4, 9, 9);
			if (splitstep >= 4) g.fillRect(px(c.longitude[endvertex]) - 4, py(c.latitude[endvertex]) - 4, 9, 9);
			if (splitstep >= 3) {
				g.setColor(Color.red);
				g.fillOval(px(newx) - 4, py(newy) - 4, 9, 9);
				g.drawLine(px(c.longitude[startvertex]), py(c.latitude[startvertex]), px(newx), py(newy));
				if (splitstep >= 4) g.drawLine(px(newx), py(newy), px(c.longitude[endvertex]), py(c.latitude[endvertex]));
			}
		}

		// the observer: a red circle with a cross
		int ox = px(ctsarea.observer.coordx), oy = py(ctsarea.observer.coordy);
		g.setColor(Color.red);
		g.setStroke(new BasicStroke(2));
		g.drawOval(ox - 6, oy - 6, 12, 12);
		g.drawLine(ox - 10, oy, ox + 10, oy);
		g.drawLine(ox, oy - 10, ox, oy + 10);
		g.setStroke(new BasicStroke(1));

		if (showscale) {
			// km of one pixel along the parallel in the middle of the view
			double kmpx = rangeX / w * 111.2 * Math.cos((minY + maxY) / 360.0 * Math.PI);
			// 111.2 km is one degree on a sphere of radius 6371 km. Example: 10 degrees across
			// 1000 pixels at the equator gives 1.112 km per pixel; a sixth of the width is 185 km,
			// rounded to 200 km and drawn as a 180-pixel bar.
			double km = round(kmpx * w / 6);
			int len = (int) Math.round(km / kmpx), x = w - len - 20, y = h - 20 - fh;
			g.setColor(Color.black);
			g.drawLine(x, y, x + len, y);
			g.drawLine(x, y - 4, x, y + 4);
			g.drawLine(x + len, y - 4, x + len, y + 4);
			g.drawString(text(km) + " km", x, y - 6);
		}
	}
}
