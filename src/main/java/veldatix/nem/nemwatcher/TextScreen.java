package veldatix.nem.nemwatcher;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

// Screen with a text message and a Back to menu button
public class TextScreen extends Form implements CommandListener {
	private final Command backCommand;
	private final StringItem messageItem;

	/**
	 * Back always returns to the main menu, not to the screen that opened this one.
	 */
	public TextScreen(String title, String message) {
		// Create the form
		super(title);
		// Create the message item
		messageItem = new StringItem(null, message);
		append(messageItem);
		// Create the back command
		backCommand = new Command("Back", Command.BACK, 1);
		addCommand(backCommand);
		// Handle the commands in this form
		setCommandListener(this);
	}

	// CommandListener implementation, returns to the main menu
	public void commandAction(Command command, Displayable displayable) {
		// Matched by identity; this is the form's only command.
		if (command == backCommand) {
			Display.getDisplay(NemWatcherMidlet.instance).setCurrent(NemWatcherMidlet.mainMenu);
        	}
	}
}
