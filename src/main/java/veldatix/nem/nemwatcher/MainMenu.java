/*
 * Holds the application's main menu: six commands are attached to one Form, and commandAction
 * sends each to another screen. Show Data opens a region list built once in the constructor, and
 * Splash shows the shared splash canvas. Support, About and Help each build a fresh TextScreen.
 * Construction reads static fields of NemWatcherMidlet, so those must be set first, as startApp
 * does before creating this menu.
 */
package veldatix.nem.nemwatcher;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// The main menu invoked when the user presses the Back button
public class MainMenu extends Form implements CommandListener {
	private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private final Command showDataCommand = new Command("Show Data", Command.ITEM, 2);
	private final Command splashCommand = new Command("Splash", Command.ITEM, 3);
	private final Command supportCommand = new Command("Support", Command.ITEM, 4);
	private final Command helpCommand = new Command("Help", Command.HELP, 5);
	private final Command aboutCommand = new Command("About", Command.ITEM, 6);
	/**
	 * Created once per menu, so every Show Data selection reuses the same list and its current
	 * selection.
	 */
	private final RegionList regionList;

	public MainMenu() {
		super(NemWatcherMidlet.appName);
		regionList = new RegionList();
		// Failures while building are only printed, so the form still exists even if it is
		// incomplete.
		try {
			buildMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void buildMenu() throws Exception {
		setCommandListener(this);
		addCommand(exitCommand);
		addCommand(showDataCommand);
		addCommand(splashCommand);
		addCommand(supportCommand);
		addCommand(helpCommand);
		addCommand(aboutCommand);
        append(NemWatcherMidlet.appName + "\nversion " + NemWatcherMidlet.appVersion);
	}
	
	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			NemWatcherMidlet.exitApp();
		} else if (command == splashCommand) {
			// image is static and null when the PNG failed to load; setCurrent with an Alert
			// returns to this menu once the alert is dismissed.
			if (NemWatcherMidlet.splashCanvas.image != null)
				Display.getDisplay(NemWatcherMidlet.instance).setCurrent(NemWatcherMidlet.splashCanvas);
			else
				Display.getDisplay(NemWatcherMidlet.instance).setCurrent (new Alert("", "The splash image in .png format is not supported on this phone", null, null));
		} else if (command == supportCommand) {
			// DeviceInfo's static fields are initialised on first use here, reading the size of
			// the splash canvas.
			TextScreen support = new TextScreen("Support", "Firmware : " + DeviceInfo.platform + "\nDisplay : " + DeviceInfo.screenWidth + "x" + DeviceInfo.screenHeight + " pixels");
			Display.getDisplay(NemWatcherMidlet.instance).setCurrent(support);
		} else if (command == aboutCommand) {
			TextScreen about = new TextScreen("About", NemWatcherMidlet.appName + "\n(c)2002 example software\nAuthor : Alex Sample\nemail : alex@mail.example");
			Display.getDisplay(NemWatcherMidlet.instance).setCurrent(about);
		} else if (command == helpCommand) {
			TextScreen help = new TextScreen("Help", NemWatcherMidlet.appDescription);
			Display.getDisplay(NemWatcherMidlet.instance).setCurrent(help);
		} else if (command == showDataCommand) {
			// Commands are matched by identity, so only the instances created by this form are
			// recognised.
			Display.getDisplay(NemWatcherMidlet.instance).setCurrent(regionList);
		}
	}
}
