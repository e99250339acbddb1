package veldatix.nem.nemwatcher;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

// Retrieves the data over the Internet, displays a progress gauge and then shows the data
public class ProgressForm extends Form implements CommandListener, Runnable {
    private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    private final Displayable previous;
    /**
     * Set by commandAction and polled by run every 30 ms.
     */
    private volatile boolean cancelled = false;
    private Gauge gauge;
    private DataFetcher fetcher;
	private ReturnableForm resultForm;

    /**
     * Starts two threads, the fetch and this form's poller; previous is shown on cancel or error,
     * resultForm on success.
     */
    public ProgressForm(Displayable previous, ReturnableForm resultForm, String csvPath) {
        super("Progress");

        this.previous = previous;
		this.resultForm = resultForm;

        append ("Downloading data...");

        // Create the progress gauge; it is only shown and sized once the
        // amount of data to transfer is known
        gauge = new Gauge("", false, 1, 0);

        // Add the Cancel command available prior to data display
        setCommandListener(this);
        addCommand(cancelCommand);

        // Fire off the thread to load the graph data from the Internet
        fetcher = new DataFetcher(csvPath);
        fetcher.start();

        // And finally start this thread for UI management to show 
        // the gauge and then the results when the data is available
        new Thread(this).start();
    }

    public void run() {
        boolean needToAddGauge = true;
        // totalLength stays 0 when the server sends no length, so the gauge is then never shown.
        while (!fetcher.done && !cancelled) {
            if (fetcher.totalLength > 0) {
                if (needToAddGauge) {
                    append(gauge);
                    needToAddGauge = false;
                }
                // The maximum is set on every pass because it is known only once the headers
                // arrive.
                gauge.setMaxValue(fetcher.totalLength);
                gauge.setValue(fetcher.bytesRead);
            }
            try {
                // Then pause for a short period of time and the check again
                Thread.sleep(30);
            } catch (Exception e) {
            }

        }
        // Cancel only drops the reference; the fetcher thread keeps running and its result is
        // discarded.
        if (cancelled) {
            fetcher = null;
            Display.getDisplay(NemWatcherMidlet.instance).setCurrent(previous);
        } else if (! fetcher.failed) {
			resultForm.append("Current Interval\n" + fetcher.currentInterval +
				"\nPrice $" + fetcher.currentPrice + 
				"\nDemand " + fetcher.currentDemand + "MW\n");
			resultForm.append("Next Interval\n" + fetcher.nextInterval +
				"\nPrice $" + fetcher.nextPrice + 
				"\nDemand " + fetcher.nextDemand + "MW\n");
            Display.getDisplay(NemWatcherMidlet.instance).setCurrent(resultForm);
		} else {
			Alert alert = new Alert("Error", "There was a problem retrieving data.\n"
				+ "(1) The data may be temporarily unavailable from the website\n(2) Your phone may be having difficulty "
				+ "accessing the Web due to lack of coverage or incorrect GPRS settings.", null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            // The alert stays until dismissed, then previous is shown.
            Display.getDisplay(NemWatcherMidlet.instance).setCurrent(alert, previous);
		}
    }

    public void commandAction(Command command, Displayable d) {
        if (command == cancelCommand) {
            cancelled = true;
        }
    }
}
