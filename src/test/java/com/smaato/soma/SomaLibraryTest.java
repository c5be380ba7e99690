/*
 * Drives the single SomaLibrary instance through the calls an application makes: configuring it,
 * synchronizing and fetching banners for adspace 7, painting them on a BannerCanvas and in a form
 * item, and opening an ad through the callback. The server side is checked through adRequests,
 * which keeps only the reqAd.jsp lines from Phone.requests(). A test usually drains those lines
 * first and then looks for query values such as numads or views. The tests share lib, callback and
 * firstRequest and build on one another, so the banners one test caches, views or stores decide
 * what the next one requests.
 */
package com.smaato.soma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import smaato.BannerAdLibrary;
import smaato.BannerView;
import smaato.UserIdStore;

/**
 * The ad library as an application joins it, against the ad server's stand-in. The library is
 * one instance per JVM, so the tests run in name order on it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SomaLibraryTest
{
	/**
	 * These go into every ad request; job08 matches them literally as pub=1 adspace=7.
	 */
	private static final long PUBLISHER = 1;
	private static final long ADSPACE = 7;
	/**
	 * Has no alpha byte because pixel masks alpha away, so colours read back compare equal to it.
	 */
	private static final int GREEN = 0x00FF00;

	private static Display display;
	private static final Callback callback = new Callback();
	private static SomaLibrary lib;
	/** The stand-in's line for the library's first request. */
	private static String firstRequest;

	/** The application's callback, recording what the library asks of it. */
	private static final class Callback implements SomaActionCallback
	{
		/**
		 * Holds every URL passed to platformRequest, the refused ones included; tests compare its
		 * size before and after a command to count the requests that command caused.
		 */
		final Vector requests = new Vector();
		int destroyed;
		/**
		 * This is the value platformRequest returns; in MIDP a true result means the application
		 * must exit first, and job05 expects destroyApp to follow.
		 */
		boolean exitFirst;
		/**
		 * Makes platformRequest throw after recording the URL, to check that a refused request
		 * neither exits the application nor escapes handleCommand.
		 */
		boolean refuse;

		public boolean platformRequest(String url) throws ConnectionNotFoundException
		{
			requests.addElement(url);
			if (refuse)
			{
				throw new ConnectionNotFoundException(url);
			}
			return exitFirst;
		}

		public void destroyApp(boolean unconditional)
		{
			destroyed++;
		}

		public Display getDisplay()
		{
			return display;
		}
	}

	/** A game screen: green below the banner, recording its input. */
	private static final class TestCanvas extends BannerCanvas
	{
		final Vector events = new Vector();
		/**
		 * Stays -1 until paintScreen runs, so job03 can tell a missing call from a real height.
		 */
		int bannerHeight = -1;

		TestCanvas(BannerItem banner)
		{
			super(banner);
		}

		public void paintScreen(int height, Graphics g)
		{
			bannerHeight = height;
			g.setColor(GREEN);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		public boolean handleKeyPressed(int keyCode, int gameAction)
		{
			events.addElement("key " + keyCode + " " + gameAction);
			return true;
		}

		public boolean handlePointerPressed(int x, int y)
		{
			events.addElement("pointer " + x + "," + y);
			return true;
		}
	}

	@BeforeClass
	public static void startPhone() throws Exception
	{
		display = Phone.display();
	}

	/** The stand-in's lines for ad requests since the last call, one a line. */
	private static String adRequests() throws Exception
	{
		StringBuffer lines = new StringBuffer();
		Vector all = Phone.requests();
		for (int i = 0; i < all.size(); i++)
		{
			// Image and click requests also reach the server; leaving them out keeps tests that
			// expect an empty string from being disturbed.
			if (((String) all.elementAt(i)).indexOf("reqAd.jsp") >= 0)
			{
				lines.append(all.elementAt(i)).append('\n');
			}
		}
		return lines.toString();
	}

	private static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		// getRGB gives ARGB, so the mask on the next line drops the alpha and colours compare as
		// 0xRRGGBB.
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void job01_configure() throws Exception
	{
		try
		{
			SomaLibrary.getInstance();
			fail("not configured yet");
		}
		catch (RegistrationException expected)
		{
		}
		try
		{
			SomaLibrary.getInstance(PUBLISHER, ADSPACE, null, null, callback, false);
			fail("null display");
		}
		catch (IllegalArgumentException expected)
		{
		}
		// The first valid call creates the instance; the calls after it, with or without the last
		// argument, must return that same object.
		lib = SomaLibrary.getInstance(PUBLISHER, ADSPACE, null, display, callback, false);
		assertSame(lib, SomaLibrary.getInstance());
		assertSame(lib, SomaLibrary.getInstance(PUBLISHER, ADSPACE, null, display, callback));
	}

	@Test
	public void job02_liveModeSwitchesServer() throws Exception
	{
		adRequests();
		lib.startManualSynchronization(ADSPACE);
		// Kept for job08: this request was made before the library had a user id, so its line
		// names the id the server handed out.
		firstRequest = adRequests();
		assertTrue(firstRequest.indexOf(" /wap/reqAd.jsp ") > 0);
		lib.setServerLiveMode(true);
		lib.startManualSynchronization(ADSPACE);
		// Switched back at once so later requests, such as the POST job08 expects, go to /wap/
		// again.
		lib.setServerLiveMode(false);
		assertTrue(adRequests().indexOf(" /oapi/reqAd.jsp ") > 0);
	}

	@Test
	public void job03_bannerOnCanvas() throws Exception
	{
		BannerItem banner = lib.getBanner(ADSPACE);
		Image ad = (Image) banner.getDescription().getData();
		assertEquals(ad.getWidth(), banner.getWidth());
		assertEquals(ad.getHeight(), banner.getHeight());

		TestCanvas canvas = new TestCanvas(banner);
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(screen.getGraphics());
		assertEquals(banner.getHeight(), canvas.bannerHeight);
		// The centre of the banner row on screen must match the centre of the ad image, while the
		// row two pixels below the banner shows the green that paintScreen filled.
		assertEquals(pixel(ad, ad.getWidth() / 2, ad.getHeight() / 2), pixel(screen, canvas.getWidth() / 2, banner.getHeight() / 2));
		assertEquals(GREEN, pixel(screen, canvas.getWidth() / 2, banner.getHeight() + 2));

		final Vector heard = new Vector();
		Command other = new Command("Other", Command.SCREEN, 1);
		canvas.addCommand(other);
		canvas.setCommandListener((c, d) -> heard.addElement(c));
		int asked = callback.requests.size();
		// The banner's own command must cause exactly one platformRequest with the ad's target and
		// must not reach the application's listener; the other command reaches only the listener.
		Phone.choose(canvas, banner.getCommand());
		assertEquals(asked + 1, callback.requests.size());
		assertEquals(banner.getDescription().getAction().getTarget(), callback.requests.lastElement());
		assertTrue(heard.isEmpty());
		Phone.choose(canvas, other);
		assertEquals(other, heard.elementAt(0));
		assertEquals(asked + 1, callback.requests.size());

		// KEY_NUM5 is 53 in MIDP, so the expected text reads key 53 with game action 0.
		canvas.keyPressed(Canvas.KEY_NUM5);
		canvas.pointerPressed(3, 4);
		assertEquals("[key 53 0, pointer 3,4]", canvas.events.toString());
	}

	@Test
	public void job04_bannerInForm() throws Exception
	{
		BannerItem banner = lib.getBanner(ADSPACE);
		BannerCustomItem item = lib.getBannerAsCustomItem(ADSPACE);
		assertEquals(banner.getWidth(), item.getPrefContentWidth(-1));
		assertEquals(banner.getHeight(), item.getPrefContentHeight(-1));
		Image painted = Image.createImage(banner.getWidth(), banner.getHeight());
		item.paint(painted.getGraphics(), banner.getWidth(), banner.getHeight());
		// A new mutable image is white, so a centre pixel that is not white shows that paint drew
		// the banner.
		assertNotEquals(0xFFFFFF, pixel(painted, banner.getWidth() / 2, banner.getHeight() / 2));

		int asked = callback.requests.size();
		Phone.choose(item, banner.getCommand());
		assertEquals(asked + 1, callback.requests.size());
		assertTrue(((String) callback.requests.lastElement()).matches("http://.*/ad/click\\?id=\\d+"));
	}

	private BannerItem banner(String actionType, String target, Command command)
	{
		BannerDescription description = new BannerDescription(1, "IMG", true, "L1", 0, Long.MAX_VALUE, 1, new BannerAction(actionType, "acc", target, "src"));
		BannerItem item = new BannerView(Image.createImage(4, 4), description);
		item.setCommand(command);
		// Setting lib as the parent is this item's only link to the library; job05 then sees
		// handleCommand reach callback.
		item.setParent(lib);
		return item;
	}

	@Test
	public void job05_openTheAd() throws Exception
	{
		Command open = new Command("Open", Command.ITEM, 1);
		BannerItem link = banner("LINK", "http://click.example/1", open);
		int asked = callback.requests.size();
		callback.destroyed = 0;

		// A command that is not the banner's own is not handled and makes no request.
		assertFalse(link.handleCommand(new Command("Other", Command.ITEM, 1)));
		assertTrue(link.handleCommand(open));
		assertEquals("http://click.example/1", callback.requests.lastElement());
		assertEquals(0, callback.destroyed);

		// With exitFirst set, a successful request must be followed by destroyApp, so destroyed
		// goes from 0 to 1.
		callback.exitFirst = true;
		assertTrue(link.handleCommand(open));
		assertEquals(1, callback.destroyed);

		callback.refuse = true;
		// A refused request still counts as handled, but destroyed stays at 1 because no exit was
		// asked for.
		assertTrue(link.handleCommand(open));
		assertEquals(1, callback.destroyed);
		callback.refuse = false;
		callback.exitFirst = false;

		// A CALL action is not handled and makes no request, so the three LINK calls above, the
		// refused one included, give asked + 3.
		assertFalse(banner("CALL", "tel:123", open).handleCommand(open));
		assertEquals(asked + 3, callback.requests.size());
	}

	@Test
	public void job06_manualSynchronizationFillsCache() throws Exception
	{
		lib.startManualSynchronization(ADSPACE);
		// With no cache size set yet, one synchronization asks for three ads, and the three
		// getBanner calls are then served without another request.
		assertTrue(adRequests().indexOf(" numads=3 ") > 0);
		for (int i = 0; i < 3; i++)
		{
			lib.getBanner(ADSPACE);
		}
		assertEquals("", adRequests());
	}

	@Test
	public void job07_rotationAndRestart() throws Exception
	{
		lib.startManualSynchronization(ADSPACE);
		adRequests();
		// Seven banners from three: the ids rise for the first three and then repeat with period
		// three, so ids[0] is handed out at calls 0, 3 and 6 and the other two twice each.
		long[] ids = new long[7];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = lib.getBanner(ADSPACE).getDescription().getId();
		}
		assertEquals("", adRequests());
		assertTrue(ids[0] < ids[1] && ids[1] < ids[2]);
		for (int i = 3; i < ids.length; i++)
		{
			assertEquals(ids[i - 3], ids[i]);
		}

		// the first banner is used up; a restarted library finds the others in the record store
		SomaLibrary restarted = new BannerAdLibrary();
		// This instance is built directly, not through getInstance; with a cache of one it must
		// give ids[1] from the record store without any request.
		restarted.setNumberOfCachedBanners(1);
		assertEquals(ids[1], restarted.getBanner(ADSPACE).getDescription().getId());
		assertEquals("", adRequests());

		// two banners left active, fewer than the three wanted: the next banner is a new one
		assertTrue(lib.getBanner(ADSPACE).getDescription().getId() > ids[2]);
		// Only ids[1] and ids[2] remain, fewer than three, so lib synchronizes again and gets an
		// id above ids[2].
		assertTrue(adRequests().indexOf(" numads=3 ") > 0);
	}

	@Test
	public void job07_bannerWithoutAccountingIsStored() throws Exception
	{
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		// Accounting and source are null, so write and read must cope with null strings and still
		// keep the target; by name order this runs before job07_rotationAndRestart.
		new BannerDescription(1, "IMG", true, "L1", 0, Long.MAX_VALUE, 1, new BannerAction("LINK", null, "http://click.example/1", null)).write(new DataOutputStream(stored));
		BannerDescription read = new BannerDescription();
		read.read(new DataInputStream(new ByteArrayInputStream(stored.toByteArray())));
		assertEquals("http://click.example/1", read.getAction().getTarget());
	}

	@Test
	public void job08_userIdAndAccounting() throws Exception
	{
		long user = UserIdStore.load().getUserId();
		// The first request carried an empty user=, and the id named in that line must be the one
		// UserIdStore now holds.
		assertTrue(firstRequest, firstRequest.matches("GET \\S+ pub=1 adspace=7 user= .* new-user=" + user + "\\s*"));
		lib.startManualSynchronization(ADSPACE);
		lib.getBanner(ADSPACE);
		lib.getBanner(ADSPACE);
		adRequests();
		lib.startManualSynchronization(ADSPACE);
		String request = adRequests();
		// The two getBanner calls since the last synchronization are reported here as views=2 in a
		// POST carrying the stored user id.
		assertTrue(request, request.startsWith("POST /wap/reqAd.jsp pub=1 adspace=7 user=" + user + " numads=3 offline=true views=2"));
	}

	@Test
	public void job09_callersConnector() throws Exception
	{
		final Vector opened = new Vector();
		lib.setSomaConnector(new SomaConnector()
		{
			public InputStream open(String url) throws IOException
			{
				opened.addElement(url);
				return Connector.openInputStream(url);
			}

			public void close(String url)
			{
			}
		});
		lib.startManualSynchronization(ADSPACE);
		// Reset at once so that later tests do not use this connector.
		lib.setSomaConnector(null);
		assertTrue(adRequests().indexOf(" offline=false ") > 0);
		// Three URLs, one per ad of numads=3, with an image URL first: the ad images were fetched
		// through the given connector.
		assertEquals(3, opened.size());
		assertTrue(((String) opened.elementAt(0)).matches("http://.*/ad/image\\?id=\\d+&w=\\d+"));
	}

	@Test
	public void job10_serverError() throws Exception
	{
		try
		{
			lib.startManualSynchronization(0);
			fail("the server refuses adspace 0");
		}
		catch (SynchronizationException e)
		{
			// The message joins the server's status and its description: error, then adspace 0 is
			// not valid.
			assertEquals("error: adspace 0 is not valid", e.getMessage());
		}
	}

	@Test
	public void job11_settings() throws Exception
	{
		lib.setNumberOfCachedBanners(5);
		lib.setBannerBackgroundColor(0xFF0000);
		BannerItem banner = lib.getBanner(ADSPACE);
		assertTrue(adRequests().indexOf(" numads=5 ") > 0);
		// The strip is 20 pixels wider than the banner, so its edge at (2,2) is expected to show
		// the red background and its middle the ad.
		Image strip = Image.createImage(banner.getWidth() + 20, banner.getHeight());
		banner.paint(0, 0, strip.getWidth(), banner.getHeight(), strip.getGraphics());
		assertEquals(0xFF0000, pixel(strip, 2, 2));
		assertNotEquals(0xFF0000, pixel(strip, strip.getWidth() / 2, 2));
	}
}
