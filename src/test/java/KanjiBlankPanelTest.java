/*
 * Drives the puzzle panel of a fresh frame through synthetic key and mouse events and checks the
 * data, selection and title that result. Each test builds its frame on the event thread, and load,
 * key and mouse are the only ways the tests change the board. Key input goes through Answers.run,
 * which gets any dialog answers, and the result is compared with the expected prompt texts. The
 * last test renders pages into an image and checks where pixels land.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Selecting, typing and moving on the board with keys and mouse, and printing it. */
@Timeout(60)
class KanjiBlankPanelTest {
	KanjiBlankFrame frame;
	KanjiBlankPanel panel;
	
	@BeforeEach
	void open() throws Exception {
		SwingUtilities.invokeAndWait(() -> this.frame = new KanjiBlankFrame());
		// The panel is read after invokeAndWait returns, so the frame is fully built by then.
		this.panel = this.frame.puzzleField;
	}
	
	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(this.frame::dispose);
	}
	
	void load(String... lines) throws Exception {
		// A false result from setLoadString fails the test at once instead of leaving a
		// half-loaded board.
		SwingUtilities.invokeAndWait(() -> assertTrue(this.panel.setLoadString(lines)));
	}
	
	List<String> key(int code, Object... answers) throws Exception {
		// フォーカスの無い画面でも，フォーカス管理を通さずにパネルへ届ける
		return Answers.run(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(this.panel,
			new KeyEvent(this.panel, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)), answers);
	}
	
	// セル(x, y)の中央をマウスで操作
	void mouse(int id, int x, int y) throws Exception {
		// Cell x sits at pixel size + x * size, so with a cell size of 30, cell (2, 0) is hit at
		// (90, 30).
		int size = this.panel.getCellSize();
		Answers.run(() -> this.panel.dispatchEvent(new MouseEvent(this.panel, id, 0,
			id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
			size + x * size, size + y * size, 1, false, MouseEvent.BUTTON1)));
	}
	
	void drag(int fromX, int fromY, int toX, int toY) throws Exception {
		// Press, drag, release in this order; the drag event carries BUTTON1_DOWN_MASK so it
		// counts as a left-button drag.
		this.mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY);
		this.mouse(MouseEvent.MOUSE_DRAGGED, toX, toY);
		this.mouse(MouseEvent.MOUSE_RELEASED, toX, toY);
	}
	
	@Test
	void editModeTypingMakesNumberedOverlapCharacters() throws Exception {
		this.frame.menuItemEdit.doClick();
		this.mouse(MouseEvent.MOUSE_PRESSED, 1, 1);
		this.key(KeyEvent.VK_ENTER, "日本");
		this.key(KeyEvent.VK_DOWN);
		this.key(KeyEvent.VK_ENTER, "本日");
		this.key(KeyEvent.VK_DOWN);
		this.key(KeyEvent.VK_ENTER, "日光");
		KanjiBlankData data = this.panel.puzzleData;
		assertEquals(List.of('本', '日'), data.overlapChar);
		// Numbers count from 1 into overlapChar: 日 at index 1 is 2, 本 at index 0 is 1, and -1
		// fills unused slots.
		assertArrayEquals(new int[] {2, 1, -1, -1}, data.overlapNum[0]);
		// In the third word 光 is shared with no other word, so it gets 0.
		assertArrayEquals(new int[] {2, 0, -1, -1}, data.overlapNum[2]);
		assertEquals(2, this.panel.coordinate.ovX.size());
		assertEquals("*無題 - KanjiBlankPlayer", this.frame.getTitle());
		this.key(KeyEvent.VK_TAB);
		// An overlap entry takes one character only, so "日本" is refused and the list stays
		// unchanged.
		assertEquals(List.of("重複文字 [1] を入力してください。", "１文字で入力してください。"),
			this.key(KeyEvent.VK_ENTER, "日本"));
		assertEquals(List.of('本', '日'), data.overlapChar);
	}
	
	@Test
	void answerModeFillsSharedCharactersThroughWordsAndTheList() throws Exception {
		this.load("[1][2],[2][1],□,", "", "□,□,");
		this.mouse(MouseEvent.MOUSE_PRESSED, 1, 1);
		List<String> messages = this.key(KeyEvent.VK_ENTER, "日本");
		assertEquals(List.of("熟語を入力してください。"), messages);
		// Both words share [1] and [2], so answering the first word fills the second in reverse
		// order.
		assertEquals("本日", this.panel.puzzleData.getWords(1));
		this.key(KeyEvent.VK_RIGHT);
		this.key(KeyEvent.VK_RIGHT);
		assertEquals(List.of("熟語を入力してください。", "熟語の追加は編集モードで行ってください。"),
			this.key(KeyEvent.VK_ENTER, "山"));
		this.key(KeyEvent.VK_TAB);
		this.key(KeyEvent.VK_ENTER, "");
		// Entering an empty string into overlap [1] clears only that entry; [2] keeps 本.
		assertEquals("[1]本", this.panel.puzzleData.getWords(0));
		this.key(KeyEvent.VK_ENTER);
		assertEquals("[1]本", this.panel.puzzleData.getWords(0));
	}
	
	@Test
	void dragMovesWordsAndEntriesInEditModeOnly() throws Exception {
		this.load("[1][2],□,山川,", "", "日,本,");
		// Answer mode is the default, so this drag leaves the words where they are.
		this.drag(1, 1, 4, 1);
		assertEquals("日本", this.panel.puzzleData.getWords(0));
		this.frame.menuItemEdit.doClick();
		this.drag(1, 1, 7, 1);
		assertEquals("", this.panel.puzzleData.getWords(0));
		assertEquals("日本", this.panel.puzzleData.getWords(2));
		assertEquals(-3, this.panel.coordinate.sel);
		// 下の文字欄へのドロップは何もしない
		this.drag(7, 1, 0, 4);
		assertEquals("日本", this.panel.puzzleData.getWords(2));
		this.drag(0, 4, 1, 4);
		// Dropping the first entry on the second swaps them, while the word still reads 日本 because
		// it is stored by number.
		assertEquals(List.of('本', '日'), this.panel.puzzleData.overlapChar);
		assertEquals("日本", this.panel.puzzleData.getWords(2));
		assertEquals(2, this.panel.coordinate.sel);
	}
	
	@Test
	void printDrawsPageZeroInsideTheImageableArea() throws Exception {
		Paper paper = new Paper();
		paper.setSize(300, 300);
		paper.setImageableArea(50, 60, 100, 100);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		// The page starts white, so any other pixel shows something was drawn.
		g.fillRect(0, 0, 300, 300);
		assertEquals(Printable.PAGE_EXISTS, this.panel.print(image.getGraphics(), format, 0));
		assertEquals(Printable.NO_SUCH_PAGE, this.panel.print(image.getGraphics(), format, 1));
		int inside = 0;
		for(int x = 0; x < 300; x++)
			for(int y = 0; y < 300; y++)
				if(image.getRGB(x, y) != 0xffffffff) {
					// The bounds include the far edge, so a line drawn on the border of the
					// imageable area still passes.
					assertTrue(x >= 50 && x <= 150 && y >= 60 && y <= 160, x + "," + y);
					inside++;
				}
		assertTrue(inside > 0);
	}
}
