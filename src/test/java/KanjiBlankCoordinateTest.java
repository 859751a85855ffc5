/*
 * Builds KanjiBlankCoordinate over a small KanjiBlankData and checks the selection numbers that
 * arrow keys, Tab, clicks, drags and hover produce, words negative and entries positive. After the
 * data changes, setCoordinate has to run again before the new layout is seen.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Board positions in cells: what a click, a drag and the arrow keys select. */
class KanjiBlankCoordinateTest {
	KanjiBlankData data = new KanjiBlankData();
	KanjiBlankCoordinate co;
	
	@Test
	void arrowKeysStayOnExistingWordsAndEntries() {
		this.data.formatPuzzle(2, 2, 2);
		this.co = new KanjiBlankCoordinate(this.data);
		// At the first word up and left have nowhere to go, so the selection stays at -1.
		this.co.up();
		this.co.left();
		assertEquals(-1, this.co.sel);
		this.co.right();
		this.co.right();
		assertEquals(-3, this.co.sel);
		this.co.down();
		this.co.down();
		this.co.changeSelectArea();
		assertEquals(-4, this.co.sel);
		// 9文字は横7マスの欄で2行になる
		this.data.setWordEdit("[9]", 0);
		this.co.setCoordinate();
		// Nine entries in two rows, each row with a number line above its box line, give a height
		// of 4.
		assertEquals(4, this.co.ovH);
		this.co.changeSelectArea();
		this.co.down();
		this.co.down();
		// Two steps down end on entry 8 in the second row.
		assertEquals(8, this.co.sel);
		this.co.right();
		this.co.right();
		this.co.up();
		// From 8, right reaches the last entry 9, the second right has nowhere to go, and up lands
		// on 2 in the first row.
		assertEquals(2, this.co.sel);
		this.co.changeSelectArea();
		assertEquals(-1, this.co.sel);
	}
	
	@Test
	void clicksAndDragsMapCellsToWordsAndEntries() {
		this.data.formatPuzzle(2, 2, 2);
		this.data.setWordEdit("[3]", 0);
		this.co = new KanjiBlankCoordinate(this.data);
		assertEquals(-1, this.co.mouseClick(2, 2));
		assertEquals(0, this.co.mouseClick(3, 1));
		assertEquals(-3, this.co.mouseClick(4, 1));
		assertEquals(2, this.co.mouseClick(1, 6));
		// This is the number row above the entry boxes, so it selects nothing.
		assertEquals(0, this.co.mouseClick(1, 5));
		this.co.setSelect(1, 1);
		this.co.mouseDrag(0, 6);
		assertEquals(0, this.co.moveTo);
		this.co.mouseDrag(4, 3);
		assertEquals(-4, this.co.moveTo);
		this.co.mouseMove(1, 1);
		assertEquals(3, this.co.mouseOn);
	}
}
