/*
 * Opens a fresh KanjiBlankFrame on the event thread for each test and runs menu items through
 * Answers, which answers the modal dialogs they open in order. Results are checked in the panel's
 * data, in the window title, where a leading * marks a changed puzzle, in files written to a
 * temporary directory and in pixels of the painted panel. Boards are loaded through setLoadString,
 * which leaves them unchanged, so tests that need the changed state first run the clear-answers
 * item.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The menu commands of the main window, each run as the menu runs it. */
@Timeout(60)
class KanjiBlankFrameTest {
	/**
	 * Prompt shown before an action would discard a changed puzzle; Answers returns its text.
	 */
	static final String SAVE_PROMPT = "内容が変更されています。\n保存しますか？";
	
	@TempDir
	File dir;
	KanjiBlankFrame frame;
	KanjiBlankPanel panel;
	
	@BeforeEach
	void open() throws Exception {
		// Swing components are created and shown on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			this.frame = new KanjiBlankFrame();
			this.frame.setVisible(true);
		});
		this.panel = this.frame.puzzleField;
	}
	
	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(this.frame::dispose);
	}
	
	List<String> menu(JMenuItem item, Object... answers) throws Exception {
		// doClick runs the item's action as a click would, with the answers used in dialog order.
		return Answers.run(item::doClick, answers);
	}
	
	void load(String... lines) throws Exception {
		// Loading must succeed and leaves the puzzle marked unchanged.
		SwingUtilities.invokeAndWait(() -> assertTrue(this.panel.setLoadString(lines)));
	}
	
	@Test
	void startShowsAnEmptyPuzzleInAnswerMode() throws Exception {
		// main opens a second window, found by scanning all frames for a shown one other than the
		// test's own.
		SwingUtilities.invokeAndWait(() -> KanjiBlankFrame.main(new String[0]));
		for(Frame f : Frame.getFrames()) {
			if(f instanceof KanjiBlankFrame && f != this.frame && f.isShowing()) {
				KanjiBlankFrame started = (KanjiBlankFrame)f;
				KanjiBlankData data = started.puzzleField.puzzleData;
				assertEquals("無題 - KanjiBlankPlayer", started.getTitle());
				assertArrayEquals(new int[] {8, 4, 4}, new int[] {data.height, data.width, data.charMax});
				assertEquals(0, started.puzzleField.puzzleMode);
				// Closing is left to the frame's own handler, which asks about saving.
				assertEquals(WindowConstants.DO_NOTHING_ON_CLOSE, started.getDefaultCloseOperation());
				SwingUtilities.invokeAndWait(started::dispose);
				return;
			}
		}
		fail("no window");
	}
	
	@Test
	void newPuzzleAsksToSaveThenFormatsAndGrowsTheFrame() throws Exception {
		this.load("日本,");
		// Clearing answers marks the loaded puzzle changed and adds * to the title.
		this.menu(this.frame.menuItemClear);
		assertEquals("*無題 - KanjiBlankPlayer", this.frame.getTitle());
		// Declines saving, then fills the new-puzzle dialog and confirms it.
		List<String> messages = this.menu(this.frame.menuItemNew, JOptionPane.NO_OPTION, (Runnable)() -> {
			this.frame.newDialog.spinnerVer.setValue(8);
			this.frame.newDialog.spinnerHor.setValue(6);
			this.frame.newDialog.spinnerCharMax.setValue(6);
			this.frame.newDialog.buttonOk.doClick();
		});
		assertEquals(List.of(SAVE_PROMPT), messages);
		KanjiBlankData data = this.panel.puzzleData;
		assertArrayEquals(new int[] {8, 6, 6}, new int[] {data.height, data.width, data.charMax});
		assertEquals("", data.getWords(0));
		// A new puzzle counts as unchanged, so the * is gone.
		assertEquals("無題 - KanjiBlankPlayer", this.frame.getTitle());
		assertTrue(this.frame.getWidth() > this.panel.getPreferredSize().width);
	}
	
	@Test
	void changeStartsFromTheCurrentSizeAndShowsWhyItIsRefused() throws Exception {
		this.load("日本海,□,", "□,山川,");
		int[] preloaded = new int[3];
		List<String> messages = this.menu(this.frame.menuItemChange, (Runnable)() -> {
			preloaded[0] = (Integer)this.frame.newDialog.spinnerVer.getValue();
			preloaded[1] = (Integer)this.frame.newDialog.spinnerHor.getValue();
			preloaded[2] = (Integer)this.frame.newDialog.spinnerCharMax.getValue();
			this.frame.newDialog.spinnerVer.setValue(1);
			this.frame.newDialog.buttonOk.doClick();
		});
		// The dialog starts from the loaded size: 2 rows, 2 columns and 3 characters for 日本海.
		assertArrayEquals(new int[] {2, 2, 3}, preloaded);
		// One row would drop the second row, which holds 山川.
		assertEquals(List.of("指定の範囲外に熟語が残っています。"), messages);
		messages = this.menu(this.frame.menuItemChange, (Runnable)() -> {
			this.frame.newDialog.spinnerCharMax.setValue(2);
			this.frame.newDialog.buttonOk.doClick();
		});
		// Two characters are too few for 日本海.
		assertEquals(List.of("指定の文字数を超えた熟語があります。"), messages);
		// Both refusals leave the puzzle unchanged.
		assertEquals("無題 - KanjiBlankPlayer", this.frame.getTitle());
		this.menu(this.frame.menuItemChange, (Runnable)() -> {
			this.frame.newDialog.spinnerVer.setValue(3);
			this.frame.newDialog.buttonOk.doClick();
		});
		assertEquals(3, this.panel.puzzleData.height);
		assertEquals("山川", this.panel.puzzleData.getWords(3));
		// The accepted change marks the puzzle changed.
		assertEquals("*無題 - KanjiBlankPlayer", this.frame.getTitle());
	}
	
	@Test
	void openLoadsAFileAndRefusesBadData() throws Exception {
		File good = new File(this.dir, "q.csv"), bad = new File(this.dir, "bad.csv");
		Files.writeString(good.toPath(), "[1]本,本[1],\n\n日,\n1,\n");
		Files.writeString(bad.toPath(), "日本,\n\n日本,\n");
		// A good load reports nothing and the title takes the file name.
		assertEquals(List.of(), this.menu(this.frame.menuItemOpen, good));
		assertEquals("日本", this.panel.puzzleData.getWords(0));
		assertEquals("q.csv - KanjiBlankPlayer", this.frame.getTitle());
		assertEquals(List.of("データが正しくありません。"), this.menu(this.frame.menuItemOpen, bad));
		// The refused file leaves the previous puzzle and title in place.
		assertEquals("本日", this.panel.puzzleData.getWords(1));
		assertEquals("q.csv - KanjiBlankPlayer", this.frame.getTitle());
		File empty = new File(this.dir, "empty.csv");
		Files.writeString(empty.toPath(), "");
		assertEquals(List.of("データが正しくありません。"), this.menu(this.frame.menuItemOpen, empty));
	}
	
	@Test
	void saveAsAddsTheExtensionAsksBeforeOverwritingAndSaveReusesTheName() throws Exception {
		this.load("日本,本日,");
		this.menu(this.frame.menuItemClear);
		// The chosen name p gets .csv added.
		this.menu(this.frame.menuItemSaveAs, new File(this.dir, "p"));
		File saved = new File(this.dir, "p.csv"), other = new File(this.dir, "r.csv");
		assertEquals(this.panel.puzzleData.getSaveString(), Files.readString(saved.toPath()));
		assertEquals("p.csv - KanjiBlankPlayer", this.frame.getTitle());
		// Answers in order: the existing p.csv, No to overwriting, then r.csv in the chooser that
		// opens again.
		List<String> messages = this.menu(this.frame.menuItemSaveAs, saved, JOptionPane.NO_OPTION, other);
		assertEquals(List.of("p.csv は既に存在します。\n上書きしますか？"), messages);
		// Deleted so that Save has to write r.csv again under the kept name.
		other.delete();
		this.menu(this.frame.menuItemSave);
		assertEquals(this.panel.puzzleData.getSaveString(), Files.readString(other.toPath()));
		assertEquals("r.csv - KanjiBlankPlayer", this.frame.getTitle());
		// 空きのない装置への保存は失敗と示され、名前は変わらない
		File full = new File(this.dir, "full.csv");
		// Opening /dev/full succeeds but every write to it fails, so saving through this link
		// fails.
		Files.createSymbolicLink(full.toPath(), new File("/dev/full").toPath());
		messages = this.menu(this.frame.menuItemSaveAs, full, JOptionPane.YES_OPTION);
		assertEquals(List.of("full.csv は既に存在します。\n上書きしますか？", "ファイル書き込みに失敗しました。"), messages);
		assertEquals("r.csv - KanjiBlankPlayer", this.frame.getTitle());
	}
	
	@Test
	void graphicOutputWritesThePanelAsPng() throws Exception {
		this.load("日本,");
		// The .png extension is added to the chosen name.
		this.menu(this.frame.menuItemGraphicOut, new File(this.dir, "board"));
		BufferedImage image = ImageIO.read(new File(this.dir, "board.png"));
		assertEquals(this.panel.getPreferredSize(), new Dimension(image.getWidth(), image.getHeight()));
		// The margin pixel is white; at cell size 26 the first box corner lies at 13 + 26 = 39 in
		// both directions.
		assertEquals(0xffffffff, image.getRGB(0, 0));
		// 最初の枠の左上の角
		assertEquals(0xff000000, image.getRGB(39, 39));
	}
	
	@Test
	void closingAChangedPuzzleCanBeCancelled() throws Exception {
		this.menu(this.frame.menuItemClear);
		// Calls the close handler directly; Cancel at the save prompt keeps the window and the
		// changed flag.
		List<String> messages = Answers.run(() -> this.frame.windowClosing(null), JOptionPane.CANCEL_OPTION);
		assertEquals(List.of(SAVE_PROMPT), messages);
		assertTrue(this.frame.isDisplayable());
		assertTrue(this.panel.checkChanged());
	}
	
	@Test
	void clearAnswersEmptiesEveryOverlapCharacter() throws Exception {
		this.load("[1][2],[2][1],", "", "日,本,");
		this.menu(this.frame.menuItemClear);
		// Clearing unsets entries 日 and 本, so both words show their references again.
		assertEquals("[1][2]", this.panel.puzzleData.getWords(0));
		assertEquals("[2][1]", this.panel.puzzleData.getWords(1));
		assertEquals("*無題 - KanjiBlankPlayer", this.frame.getTitle());
	}
	
	@Test
	void tidyRemovesUnusedAndFoldsSingleUseCharactersAndReports() throws Exception {
		// Entry 3, 川, is set and used once, so it is folded into 山川; entry 4 is used by no word
		// and removed.
		this.load("[1][2],[2][1],山[3],", "", "日,本,川,□,");
		List<String> messages = this.menu(this.frame.menuItemOverlapChar);
		assertEquals(List.of("無使用の重複文字が 1 個あり、削除しました。\n\n単独使用の重複文字が 1 個あり、\n"
			+ "　文字が確定している 1 個を、結合し削除しました。\n"), messages);
		assertEquals(List.of('日', '本'), this.panel.puzzleData.overlapChar);
		assertEquals("山川", this.panel.puzzleData.words[2]);
		// The coordinates were rebuilt for the two remaining entries.
		assertEquals(2, this.panel.coordinate.ovX.size());
	}
	
	@Test
	void sortPutsShorterWordsFirstAndEmptyCellsLast() throws Exception {
		// □ marks an empty slot.
		this.load("日本海,□,本日,");
		this.menu(this.frame.menuItemSort);
		assertEquals("本日", this.panel.puzzleData.getWords(0));
		assertEquals("日本海", this.panel.puzzleData.getWords(1));
		assertEquals("", this.panel.puzzleData.getWords(2));
	}
	
	@Test
	void cellSizeDialogStartsAtTheCurrentSizeAndResizesTheBoard() throws Exception {
		Object[] shown = new Object[1];
		this.menu(this.frame.menuItemSize, (Runnable)() -> {
			shown[0] = this.frame.sizeDialog.spinnerSize.getValue();
			this.frame.sizeDialog.spinnerSize.setValue(40);
			this.frame.sizeDialog.buttonOk.doClick();
		});
		// The dialog opens at the current size 26.
		assertEquals(26, shown[0]);
		assertEquals(40, this.panel.getCellSize());
		// Lets the relayout queued by the size change run first.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(this.panel.getPreferredSize(), this.panel.getSize());
		this.menu(this.frame.menuItemSize, (Runnable)() -> {
			this.frame.sizeDialog.spinnerSize.setValue(60);
			this.frame.sizeDialog.buttonCancel.doClick();
		});
		assertEquals(40, this.panel.getCellSize());
	}
	
	@Test
	void fitFrameShrinksTheWindowToThePuzzle() throws Exception {
		SwingUtilities.invokeAndWait(() -> this.frame.newPuzzle(2, 2, 2));
		assertEquals(600, this.frame.getWidth());
		this.menu(this.frame.menuItemSizeFit);
		// After layout the viewport fits the panel exactly.
		SwingUtilities.invokeAndWait(this.frame::validate);
		assertEquals(new Dimension(0, 0), this.panel.getSizeDifference());
	}
	
	BufferedImage paint() throws Exception {
		// TYPE_INT_RGB has no alpha, so the translucent tints show as blended colours.
		BufferedImage image = new BufferedImage(this.panel.getWidth(), this.panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> this.panel.paint(image.getGraphics()));
		return image;
	}
	
	int redPixels() throws Exception {
		BufferedImage image = this.paint();
		int count = 0;
		for(int x = 0; x < image.getWidth(); x++)
			for(int y = 0; y < image.getHeight(); y++)
				if((image.getRGB(x, y) & 0xffffff) == 0xff0000)
					count++;
		return count;
	}
	
	@Test
	void cursorDisplayFollowsTheViewMenu() throws Exception {
		this.load("日本,");
		// 選択中の最初の熟語の枠の内側
		assertNotEquals(0xffffffff, this.paint().getRGB(42, 42));
		this.menu(this.frame.menuItemCursor);
		assertEquals(0xffffffff, this.paint().getRGB(42, 42));
	}
	
	@Test
	void errorDetectionReportsAndMarksInRedUntilRemoved() throws Exception {
		this.load("日本,□,");
		// The empty slot and the word with no entry are reported.
		assertEquals(List.of("未入力の熟語が 1 個あります。\n重複文字のない熟語が 1 個あります。\n"),
			this.menu(this.frame.menuItemErrorDetect));
		assertTrue(this.redPixels() > 0);
		this.menu(this.frame.menuItemErrorRemove);
		assertEquals(0, this.redPixels());
	}
	
	@Test
	void errorMarksFollowTheViewMenu() throws Exception {
		this.load("日本,□,");
		this.menu(this.frame.menuItemErrorDetect);
		this.menu(this.frame.menuItemErrorView);
		// The errors remain, but with the error view off nothing is drawn red.
		assertEquals(0, this.redPixels());
	}
	
	@Test
	void webOutputChecksItsFieldsThenWritesPageAndData() throws Exception {
		this.load("[1][2],[2][1],", "", "日,□,");
		KanjiBlankAppletDialog dialog = this.frame.appletDialog;
		assertEquals(List.of("Webページの出力先を指定してください。"), Answers.run(() -> {
			// setLatestData runs before the first OK.
			dialog.setLatestData();
			dialog.buttonOk.doClick();
		}));
		// Choosing page in the chooser also fills the data field with page.
		Answers.run(dialog.buttonPath::doClick, new File(this.dir, "page"));
		assertEquals("page", dialog.fieldData.getText());
		assertEquals(List.of("データの出力先を指定してください。"), Answers.run(() -> {
			dialog.fieldData.setText("");
			dialog.buttonOk.doClick();
		}));
		// 81 is just above the accepted range of 8 to 80.
		assertEquals(List.of("マスのサイズは8～80の整数を指定してください。"), Answers.run(() -> {
			dialog.fieldData.setText("q");
			dialog.fieldCell.setText("81");
			dialog.buttonOk.doClick();
		}));
		assertEquals("", dialog.fieldWidth.getText());
		Answers.run(() -> {
			dialog.fieldCell.setText("30");
			dialog.buttonOk.doClick();
		});
		String page = Files.readString(new File(this.dir, "page.htm").toPath());
		// The page sizes the applet as the panel sizes itself at cell size 30, with one extra cell
		// each way, and names q.csv and size 30 as parameters.
		assertTrue(page.contains("width=\"" + 30 * (this.panel.getPuzzleWidth() + 1) + "\" height=\""
			+ 30 * (this.panel.getPuzzleHeight() + 1) + "\""), page);
		assertTrue(page.contains("<param name=\"datafile\" value=\"q.csv\">"), page);
		assertTrue(page.contains("<param name=\"size\" value=\"30\">"), page);
		assertEquals(this.panel.puzzleData.getSaveString(), Files.readString(new File(this.dir, "q.csv").toPath()));
	}
	
	@Test
	void aboutShowsTheVersion() throws Exception {
		List<String> messages = this.menu(this.frame.menuItemAbout);
		// Only the start of the about text is checked.
		assertTrue(messages.get(0).startsWith("KanjiBlankPlayer version 1.1"));
	}
}
