/*
 * Tests the library's small helpers one by one: the multi-value IntShortMap, resource and
 * redirecting HTTP connections, PreciseNumber arithmetic and series terms, gradients and clipped
 * RGB drawing, rounding, VectorIterator and the command wrappers. The redirect test runs a local
 * com.sun.net.httpserver server that logs each request.
 */
package smaato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.smaato.soma.Phone;
import com.sun.net.httpserver.HttpServer;

public class UtilitiesTest
{
	@Test
	public void intShortMapKeepsEveryValueAcrossRehash()
	{
		IntShortMap map = new IntShortMap(16);
		for (short v = 0; v < 5; v++)
		{
			// One key put five times keeps all five values, in order, rather than replacing them.
			map.put(-7, v);
		}
		// 3000 more keys take the map far past the 16 it was made with, so the checks below run
		// after rehashing.
		for (int key = 0; key < 3000; key++)
		{
			map.put(key * 31, (short) key);
		}
		IntShortMap.Entry entry = map.getEntry(-7);
		assertEquals(5, entry.valueCount);
		for (int v = 0; v < 5; v++)
		{
			assertEquals(v, entry.values[v]);
		}
		for (int key = 0; key < 3000; key++)
		{
			assertEquals(key, map.getEntry(key * 31).values[0]);
		}
		// 1 is not a multiple of 31 and so was never put.
		assertNull(map.getEntry(1));
		map.clear();
		assertNull(map.getEntry(-7));
	}

	@Test
	public void resourceIsReadAsStreamConnection() throws IOException
	{
		ResourceConnection connection = new ResourceConnection("resource:/smaato/MathUtil.class");
		// Every Java class file begins with 0xCAFEBABE, so this shows the resource's bytes were
		// read.
		assertEquals(0xCAFEBABE, connection.openDataInputStream().readInt());
		connection.close();
		try
		{
			new ResourceConnection("resource:/smaato/Missing.class").openInputStream();
			fail();
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void redirectsAreFollowedWithTheHeaders() throws Exception
	{
		Phone.display();
		final Vector seen = new Vector();
		// Port 0 lets the system pick a free port; the handler records each path with the X-Ad
		// header it received.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			seen.addElement(path + " " + exchange.getRequestHeaders().getFirst("X-Ad"));
			byte[] body = "moved here".getBytes();
			if (path.equals("/nothing"))
				exchange.sendResponseHeaders(404, -1);
			else if (path.equals("/old") || path.equals("/loop"))
			{
				// /old redirects once to /new, while /loop redirects to itself without end.
				exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + server.getAddress().getPort() + (path.equals("/old") ? "/new" : "/loop"));
				exchange.sendResponseHeaders(302, -1);
			}
			else
			{
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
			}
			exchange.close();
		});
		server.start();
		try
		{
			KeyValueBase headers = new KeyValueBase();
			headers.put("X-Ad", "7");
			RedirectingHttpConnection connection = new RedirectingHttpConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/old", headers);
			InputStream in = connection.openInputStream();
			byte[] body = new byte[10];
			assertEquals(10, in.read(body));
			assertEquals("moved here", new String(body));
			assertEquals(200, connection.getResponseCode());
			connection.close();
			// Both requests carried X-Ad: 7, so the headers are sent again after a redirect.
			assertEquals("[/old 7, /new 7]", seen.toString());

			// an error status is answered, not thrown
			assertEquals(404, new RedirectingHttpConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/nothing").getResponseCode());

			// endless redirects, and a server that is not there, end in an IOException
			String[] failing = {"http://127.0.0.1:" + server.getAddress().getPort() + "/loop", "http://127.0.0.1:1/"};
			for (int i = 0; i < failing.length; i++)
			{
				try
				{
					new RedirectingHttpConnection(failing[i]).getResponseCode();
					fail(failing[i]);
				}
				catch (IOException expected)
				{
				}
			}
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void preciseNumberArithmeticAndSeries()
	{
		assertEquals("4.20000000E1", new PreciseNumber(6).multiplyInt(7).toString());
		// 1/6 below ends in 6, not 7, so the ninth significant digit is cut off rather than
		// rounded.
		assertEquals("3.33333333E-1", new PreciseNumber(1).divideInt(3).toString());
		assertEquals("-1.25000000E-1", new PreciseNumber(-1).divideInt(8).toString());
		assertEquals("NaN", new PreciseNumber(1).divideInt(0).toString());
		assertEquals("0.00000000E0", new PreciseNumber(0).multiplyInt(5).toString());

		PreciseNumber.TermSeries factorials = new PreciseNumber().new TermSeries(3);
		assertEquals("1.66666666E-1", factorials.term(3).toString());
		PreciseNumber.TermSeries arcsine = new PreciseNumber().new TermSeries(0);
		// term(2) is asked for before term(1), so a term must not depend on earlier calls; 1/6 and
		// 3/40 are the x^3 and x^5 coefficients of the arcsine series.
		assertEquals("7.50000000E-2", arcsine.term(2).toString());
		assertEquals("1.66666666E-1", arcsine.term(1).toString());
		assertEquals("-3.33333333E-1", new PreciseNumber().new TermSeries(1).term(1).toString());
		assertEquals("NaN", new PreciseNumber().new TermSeries(9).term(1).toString());
	}

	@Test
	public void gradientRunsBetweenItsColours()
	{
		// Both ends are included: blue goes 0, 0x55, 0xAA, 0xFF in steps of 255 / 3 = 85. One step
		// gives only the start colour with its 0x80 alpha, and zero steps give an empty array.
		assertArrayEquals(new int[] {0xFF000000, 0xFF000055, 0xFF0000AA, 0xFF0000FF}, GraphicsUtils.createGradient(0xFF000000, 0xFF0000FF, 4));
		assertArrayEquals(new int[] {0x80FF0000}, GraphicsUtils.createGradient(0x80FF0000, 0xFF0000FF, 1));
		assertEquals(0, GraphicsUtils.createGradient(0, 1, 0).length);
	}

	@Test
	public void rgbIsDrawnOnlyInsideTheClip() throws Exception
	{
		Phone.display();
		Image image = Image.createImage(10, 10);
		Graphics g = image.getGraphics();
		int[] rgb = new int[100];
		for (int i = 0; i < rgb.length; i++)
		{
			// For i up to 99, i * 0x020301 stays below 2^24, so every source pixel is opaque with
			// its own colour.
			rgb[i] = 0xFF000000 | (i * 0x020301);
		}
		g.setClip(2, 3, 4, 4);
		// Drawn at x = -1, so screen pixel x shows source pixel x + 1; outside the 4×4 clip at
		// (2,3) the new image must stay white.
		GraphicsUtils.drawClippedRGB(rgb, -1, 0, 10, 10, false, g);
		int[] drawn = new int[100];
		image.getRGB(drawn, 0, 10, 0, 0, 10, 10);
		for (int y = 0; y < 10; y++)
		{
			for (int x = 0; x < 10; x++)
			{
				boolean inside = x >= 2 && x < 6 && y >= 3 && y < 7;
				assertEquals(x + "," + y, inside ? rgb[y * 10 + x + 1] : 0xFFFFFFFF, drawn[y * 10 + x]);
			}
		}
	}

	@Test
	public void roundsHalvesAwayFromZero()
	{
		assertEquals(3, MathUtil.round(2.5));
		// Unlike Math.round, which gives -2 here, halves are rounded away from zero.
		assertEquals(-3, MathUtil.round(-2.5));
		assertEquals(2, MathUtil.round(2.49));
	}

	@Test
	public void vectorIteratorWalksAgainAfterReset()
	{
		Vector elements = new Vector();
		elements.addElement("a");
		elements.addElement("b");
		VectorIterator cursor = new VectorIterator(elements);
		StringBuffer walked = new StringBuffer();
		for (int pass = 0; pass < 2; pass++)
		{
			while (cursor.advance())
			{
				walked.append(cursor.current());
			}
			// reset rewinds the cursor so the second pass walks both elements again, and walking
			// leaves the vector unchanged.
			cursor.reset();
		}
		assertEquals("abab", walked.toString());
		assertEquals(2, elements.size());
	}

	@Test
	public void commandWrappersDeliverEachCommandOnce() throws Exception
	{
		Phone.display();
		final Vector heard = new Vector();
		Command command = new Command("Go", Command.OK, 1);
		new AsyncCommandListener((c, item) -> heard.addElement("item " + c.getLabel())).commandAction(command, null);
		new CommandDispatcher((c, screen) -> heard.addElement("screen " + c.getLabel())).commandAction(command, null);
		// Delivery is awaited for up to 100 × 20 ms = 2 s, then 100 ms more, so a second delivery
		// of either command would push the count above 2.
		for (int i = 0; heard.size() < 2 && i < 100; i++)
		{
			Thread.sleep(20);
		}
		Thread.sleep(100);
		assertEquals(2, heard.size());
		assertTrue(heard.contains("item Go") && heard.contains("screen Go"));
	}
}
