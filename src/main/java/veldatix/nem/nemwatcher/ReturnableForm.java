/*
 * A form with a single Back command that redisplays the screen given at construction and ignores
 * other commands. RegionList passes itself, so results lead back to the list.
 */
package veldatix.nem.nemwatcher;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// Form that automatically returns to the specified screen upon a Back command
public class ReturnableForm extends Form implements CommandListener {
    private Displayable returnScreen;
	public ReturnableForm(String title, Displayable returnScreen) {
		super(title);
		this.returnScreen = returnScreen;
		setCommandListener(this);
		addCommand (new Command("Back", Command.BACK, 1));
	}
	
	public void commandAction (Command command, Displayable displayable) {
		if (command.getCommandType() == Command.BACK) {
			Display.getDisplay(NemWatcherMidlet.instance).setCurrent(returnScreen);
		}
	}
}
