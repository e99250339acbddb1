package veldatix.nem.nemwatcher;

// Device details shown on the Support screen
public class DeviceInfo {
	static final String platform = System.getProperty("microedition.platform");
	/**
	 * Read once when the class loads, so the splash canvas must already exist.
	 */
	static int screenWidth = NemWatcherMidlet.splashCanvas.getWidth();
	static int screenHeight = NemWatcherMidlet.splashCanvas.getHeight();
}
