/*
 * Runs the MIDlet end to end inside MicroEmulator's headless host, against a local HTTP server
 * whose response status and body the tests set through static fields. start boots the server and
 * the emulator once, then points the MIDlet's CSV URL at the server. Each test begins on the main
 * menu and moves between screens by calling each screen's own command listener, then polls the
 * display until the expected screen class is current. A latch can hold a response after its first
 * byte, so the progress screen can be seen while a download is still running.
 */
package veldatix.nem.nemwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import com.sun.net.httpserver.HttpServer;

// The MIDlet's screens, started in MicroEmulator's headless host, in a fixed order; Exit is checked
// after all tests.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NemWatcherMidletTest {
	/**
	 * The emulator reads this descriptor through --propertiesjad, and jad() reads it too, so
	 * expected titles and texts come from the same file.
	 */
	private static final String JAD = "src/main/resources/NEMWatcher.jad";
	private static final String HEADER = "REGION,SETTLEMENTDATE,TOTALDEMAND,RRP,PERIODTYPE\n";
	/**
	 * Volatile because the test thread and the server's handler thread both read and write these
	 * fields: tests set body and status, and the handler records the requested path.
	 */
	private static volatile String requestedPath, body;
	private static volatile int status;
	/**
	 * When null, the handler sends the whole body at once; otherwise it stops after one byte until
	 * the latch is counted down.
	 */
	private static volatile CountDownLatch gate;
	private static int serverPort;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back once the emulator is up.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requestedPath = exchange.getRequestURI().getPath();
			// With ASCII text the byte count equals body.length(), which the cancel test compares
			// with the gauge maximum.
			byte[] bytes = body.getBytes("US-ASCII");
			// A positive length sends a fixed Content-Length, even for the 404 case, so the MIDlet
			// always sees the body size.
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			if (gate != null) {
				// Send one byte, then stall until the test lets the rest go
				out.write(bytes, 0, 1);
				out.flush();
				try {
					gate.await();
				} catch (InterruptedException e) {
				}
				out.write(bytes, 1, bytes.length - 1);
			} else {
				out.write(bytes);
			}
			out.close();
		});
		server.start();
		// Set before the emulator starts so no window is opened.
		System.setProperty("java.awt.headless", "true");
		// A phone keeps no pool of finished connections; the host's Java would
		System.setProperty("http.keepAlive", "false");
		// Record stores stay in memory, and the MIDlet is loaded from the test classpath. main
		// returns before the MIDlet has built its menu, hence the wait below.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
			NemWatcherMidlet.class.getName(), "--propertiesjad", JAD});
		waitFor(() -> NemWatcherMidlet.mainMenu != null);
		serverPort = server.getAddress().getPort();
		// Screens append a file name to this URL, for example VIC 30 Min becomes
		// /GRAPH_30VIC1.CSV.
		NemWatcherMidlet.csvUrl = "http://127.0.0.1:" + serverPort + "/";
	}

	@Before
	public void showMainMenu() throws Exception {
		// Resets state a previous test may have left, such as the 404 status or a latch.
		status = HttpConnection.HTTP_OK;
		gate = null;
		// Shown directly so each test starts from the menu wherever the last one ended.
		Display.getDisplay(NemWatcherMidlet.instance).setCurrent(NemWatcherMidlet.mainMenu);
		await(MainMenu.class);
	}

	@Test
	public void startShowsMainMenuFromJad() throws Exception {
		MainMenu menu = await(MainMenu.class);
		assertEquals(jad("MIDlet-Name"), menu.getTitle());
		assertEquals(jad("MIDlet-Name") + "\nversion " + jad("MIDlet-Version"), text(menu, 0));
	}

	@Test
	public void showDataShowsCurrentAndNextInterval() throws Exception {
		// Per the expected texts, the last TRADE row (10:30) is the current interval and the first
		// PD row (11:00) is the next, so the 10:00 and 11:30 rows must not appear.
		body = HEADER + "VIC1,2026/12/17 10:00:00,5000.1,40.50,TRADE\n"
			+ "VIC1,2026/12/17 10:30:00,5100.2,41.50,TRADE\n"
			+ "VIC1,2026/12/17 11:00:00,5200.3,42.50,PD\n"
			+ "VIC1,2026/12/17 11:30:00,5300.4,43.50,PD\n";
		fire(await(MainMenu.class), "Show Data");
		pick("VIC 30 Min");
		ReturnableForm result = await(ReturnableForm.class);
		assertEquals("/GRAPH_30VIC1.CSV", requestedPath);
		assertEquals("VIC 30 Min", result.getTitle());
		assertEquals("Current Interval\n2026/12/17 10:30:00\nPrice $41.50\nDemand 5100.2MW\n", text(result, 0));
		assertEquals("Next Interval\n2026/12/17 11:00:00\nPrice $42.50\nDemand 5200.3MW\n", text(result, 1));
		fire(result, "Back");
		fire(await(RegionList.class), "Back");
		await(MainMenu.class);
	}

	@Test
	public void cancelReturnsToRegionList() throws Exception {
		body = HEADER + "SA1,2026/12/17 10:00:00,1400.0,50.00,TRADE\nSA1,2026/12/17 10:30:00,1500.0,55.00,PD\n";
		// Set before the request so the handler stalls after its first byte.
		gate = new CountDownLatch(1);
		try {
			fire(await(MainMenu.class), "Show Data");
			pick("SA 30 Min");
			ProgressForm progress = await(ProgressForm.class);
			// The gauge is sized from Content-Length and shows the byte received so far
			waitFor(() -> progress.size() == 2 && ((Gauge) progress.get(1)).getMaxValue() == body.length()
				&& ((Gauge) progress.get(1)).getValue() == 1);
			fire(progress, "Cancel");
			await(RegionList.class);
		} finally {
			// Always released: with the default executor one stuck handler would block every later
			// request to the server.
			gate.countDown();
		}
	}

	@Test
	public void failedOrUnusableDownloadShowsErrorThenRegionList() throws Exception {
		// Cases in order: a 404 reply, a header with one TRADE row and no PD row, no header line,
		// a TRADE row with missing fields, and a PD row with missing fields.
		String[] bodies = {
			"Not found",
			HEADER + "NSW1,2026/12/17 10:00:00,7000.0,30.00,TRADE\n",
			"NSW1,2026/12/17 10:30:00,7100.0,31.00,PD\nNSW1,2026/12/17 10:00:00,7000.0,30.00,TRADE\n",
			HEADER + "NSW1,2026/12/17 10:00:00,TRADE\nNSW1,2026/12/17 10:30:00,7100.0,31.00,PD\n",
			HEADER + "NSW1,2026/12/17 10:00:00,7000.0,30.00,TRADE\nNSW1,2026/12/17 10:30:00,PD\n"
		};
		// Each OK on the alert returns to the region list, so the loop can pick the region again
		// without going back through the menu.
		fire(await(MainMenu.class), "Show Data");
		for (int i = 0; i < bodies.length; i++) {
			status = (i == 0) ? HttpConnection.HTTP_NOT_FOUND : HttpConnection.HTTP_OK;
			body = bodies[i];
			pick("NSW 30 Min");
			Alert alert = await(Alert.class);
			// The body is the failure message, so a failing assertion shows which case it was.
			assertEquals(body, "Error", alert.getTitle());
			fire(alert, "OK");
			await(RegionList.class);
		}
		// Every download closed its connection before its screen showed
		assertEquals(0, openConnections());
	}

	@Test
	public void splashShowsLogoUntilACommand() throws Exception {
		fire(await(MainMenu.class), "Splash");
		SplashCanvas splash = await(SplashCanvas.class);
		assertNotNull(SplashCanvas.image);
		fire(splash, "Back");
		await(MainMenu.class);
	}

	@Test
	public void supportShowsPlatformAndDisplaySize() throws Exception {
		fire(await(MainMenu.class), "Support");
		TextScreen support = await(TextScreen.class);
		// Expected values come from the emulator's platform name and its default 176x176 device.
		assertEquals("Firmware : MicroEmulator-2.0\nDisplay : 176x176 pixels", text(support, 0));
	}

	@Test
	public void helpShowsDescription() throws Exception {
		fire(await(MainMenu.class), "Help");
		assertEquals(jad("MIDlet-Description"), text(await(TextScreen.class), 0));
	}

	@Test
	public void aboutShowsName() throws Exception {
		fire(await(MainMenu.class), "About");
		assertTrue(text(await(TextScreen.class), 0).startsWith(jad("MIDlet-Name") + "\n(c)"));
	}

	@AfterClass
	public static void exitDestroysMidlet() throws Exception {
		// Called on the menu directly, because after the last test any screen may be current.
		fire(NemWatcherMidlet.mainMenu, "Exit");
		assertNull(NemWatcherMidlet.instance);
		assertNull(NemWatcherMidlet.mainMenu);
		// The host took the notice and went back to its launcher
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	/**
	 * Descriptor lines have the form "Key: value". A missing key gives null, which then fails the
	 * comparing assertion.
	 */
	private static String jad(String key) throws Exception {
		for (String line : Files.readAllLines(Paths.get(JAD)))
			if (line.startsWith(key + ": ")) return line.substring(key.length() + 2);
		return null;
	}

	// Connections to the test server that the MIDlet still holds open
	private static long openConnections() throws IOException {
		// /proc/net/tcp writes ports as four uppercase hex digits, so port 8080 is matched as
		// ":1F90". Field 2 is the remote address, so only client sockets to the server match.
		// Field 9 is the inode, which is 0 for sockets no process owns any more, such as those in
		// TIME_WAIT.
		String port = String.format(":%04X", serverPort);
		try (Stream<String> tcp = Files.lines(Paths.get("/proc/net/tcp"));
				Stream<String> tcp6 = Files.lines(Paths.get("/proc/net/tcp6"))) {
			return Stream.concat(tcp, tcp6).map(line -> line.trim().split("\\s+"))
				.filter(f -> f[2].endsWith(port) && !f[9].equals("0"))
				.count();
		}
	}

	private static String text(Form form, int index) {
		return ((StringItem) form.get(index)).getText();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times, 20 ms apart, about ten seconds, then asserts the condition once
		// more so a timeout fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	private static <T> T await(Class<T> type) throws InterruptedException {
		waitFor(() -> type.isInstance(Display.getDisplay(NemWatcherMidlet.instance).getCurrent()));
		return type.cast(Display.getDisplay(NemWatcherMidlet.instance).getCurrent());
	}

	// Fires the screen's command with this label through the screen's own listener
	private static void fire(Displayable screen, String label) throws Exception {
		// getCommands and getCommandListener are not public, so both are reached by reflection on
		// the emulator's Displayable.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector) commands.invoke(screen))
			if (((Command) command).getLabel().equals(label)) {
				fire(screen, (Command) command);
				return;
			}
		throw new AssertionError("no command " + label);
	}

	private static void fire(Displayable screen, Command command) throws Exception {
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		// commandAction runs on the test thread. Any screen change it causes is still checked with
		// await.
		listener.setAccessible(true);
		((CommandListener) listener.invoke(screen)).commandAction(command, screen);
	}

	// Selects a region in the implicit list, as the select key does
	private static void pick(String region) throws Exception {
		List list = await(RegionList.class);
		// Every entry with the matching label is selected; if none matches, the earlier selection
		// stays.
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(region)) list.setSelectedIndex(i, true);
		// An implicit list reports a selection with SELECT_COMMAND, so firing it does what the
		// select key does.
		fire(list, List.SELECT_COMMAND);
	}
}
