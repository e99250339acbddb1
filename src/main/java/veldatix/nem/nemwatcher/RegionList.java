/*
 * Offers the five regions as an implicit list. Selecting one creates an empty results form and a
 * ProgressForm that starts downloading that region's CSV file. Back returns to the main menu.
 */
package veldatix.nem.nemwatcher;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class RegionList extends List implements CommandListener {
	private static final String[] regionNames = {
		"Snowy 30 Min",
		"NSW 30 Min",
		"VIC 30 Min",
		"SA 30 Min",
		"QLD 30 Min"
	};

	/**
	 * Parallel to regionNames by index, so both arrays must keep the same order and length. For
	 * example, "VIC 30 Min" at index 2 fetches GRAPH_30VIC1.CSV.
	 */
	private static final String[] regionFiles = {
		"GRAPH_30SNOWY1.CSV",
		"GRAPH_30NSW1.CSV",
		"GRAPH_30VIC1.CSV",
		"GRAPH_30SA1.CSV",
		"GRAPH_30QLD1.CSV"
	}; 

	public RegionList() {
		super("", Choice.IMPLICIT, regionNames, null);
		try {
			initCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initCommands() throws Exception {
		setCommandListener(this);
		addCommand(new Command("Back", Command.BACK, 1));
	}

	public void commandAction(Command command, Displayable displayable) {
		// Any command other than Back, including the implicit list's select command, is treated as
		// choosing the highlighted entry.
		if (command.getCommandType() == Command.BACK) {
			Display.getDisplay(NemWatcherMidlet.instance).setCurrent(NemWatcherMidlet.mainMenu);
		} else {
			List list = (List)displayable;
			String label = list.getString(list.getSelectedIndex());
			// The index is recovered by matching the label text against regionNames.
			for (int index = 0; index < regionNames.length; index++)
				if (label.equals(regionNames[index])) {
					// Initially create the form that is to be displayed upon successful
					// download of the data
					ReturnableForm resultForm = new ReturnableForm(regionNames[index], this);
					// Now show the progress form which eventually leads to the result form
					// if successful
					ProgressForm progress = new ProgressForm (this, resultForm, regionFiles[index]);
					Display.getDisplay(NemWatcherMidlet.instance).setCurrent(progress);
					// Stops after the first matching region, so at most one download starts per
					// selection.
					return;
				}
		}
	}
}
