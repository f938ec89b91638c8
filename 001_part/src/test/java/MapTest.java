/*
 * Drives CityMap with synthetic clicks and wheel turns given in map coordinates, then reads back
 * the viewer, the cities and the observer. Most tests start from zoomed, which centres the view on
 * Bratislava so that BAX,BAY hits the city and FREEX,FREEY the free area. splitMode then switches
 * to mouse mode 3. In that mode, clicks go in order: the city, a start-vertex, any new vertices,
 * an end-vertex, and finally a double-click on free area to confirm and return to mode 1. The
 * dialog tests type values and press button1 or button2, then check which values reached the
 * model.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The map's mouse actions, the split/enlarge tool, the view controls and the city settings dialog. */
class MapTest {
    @TempDir
    Path tmp;
    UserSession s;

    /** A point inside Bratislava and one on free area near it. */
    static final double BAX = 17.11, BAY = 48.14, FREEX = 17.5, FREEY = 48.0;

    @AfterEach
    void close() throws Exception {
        if (s != null) s.close();
    }

    /** Starts the program and centres the view on the city the combo box shows first, Bratislava. */
    CityMap zoomed() throws Exception {
        s = new UserSession(tmp);
        UserSession.press(s.frame.button4);
        return s.frame.viewer;
    }

    /** Tools > Split/enlarge on the zoomed view: its message, then mouse mode 3. */
    City splitMode() throws Exception {
        CityMap m = zoomed();
        s.menu("Split/enlarge the city (1 new vertex)...");
        assertTrue(UserSession.answer("Message", "OK").contains("Confirm the operation by double-click"));
        // Mode 3 collects the split/enlarge clicks; every test that finishes or cancels the
        // operation checks that the viewer is back in mode 1.
        assertEquals(3, m.mousemode);
        return s.frame.ctsarea.mesto[0];
    }

    void clickVertex(City c, int v) throws Exception {
        // Clicks exactly on vertex v, using the city's own coordinate arrays.
        s.click(c.longitude[v], c.latitude[v], false, 1);
    }

    @Test
    void rightClickOnFreeAreaOpensTheCloudsSettings() throws Exception {
        s = new UserSession(tmp);
        Observer o = s.frame.ctsarea.observer;
        // In the starting world view, map point (0,0) lies far from every loaded city, so the
        // right button reaches the free-area action.
        s.click(0, 0, true, 1);
        SkyDialog d = (SkyDialog) UserSession.dialog("Local conditions and outputs");
        assertEquals("Clouds", d.tabbedPane.getTitleAt(d.tabbedPane.getSelectedIndex()));
        UserSession.type(d.altitude, "2.5");
        UserSession.press(d.button1);
        assertEquals(2.5, o.altitude);
        s.click(0, 0, true, 1);
        d = (SkyDialog) UserSession.dialog("Local conditions and outputs");
        UserSession.type(d.altitude, "7");
        // button2 closes without applying, so the typed 7 never reaches the observer and the
        // earlier 2.5 stays.
        UserSession.press(d.button2);
        assertEquals(2.5, o.altitude);
    }

    @Test
    void leftClickOnACitySwitchesIt() throws Exception {
        zoomed();
        City c = s.frame.ctsarea.mesto[0];
        s.click(BAX, BAY, false, 1);
        assertFalse(c.islight());
        assertTrue(s.out().contains("City Bratislava switched off"));
        s.click(BAX, BAY, false, 1);
        assertTrue(c.islight());
    }

    @Test
    void doubleClickOnFreeAreaMovesTheObserver() throws Exception {
        CityMap m = zoomed();
        Observer o = s.frame.ctsarea.observer;
        s.click(FREEX, FREEY, false, 2);
        // The allowed error is one pixel in map units, the resolution at which a click position
        // can be given.
        assertEquals(FREEX, o.coordx, m.rangeX / m.sizeX);
        assertEquals(FREEY, o.coordy, m.rangeY / m.sizeY);
        assertTrue(s.out().contains("Observer's position set to"));
        // on a city a double-click doesn't move the observer
        s.click(BAX, BAY, false, 2);
        assertEquals(FREEX, o.coordx, m.rangeX / m.sizeX);
    }

    @Test
    void newVertexOutsideEnlargesTheCityAfterAnUndoneStep() throws Exception {
        City c = splitMode();
        // east is the longitude of vertex 2, which lies between start-vertex 1 and end-vertex 3;
        // the enlargement must replace it, so no vertex may keep that longitude.
        double area = c.area(), east = c.longitude[2];
        s.click(BAX, BAY, false, 1);        // 1. the city
        clickVertex(c, 1);                  // 2. start-vertex
        s.click(BAX, BAY, false, 1);        // 3. a new vertex inside ...
        s.click(BAX, BAY, true, 1);         // ... taken back by the right button
        s.click(17.30, 48.148, false, 1);   // 3. the new vertex outside, east of vertex 2
        clickVertex(c, 3);                  // 4. end-vertex
        s.click(FREEX, FREEY, false, 2);    // 5. confirm
        // Confirming returns to mode 1, and the city count stays at 5 because enlarging adds no
        // city.
        assertEquals(1, s.frame.viewer.mousemode);
        assertEquals(5, s.frame.ctsarea.numberofcities);
        assertEquals(8, c.numberofvertices);
        assertTrue(c.area() > area);
        assertTrue(c.contains(17.28, 48.148));
        for (double x : c.longitude) assertNotEquals(east, x);
        assertTrue(s.out().contains("City Bratislava enlarged to 8 vertices"));
    }

    @Test
    void newVertexInsideSplitsTheCityAndTheProjectKeepsBothParts() throws Exception {
        City c = splitMode();
        CitiesArea a = s.frame.ctsarea;
        // A known total power lets the split's sharing of power be checked as well as the sharing
        // of population.
        c.totalpower = 1e6;
        double population = c.population;
        s.click(BAX, BAY, false, 1);
        clickVertex(c, 0);
        s.click(BAX, BAY, false, 1);
        clickVertex(c, 0);                  // the start-vertex can't be the end-vertex
        clickVertex(c, 4);
        s.click(FREEX, FREEY, false, 2);
        assertEquals(1, s.frame.viewer.mousemode);
        // A split, unlike an enlargement, appends the cut-off part as the sixth city.
        assertEquals(6, a.numberofcities);
        City d = a.mesto[5];
        assertEquals("Bratislava (part)", d.fullcityname);
        assertEquals("Bratislava (part) (SK)", s.frame.combobox1.getItemAt(5));
        assertEquals(population, c.population + d.population, 1e-6);
        assertEquals(1e6, c.totalpower + d.totalpower, 1e-6);
        // Population and power are shared in proportion to area; for example, a part with twice
        // the other's area keeps two thirds of each.
        assertEquals(c.area() / d.area(), c.population / d.population, 1e-9);
        assertEquals(c.area() / d.area(), c.totalpower / d.totalpower, 1e-9);
        // One test point in each part confirms which side of the cut each city now covers.
        assertTrue(c.contains(17.2, 48.148) && d.contains(17.02, 48.148));
        // Saving and reloading must keep the sixth city, its population and the cut, rather than
        // bring back the undivided city.
        s.menu("Save parameters of current project ");
        s.menu("Load last saved default project");
        assertEquals(6, a.numberofcities);
        assertEquals(6, s.frame.combobox1.getItemCount());
        assertEquals("Bratislava (part)", a.mesto[5].fullcityname);
        assertEquals(d.population, a.mesto[5].population);
        assertTrue(a.mesto[5].contains(17.02, 48.148) && !a.mesto[0].contains(17.02, 48.148));
    }

    @Test
    void rightButtonWithNoStepDoneCancelsTheSplit() throws Exception {
        City c = splitMode();
        s.click(FREEX, FREEY, false, 1);    // no city there: still no step done
        s.click(BAX, BAY, true, 1);
        assertEquals(1, s.frame.viewer.mousemode);
        assertTrue(s.out().contains("Split/enlarge of the city cancelled"));
        s.click(BAX, BAY, false, 1);        // a plain click again
        assertFalse(c.islight());
    }

    @Test
    void centreButtonsAndArrowsMoveTheView() throws Exception {
        s = new UserSession(tmp);
        CityMap m = s.frame.viewer;
        CitiesArea a = s.frame.ctsarea;
        // In the world view, one step north and one step back must leave the bounds at the world's
        // west and north edges.
        UserSession.press(s.frame.button8);
        UserSession.press(s.frame.button11);
        assertEquals(-180, m.minX);
        assertEquals(90, m.maxY);
        // from the world view: around the observer, sized by the chosen city
        UserSession.press(s.frame.button3);
        City b = a.mesto[0];
        assertFalse(m.globalview);
        // The range is four times the chosen city's height plus width; for example, a city 0.2
        // tall and 0.3 wide gives rangeY 2.0.
        assertEquals(4 * (b.ymax - b.ymin + b.xmax - b.xmin), m.rangeY, 1e-9);
        assertEquals(a.observer.coordx, (m.minX + m.maxX) / 2, 1e-9);
        assertEquals(a.observer.coordy, (m.minY + m.maxY) / 2, 1e-9);

        SwingUtilities.invokeAndWait(() -> s.frame.combobox1.setSelectedIndex(4));
        // button4 centres on the combo box's city, here index 4, at the middle of its bounding
        // box.
        UserSession.press(s.frame.button4);
        City v = a.mesto[4];
        assertEquals("Vienna", v.fullcityname);
        assertEquals((v.xmin + v.xmax) / 2, (m.minX + m.maxX) / 2, 1e-9);
        assertEquals((v.ymin + v.ymax) / 2, (m.minY + m.maxY) / 2, 1e-9);
        // button8 shifts minY by a tenth of the height and button9 shifts minX by a twentieth of
        // the width; button10 and button11 must undo these exactly.
        double x0 = m.minX, y0 = m.minY, rx = m.rangeX, ry = m.rangeY;
        UserSession.press(s.frame.button8);
        assertEquals(y0 + ry / 10, m.minY, 1e-9);
        UserSession.press(s.frame.button9);
        assertEquals(x0 + rx / 20, m.minX, 1e-9);
        UserSession.press(s.frame.button10);
        UserSession.press(s.frame.button11);
        assertEquals(x0, m.minX, 1e-9);
        assertEquals(y0, m.minY, 1e-9);
        // out of the world view: the same window, around the observer
        UserSession.press(s.frame.button3);
        // Leaving the world view keeps the current width and only moves the centre to the
        // observer.
        assertEquals(rx, m.rangeX, 1e-9);
        assertEquals(a.observer.coordx, (m.minX + m.maxX) / 2, 1e-9);
        assertEquals(a.observer.coordy, (m.minY + m.maxY) / 2, 1e-9);
    }

    @Test
    void wheelZoomsAroundThePointerAndOutToTheWorld() throws Exception {
        s = new UserSession(tmp);
        CityMap m = s.frame.viewer;
        // The pointer's fraction across the view, which the zoom must keep unchanged.
        double fx = (BAX - m.minX) / m.rangeX, fy = (BAY - m.minY) / m.rangeY;
        s.wheel(BAX, BAY, -2);
        assertFalse(m.globalview);
        // Two notches zoom in by 1.25 each, so 360 / 1.5625 = 230.4 degrees wide and 180 / 1.5625
        // = 115.2 high.
        assertEquals(360 / 1.5625, m.rangeX, 1e-9);
        assertEquals(180 / 1.5625, m.rangeY, 1e-9);
        // the place under the pointer stays there
        assertEquals(fx, (BAX - m.minX) / m.rangeX, 1.0 / m.sizeX);
        assertEquals(fy, (BAY - m.minY) / m.rangeY, 1.0 / m.sizeY);
        // Three notches out multiply the width by 1.953125, giving 230.4 to 450 degrees, wider
        // than the world, so the view returns to the full world bounds.
        s.wheel(BAX, BAY, 3);
        assertTrue(m.globalview);
        assertEquals(-180, m.minX);
        assertEquals(180, m.maxX);
        assertEquals(-90, m.minY);
        assertEquals(90, m.maxY);
    }

    @Test
    void checkBoxesShowAndHideNamesGridAndScale() throws Exception {
        s = new UserSession(tmp);
        CityMap m = s.frame.viewer;
        AbstractButton[] boxes = {s.frame.chbox1, s.frame.chbox2, s.frame.chbox3};
        // All three boxes start checked, so one press each turns every overlay off.
        for (AbstractButton b : boxes) UserSession.press(b);
        assertFalse(m.showcitynames || m.showgrid || m.showscale);
        UserSession.press(s.frame.chbox2);
        assertTrue(m.showgrid);
        assertFalse(m.showcitynames || m.showscale);
    }

    @Test
    void cefButtonEditsTheChosenCityAndTheSavedProjectHoldsIt() throws Exception {
        s = new UserSession(tmp);
        // Index 2 is expected to be Prague in the shipped project's city order, as the dialog
        // title below confirms.
        SwingUtilities.invokeAndWait(() -> s.frame.combobox1.setSelectedIndex(2));
        UserSession.press(s.frame.button2);
        CityDialog d = (CityDialog) UserSession.dialog("Settings of the city Prague");
        UserSession.type(d.population, "1000000");
        UserSession.type(d.totalpower, "5.0E7");
        UserSession.type(d.reflection, "0.2");
        UserSession.type(d.uplight, "0.05");
        // The watts and datafile buttons are pressed before OK; the assertions then expect
        // radiativecharacteristics 0 and ceftype 2.
        UserSession.press(d.watts);
        UserSession.press(d.datafile);
        SwingUtilities.invokeAndWait(() -> {
            // Index 0 in the spectrum and cef lists is expected to give HPS.xml and
            // streetlight.xml.
            d.spectrum.setSelectedIndex(0);
            d.cef.setSelectedIndex(0);
        });
        UserSession.press(d.button1);
        City p = s.frame.ctsarea.mesto[2];
        assertEquals(1e6, p.population);
        assertEquals(5e7, p.totalpower);
        assertEquals(0, p.radiativecharacteristics);
        assertEquals(0.2, p.reflection);
        assertEquals(0.05, p.uplight);
        assertEquals("HPS.xml", p.spectrumfile);
        assertEquals(2, p.ceftype);
        assertEquals("streetlight.xml", p.ceffile);
        s.menu("Save parameters of current project ");
        String cfg = Files.readString(s.folder.resolve("results/MSNsR_v6.cfg"));
        // The city's block runs from its city line to the next line holding only end, and each key
        // is matched as a whole line so that partial matches can't pass.
        String city = cfg.substring(cfg.indexOf("city 1 prague.xml"));
        city = city.substring(0, city.indexOf("\nend\n"));
        for (String line : new String[] {"population 1000000.0", "totalpower 5.0E7", "radiativecharacteristics 0", "reflection 0.2",
                "uplight 0.05", "spectrumfile HPS.xml", "ceftype 2", "ceffile streetlight.xml"})
            assertTrue(city.contains("\n" + line + "\n"), line);
    }

    @Test
    void rightClickOnACityOpensItsSettingsWhichOnlyAGoodOkWrites() throws Exception {
        zoomed();
        City c = s.frame.ctsarea.mesto[0];
        double population = c.population;
        s.click(BAX, BAY, true, 1);
        CityDialog d = (CityDialog) UserSession.dialog("Settings of the city Bratislava");
        UserSession.type(d.population, "5");
        UserSession.type(d.uplight, "much");
        UserSession.press(d.button1);       // a bad number writes nothing and the dialog stays
        assertTrue(d.isShowing());
        assertEquals(population, c.population);
        // Cancel after the refused OK must still leave the city as loaded.
        UserSession.press(d.button2);
        assertFalse(d.isShowing());
        assertEquals(population, c.population);
        // uplight keeps its file value of 0.1, because the unparsable text never reached the city.
        assertEquals(0.1, c.uplight);
    }
}
