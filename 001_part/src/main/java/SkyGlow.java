/*
 * Runs the main window of a night-sky brightness simulator. It builds a map view of city light
 * sources, a menu bar and a row of buttons, and sends every menu and button action through one
 * handler that matches on strings. At startup it reads a four-line font and zoom file, loads all
 * model data through the shared CitiesArea object, and applies a saved project configuration if
 * one exists. Each later change of font, zoom or window size recomputes every component's bounds
 * from fixed zoom-1 layout values. Solving writes a batch script that runs an external solver in
 * the project's results folder, then turns the solver's table into gnuplot data for a polar plot
 * and a Hammer-projection plot. Projects are archived or loaded by switching the data path and
 * copying or rereading its subfolders.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * One instance, kept in the static okno, is the listener for its own buttons, checkboxes, menu
 * items and window resizes. The menus and the shared font are static so that main and the static
 * setMenuFont can reach them.
 */
public class SkyGlow extends JFrame implements ComponentListener,ActionListener,ItemListener {
    /**
     * The order here matters. The font and zoom must be known before the map view and buttons are
     * sized, and the model data must be read before the city combo box is filled. setFont runs
     * while the static menus are still null, which is why setMenuFont checks each of them.
     */
    public SkyGlow() {
        super("Skyglow Simulator");
        addWindowListener(new WindowClosingAdapter(true));
        // minimum size of the whole application
        ctsarea = new CitiesArea(winsizex, winsizey);
        // At zoom 1 the minimum inner size is 800 + 2*25 = 850 by 400 + 80 + 2*25 = 530 pixels.
        // componentResized divides the usable window size by these two values to find a new zoom,
        // after subtracting appfixedaddx and appfixedaddy scaled by the current zoom.
        appsizex = winsizex + 2 * borderx;
        appfixedaddx = 24;
        appsizey = winsizey + bordery + 2 * borderx;
        appfixedaddy = 45;

        ////////////////////// reading the initial font and zoom from the configuration file
        try {
            // The file holds four lines in this order: font name, numeric font style, font size,
            // and zoom as an integer percent, the same order saveSize writes them. When os.name
            // contains "NUX" the Linux copy is used instead of the Windows one.
            File fi = new File(ctsarea.programpath + "/programs/windows/defaultfont.txt");
            String os = System.getProperty("os.name").toUpperCase();
            if (os.indexOf("NUX") >= 0) fi = new File(ctsarea.programpath + "/programs/linux/defaultfont.txt");
            FileReader fr1 = new FileReader(fi);
            BufferedReader br1 = new BufferedReader(fr1);
            String par = br1.readLine().trim();
            int styl = Integer.parseInt(br1.readLine().trim());
            int siz = Integer.parseInt(br1.readLine().trim());
            // A stored percent of 130 gives zoom 1.3. With font size 13 the relative size becomes
            // 13 / 1.3 = 10, which componentResized later multiplies by each new zoom to get the
            // font size.
            zoom = Integer.parseInt(br1.readLine().trim()) / 100.0;
            ctsarea.zoom = zoom;
            br1.close();
            myFont = new Font(par, styl, siz);
            // fontrelativesize is an approximation of the font size at zoom=1. Is used to recount the font size with
            // a variable zoom.
            fontrelativesize = siz / zoom;
        } catch (IOException ex) {
            // If reading throws an IOException, for example because the file is missing, a bold
            // 11-point font at zoom 1 is used instead, so fontrelativesize becomes 11.
            myFont = new Font("default", Font.BOLD, 11);
            zoom = 1.0;
            ctsarea.zoom = zoom;
            fontrelativesize = 11;
            System.out.println("File 'defaultfont.txt' not found, default font used.");
        }
        // we have already a valid myFont and also we have a valid zoom, we can inicialize our other objects
        ctsarea.myFont = myFont;
        // The drawing size held by ctsarea is multiplied by the zoom here. resizeApplication later
        // sets it again directly as winsizex and winsizey times zoom.
        ctsarea.xSize = (int) (ctsarea.xSize * zoom);
        ctsarea.ySize = (int) (ctsarea.ySize * zoom);

        // The map view gets a reference back to this frame and shares ctsarea with it. Mouse mode
        // 1 is the mode that resizeApplication and start_task restore after other modes, such as
        // the city-splitting mode 3.
        viewer = new CityMap(this,ctsarea);
        viewer.mousemode = 1;
        viewer.setBounds((int) (borderx * zoom), (int) (bordery * zoom), (int) (winsizex * zoom), (int) (winsizey * zoom));
        viewer.setBackground(Color.white);
        // The first view shows the whole globe, longitude -180..180 and latitude -90..90. The
        // origin is kept in unzoomed pixels: 25 + 400 = 425 across and 80 + 200 = 280 down.
        viewer.setScale(-180, 180, -90, 90);
        viewer.originX = borderx + winsizex/2;
        viewer.originY = bordery + winsizey/2;
        getContentPane().add(viewer);

        ////////////////////// reading the initial values of gui
        ctsarea.readCefs();
        ctsarea.readSpectra();
        ctsarea.readHorizonts();
        ctsarea.readAsymmetries();
        ctsarea.readAlbedos();
        ctsarea.readClouds();
        ctsarea.readPerceptions();
        ctsarea.readCities(viewer);
        ctsarea.SwitchAllCities(true);
        ctsarea.findLambdaInterval();
        // The observer starts at longitude 0, latitude 0. When at least one city exists, it is
        // moved to the xmin, ymin corner of the first city's extent. The cloud, asymmetry and
        // albedo selections all start at index 0.
        ctsarea.observer.coordx = 0;
        ctsarea.observer.coordy = 0;
        if (ctsarea.numberofcities > 0) {
            ctsarea.observer.coordx = ctsarea.mesto[0].xmin;
            ctsarea.observer.coordy = ctsarea.mesto[0].ymin;
        }
        ctsarea.observer.clouddataindex = 0;
        ctsarea.observer.asymmetrydataindex = 0;
        ctsarea.observer.albedodataindex = 0;
        // The saved project may hold more cities than cities/ (split ones), so it is read before the
        // city combo box is filled.
        // read the saved configuration of the default project if it exists ...
        File fi = new File(ctsarea.datapath + "/results/MSNsR_v6.cfg");
        // The configuration is applied on top of the defaults just read, so its saved values
        // override them. The repaint shows the restored state on the map.
        if (fi.exists()) {
            ctsarea.readConfiguration();
            System.out.println("Last saved parameters of the default project were loaded");
            viewer.repaint();
        }

        ///////////////////////////////////////  resize the application to the requested minimum size
        setSize((int) ((winsizex + 2 * borderx + 25) * zoom), (int) ((winsizey + bordery + 2 * borderx + 45) * zoom));
        // With a null layout every component is placed by explicit setBounds calls, most of them
        // in resizeApplication. A new component needs its bounds added there, or it will not
        // follow zoom changes.
        getContentPane().setLayout(null);
        button4 = new JButton("Tlacitko4");
        button4.setText("<HTML>Center the view on:</HTML>");
        getContentPane().add(button4);
        button4.addActionListener(this);
        // Buttons are dispatched by their action command, not their label. The HTML text can
        // change freely, but strings such as "Show city" and "Switch" must match the tests in
        // actionPerformed.
        button4.setActionCommand("Show city");

        combobox1 = new JComboBox<>();
        // Combo entries are added in the same order as ctsarea.mesto. The selected index therefore
        // doubles as the city index for the Show city, Switch and CEF handlers.
        fillCityComboBox();
        getContentPane().add(combobox1);

        // Each checkbox reports to itemStateChanged, which copies its state into the matching
        // display flag of the map view.
        chbox1 = new JCheckBox("<HTML>Show city names</HTML>", null, true);
        chbox1.addItemListener(this);
        getContentPane().add(chbox1);

        chbox2 = new JCheckBox("<HTML>Show grid</HTML>", null, true);
        chbox2.addItemListener(this);
        getContentPane().add(chbox2);

        chbox3 = new JCheckBox("<HTML>Show scale</HTML>", null, true);
        chbox3.addItemListener(this);
        getContentPane().add(chbox3);

        button1 = new JButton("Button1");
        button1.setText("<HTML>On/Off</HTML>");
        getContentPane().add(button1);
        button1.addActionListener(this);
        button1.setActionCommand("Switch");

        button2 = new JButton("Button2");
        button2.setText("<HTML>CEF...</HTML>");
        getContentPane().add(button2);
        button2.addActionListener(this);
        button2.setActionCommand("CEF");

        button3 = new JButton("Tlacitko3");
        button3.setText("<HTML>Center the view on observer</HTML>");
        getContentPane().add(button3);
        button3.addActionListener(this);
        button3.setActionCommand("CenterViewObserver");

        button8 = new JButton("Tlacitko8");
        // The arrow buttons sit centred on each edge of the map. At zoom 1 the up button is 70
        // wide at x = 25 + 400 - 35 = 390 and y = 80 - 20 = 60. resizeApplication repeats these
        // bounds for every other zoom.
        button8.setBounds((int) ((borderx + winsizex / 2 - 35) * zoom), (int) ((bordery - 20) * zoom), (int) (70 * zoom), (int) (20 * zoom));
        button8.setText("<HTML>^</HTML>");
        getContentPane().add(button8);
        button8.addActionListener(this);
        button8.setActionCommand("Up");

        button9 = new JButton("Tlacitko9");
        button9.setBounds((int) ((borderx + winsizex) * zoom), (int) ((bordery + winsizey / 2 - 35) * zoom), (int) (20 * zoom), (int) (70 * zoom));
        button9.setText("<HTML>&gt;</HTML>");
        getContentPane().add(button9);
        button9.addActionListener(this);
        button9.setActionCommand("Right");

        button10 = new JButton("Tlacitko10");
        button10.setBounds((int) ((borderx + winsizex / 2 - 35) * zoom), (int) ((bordery + winsizey) * zoom), (int) (70 * zoom), (int) (20 * zoom));
        button10.setText("<HTML>v</HTML>");
        getContentPane().add(button10);
        button10.addActionListener(this);
        button10.setActionCommand("Down");

        button11 = new JButton("Tlacitko11");
        button11.setBounds((int) ((borderx - 20) * zoom), (int) ((bordery + winsizey / 2 - 35) * zoom), (int) (20 * zoom), (int) (70 * zoom));
        button11.setText("<HTML>&lt;</HTML>");
        getContentPane().add(button11);
        button11.addActionListener(this);
        button11.setActionCommand("Left");

        // The order is fonts first, then component bounds, then the frame size. The font dialog
        // handler uses the same order.
        setFont();
        resizeApplication();
        resizeWindow();
    }

    /**
     * Read together with zoom, this relative size lets componentResized rebuild the font size from
     * scratch on every resize, instead of scaling the previous size.
     */
    double fontrelativesize = 0;    // the initial relative font size, used for rescaling
    JFileChooser filechooser = new JFileChooser();

    /**
     * These menus stay null until main builds the menu bar; the static setMenuFont reads them.
     */
    static JMenuBar menuBar;
    static JMenu menuFile;
    static JMenu menuModel;
    static JMenu menuCalculate;
    static JMenu menuResults;
    static JMenu menuSettings;
    static JMenu menuTools;
    static JMenu menuHelp;
    static JMenu menuTest;

    static JMenuItem FileNewProject;
    static JMenuItem FileLoadProject;
    static JMenuItem FileSaveProject;
    static JMenuItem FileArchiveProject;
    static JMenuItem FileLoadArchivedProject;

    static JMenuItem modelDescription;
    static JMenuItem modelClouds;
    static JMenuItem modelAerosols;
    static JMenuItem modelAllOn;
    static JMenuItem modelAllOff;
    static JMenuItem modelLoadCities;
    static JMenuItem modelObserver;
    static JMenuItem modelHorizon;

    static JMenuItem calculateSolve;
    static JMenuItem calculateOutput;
    static JMenuItem calculateResolution;

    static JMenuItem viewPolarPlot;
    static JMenuItem viewHammerPlot;
    static JMenuItem viewDirection;
    static JMenuItem viewDetails;
    static JMenuItem viewLog;
    static JMenuItem viewEditPolarLocal;
    static JMenuItem viewEditPolarGlobal;
    static JMenuItem viewEditHammerLocal;
    static JMenuItem viewEditHammerGlobal;
    static JMenuItem viewResetLocalPlots;

    static JMenuItem settingsFontApplicationSize;

    static JMenuItem toolsSplitCity;
    static JMenuItem toolsKmlCity;
    static JMenuItem toolsTxtSpectrum;
    static JMenuItem toolsMixSpectrum;

    static JMenuItem helpMouse;
    static JMenuItem helpSkyglow;
    static JMenuItem helpPlot;
    static JMenuItem helpGnuplot;
    static JMenuItem helpAbout;

    /**
     * The single frame instance. componentResized uses it rather than this to detach and reattach
     * itself as listener.
     */
    static SkyGlow okno;
    /**
     * The shared UI font. Whenever it changes it is also copied into ctsarea.myFont, so dialogs
     * and the map view use the same font.
     */
    static Font myFont;

    JCheckBox chbox1, chbox2, chbox3;
    JButton button1, button2, button3, button4;
    JButton button8, button9, button10, button11;
    JLabel label3;
    JTextArea text3;
    JComboBox<String> combobox1;
    CityMap viewer;
    CitiesArea ctsarea;
    // data
    double zoom;
    int winsizex = 800;	// zoom=1 windows size inside the application window
    int winsizey = 400;	// zoom=1
    int appsizex;	// minimal application size in pixels
    int appfixedaddx;	// pixels added when computing appsizex
    int appsizey;	// minimal application size in pixels
    int appfixedaddy;	// pixels added when computing appsizey
    int borderx = 25;	// left and right border - width of scales with letters ie 180, -180, 90, -90
    int bordery = 80;	// up and down border

    ////////////////////////////////////////// the main program ///////////////////////////////////////////////////////
    public static void main(String args[]) {
        // Standard output and error are redirected to logfile.txt in the working directory, so
        // every System.out message in this class ends up in that log. If the file cannot be
        // opened, the exception is ignored and output stays on the console.
        try{
            PrintStream fileOut = new PrintStream(new File("logfile.txt"));
            System.setOut(fileOut);
            System.setErr(fileOut);
        } catch(java.io.IOException ex) {
        }

        // The resize listener is attached only after the frame is shown, and the menu bar is built
        // only after construction. Each menu item then reads the static myFont that the
        // constructor set.
        okno = new SkyGlow();
        okno.setVisible(true);
        okno.addComponentListener(okno);

        /////////////////////// Menu
        menuBar = new JMenuBar();
        // Each menu item registers the frame as listener and keeps its label as its action
        // command, so actionPerformed matches on the exact label text. Renaming a label requires
        // changing the matching test as well, including the trailing space in "Save parameters of
        // current project ".
        okno.setJMenuBar(menuBar);
        
        menuFile = new JMenu("File");
        menuModel = new JMenu("Model");
        menuCalculate = new JMenu("Calculate");        
        menuResults = new JMenu("Results");        
        menuSettings = new JMenu("Settings");
        menuTools = new JMenu("Tools");
        menuHelp = new JMenu("Help");

        menuBar.add(menuFile);
        menuBar.add(menuModel);
        menuBar.add(menuCalculate);
        menuBar.add(menuResults);
        menuBar.add(menuSettings);
        menuBar.add(menuTools);
        menuBar.add(menuHelp);

        FileNewProject = new JMenuItem("New default project");
        FileNewProject.addActionListener(okno);
        FileNewProject.setFont(myFont);
        menuFile.add(FileNewProject);

        FileLoadProject = new JMenuItem("Load last saved default project");
        FileLoadProject.addActionListener(okno);
        FileLoadProject.setFont(myFont);
        menuFile.add(FileLoadProject);

        menuFile.addSeparator();
        FileSaveProject = new JMenuItem("Save parameters of current project ");
        FileSaveProject.addActionListener(okno);
        menuFile.add(FileSaveProject);

        menuFile.addSeparator();
        FileArchiveProject = new JMenuItem("Archive current project as...");
        FileArchiveProject.addActionListener(okno);
        menuFile.add(FileArchiveProject);
        FileLoadArchivedProject = new JMenuItem("Load archived project...");
        FileLoadArchivedProject.addActionListener(okno);
        menuFile.add(FileLoadArchivedProject);

        modelDescription = new JMenuItem("Model description...");
        modelDescription.addActionListener(okno);
        menuModel.add(modelDescription);
        menuModel.addSeparator();
        modelClouds = new JMenuItem("Clouds...");
        modelClouds.addActionListener(okno);
        menuModel.add(modelClouds);
        modelAerosols = new JMenuItem("Aerosols...");
        modelAerosols.addActionListener(okno);
        menuModel.add(modelAerosols);
        menuModel.addSeparator();
        modelAllOn = new JMenuItem("Include all cities");
        modelAllOn.addActionListener(okno);
        menuModel.add(modelAllOn);
        modelAllOff = new JMenuItem("Exclude all cities");
        modelAllOff.addActionListener(okno);
        menuModel.add(modelAllOff);
        modelLoadCities = new JMenuItem("Load cities near the observer...");
        modelLoadCities.addActionListener(okno);
        menuModel.add(modelLoadCities);
        menuModel.addSeparator();
        modelObserver = new JMenuItem("Set observer's position...");
        modelObserver.addActionListener(okno);
        menuModel.add(modelObserver);
        modelHorizon = new JMenuItem("Horizon...");
        modelHorizon.addActionListener(okno);
        menuModel.add(modelHorizon);
          
        calculateSolve = new JMenuItem("Save project & Solve");
        calculateSolve.addActionListener(okno);
        menuCalculate.add(calculateSolve);
        menuCalculate.addSeparator();
        calculateOutput = new JMenuItem("Set output type...");
        calculateOutput.addActionListener(okno);
        menuCalculate.add(calculateOutput);
        calculateResolution = new JMenuItem("Set resolution...");
        calculateResolution.addActionListener(okno);
        menuCalculate.add(calculateResolution);

        viewPolarPlot = new JMenuItem("Polar plot (God's view)");
        viewPolarPlot.addActionListener(okno);
        menuResults.add(viewPolarPlot);
        viewHammerPlot = new JMenuItem("Hammer projection (Observer's view)");
        viewHammerPlot.addActionListener(okno);
        menuResults.add(viewHammerPlot);
        viewDirection = new JMenuItem("Set observer's direction of view...");
        viewDirection.addActionListener(okno);
        menuResults.add(viewDirection);
        menuResults.addSeparator();
        viewDetails = new JMenuItem("More results");
        viewDetails.addActionListener(okno);
        menuResults.add(viewDetails);
        viewLog = new JMenuItem("Log-file");
        viewLog.addActionListener(okno);
        menuResults.add(viewLog);
        menuResults.addSeparator();
        viewEditPolarLocal = new JMenuItem("Polar plot local settings...");
        viewEditPolarLocal.addActionListener(okno);
        menuResults.add(viewEditPolarLocal);
        viewEditPolarGlobal = new JMenuItem("Polar plot global settings...");
        viewEditPolarGlobal.addActionListener(okno);
        menuResults.add(viewEditPolarGlobal);
        viewEditHammerLocal = new JMenuItem("Hammer plot local settings...");
        viewEditHammerLocal.addActionListener(okno);
        menuResults.add(viewEditHammerLocal);
        viewEditHammerGlobal = new JMenuItem("Hammer plot global settings...");
        viewEditHammerGlobal.addActionListener(okno);
        menuResults.add(viewEditHammerGlobal);
        viewResetLocalPlots = new JMenuItem("Reset local plots settings");
        viewResetLocalPlots.addActionListener(okno);
        menuResults.add(viewResetLocalPlots);

        settingsFontApplicationSize = new JMenuItem("Font & application size...");
        settingsFontApplicationSize.addActionListener(okno);
        menuSettings.add(settingsFontApplicationSize);

        toolsSplitCity = new JMenuItem("Split/enlarge the city (1 new vertex)...");
        toolsSplitCity.addActionListener(okno);
        menuTools.add(toolsSplitCity);
        toolsKmlCity = new JMenuItem("Create city-file from KML-path...");
        toolsKmlCity.addActionListener(okno);
        menuTools.add(toolsKmlCity);
        toolsTxtSpectrum = new JMenuItem("Create spectrum-file from text-file...");
        toolsTxtSpectrum.addActionListener(okno);
        menuTools.add(toolsTxtSpectrum);
        toolsMixSpectrum = new JMenuItem("Mix spectra into a new spectrum...");
        toolsMixSpectrum.addActionListener(okno);
        menuTools.add(toolsMixSpectrum);

        helpMouse = new JMenuItem("Quick mouse actions");
        helpMouse.addActionListener(okno);
        menuHelp.add(helpMouse);
        helpSkyglow = new JMenuItem("SkyGlow help");
        helpSkyglow.addActionListener(okno);
        menuHelp.add(helpSkyglow);
        helpPlot = new JMenuItem("Plots formatting");
        helpPlot.addActionListener(okno);
        menuHelp.add(helpPlot);
        helpGnuplot = new JMenuItem("GNUplot help");
        helpGnuplot.addActionListener(okno);
        menuHelp.add(helpGnuplot);
        menuHelp.addSeparator();
        helpAbout = new JMenuItem("About");
        helpAbout.addActionListener(okno);
        menuHelp.add(helpAbout);
        
        // Once all items exist, the component tree is refreshed. setMenuFont then gives the
        // current font to every menu and item, including those created without a font.
        SwingUtilities.updateComponentTreeUI(menuBar); // refresh the menu bar
        setMenuFont();
    }


    /**
     * Writes the same four lines the constructor reads. The zoom is truncated to an integer
     * percent, so a zoom of 1.236 is saved as 123 and reads back as 1.23. An IOException only
     * produces a log line, and the font and zoom still apply to this session.
     */
    public void saveSize () {
        // writing the font and zoom to the configuration file
        try {
        File fi = new File(ctsarea.programpath + "/programs/windows/defaultfont.txt");
        String os = System.getProperty("os.name").toUpperCase();
        if (os.indexOf("NUX") >= 0) fi = new File(ctsarea.programpath + "/programs/linux/defaultfont.txt");
        FileWriter fr = new FileWriter(fi);
        BufferedWriter br = new BufferedWriter(fr);
        br.write(myFont.getName());
        br.newLine();
        br.write(myFont.getStyle() + "");
        br.newLine();
        br.write(myFont.getSize() + "");
        br.newLine();
        br.write(((int) (100 * zoom))+ "");
        br.newLine();
        br.close();
        } catch (java.io.IOException ex) {
            System.out.println("File 'defaultfont.txt' can not be created. New default font can not be stored.");
        }
    }

    /**
     * Every field is null-checked because this runs from the constructor, through setFont, before
     * main has created the menus. It runs again from main after they exist, and after each font or
     * size change.
     */
    public static void setMenuFont() {
        if (menuBar != null) menuBar.setFont(myFont);
        if (menuFile != null) menuFile.setFont(myFont);
        if (menuModel != null) menuModel.setFont(myFont);
        if (menuCalculate !=null) menuCalculate.setFont(myFont);
        if (menuResults !=null) menuResults.setFont(myFont);
        if (menuSettings !=null) menuSettings.setFont(myFont);
        if (menuTools != null) menuTools.setFont(myFont);
        if (menuHelp != null) menuHelp.setFont(myFont);

        if (FileNewProject != null) FileNewProject.setFont(myFont);
        if (FileLoadProject != null) FileLoadProject.setFont(myFont);
        if (FileSaveProject != null) FileSaveProject.setFont(myFont);
        if (FileArchiveProject != null) FileArchiveProject.setFont(myFont);
        if (FileLoadArchivedProject != null) FileLoadArchivedProject.setFont(myFont);

        if (modelDescription != null) modelDescription.setFont(myFont);
        if (modelClouds != null) modelClouds.setFont(myFont);
        if (modelAerosols !=null) modelAerosols.setFont(myFont);
        if (modelAllOn !=null) modelAllOn.setFont(myFont);
        if (modelAllOff !=null) modelAllOff.setFont(myFont);
        if (modelLoadCities != null) modelLoadCities.setFont(myFont);
        if (modelObserver != null) modelObserver.setFont(myFont);
        if (modelHorizon != null) modelHorizon.setFont(myFont);

        if (calculateSolve != null) calculateSolve.setFont(myFont);
        if (calculateOutput != null) calculateOutput.setFont(myFont);
        if (calculateResolution != null) calculateResolution.setFont(myFont);

        if (viewPolarPlot != null) viewPolarPlot.setFont(myFont);
        if (viewHammerPlot != null) viewHammerPlot.setFont(myFont);
        if (viewDirection != null) viewDirection.setFont(myFont);
        if (viewDetails != null) viewDetails.setFont(myFont);
        if (viewLog != null) viewLog.setFont(myFont);
        if (viewEditPolarLocal != null) viewEditPolarLocal.setFont(myFont);
        if (viewEditPolarGlobal != null) viewEditPolarGlobal.setFont(myFont);
        if (viewEditHammerLocal != null) viewEditHammerLocal.setFont(myFont);
        if (viewEditHammerGlobal != null) viewEditHammerGlobal.setFont(myFont);
        if (viewResetLocalPlots != null) viewResetLocalPlots.setFont(myFont);

        if (settingsFontApplicationSize != null) settingsFontApplicationSize.setFont(myFont);

        if (toolsSplitCity != null) toolsSplitCity.setFont(myFont);
        if (toolsKmlCity != null) toolsKmlCity.setFont(myFont);
        if (toolsTxtSpectrum != null) toolsTxtSpectrum.setFont(myFont);
        if (toolsMixSpectrum != null) toolsMixSpectrum.setFont(myFont);

        if (helpMouse != null) helpMouse.setFont(myFont);
        if (helpSkyglow != null) helpSkyglow.setFont(myFont);
        if (helpPlot != null) helpPlot.setFont(myFont);
        if (helpGnuplot != null) helpGnuplot.setFont(myFont);
        if (helpAbout != null) helpAbout.setFont(myFont);
    }

    // set the current font in all the elements of this form
    public void setFont() {
        // The menus and each fixed control get the font here. The map view and the option dialogs
        // receive it through ctsarea.myFont and the UIManager entries set in resizeApplication.
        setMenuFont();
        chbox1.setFont(myFont);
        chbox2.setFont(myFont);
        chbox3.setFont(myFont);
        button1.setFont(myFont);
        button2.setFont(myFont);
        button3.setFont(myFont);
        button4.setFont(myFont);
        button8.setFont(myFont);
        button9.setFont(myFont);
        button10.setFont(myFont);
        button11.setFont(myFont);
        combobox1.setFont(myFont);
    }

    // change the size of the application window, according with the objects
    public void resizeWindow() {
        // At zoom 1 the frame is 800 + 50 + 25 = 875 by 400 + 80 + 50 + 45 = 575 pixels. The extra
        // 25 and 45 are added on top of the inner layout before scaling.
        setSize((int) ((winsizex + 2 * borderx + 25) * zoom), (int) ((winsizey + bordery + 2 * borderx + 45) * zoom));
    }

    // recalculate all the sizes for the objects inside the application
    public void resizeApplication() {
        // Layout values are zoom-1 pixels, multiplied by zoom and truncated to int. At zoom 1.5
        // the map becomes 1200 by 600 pixels and is placed at 37, 120, since 25 * 1.5 = 37.5
        // truncates to 37.
        ctsarea.xSize = (int) (winsizex * zoom);
        ctsarea.ySize = (int) (winsizey * zoom);
        viewer.sizeX = ctsarea.xSize;
        viewer.sizeY = ctsarea.ySize;
        viewer.setBounds((int) (borderx * zoom), (int) (bordery * zoom), (int) (winsizex * zoom), (int) (winsizey * zoom));

        // Storing the font under these UIManager keys makes later JOptionPane messages and their
        // buttons use the scaled font too.
        UIManager.put("OptionPane.messageFont", myFont);    // scaled message
        UIManager.put("OptionPane.buttonFont", myFont);     // scaled button

        chbox1.setBounds((int) (borderx * zoom), (int) (55 * zoom), (int) (130 * zoom), (int) (20 * zoom));
        chbox2.setBounds((int) ((borderx + 140) * zoom), (int) (55 * zoom), (int) (100 * zoom), (int) (20 * zoom));
        chbox3.setBounds((int) ((borderx + 250) * zoom), (int) (55 * zoom), (int) (100 * zoom), (int) (20 * zoom));
        button1.setBounds((int) ((winsizex - 110) * zoom), (int) (20 * zoom), (int) (70 * zoom), (int) (25 * zoom));
        button2.setBounds((int) ((winsizex - 30) * zoom), (int) (20 * zoom), (int) (70 * zoom), (int) (25 * zoom));
        // The right-hand controls are positioned from winsizex. At zoom 1 the combo box starts at
        // x 440, On/Off at 690 and CEF at 770, while the observer button starts at 25, level with
        // the left border.
        button3.setBounds((int) ((winsizex - 775) * zoom), (int) (20 * zoom), (int) (250 * zoom), (int) (25 * zoom));
        button4.setBounds((int) (285 * zoom), (int) (20 * zoom), (int) (145 * zoom), (int) (25 * zoom));
        button8.setBounds((int) ((borderx + winsizex / 2 - 35) * zoom), (int) ((bordery - 20) * zoom), (int) (70 * zoom), (int) (20 * zoom));
        button9.setBounds((int) ((borderx + winsizex) * zoom), (int) ((bordery + winsizey / 2 - 35) * zoom), (int) (20 * zoom), (int) (70 * zoom));
        button10.setBounds((int) ((borderx + winsizex / 2 - 35) * zoom), (int) ((bordery + winsizey) * zoom), (int) (70 * zoom), (int) (20 * zoom));
        button11.setBounds((int) ((borderx - 20) * zoom), (int) ((bordery + winsizey / 2 - 35) * zoom), (int) (20 * zoom), (int) (70 * zoom));
        combobox1.setBounds((int) ((winsizex - 360) * zoom), (int) (20 * zoom), (int) (240 * zoom), (int) (25 * zoom));
        // recalculate the size of the checkbox decoration taking into account the current zoom
        Tools.scaleCheckBoxIcon(chbox1);
        Tools.scaleCheckBoxIcon(chbox2);
        Tools.scaleCheckBoxIcon(chbox3);
        // Any rescale cancels a pending mouse mode, such as city splitting, by restoring mode 1.
        viewer.mousemode = 1;
    }

    void fillCityComboBox() {
        // The list is rebuilt from scratch after every change to ctsarea.mesto. Entries must stay
        // in array order because several handlers use the selected index as the array index.
        combobox1.removeAllItems();
        for (int i = 0; i < ctsarea.numberofcities; i++) combobox1.addItem(cityItem(ctsarea.mesto[i]));
    }

    String cityItem(City c) {
        // An empty short country name gives just the full city name. Otherwise the short name is
        // appended in parentheses: "Town" with "XX" gives "Town (XX)".
        return c.shortcountryname.equals("") ? c.fullcityname : c.fullcityname + " (" + c.shortcountryname + ")";
    }

    public void actionPerformed(ActionEvent e) {
        // Menu items supply their label text as the command and buttons their explicitly set
        // command; a command that matches no branch does nothing. Everything runs on the event
        // thread, so solver runs, plot scripts and modal dialogs keep the window busy until they
        // return.
        String s = e.getActionCommand();
        if (s.equals("New default project")) {
            // showConfirmDialog returns 0 for Yes, so choosing No (1) returns and leaves the
            // current project unchanged.
            if (JOptionPane.showConfirmDialog(null, "You are going to reset the parameters of default project. Do you want to continue?", "Warning", JOptionPane.YES_NO_OPTION) > 0) return;
            // The data path is reset to the program folder before reading. This reloads the
            // bundled default data and leaves any archived project folder.
            ctsarea.datapath = ctsarea.programpath;
            ctsarea.readCefs();
            ctsarea.readSpectra();
            ctsarea.readHorizonts();
            ctsarea.readAsymmetries();
            ctsarea.readAlbedos();
            ctsarea.readClouds();
            ctsarea.readPerceptions();
            ctsarea.readCities(viewer);
            ctsarea.SwitchAllCities(true);
            ctsarea.findLambdaInterval();
            ctsarea.projectName = "Default project name";
            ctsarea.calculationName = "Default calculation description";
            fillCityComboBox();
            // delete the old result files, so that they are not shown for the new project
            File fi = new File(ctsarea.datapath + "/results");
            // Only plain files in results are deleted; subfolders stay. requireNonNull turns a
            // missing results folder into a NullPointerException.
            for (File actfile : Objects.requireNonNull(fi.listFiles())) {
                if (!actfile.isDirectory()) actfile.delete();
            }
            viewer.repaint();
            System.out.println("New default project was created");
        } else if (s.equals("Load last saved default project")) {
            // This is the same reload as a new project, but existing result files are kept. The
            // saved configuration, if present, is applied over the defaults before the combo box
            // is refilled.
            ctsarea.datapath = ctsarea.programpath;
            ctsarea.readCefs();
            ctsarea.readSpectra();
            ctsarea.readHorizonts();
            ctsarea.readAsymmetries();
            ctsarea.readAlbedos();
            ctsarea.readClouds();
            ctsarea.readPerceptions();
            ctsarea.readCities(viewer);
            ctsarea.SwitchAllCities(true);
            ctsarea.findLambdaInterval();
            // read the saved configuration of the default project if it exists ...
            File fi = new File(ctsarea.datapath + "/results/MSNsR_v6.cfg");
            if (fi.exists()) ctsarea.readConfiguration();
            fillCityComboBox();
            viewer.repaint();
            System.out.println("Default project was loaded");
        } else if (s.equals("Save parameters of current project ")) {
            // This is the same call start_task makes before solving. Here its boolean result is
            // not checked.
            ctsarea.pripravVypocet();
        } else if (s.equals("Archive current project as...")) {
            ArchiveProject();
        } else if (s.equals("Load archived project...")) {
            LoadArchivedProject();
            // The combo box is refilled even when the folder dialog was cancelled or rejected; it
            // then shows the unchanged city list.
            fillCityComboBox();
        } else if (s.equals("Model description...")) {
            // Modal dialogs in this handler follow one pattern: show centred on the frame, read
            // their values only when result equals OK_OPTION, then dispose.
            ModelDialog dialog = new ModelDialog(ctsarea,true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.result == JOptionPane.OK_OPTION) {
                ctsarea.projectName = dialog.getModel();
                ctsarea.calculationName = dialog.getCalculation();
            }
            dialog.dispose();
        } else if (s.equals("Clouds...")) {
            // processSkyDialog receives a page index, as the four menu branches pass it: 0 for
            // clouds, 1 for aerosols, 2 for horizon and 3 for output type.
            viewer.processSkyDialog(0);
        } else if (s.equals("Include all cities")) {
            ctsarea.SwitchAllCities(true);
            System.out.println("All cities switched on");
            viewer.repaint();
        } else if (s.equals("Exclude all cities")) {
            ctsarea.SwitchAllCities(false);
            System.out.println("All cities switched off");
            viewer.repaint();
        } else if (s.equals("Load cities near the observer...")) {
            LoadCitiesDialog dialog = new LoadCitiesDialog(ctsarea, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.result == JOptionPane.OK_OPTION) {
                // The city array changes with the chosen distance, so the combo box must be
                // refilled to keep its indices in step with ctsarea.mesto.
                ctsarea.readCitiesNear(viewer, dialog.getDistance());
                fillCityComboBox();
                viewer.repaint();
            }
            dialog.dispose();
        } else if (s.equals("Set observer's position...")) {
            ObserverPositionDialog dialog = new ObserverPositionDialog(ctsarea,true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.result == JOptionPane.OK_OPTION) {
                // Longitude is stored in coordx and latitude in coordy, matching the map's x and y
                // axes. The map is repainted even after Cancel.
                ctsarea.observer.coordx = dialog.getLongitude();
                ctsarea.observer.coordy = dialog.getLatitude();
                System.out.println("Observer's position set to " + ctsarea.observer.coordy + ", " + ctsarea.observer.coordx);
            }
            dialog.dispose();
            viewer.repaint();
        } else if (s.equals("Aerosols...")) {
            viewer.processSkyDialog(1);
        } else if (s.equals("Horizon...")) {
            viewer.processSkyDialog(2);
        } else if (s.equals("Set output type...")) {
            viewer.processSkyDialog(3);
        } else if (s.equals("Set resolution...")) {
            SettingsDialog dialog = new SettingsDialog(ctsarea, true); // set the resolution
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.result == JOptionPane.OK_OPTION) {
                ctsarea.supersampling = dialog.getSupersampling();
                ctsarea.samples = dialog.getSamples();
            }
            dialog.dispose();
        } else if (s.equals("CenterViewObserver")) {
            if (viewer.globalview) {
                // In the whole-globe view this zooms in on the observer. The span comes from the
                // selected city's extent: a 0.1 by 0.1 degree city gives delta_y = 4 * 0.2 = 0.8.
                // At latitude 60, cos = 0.5, so longitude spans ±1.6 and latitude ±0.4 around the
                // observer.
                double pi = Math.PI;
                int n = combobox1.getSelectedIndex();
                double delta_y = 4 * (ctsarea.mesto[n].ymax - ctsarea.mesto[n].ymin + ctsarea.mesto[n].xmax - ctsarea.mesto[n].xmin);
                double xx0 = ctsarea.observer.coordx;
                double yy0 = ctsarea.observer.coordy;
                viewer.setScale(xx0 - delta_y / Math.cos(yy0 / 180.0 * pi), xx0 + delta_y / Math.cos(yy0 / 180.0 * pi), yy0 - 0.5 * delta_y, yy0 + 0.5 * delta_y);
                viewer.globalview = false;
            } else {
                // When already zoomed in, the current ranges are kept and only re-centred on the
                // observer. The y bounds are passed in the same order the arrow buttons use.
                double a = ctsarea.observer.coordx - viewer.rangeX / 2.0;
                double b = ctsarea.observer.coordx + viewer.rangeX / 2.0;
                double c = ctsarea.observer.coordy - viewer.rangeY / 2.0;
                double d = ctsarea.observer.coordy + viewer.rangeY / 2.0;
                viewer.setScale(a, b, d, c);
            }
            viewer.repaint();
        } else if (s.equals("Save project & Solve")) {
            start_task();
        } else if (s.equals("Polar plot (God's view)")) {
            start_view(false);
        } else if (s.equals("Hammer projection (Observer's view)")) {
            start_view(true);
        } else if (s.equals("Set observer's direction of view...")) {
            ObserverDirectionDialog dialog = new ObserverDirectionDialog(ctsarea,true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.result == JOptionPane.OK_OPTION) {
                // The Hammer data embeds the viewing direction, so after a change it is rebuilt at
                // once from the stored solver output. The polar data does not use the direction
                // and is left alone.
                ctsarea.observer.direction = dialog.getDirection();
                WaitFrame wf = new WaitFrame();
                wf.setLocationRelativeTo(okno);
                wf.show("Wait until data transformation is finished...");
                // ensure the complete recalculation
                new File(ctsarea.datapath + "/results/results_hammer.dat").delete();
                // rebuild the results_hammer.dat from the MSNsR_v6.dat
                results2gnuplot(true);
                wf.close();
                System.out.println("Observer's direction of view set to " + ctsarea.observer.direction);
            }
            dialog.dispose();
        } else if (s.equals("More results")) {
            //////////////////////////
            File fi = new File(ctsarea.datapath + "/results/MSNsR_v6.dat");
            // Both result viewers open only after a solver run has produced MSNsR_v6.dat. The
            // editor gets the current font from ctsarea.
            if (!fi.exists()) {
                JOptionPane.showMessageDialog(new JFrame(), "No results calculated yet.", "Result", JOptionPane.ERROR_MESSAGE);
                System.out.println("No results calculated yet.");
            } else {
                try {
                    EditDocument editor = new EditDocument();
                    editor.setLocationRelativeTo(okno);
                    //open a txt-file in the text editor
                    editor.open(ctsarea.datapath + "/results/MSNsR_v6.dat");
                    editor.ta.setFont(ctsarea.myFont);
                    System.out.println("MSNsR_v6.dat shown");
                } catch (IOException ex) {
                    System.out.println("Problem to show MSNsR_v6.dat");
                }
            }
        } else if (s.equals("Log-file")) {
            //////////////////////////
            File fi = new File(ctsarea.datapath + "/results/MSNsR_v6.dat");
            if (!fi.exists()) {
                JOptionPane.showMessageDialog(new JFrame(), "No results calculated yet.", "Result", JOptionPane.ERROR_MESSAGE);
                System.out.println("No results calculated yet.");
            } else {
                try {
                    EditDocument editor = new EditDocument();
                    editor.setLocationRelativeTo(okno);
                    //open a txt-file in the text editor
                    editor.open(ctsarea.datapath + "/results/MSNsR_v6.log");
                    editor.ta.setFont(ctsarea.myFont);
                    System.out.println("MSNsR_v6.log shown");
                } catch (IOException ex) {
                    System.out.println("Problem to show MSNsR_v6.log");
                }
            }
        } else if (s.equals("Polar plot local settings...")) {
            //////////////////////////
            try {
                // Local plot settings live in the project's results folder, where start_task
                // copies them after a solve, hence the check for results first. The global
                // versions in the program's windows folder are the source of those copies.
                File fi = new File(ctsarea.datapath + "/results/MSNsR_v6.dat");
                if (!fi.exists()) {
                    JOptionPane.showMessageDialog(new JFrame(), "Can't edit local copy of 'sky_polar.plt'. No results calculated yet.", "Result", JOptionPane.ERROR_MESSAGE);
                    System.out.println("No results calculated yet.");
                    return;
                }
                EditDocument editor = new EditDocument();
                editor.setLocationRelativeTo(okno);
                //open a plt-file in the text editor
                editor.open(ctsarea.datapath + "/results/sky_polar.plt");
                editor.ta.setFont(ctsarea.myFont);
                editor.setTitle(ctsarea.datapath + "/results/sky_polar.plt");
                System.out.println("Local copy of sky_polar.plt shown");
            } catch (IOException ex) {
                System.out.println("Problem to show local copy of sky_polar.plt");
            }
        } else if (s.equals("Polar plot global settings...")) {
            //////////////////////////
            try {
                EditDocument editor = new EditDocument();
                editor.setLocationRelativeTo(okno);
                //open a plt-file in the text editor
                editor.open(ctsarea.programpath + "/programs/windows/sky_polar.plt");
                editor.ta.setFont(ctsarea.myFont);
                editor.setTitle(ctsarea.programpath + "/programs/windows/sky_polar.plt");
                System.out.println("Global version of sky_polar.plt shown");
            } catch (IOException ex) {
                    System.out.println("Problem to show global version of sky_polar.plt");
            }
        } else if (s.equals("Hammer plot local settings...")) {
            //////////////////////////
            try {
                File fi = new File(ctsarea.datapath + "/results/MSNsR_v6.dat");
                if (!fi.exists()) {
                    JOptionPane.showMessageDialog(new JFrame(), "Can't edit local copy of 'sky_hammer.plt'. No results calculated yet.", "Result", JOptionPane.ERROR_MESSAGE);
                    System.out.println("No results calculated yet.");
                    return;
                }
                EditDocument editor = new EditDocument();
                editor.setLocationRelativeTo(okno);
                //open a plt-file in the text editor
                editor.open(ctsarea.datapath + "/results/sky_hammer.plt");
                editor.ta.setFont(ctsarea.myFont);
                editor.setTitle(ctsarea.datapath + "/results/sky_hammer.plt");
                System.out.println("Local copy of sky_hammer.plt shown");
            } catch (IOException ex) {
                System.out.println("Problem to show local copy of sky_hammer.plt");
            }
        } else if (s.equals("Hammer plot global settings...")) {
            //////////////////////////
            try {
                EditDocument editor = new EditDocument();
                editor.setLocationRelativeTo(okno);
                //open a plt-file in the text editor
                editor.open(ctsarea.programpath + "/programs/windows/sky_hammer.plt");
                editor.ta.setFont(ctsarea.myFont);
                editor.setTitle(ctsarea.programpath + "/programs/windows/sky_hammer.plt");
                System.out.println("Global version of sky_hammer.plt shown");
            } catch (IOException ex) {
                System.out.println("Problem to show global version of sky_hammer.plt");
            }
        } else if (s.equals("Reset local plots settings")) {
            //////////////////////////
            try {
                File source, target;
                // Both local plt files are overwritten with the global versions. An IOException
                // stops the sequence: if the first copy fails neither file is replaced, and if the
                // second fails only the Hammer file is.
                source = new File(ctsarea.programpath + "/programs/windows/sky_hammer.plt");
                target = new File(ctsarea.datapath + "/results/sky_hammer.plt");
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                source = new File(ctsarea.programpath + "/programs/windows/sky_polar.plt");
                target = new File(ctsarea.datapath + "/results/sky_polar.plt");
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Local plot settings were reset");
            } catch (IOException ex) {
                System.out.println("Problem to copy PLT files...");
            }
        } else if (s.equals("Calculate")) {
            //////////////////////////
            start_task();
        } else if (s.equals("View")) {
            //////////////////////////
            start_view(false);
            start_view(true);
        } else if (s.equals("Font")) {
            FontChooser dialog = new FontChooser(this, myFont, (int) (zoom * 100));
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            Font f = dialog.getSelectedFont();
            if (dialog.result == JOptionPane.OK_OPTION) {
                myFont = f;
                ctsarea.myFont = myFont;
                zoom = dialog.getZoom()/100.0;
                fontrelativesize = myFont.getSize()/zoom; // calculation of the approximate initial size, for changing the zoom
                ctsarea.zoom = zoom;
                setFont();
                System.out.println("New font selected: "+myFont);
                resizeApplication();
                resizeWindow();
                saveSize();
            }
            dialog.dispose();
        } else if (s.equals("Settings")) {
            SettingsDialog dialog = new SettingsDialog(ctsarea, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.result == JOptionPane.OK_OPTION) {
                ctsarea.supersampling = dialog.getSupersampling();
                ctsarea.samples = dialog.getSamples();
            }
            dialog.dispose();
        } else if (s.equals("Font & application size...")) {
            // The chooser receives the zoom as a percent. On OK, fontrelativesize is recomputed
            // from the new size and zoom; size 12 at 150 percent gives 8. Fonts, layout and frame
            // size are then updated, and saveSize stores the choice for the next start.
            FontChooser dialog = new FontChooser(this, myFont, (int) (zoom * 100));
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            Font f = dialog.getSelectedFont();
            if (dialog.result == JOptionPane.OK_OPTION) {
                myFont = f;
                ctsarea.myFont = myFont;
                zoom = dialog.getZoom() / 100.0;
                fontrelativesize = myFont.getSize()/zoom; // calculation of the approximate initial size, for changing the zoom
                ctsarea.zoom = zoom;
                // notify all the objects to try to resize themselves
                setFont();
                System.out.println("New font selected: " + myFont);
                resizeApplication();
                resizeWindow();
                saveSize();
            }
            dialog.dispose();
        } else if (s.equals("Split/enlarge the city (1 new vertex)...")) {
            // This branch only shows instructions and then sets mouse mode 3, so the map view
            // treats the following clicks as split or enlarge steps. The next rescale or solve
            // returns it to mode 1.
            String message = "To split/enlarge a city:\n"
                    + "   1. Left-click the city (the color changes to pink)\n"
                    + "   2. Select start-vertex\n"
                    + "   3. Click new vertex outside (enlarging) or inside (splitting) the city\n"
                    + "   4. Select end-vertex\n"
                    + "   5. Confirm the operation by double-click\n"
                    + "You can cancel last step or whole operation using right-mouse button.";
            // Newlines become <BR> and three spaces become &nbsp; entities, so the numbering and
            // indentation survive HTML whitespace collapsing.
            JOptionPane.showMessageDialog(new JFrame(), "<HTML>" + message.replaceAll("\n", "<BR>").replaceAll("   ", "&nbsp;&nbsp;&nbsp;") + "</HTML>");
            viewer.mousemode = 3;
        } else if (s.equals("Create city-file from KML-path...")) {
            // The tools dialogs write their new files themselves. As the messages say, new city
            // files are only read after a restart, while new spectra can be used at once.
            KmlDialog dialog = new KmlDialog(ctsarea,true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.result == JOptionPane.OK_OPTION) {
                JOptionPane.showMessageDialog(new JFrame(), "One or more cities were created. You can use them after the restart of SkyGlow application.",
                                          "Result", JOptionPane.INFORMATION_MESSAGE);
            }
            dialog.dispose();
        } else if (s.equals("Create spectrum-file from text-file...")) {
            SpectrumDialog dialog = new SpectrumDialog(ctsarea,true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.result == JOptionPane.OK_OPTION) {
                JOptionPane.showMessageDialog(new JFrame(), "New spectrum was created. You can use it in SkyGlow application now.",
                                          "Result", JOptionPane.INFORMATION_MESSAGE);
            }
            dialog.dispose();
        } else if (s.equals("Mix spectra into a new spectrum...")) {
            SpectrumMixDialog dialog = new SpectrumMixDialog(ctsarea,true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.result == JOptionPane.OK_OPTION) {
                JOptionPane.showMessageDialog(new JFrame(), "One or more new spectra were created. You can use them in SkyGlow application now.",
                                          "Result", JOptionPane.INFORMATION_MESSAGE);
            }
            dialog.dispose();
        }
        else if (s.equals("Help") || s.equals("About")) {
            JOptionPane.showMessageDialog(new JFrame(), "<HTML>SkyGlow ver 6.1 models radiance/luminance of the night sky illuminated by artificial ground-based light sources. <BR>"
                                                      + "City patterns, and atmospheric and environmental parameters can be varied freely.<BR>"
                                                      + "Authors:<BR>"
                                                      + "Author One (author.one@mail.example) - computational core<BR>"
                                                      + "Author Two and Author Three - GUI</HTML>",
                                          "About the program", JOptionPane.INFORMATION_MESSAGE);
        } else if (s.equals("Quick mouse actions")) {
            // This message is plain text, not HTML, so JOptionPane breaks its lines at each
            // newline on its own.
            JOptionPane.showMessageDialog(new JFrame(), "Click on the city:\n"
                                                      + "    - Left click - switch the city on/off (include/exclude the city from calculation)\n"
                                                      + "    - Right click - opens the city settings dialog\n"
                                                      + "Click on the free area:\n"
                                                      + "    - Left double-click - set the position of observer\n"
                                                      + "    - Right click - opens the sky, horizon and output settings dialog\n"
                                                      + "Mouse wheel:\n"
                                                      + "    - Zoom in/out",
                                          "Quick mouse actions", JOptionPane.INFORMATION_MESSAGE);
        } else if (s.equals("SkyGlow help")) {
            try {
                // The Windows command shell's start opens the PDF by name, relative to the working
                // directory, with its associated viewer. Any failure only logs a line.
                String cmd = "cmd /c \"start " + "SkyGlow.pdf" + "\"";
                Runtime.getRuntime().exec(cmd);
                System.out.println("SkyGlow.pdf shown");
            } catch (Exception ex) {
                System.out.println("Problem to show SkyGlow.pdf");
            }
        } else if (s.equals("Plots formatting")) {
            try {
                String cmd = "cmd /c \"start " + "PlotFormatting.pdf" + "\"";
                Runtime.getRuntime().exec(cmd);
                System.out.println("PlotFormatting.pdf shown");
            } catch (Exception ex) {
                System.out.println("Problem to show PlotFormatting.pdf");
            }
        } else if (s.equals("GNUplot help")) {
            try {
                String cmd = "cmd /c \"start " + "gnuplot.pdf" + "\"";
                Runtime.getRuntime().exec(cmd);
                System.out.println("gnuplot.pdf shown");
            } catch (Exception ex) {
                System.out.println("Problem to show gnuplot.pdf");
            }
        } else if (s.equals("Show city")) {
            //////////////////////////
            double pi = Math.PI;
            // Centres on the selected city. For a city 0.2 degrees wide and 0.1 high at latitude
            // 50, delta_y = 2 * (0.1 + 0.2) = 0.6. Latitude then spans the centre ±0.3 and
            // longitude ±0.6 / cos(50°) ≈ ±0.93; the 1/cos factor widens the longitude range as
            // meridians converge.
            int n = combobox1.getSelectedIndex();
            double delta_y = 2 * (ctsarea.mesto[n].ymax - ctsarea.mesto[n].ymin + ctsarea.mesto[n].xmax - ctsarea.mesto[n].xmin);
            double xx0 = (ctsarea.mesto[n].xmin + ctsarea.mesto[n].xmax) / 2.0;
            double yy0 = (ctsarea.mesto[n].ymin + ctsarea.mesto[n].ymax) / 2.0;
            viewer.setScale(xx0 - delta_y / Math.cos(yy0 / 180.0 * pi), xx0 + delta_y / Math.cos(yy0 / 180.0 * pi), yy0 - 0.5 * delta_y, yy0 + 0.5 * delta_y);
            viewer.globalview = false;
            viewer.repaint();
        } else if (s.equals("Switch")) {
            int n = combobox1.getSelectedIndex();
            // switchLights toggles the city. islight reads the new state back for the log line.
            ctsarea.mesto[n].switchLights();
            System.out.print("City " + ctsarea.mesto[n].fullcityname + " switched ");
            if (ctsarea.mesto[n].islight()) {
                System.out.println("on");
            } else {
                System.out.println("off");
            }
            viewer.repaint();
        } else if (s.equals("CEF")) {
            //////////////////////////
            int n = combobox1.getSelectedIndex();
            // CityDialog works on the selected city by index. Nothing is read back here after it
            // closes.
            CityDialog dialog = new CityDialog(ctsarea, n);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            dialog.dispose();
        } else if (s.equals("Up")) {
            //////////////////////////
            if (!viewer.globalview) {
                double a, b;
                a = 0; // move x axis
                b = Math.abs(viewer.maxY - viewer.minY) / 10; // move y axis
                viewer.setScale(viewer.minX + a, viewer.maxX + a, viewer.maxY + b, viewer.minY + b);
                viewer.repaint();
            }
        } else if (s.equals("Down")) {
            //////////////////////////
            if (!viewer.globalview) {
                double a, b;
                a = 0; // move x axis
                b = -Math.abs(viewer.maxY - viewer.minY) / 10; // move y axis
                viewer.setScale(viewer.minX + a, viewer.maxX + a, viewer.maxY + b, viewer.minY + b);
                viewer.repaint();
            }
        } else if (s.equals("Right")) {
            //////////////////////////
            if (!viewer.globalview) {
                double a, b;
                // Horizontal steps are a twentieth of the visible width: a 40-degree span moves by
                // 2 degrees per press.
                a = Math.abs(viewer.maxX - viewer.minX) / 20; // move x axis
                b = 0; // move y axis
                viewer.setScale(viewer.minX + a, viewer.maxX + a, viewer.maxY + b, viewer.minY + b);
                viewer.repaint();
            }
        } else if (s.equals("Left")) {
            //////////////////////////
            if (!viewer.globalview) {
                double a, b;
                a = -Math.abs(viewer.maxX - viewer.minX) / 20; // move x axis
                b = 0; // move y axis
                viewer.setScale(viewer.minX + a, viewer.maxX + a, viewer.maxY + b, viewer.minY + b);
                viewer.repaint();
            }
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Each event concerns one checkbox. SELECTED sets and DESELECTED clears the matching flag
        // on the map view, followed by a repaint.
        int zaskrtnute = e.getStateChange();
        if (zaskrtnute == ItemEvent.SELECTED) {
            if (e.getItem() == chbox1) {
                viewer.showcitynames = true;
                viewer.repaint();
            }
            if (e.getItem() == chbox2) {
                viewer.showgrid = true;
                viewer.repaint();
            }
            if (e.getItem() == chbox3) {
                viewer.showscale = true;
                viewer.repaint();
            }
        }
        if (zaskrtnute == ItemEvent.DESELECTED) {
            if (e.getItem() == chbox1) {
                viewer.showcitynames = false;
                viewer.repaint();
            }
            if (e.getItem() == chbox2) {
                viewer.showgrid = false;
                viewer.repaint();
            }
            if (e.getItem() == chbox3) {
                viewer.showscale = false;
                viewer.repaint();
            }
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // The listener is removed while the layout is recomputed and re-added at the end, so this
        // handler is not entered again while it runs.
        okno.removeComponentListener(okno);
        double zoom_new;
        double zoom0 = zoom;
        // Example: a window 1300 by 700 at zoom 1 gives usable sizes 1276 and 655. The ratios are
        // 1276 / 850 ≈ 1.50 and 655 / 530 ≈ 1.236.
        int real_w = okno.getWidth() - (int)(zoom * appfixedaddx);
        int real_h = okno.getHeight() - (int)(zoom * appfixedaddy);

        //The aspect ratio of the original image is just a constraint.
        // Compare it with the aspect ratio of the empty box
        //and find out which ratio is less and use this zoom ratio for resize.
        double ratio_w  = ((double) real_w)/appsizex;
        double ratio_h  = ((double)real_h)/appsizey;

        // The smaller ratio, 1.236 in that example, wins so the whole layout fits in both
        // directions. The frame keeps the size the user gave it; only its content is scaled.
        zoom_new = ratio_w; // take the smaller ratio
        if (zoom_new > ratio_h) zoom_new = ratio_h;

        // set the global zoom to the new value
        zoom = zoom_new;
        ctsarea.zoom = zoom;

        //rescale the font
        int font_size_new;
        // The size is rebuilt from fontrelativesize rather than the current font, so repeated
        // resizes do not accumulate rounding. A relative size of 11 at zoom 1.236 gives
        // round(13.6) = 14.
        font_size_new = (int) Math.round(zoom * fontrelativesize);
        myFont = new Font(myFont.getName(), myFont.getStyle(), font_size_new);
        ctsarea.myFont = myFont;

        UIManager.put("OptionPane.messageFont", myFont);    // scaled message
        UIManager.put("OptionPane.buttonFont", myFont);     // scaled button

        resizeApplication();
        // This runs after resizeApplication has stored the new sizeX and sizeY on the viewer.
        viewer.resize();
        viewer.repaint();
        setFont();

        okno.addComponentListener(okno);
    }

    @Override
    public void componentShown(ComponentEvent e) {}
    @Override
    public void componentHidden(ComponentEvent e){}
    @Override
    public void componentMoved(ComponentEvent e){}


    // save the project, run the solver and convert its results
    public void start_task() {
        // The steps run in this order: save the parameters (stop if pripravVypocet returns false),
        // write the scripts, delete the old solver output, run the solver to completion, convert
        // its output, then make sure plot settings and plot scripts are present in results. Any
        // exception prints a stack trace and skips the remaining steps.
        System.out.println("Starting task solving");
        if (!ctsarea.pripravVypocet()) return;

        try {
            //Create executable run.cmd
            BufferedWriter bf;
            bf = new BufferedWriter(new FileWriter(ctsarea.datapath + "/results/run.cmd"));
            // run.cmd is a Windows batch file. It appends the program's windows folder to PATH,
            // then starts the solver with polygon sources and waits for it to end.
            bf.write("path=%path%;" + ctsarea.programpath + "/programs/windows");
            bf.newLine();
            bf.write("start /wait MSNsR_v6.exe -source_type polygon");
            bf.newLine();
            bf.close();

            //write an executable  file plot_convert_data.cmd under folder results
            bf = new BufferedWriter(new FileWriter(ctsarea.datapath + "/results/plot_convert_data.cmd"));
            bf.write("path=%path%;" + ctsarea.programpath + "/programs/windows");
            bf.newLine();
            bf.write("start /wait Results2gnuplotTrianglesHammer.jar");
            bf.newLine();
            bf.write("start /wait Results2gnuplotTrianglesPolar.jar");
            bf.newLine();
            bf.close();

            System.out.println("Executable written successfully");

            String prikaz = "";
            String os = System.getProperty("os.name").toUpperCase();
            // On Windows the command is run.cmd written above. Where os.name holds "NUX" it is
            // programs/linux/run.cmd, which starts the solver found on PATH the same way.
            if (os.indexOf("WIN") >= 0) {
                // run the calculation
                prikaz = ctsarea.datapath + "/results/run.cmd";
            }
            if (os.indexOf("NUX") >= 0) prikaz = ctsarea.programpath + "/programs/linux/run.cmd";

            // remove the results of the previous calculation
            File fii = new File(ctsarea.datapath + "/results/MSNsR_v6.dat");
            // Deleting the old output means the later existence checks, in the viewers and in
            // results2gnuplot, only pass if this run wrote a new file.
            if (fii.exists()) fii.delete();

            // The child runs in results so that relative file names resolve there. Its standard
            // output is copied line by line into the log until the stream closes, which keeps the
            // pipe from filling and stalling the child. Only then does waitFor wait for it to
            // exit.
            ProcessBuilder builder = new ProcessBuilder(prikaz);
            builder.directory(new File(ctsarea.datapath + "/results")); //without this the IO operations expect data in the program folder
            Process process = builder.start();
            InputStream stdoutstream = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(stdoutstream);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                System.out.println(line);
            }
            process.waitFor();

            //put the Please wait window
            WaitFrame wf = new WaitFrame();
            wf.show("Please, wait until the calculations are finished...");
            wf.setLocationRelativeTo(okno);

            // Remove the results from the prev. session, if any...
            new File(ctsarea.datapath + "/results/results_polar.dat").delete();
            new File(ctsarea.datapath + "/results/results_hammer.dat").delete();

            // Converting the results into format friendly to gnuplot ...

            results2gnuplot(true);
            results2gnuplot(false);

            // close the please_wait window
            wf.close();

            JOptionPane.showMessageDialog(new JFrame(), "<HTML>Solver finished. "+
                    "<BR>For more details on computational process view 'results/MSNsR_v6.log'." +
                    "<BR>For more details on results view 'results/MSNsR_v6.dat'.</HTML>",
                    "Result", JOptionPane.INFORMATION_MESSAGE);
            System.out.println("Solver finished");
            System.out.println("Task solving finished");

            // The plot executables come from programs/linux where os.name holds "NUX".
            String cmdpath = ctsarea.programpath + "/programs/windows";
            if (os.indexOf("NUX") >= 0) cmdpath = ctsarea.programpath + "/programs/linux";
            if (os.indexOf("WIN") >= 0 || os.indexOf("NUX") >= 0) {
                // Plot settings are copied only when missing, so user edits to the local copies
                // survive later solves. On either system both templates come from the windows
                // folder, while the plot scripts come from cmdpath and are always overwritten.
                fii = new File(ctsarea.datapath + "/results/sky_hammer.plt");
                if (!fii.exists()) {
                    File source, target;
                    source = new File(ctsarea.programpath + "/programs/windows/sky_hammer.plt");
                    target = new File(ctsarea.datapath + "/results/sky_hammer.plt");
                    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                fii = new File(ctsarea.datapath + "/results/sky_polar.plt");
                if (!fii.exists()) {
                    File source, target;
                    source = new File(ctsarea.programpath + "/programs/windows/sky_polar.plt");
                    target = new File(ctsarea.datapath + "/results/sky_polar.plt");
                    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                File source, target;
                source = new File(cmdpath + "/plot_hammer.cmd");
                target = new File(ctsarea.datapath + "/results/plot_hammer.cmd");
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                source = new File(cmdpath + "/plot_polar.cmd");
                target = new File(ctsarea.datapath + "/results/plot_polar.cmd");
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("GNUplot PLT-files and executables copied successfully");
            viewer.mousemode = 1;
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        return;
    }

    /**
     * Runs the plot script that start_task copied into results, with results as the working
     * directory, and waits for it to exit. Without a solver output file it only shows an error.
     */
    public void start_view(boolean hammer) {
        System.out.println("Starting viewer");
        try {
            // have the output data been really calculated?
            File fi = new File(ctsarea.datapath + "/results/MSNsR_v6.dat");
            if (!fi.exists()) {
                JOptionPane.showMessageDialog(new JFrame(), "No results calculated yet.", "Result", JOptionPane.ERROR_MESSAGE);
                System.out.println("No results calculated yet.");
                return;
            } else if (!hammer) {
                ProcessBuilder builder = new ProcessBuilder(ctsarea.datapath + "/results/plot_polar.cmd");
                builder.directory(new File(ctsarea.datapath + "/results")); //without this the IO operations expect data in the program folder
                Process process = builder.start();
                process.waitFor();
                System.out.println("Polar plot shown");
            } else {
                ProcessBuilder builder = new ProcessBuilder(ctsarea.datapath + "/results/plot_hammer.cmd");
                builder.directory(new File(ctsarea.datapath + "/results")); //without this the IO operations expect data in the program folder
                Process process = builder.start();
                process.waitFor();
                System.out.println("Hammer projection shown");
            }
        }
        catch(Exception exc){
              exc.printStackTrace();
        }
        return;
    }

    /**
     * Each input row holds rad, an azimuth fi0 in degrees and a value s; rows whose numbers fail
     * to parse are skipped. The polar pass writes each point as y, x, log10 value, plus
     * interpolated points between azimuths. The Hammer pass projects all points, then resamples
     * them onto a regular grid. Output goes to a .tmp file that takes the .dat name only at the
     * end.
     */
    void results2gnuplot(boolean hammer) {
        // reading the data from MSNsR_v6.dat and producing results_hammer.dat or results_polar.dat

        if (hammer) {
            System.out.println("Converting MSNsR_v6.dat to results_hammer.dat");
        } else {
            System.out.println("Converting MSNsR_v6.dat to results_polar.dat");        }
        try {
            File fi = new File(ctsarea.datapath + "/results/MSNsR_v6.dat");
            if (!fi.exists()) {
                System.out.println("MSNsR_v6.dat not found, exiting...");
                return;
            }

            double direction = ctsarea.observer.direction;
            FileReader fr = new FileReader(fi);
            BufferedReader br = new BufferedReader(fr);
            File tmpf;
            if (hammer)
                tmpf = new File(ctsarea.datapath + "/results/results_hammer.tmp");
            else
                tmpf = new File(ctsarea.datapath + "/results/results_polar.tmp");
            FileWriter fw = new FileWriter(tmpf);
            BufferedWriter bw = new BufferedWriter(fw);
            String actline;
            StringTokenizer st;
            double rad, fi0, lumx_max, lumx_min;
            double s, phi_last, s_phi;
            lumx_min = 1e99;
            lumx_max = 1e-99;
            // beg marks the very first row. checky marks whether s_phi, a third of the current
            // circle's azimuth step, is known. rad_last, phi_last and lum_back keep the previous
            // row for the polar interpolation.
            int beg = 1;
            int checky = 0;
            double rad_last = 0;
            double lum_back = 0;
            phi_last = 0;
            s_phi = 0;

            // azimuths and luminances of the last circle of data
            Vector<Double> deg = new Vector<>();
            Vector<Double> lum = new Vector<>();

            // used in the interpolation to the regular grid ...
            Vector<Double> zv = new Vector<>();
            Vector<Double> xv = new Vector<>();
            Vector<Double> yv = new Vector<>();

            double beg0 = 0;
            int check = 0;
            // ray = 90 is the radius of the outer data circle. scale_ is the grid step, and kappa
            // sets the inverse-distance exponent 1/kappa = 5.
            final double ray = 90;
            final double pi = Math.PI;
            double xa, ya, xb, yb;
            double scale_ = 0.02; // step of the output grid
            double kappa = 0.2;
            double xh, yh;

            while ((actline = br.readLine()) != null) {
                st = new StringTokenizer(actline);
                if (st.hasMoreTokens()) {
                    try {
                        rad = Double.parseDouble(st.nextToken());
                        fi0 = Double.parseDouble(st.nextToken());
                        s = Double.parseDouble(st.nextToken());
                        // For example, azimuths 0, 6, ..., 354 followed by 0 start a new circle at
                        // that 0.
                        if (fi0 < beg0) {
                            //new circle begining
                            deg.clear();
                            lum.clear();
                        }
                        deg.add(fi0);
                        lum.add(s);
                        beg0 = fi0;
                        zv.add(s);
                        if (s < lumx_min) {
                            lumx_min = s;
                        }
                        if (s > lumx_max) {
                            lumx_max = s;
                        }
                        // Trace: on a circle's first row rad differs from rad_last, so checky ends
                        // at 0 whatever s_phi was set to. On its second row s_phi becomes step /
                        // 3, e.g. 2 for a 6-degree step, and checky stays 1 for the rest of that
                        // circle.
                        if (beg == 0 && checky == 0) {
                            s_phi = (fi0 - phi_last) / 3.0;
                            checky = 1;
                        }
                        if (beg == 1) {
                            beg = 0;
                        }
                        // A row on another circle than the previous one starts a new azimuth step.
                        check = (rad == rad_last) ? 1 : 0;
                        if (check == 0) {
                            checky = 0;
                        }

                        if (!hammer) {
                            // Polar mapping: x = rad·cos(azimuth) and y = rad·sin(azimuth),
                            // written y first. rad 45 at azimuth 90 gives x ≈ 0 and y = 45.
                            xa = rad * Math.cos(2 * pi * fi0 / 360);
                            ya = rad * Math.sin(2 * pi * fi0 / 360);
                            bw.write(ya + "   " + xa + "   " + Math.log10(s));
                            bw.newLine();

                            /* Interpolation: two points between the previous and the current azimuth */
                            if (checky == 1) {
                                // Two extra points are placed one and two thirds of a step back,
                                // with values blended linearly. With s_phi 2 at azimuth 12, the
                                // point at 10 gets 2/3 of the current value plus 1/3 of the
                                // previous one; the point at 8 gets the reverse.
                                xa = rad * Math.cos(2 * pi * (fi0 - s_phi) / 360);
                                ya = rad * Math.sin(2 * pi * (fi0 - s_phi) / 360);
                                bw.write(ya + "   " + xa + "   " + Math.log10(s * 2.0 / 3.0 + lum_back * 1.0 / 3.0));
                                bw.newLine();
                                xb = rad * Math.cos(2 * pi * (fi0 - 2.0 * s_phi) / 360);
                                yb = rad * Math.sin(2 * pi * (fi0 - 2.0 * s_phi) / 360);
                                bw.write(yb + "   " + xb + "   " + Math.log10(s * 1.0 / 3.0 + lum_back * 2.0 / 3.0));
                                bw.newLine();
                            }
                            rad_last = rad;
                            phi_last = fi0;
                            lum_back = s;
                        } else {
                            // azimuth relative to the observer's direction of view
                            double phi = fi0 - (direction - 180);
                            if (phi < 0) phi += 360;
                            if (phi > 360) phi -= 360;
                            // Teta is (90 - rad) degrees in radians. rad 90 maps to Teta 0, the
                            // bottom edge where the horizon points are also placed, and rad 0 maps
                            // to Teta π/2, the top at y = 1.
                            xh = hammer_x((ray - rad) / 180 * pi, (phi - 180) * pi / 180);
                            yh = hammer_y((ray - rad) / 180 * pi, (phi - 180) * pi / 180);
                            xv.add(xh);
                            yv.add(yh);
                        }
                    } catch (NumberFormatException e) {
                        //skip the line
                    }
                }
            }
            br.close();

            if (!hammer) {
                // fill the corners of the square plot outside the data circle with the last circle of data
                for (rad = ray; rad < ray * Math.sqrt(2); rad += 5) {
                    for (int i = 0; i < deg.size(); i++) {
                        xa = rad * Math.cos(deg.get(i) / 180 * pi);
                        ya = rad * Math.sin(deg.get(i) / 180 * pi);
                        if (xa >= -ray && xa <= ray && ya >= -ray && ya <= ray) {
                            bw.write(ya + "   " + xa + "   " + Math.log10(lum.get(i)));
                            bw.newLine();
                        }
                    }
                }
            } else {
                // add the last circle of data as points on the horizon
                for (int i = 0; i < deg.size(); i++) {
                    double az = deg.get(i) - (direction - 180);
                    if (az < 0) az += 360;
                    if (az > 360) az -= 360;
                    xa = hammer_x(0, (az - 180) * pi / 180);
                    ya = hammer_y(0, (az - 180) * pi / 180);
                    xv.add(xa);
                    yv.add(ya);
                    zv.add(lum.get(i));
                }
                deg.clear();
                lum.clear();
                // interpolation onto the regular grid of the Hammer projection
                for (double x = -2; x <= 2.0000001; x += scale_) {
                    for (double y = 0.055555; y <= 1.0000001; y += scale_) {
                        double vysledok = GetSmoothVal(x, y, kappa, xv, yv, zv);
                        bw.write(x + "   " + y + "   " + Math.log10(vysledok) + "   " + direction);
                        bw.newLine();
                    }
                }
            }
            bw.close();
            // The temporary file replaces the old result only after it has been fully written and
            // closed.
            File fres;
            if (hammer)
                fres = new File(ctsarea.datapath + "/results/results_hammer.dat");
            else
                fres = new File(ctsarea.datapath + "/results/results_polar.dat");
            if (fres.exists()) fres.delete();
            tmpf.renameTo(fres);
            System.out.println("Results converted successfully");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Angles are in radians. x reaches ±2 at Teta 0, Lambda ±π: 2·1·1/√(1+0) = 2, which matches
     * the grid's x range.
     */
    double hammer_x(double Teta, double Lambda) {
        // (Lambda, Teta) -> (x,y)
        return 2*Math.cos(Teta)*Math.sin(Lambda/2)/(Math.sqrt(1+(Math.cos(Teta))*Math.cos(Lambda/2)));
    }
    /**
     * At Teta π/2, y = 1/√1 = 1, the top of the grid. At Teta 0, y is 0 for any Lambda.
     */
    double hammer_y(double Teta, double Lambda) {
        // (Lambda, Teta) -> (x,y)
        return Math.sin(Teta)/(Math.sqrt(1+(Math.cos(Teta))*Math.cos(Lambda/2)));
    }

    // Shepard (inverse distance weighted) interpolation of zv at the point (x, y)
    double GetSmoothVal(double x, double y, double k, Vector<Double> xv, Vector<Double> yv, Vector<Double> zv) {
        double sp, spz, s;
        sp = 0;
        spz = 0;
        s = 0;
        for (int ii=0; ii < xv.size(); ii++) {
            // The weight is 1/d^(1/k). With k = 0.2 the exponent is 5, so a point at distance 0.1
            // weighs 10^5 and one at 0.2 weighs 3125, 32 times less. The result is the weighted
            // mean of zv.
            s = 1 / Math.pow((Math.sqrt((x - xv.get(ii))*(x - xv.get(ii)) + (y - yv.get(ii))*(y - yv.get(ii)))),1/k);
            sp += s;
            spz += s * zv.get(ii);
        }
        return spz/sp;
    }

    /**
     * The shared chooser is reconfigured on each call. The data path switches to the chosen folder
     * before copying. If that folder already has entries, the old path is restored and nothing is
     * copied; otherwise the project keeps working in the new folder afterwards.
     */
    void ArchiveProject() {
        filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        filechooser.setDialogType(JFileChooser.SAVE_DIALOG);
        filechooser.setApproveButtonText("Select");
        filechooser.setDialogTitle("Create/select an empty folder");
        int returnVal = filechooser.showSaveDialog(this);
        if ( returnVal == JFileChooser.APPROVE_OPTION) {
            File datapathold = ctsarea.datapath;
            ctsarea.datapath = filechooser.getSelectedFile();
            System.out.println("Folder " + ctsarea.datapath + " selected for project data");
            // Copy the directories
            try {
                if ((ctsarea.datapath.list() != null) && (ctsarea.datapath.list().length != 0)) {
                    System.out.println("Directory " + ctsarea.datapath + "/results is not empty, operation aborted");
                    ctsarea.datapath = datapathold;
                    JOptionPane.showMessageDialog(new JFrame(), "Problem: Selected directory allready contains data. \nChoose another directory or delete its content." , "Directory is not empty", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // A folder name typed in the chooser is created here.
                ctsarea.datapath.mkdirs();
                // The eight subfolders are copied one by one. An IOException escaping
                // copyDirectory skips the remaining folders and is printed, and the "Copied" line
                // is logged either way.
                copyDirectory(datapathold + "/results", ctsarea.datapath + "/results");
                copyDirectory(datapathold + "/aerosols", ctsarea.datapath + "/aerosols");
                copyDirectory(datapathold + "/cefs", ctsarea.datapath + "/cefs");
                copyDirectory(datapathold + "/cities", ctsarea.datapath + "/cities");
                copyDirectory(datapathold + "/clouds", ctsarea.datapath + "/clouds");
                copyDirectory(datapathold + "/horizons", ctsarea.datapath + "/horizons");
                copyDirectory(datapathold + "/lights", ctsarea.datapath + "/lights");
                copyDirectory(datapathold + "/perception", ctsarea.datapath + "/perception");
            } catch (IOException ie) {
                ie.printStackTrace();
            }
            System.out.println("Copied: " + datapathold + " to " + ctsarea.datapath);
        }
    }


    /**
     * Returns false without copying when the target folder exists and is not empty. Files.walk
     * visits each directory before its contents, so copying a directory first creates it empty and
     * its files can then go into it. Each destination is the target path plus the source path with
     * the source prefix removed. A failure on a single file is printed and the walk continues.
     */
    public static boolean copyDirectory(String sourceDirectoryLocation, String destinationDirectoryLocation)
            throws IOException {
        File targetDir = new File(destinationDirectoryLocation);
        if ((targetDir != null) && (targetDir.list() != null) && (targetDir.list().length != 0)) {
            return false;
        }
        try (Stream<Path> walk = Files.walk(Paths.get(sourceDirectoryLocation))) {
            walk.forEach(source -> {
                Path destination = Paths.get(destinationDirectoryLocation, source.toString()
                        .substring(sourceDirectoryLocation.length()));
                try {
                    Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }
        return true;
    }

    /**
     * Works depth-first: children are deleted before their folder, because File.delete only
     * removes empty directories. The return value reflects only the final delete of the folder
     * itself.
     */
    public boolean deleteDirectory(File directoryToBeDeleted) {
        File[] allContents = directoryToBeDeleted.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                deleteDirectory(file);
            }
        }
        return directoryToBeDeleted.delete();
    }

    
    /**
     * A folder counts as a project only if results/MSNsR_v6.cfg exists; otherwise the previous
     * data path is restored. All data are reread from the new path and every city is switched on.
     * The saved configuration is applied last, so its settings win over the defaults.
     */
    void LoadArchivedProject() {
        filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        filechooser.setDialogType(JFileChooser.OPEN_DIALOG);
        filechooser.setApproveButtonText("Select");
        filechooser.setDialogTitle("Open the folder containing project data");
        int returnVal = filechooser.showOpenDialog(this);
        if ( returnVal == JFileChooser.APPROVE_OPTION) {
            File datapathold = ctsarea.datapath;
            ctsarea.datapath = filechooser.getSelectedFile();
            System.out.println("Folder " + ctsarea.datapath + " selected for loading archived project data");
            File fi = new File(ctsarea.datapath + "/results/MSNsR_v6.cfg");
            if (!fi.exists()) {
                System.out.println("Directory " + ctsarea.datapath + "/results doesn't containt project data, operation aborted");
                ctsarea.datapath = datapathold;
                JOptionPane.showMessageDialog(new JFrame(), "Problem: Selected directory doesn't contain project data. \nChoose another directory.", "Invalid directory selected", JOptionPane.ERROR_MESSAGE);
                return;
            }
            //load the parameters data
            ctsarea.readCefs();
            ctsarea.readSpectra();
            ctsarea.readHorizonts();
            ctsarea.readAsymmetries();
            ctsarea.readAlbedos();
            ctsarea.readClouds();
            ctsarea.readPerceptions();
            ctsarea.readCities(viewer);
            ctsarea.SwitchAllCities(true);
            ctsarea.findLambdaInterval();
            ctsarea.readConfiguration();
            viewer.repaint();
            System.out.println("Loading of archived project from " + ctsarea.datapath + " finished");
        }
    }
}
