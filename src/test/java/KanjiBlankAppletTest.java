/*
 * Starts the applet as a host would, with a stub that supplies the datafile and size parameters
 * and a page URL inside a temporary directory, so the relative datafile name resolves to the file
 * written there. After init on the event thread it checks the cell size and the loaded words, then
 * presses Enter through the focus manager and answers the input box. Answering the selected first
 * word with 日本 fills entries 1 and 2, so the second word reads 本日.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The applet, started as its host starts it: parameters and the page's URL come from the stub. */
@SuppressWarnings("deprecation")
@Timeout(60)
class KanjiBlankAppletTest {
	@TempDir
	File dir;
	
	@Test
	void initLoadsTheDataFileAndTakesAnswers() throws Exception {
		// One row of two words sharing entries 1 and 2, both entries still unset.
		Files.writeString(new File(this.dir, "q.csv").toPath(), "[1][2],[2][1],\n\n□,□,\n1,2,\n");
		Map<String, String> params = Map.of("datafile", "q.csv", "size", "30");
		URL page = new File(this.dir, "page.htm").toURI().toURL();
		KanjiBlankApplet applet = new KanjiBlankApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return page; }
			public URL getCodeBase() { return page; }
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		SwingUtilities.invokeAndWait(applet::init);
		KanjiBlankPanel panel = applet.puzzleField;
		assertEquals(30, panel.getCellSize());
		assertEquals("[2][1]", panel.puzzleData.getWords(1));
		// redispatchEvent hands the key to the panel directly, without needing real keyboard
		// focus.
		Answers.run(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(panel,
			new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED)), "日本");
		assertEquals("本日", panel.puzzleData.getWords(1));
	}
}
