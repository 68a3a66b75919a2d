/*
 * Tests MainActivity's static calls against a started MainActivity that has a valid expansion
 * file. loadFile looks in the language folder first, then in "files", and converts some message
 * files to UTF-8; decodeString does that conversion and refuses malformed input. The other tests
 * cover save files, HTTP requests that finish on another thread and are polled for, raw textures,
 * font drawing, the text entry dialog and links opened as view intents.
 */
package com.valvirio.android_googleplay.ffl_gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest
{
	/**
	 * The instance started before each test; tests use it for its application info, its edit field
	 * and the intents it starts.
	 */
	MainActivity main;

	@Before
	public void start() throws Exception
	{
		Host.writeObb(Host.validObb());
		main = Host.startMain().get();
	}

	static void write(String path, byte[] data) throws Exception
	{
		// Paths are relative to MainActivity's storage path, and parent folders are created first,
		// so "en.lproj/a.bin" works on an empty folder.
		File file = new File(MainActivity.getStoragePath(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** A message file with one message of one page, in the layout that decodeString reads and writes. */
	static byte[] msd(String text, String charset)
	{
		// Example: "café" in windows-1252 is 4 bytes, so the file is 34 bytes; in UTF-8 the é
		// takes 2 bytes and the file is 35 bytes.
		byte[] bytes = text.getBytes(Charset.forName(charset));
		// Little-endian, and the two spare bytes at the end stay zero after the text.
		ByteBuffer msd = ByteBuffer.allocate(30 + bytes.length).order(ByteOrder.LITTLE_ENDIAN);
		// Bytes 8 to 11 hold 1, byte 20 holds 1, bytes 24 to 27 hold 28 and the text starts at
		// offset 28, right after these fields.
		msd.putInt(8, 1).put(20, (byte) 1).putInt(24, 28).position(28);
		return msd.put(bytes).array();
	}

	@Test
	public void loadFileReadsLanguageFolderFirstAndConvertsMessages() throws Exception
	{
		write("en.lproj/a.bin", "en".getBytes());
		write("files/a.bin", "files".getBytes());
		write("files/b.bin", "files".getBytes());
		// a.bin exists in both folders and en.lproj wins for the default language; b.bin exists
		// only in files, so loadFile falls back there.
		assertEquals("en", new String(MainActivity.loadFile("a.bin")));
		assertEquals("files", new String(MainActivity.loadFile("b.bin")));
		assertNull(MainActivity.loadFile("c.bin"));
		assertArrayEquals("files".getBytes(), MainActivity.readStorageFile("files/b.bin"));
		assertNull(MainActivity.readStorageFile("files/c.bin"));
		// The pack name is built as main, the version code 113, the package name and the obb
		// extension.
		assertEquals("main.113.com.valvirio.android_googleplay.ffl_gp.obb", new String(MainActivity.getPackFileName()));

		// The same bytes under two names: m.msd comes back converted from windows-1252 to UTF-8,
		// while e.msd comes back unchanged, so only the name decides whether loadFile converts.
		write("files/m.msd", msd("caf\u00e9", "windows-1252"));
		write("files/e.msd", msd("caf\u00e9", "windows-1252"));
		assertArrayEquals(msd("caf\u00e9", "UTF-8"), MainActivity.loadFile("m.msd"));
		assertArrayEquals(msd("caf\u00e9", "windows-1252"), MainActivity.loadFile("e.msd"));
		// Language 0 reads ja.lproj and converts its messages from Shift_JIS.
		MainActivity.setLanguage(0);
		write("ja.lproj/m.msd", msd("\u30c6\u30b9\u30c8", "Shift_JIS"));
		assertArrayEquals(msd("\u30c6\u30b9\u30c8", "UTF-8"), MainActivity.loadFile("m.msd"));
		// With language 6, text that is already UTF-8 comes back from decodeString byte for byte.
		MainActivity.setLanguage(6);
		assertArrayEquals(msd("\u6d4b", "UTF-8"), MainActivity.decodeString(msd("\u6d4b", "UTF-8")));
	}

	@Test
	public void malformedMessagesAreRefused()
	{
		byte[] msd = msd("abc", "UTF-8");
		// The text offset now points to byte 100, past the end of the 33-byte file.
		msd[24] = 100;
		assertNull(MainActivity.decodeString(msd));
		msd = msd("abc", "UTF-8");
		// The two zero bytes that end the text are replaced, so the text has no end inside the
		// file.
		msd[msd.length - 2] = msd[msd.length - 1] = 'x';
		assertNull(MainActivity.decodeString(msd));
		// A file of 15 bytes is too short even to hold the fields above.
		assertNull(MainActivity.decodeString(new byte[15]));
		msd[8] = 3;
		assertNull(MainActivity.decodeString(msd));
	}

	@Test
	public void saveFileRoundTrips()
	{
		// from target 24, files that other apps may read are refused
		main.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		// A new save file of size 4 reads back with each byte holding its own index.
		assertTrue(MainActivity.createSaveFile("save.dat", 4));
		assertArrayEquals(new byte[] {0, 1, 2, 3}, MainActivity.readSaveFile("save.dat"));
		// Saving two bytes replaces the whole file: the result is {9, 8}, not {9, 8, 2, 3}.
		assertTrue(MainActivity.saveSaveFile("save.dat", new byte[] {9, 8}));
		assertArrayEquals(new byte[] {9, 8}, MainActivity.readSaveFile("save.dat"));
		assertNull(MainActivity.readSaveFile("none.dat"));
	}

	/**
	 * The request runs while isConnecting stays true, so the result is polled for every 10 ms, up
	 * to 500 times or about 5 s, before the buffer is read.
	 */
	static byte[] fetch(boolean utf8, String url, String post) throws Exception
	{
		if (utf8)
		{
			MainActivity.http2data_c(url, post);
		}
		else
		{
			MainActivity.http2data(url, post);
		}
		for (int i = 0; i < 500 && MainActivity.isConnecting(); i++)
		{
			Thread.sleep(10);
		}
		assertFalse(MainActivity.isConnecting());
		return MainActivity.getConnectResultBuffer();
	}

	@Test
	public void httpGetAndPost() throws Exception
	{
		// Port 0 lets the system choose a free port; the handler answers with the method, the
		// Content-Type header and the body, so the test sees what was sent.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes())).getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try
		{
			for (boolean utf8 : new boolean[] {false, true})
			{
				// A null post body makes a GET with no Content-Type and no body; a body makes a
				// form-encoded POST, and both calls behave the same.
				assertEquals("GET null ", new String(fetch(utf8, url, null)));
				assertEquals("POST application/x-www-form-urlencoded a=1&b=2", new String(fetch(utf8, url, "a=1&b=2")));
				assertTrue(MainActivity.isConnectSuccess() && !MainActivity.isConnectError());
			}
		}
		finally
		{
			server.stop(0);
		}
		int closed;
		// The socket is opened only to get a free port and closed at once, so nothing listens
		// there and the request must fail with a null buffer and the error flag.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closed = socket.getLocalPort();
		}
		assertNull(fetch(false, "http://127.0.0.1:" + closed + "/", null));
		assertTrue(MainActivity.isConnectError() && !MainActivity.isConnectSuccess());
	}

	@Test
	public void rawTexturesDecode()
	{
		// Width, height and the ARGB colour of the first and last pixels of each raw texture; id
		// 0, for example, is 12 by 16, so its array holds 2 + 192 ints.
		int[][] expected = {{12, 16, 0xFF3366CC}, {16, 12, 0xFFE6C619}, {16, 16, 0xFFD03060}};
		for (int id = 0; id < 3; id++)
		{
			int[] pixels = MainActivity.loadRawResourceTexture(id);
			assertEquals(expected[id][0], pixels[0]);
			assertEquals(expected[id][1], pixels[1]);
			assertEquals(2 + pixels[0] * pixels[1], pixels.length);
			assertEquals(expected[id][2], pixels[2]);
			assertEquals(expected[id][2], pixels[pixels.length - 1]);
		}
		// Only ids 0 to 2 exist, so 3 and -1 give null.
		assertNull(MainActivity.loadRawResourceTexture(3));
		assertNull(MainActivity.loadRawResourceBuffer(-1));
	}

	@Test
	public void fontDrawsText()
	{
		int height = MainActivity.getFontHeight(24);
		assertTrue(height > 0);
		// The result holds the width, then the height, then height × height pixels, so its pixel
		// area is square whatever the width; at least one pixel must be set.
		int[] pixels = MainActivity.drawFont("W", 0xFFFFFFFF, 24, 0);
		assertTrue(pixels[0] > 0);
		assertEquals(height, pixels[1]);
		assertEquals(2 + height * height, pixels.length);
		boolean drawn = false;
		for (int i = 2; i < pixels.length; i++)
		{
			drawn |= pixels[i] != 0;
		}
		assertTrue(drawn);
	}

	@Test
	public void editTextGivesTypedOrDefaultText()
	{
		// "name" is the default text and 5 the longest text taken; eight typed characters come
		// back cut to "abcde".
		MainActivity.createEditText("name", 5);
		assertTrue(MainActivity.isEditTextExec());
		main.m_EditText.setText("abcdefgh");
		Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(MainActivity.isEditTextExec());
		assertEquals("abcde", MainActivity.getEditText());

		MainActivity.createEditText("name", 5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		main.m_EditText.setText("other");
		// The negative button throws the typed text away and leaves the default.
		Host.click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("name", MainActivity.getEditText());

		MainActivity.createEditText("name", 5);
		// Cancelling the dialog also gives the default and ends the edit, as the exec flag shows.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Host.idle();
		assertFalse(MainActivity.isEditTextExec());
		assertEquals("name", MainActivity.getEditText());
	}

	@Test
	public void webLinksOpenViewIntents()
	{
		// Both calls start an ACTION_VIEW intent; webTo passes its URL on unchanged.
		MainActivity.webTo("https://example.org/page");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/page", intent.getDataString());
		MainActivity.webToContentPage();
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
	}
}
