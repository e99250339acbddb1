package veldatix.nem.nemwatcher;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows the bundled logo centred on screen; any command returns to the main menu.
 */
public class SplashCanvas extends Canvas implements CommandListener {
    private final Command backCommand = new Command("Back", Command.BACK, 1);
    private static SplashCanvas instance;
    /**
     * Static and null when loading failed; callers check it before showing this canvas.
     */
    public static Image image;
    public SplashCanvas() {
        instance = this;
        // Load the splash image
        image = loadImage("/veldatix/nem/nemwatcher/Logo_MIDP1.0.png");
        setCommandListener(this);
        addCommand(backCommand);
    }

    public void paint(Graphics g) {
    	int width = instance.getWidth();
    	int height = instance.getHeight();
	int imageWidth = image.getWidth();
	int imageHeight = image.getHeight();
	// Centres the image, e.g. width 176 and image width 100 gives x = 38.
	int x = (width - imageWidth) / 2;
	int y = (height - imageHeight) / 2;
        if (image != null)  g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

	public void commandAction(Command command, Displayable d) {
		// Every command returns to the menu because Back is the only one added.
		Display.getDisplay(NemWatcherMidlet.instance).setCurrent(NemWatcherMidlet.mainMenu);
    	}

	// Load the specified image, or return null if it cannot be loaded
	private Image loadImage(String name) {
		Image image = null;
		try {
			// An IOException leaves image null.
			image = Image.createImage(name);
		} catch (IOException e) {
		}
		return image;
	}
}
