/*
 * Entry point and shared state for the application. The constructor records the instance and
 * creates the splash canvas, and startApp shows it. startApp then reads the descriptor properties
 * with built-in defaults and finally builds and shows the main menu. Other screens reach the
 * Display, menu, canvas and strings through these static fields.
 */
package veldatix.nem.nemwatcher;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NemWatcherMidlet extends MIDlet {
	// Constants
    static final boolean debugMode = false;
    static final boolean verbose = false;
	// Global variables
	static NemWatcherMidlet instance;
	static SplashCanvas splashCanvas;
	static MainMenu mainMenu;
    static String csvUrl, appName, appVersion, appDescription, vendor;

    // Constructor
	public NemWatcherMidlet() {
		instance = this;
		splashCanvas = new SplashCanvas();
        }
  	
	public void startApp() {
        if (splashCanvas.image != null)
            Display.getDisplay(this).setCurrent(splashCanvas);
        else
            Display.getDisplay(this).setCurrent (new Alert("", "The splash image in .png format is not supported on this phone", null, null));

        // Read the app properties in .jad or .jar manifest
        csvUrl = instance.getAppProperty("CSV-URL");
        // Every property below falls back to a default when absent, so screens built from these
        // strings never see null.
        if (csvUrl == null) csvUrl = "http://www.nemmco.com.au/mms/GRAPHS/"; // default

        vendor = instance.getAppProperty("MIDlet-Vendor");
        if (vendor == null) vendor = "example software"; // default

        appName = instance.getAppProperty("MIDlet-Name");
        if (appName == null) appName = "NEMWatcher"; // default

        appVersion = instance.getAppProperty("MIDlet-Version");
        if (appVersion == null) appVersion = "0.2"; // default

        appDescription = instance.getAppProperty("MIDlet-Description");
        if (appDescription == null) appDescription = "Use the NEMWatcher application to keep track of current and predicted Price and Demand in all regions of the Australian National Electricity Market (NEM)."; // default

		// Now initilise menu that is set when user clicks Back
		mainMenu = new MainMenu();		
		// The menu is created only after all properties are read, because its constructor appends
		// appName and appVersion.
		Display.getDisplay(this).setCurrent(mainMenu);
	}
	
	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) {
		mainMenu = null;
	}
	
	/**
	 * notifyDestroyed does not call destroyApp, so it is called here first to release the menu.
	 */
	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
