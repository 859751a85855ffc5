/*
 * Draws the puzzle board held in KanjiBlankData at the positions that KanjiBlankCoordinate
 * computes in cell units, and turns mouse and key events into selection changes and edits of that
 * data. A selection number is negative for a word slot, -(t+1) for slot t, positive for an entry
 * in the lower character area, o+1 for entry o, and 0 for nothing. paintGraphic draws only the
 * board, so screen, printing and image output share it, while paintComponent adds the translucent
 * highlights on top. Edits of words, entries or board size then go through updatePuzzle, which
 * recomputes the coordinates before the panel is laid out and repainted.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * パズルの盤面を表示し，マウスとキーボードで解答・問題入力を行うパネルです。<br>
 * 位置はすべて KanjiBlankCoordinate のセル単位で扱い，盤面は半セル内側から描きます。
 * frame はアプレットから作られたときには null です。
 */
public class KanjiBlankPanel extends JPanel implements Printable, MouseListener, MouseMotionListener, KeyListener {
	private static final long serialVersionUID = 0L;
	
	/** 解答モード，問題入力モード */
	static final int MODE_ANSWER = 0, MODE_EDIT = 1;
	
	/**
	 * Grey fill for cells the data marks INT_NO_CHAR; a box with empty text is still drawn over
	 * it.
	 */
	static final Color COLOR_NO_CHAR = new Color(224, 224, 224);
	/** 強調は盤面の上に半透明で重ねる */
	static final Color COLOR_CURSOR = new Color(255, 200, 0, 96);
	/**
	 * Hover tint for the item under the mouse and for each board cell whose wdS value equals it.
	 */
	static final Color COLOR_MOUSE_ON = new Color(0, 140, 255, 80);
	/**
	 * Tint of the drop target while a drag is under way in edit mode.
	 */
	static final Color COLOR_MOVE_TO = new Color(255, 80, 0, 96);
	
	/**
	 * Receives setTitleString when the changed flag is set; its one use checks it for null first.
	 */
	KanjiBlankFrame frame;
	KanjiBlankData puzzleData;
	/**
	 * Built over the same data object as puzzleData, so setCoordinate has to run again after the
	 * data's shape changes; it also holds the selection, hover and drag state.
	 */
	KanjiBlankCoordinate coordinate;
	/**
	 * Needed only by getSizeDifference, and has to be set through setScrollEdge before that is
	 * called.
	 */
	JScrollPane scrollEdge;
	
	/**
	 * Side of one cell in pixels; half of it is also the margin around the board.
	 */
	int cellSize = 26;
	/**
	 * Chooses between setWordAnswer and setWordEdit for word input, and only MODE_EDIT lets a drag
	 * pick a target.
	 */
	int puzzleMode = MODE_ANSWER;
	/**
	 * Hides only the cursor tint; errorViewFlag likewise suppresses only the red colouring, not
	 * the errors themselves.
	 */
	boolean cursorViewFlag = true;
	boolean errorViewFlag = true;
	/** 作成・読込・保存の後にパズルが変更されたかどうか */
	boolean changed = false;
	
	public KanjiBlankPanel(KanjiBlankFrame frame) {
		this.frame = frame;
		this.puzzleData = new KanjiBlankData();
		// The coordinate is created from this same data object, so both see later edits.
		this.coordinate = new KanjiBlankCoordinate(this.puzzleData);
		this.setBackground(Color.WHITE);
		// Without focusability the panel would never receive the arrow, Tab and Enter keys handled
		// in keyPressed.
		this.setFocusable(true);
		// Tabは盤上と下の文字欄の切り替えに使うので，フォーカス移動には使わない
		this.setFocusTraversalKeysEnabled(false);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addKeyListener(this);
	}
	
	// 盤面を描画（画像保存と印刷でも使う）
	public void paintGraphic(Graphics g) {
		// Draws in black, grey and red only and fills no background of its own, so the caller
		// provides it.
		KanjiBlankData data = this.puzzleData;
		KanjiBlankCoordinate co = this.coordinate;
		// errors の pos1/pos2 は負なら熟語 -(t+1)，正なら重複文字 o+1
		boolean[] wordError = new boolean[data.getTotalNum()];
		boolean[] charError = new boolean[data.overlapChar.size()];
		// Errors are collected only when shown; with the flag off both arrays stay false and
		// everything is drawn black.
		if(this.errorViewFlag) {
			for(KanjiBlankError error : data.errors) {
				// Example: an error with pos1 = -3 and pos2 = 2 marks word slot 2 and entry 1 red;
				// a position of 0 marks nothing, and an index beyond either array is skipped.
				for(int pos : new int[] {error.pos1, error.pos2}) {
					if(pos < 0 && -pos - 1 < wordError.length)
						wordError[-pos - 1] = true;
					else if(pos > 0 && pos - 1 < charError.length)
						charError[pos - 1] = true;
				}
			}
		}
		// Sizes follow the cell: at 26 the character font is 26*3/4 = 19 points and the number
		// font 13.
		Font charFont = new Font(Font.DIALOG, Font.PLAIN, this.cellSize * 3 / 4);
		Font numFont = new Font(Font.DIALOG, Font.PLAIN, this.cellSize / 2);
		// Every slot is drawn charMax cells wide, whatever its word's length, starting at (wdX[t],
		// wdY[t]) and going right.
		for(int t = 0; t < data.getTotalNum(); t++) {
			for(int c = 0; c < data.charMax; c++) {
				int x = co.wdX[t] + c, y = co.wdY[t];
				// The code is INT_NO_CHAR, INT_NOT_OVERLAP or a 1-based entry number.
				int num = data.overlapNum[t][c];
				String str = "";
				if(num == KanjiBlankData.INT_NO_CHAR) {
					this.fillCell(g, x, y, COLOR_NO_CHAR);
				}
				else if(num == KanjiBlankData.INT_NOT_OVERLAP) {
					str = String.valueOf(data.words[t].charAt(c));
				}
				else {
					// 重複文字は番号を下の行に小さく書き，未入力なら空欄のまま
					str = data.getOverlapChar(num - 1);
					this.drawString(g, numFont, String.valueOf(num), x, y + 1, Color.BLACK);
				}
				// A flagged word turns every one of its boxes red, grey and entry cells included.
				this.drawBox(g, charFont, str, x, y, wordError[t] ? Color.RED : Color.BLACK);
			}
		}
		// 下の文字欄：番号を上の行に，文字をその下の枠に
		for(int o = 0; o < data.overlapChar.size(); o++) {
			// Entry o's box is at (ovX[o], ovY[o]) with its number in the cell above, so each box
			// row of the entry area has a number row over it.
			int x = co.ovX.get(o), y = co.ovY.get(o);
			this.drawString(g, numFont, String.valueOf(o + 1), x, y - 1, Color.BLACK);
			this.drawBox(g, charFont, data.getOverlapChar(o), x, y, charError[o] ? Color.RED : Color.BLACK);
		}
	}
	
	protected void paintComponent(Graphics g) {
		// super fills the background colour, which the constructor set to white, before the board
		// is drawn.
		super.paintComponent(g);
		this.paintGraphic(g);
		KanjiBlankCoordinate co = this.coordinate;
		// カーソル等の強調は画面の上だけで，画像保存と印刷には出さない
		if(this.cursorViewFlag)
			this.fillSelection(g, co.sel, COLOR_CURSOR);
		// The drag target is drawn even with the cursor view off; moveTo 0 fills nothing.
		this.fillSelection(g, co.moveTo, COLOR_MOVE_TO);
		// Example: with mouseOn 3 every board cell whose wdS is 3 is tinted, and then
		// fillSelection tints entry 3's own box as well.
		if(co.mouseOn != 0) {
			for(int x = 0; x < co.wdW; x++)
				for(int y = 0; y < co.wdH; y++)
					if(co.wdS[x][y] == co.mouseOn)
						this.fillCell(g, x, y, COLOR_MOUSE_ON);
			this.fillSelection(g, co.mouseOn, COLOR_MOUSE_ON);
		}
	}
	
	// 選択番号（負なら熟語，正なら下の文字欄）の枠を塗る
	private void fillSelection(Graphics g, int select, Color color) {
		KanjiBlankCoordinate co = this.coordinate;
		// A word fills charMax cells along its row, an entry a single box, and 0 fills nothing.
		if(select < 0) {
			for(int c = 0; c < this.puzzleData.charMax; c++)
				this.fillCell(g, co.wdX[-select - 1] + c, co.wdY[-select - 1], color);
		}
		else if(select > 0) {
			this.fillCell(g, co.ovX.get(select - 1), co.ovY.get(select - 1), color);
		}
	}
	
	private void fillCell(Graphics g, int x, int y, Color color) {
		g.setColor(color);
		// Fills exactly cellSize pixels square from the cell's corner, so neighbouring fills touch
		// without overlapping.
		g.fillRect(this.toPixel(x), this.toPixel(y), this.cellSize, this.cellSize);
	}
	
	private void drawBox(Graphics g, Font font, String str, int x, int y, Color color) {
		g.setColor(color);
		// drawRect spans cellSize+1 pixels, so neighbouring boxes share one border line.
		g.drawRect(this.toPixel(x), this.toPixel(y), this.cellSize, this.cellSize);
		this.drawString(g, font, str, x, y, color);
	}
	
	// セルの中央に文字列を書く
	private void drawString(Graphics g, Font font, String str, int x, int y, Color color) {
		g.setFont(font);
		g.setColor(color);
		FontMetrics fm = g.getFontMetrics();
		// Example: at cell size 26 a text 19 pixels wide starts (26-19)/2 = 3 pixels right of the
		// cell edge; vertically the line height is centred and the baseline set one ascent below
		// its top.
		g.drawString(str, this.toPixel(x) + (this.cellSize - fm.stringWidth(str)) / 2,
			this.toPixel(y) + (this.cellSize - fm.getHeight()) / 2 + fm.getAscent());
	}
	
	// セル座標からピクセル座標へ（半セルの余白付き）
	private int toPixel(int cell) {
		// Example at size 26: cell 0 starts at pixel 13 and cell 1 at 39.
		return this.cellSize / 2 + cell * this.cellSize;
	}
	
	// ピクセル座標からセル座標へ
	private int toCell(int pixel) {
		// Inverse of toPixel; floorDiv makes margin pixels give -1 rather than 0, e.g. at size 26
		// pixel 12 gives -1, pixels 13 to 38 give 0 and 39 gives 1.
		return Math.floorDiv(pixel - this.cellSize / 2, this.cellSize);
	}
	
	public int print(Graphics g, PageFormat pf, int pageIndex) {
		// The whole board goes on one page, so only index 0 is drawn.
		if(pageIndex > 0)
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D)g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		// 印刷可能領域に収まらないときだけ縮小する
		Dimension dim = this.getPreferredSize();
		// The scale never exceeds 1, e.g. a board 520 pixels wide on a printable width of 468
		// prints at 0.9.
		double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / dim.width,
			pf.getImageableHeight() / dim.height));
		g2.scale(scale, scale);
		this.paintGraphic(g2);
		return PAGE_EXISTS;
	}
	
	public Dimension getPreferredSize() {
		// One extra cell each way holds the two half-cell margins, e.g. a board 10 cells wide at
		// 26 pixels gives 286.
		return new Dimension(this.cellSize * (this.getPuzzleWidth() + 1),
			this.cellSize * (this.getPuzzleHeight() + 1));
	}
	
	public void setCellSize(int size) {
		this.cellSize = size;
	}
	
	public int getCellSize() {
		return this.cellSize;
	}
	
	public int getPuzzleWidth() {
		return this.coordinate.wdW;
	}
	
	public int getPuzzleHeight() {
		// The entry area sits below the board, so the two heights add.
		return this.coordinate.wdH + this.coordinate.ovH;
	}
	
	public void adjustPanelSize() {
		// revalidate makes the enclosing layout read getPreferredSize again after a size or cell
		// change.
		this.revalidate();
		this.repaint();
	}
	
	public void setScrollEdge(JScrollPane scPanel) {
		this.scrollEdge = scPanel;
	}
	
	/**
	 * The space the viewport has inside the scroll pane, scroll bars left out, minus the
	 * preferred size: negative where the panel does not fit.
	 */
	public Dimension getSizeDifference() {
		// Example: a scroll pane 300 wide with 1-pixel side insets around a 286-pixel panel gives
		// a width difference of 12.
		Dimension dim = this.getPreferredSize();
		Insets in = this.scrollEdge.getInsets();
		return new Dimension(this.scrollEdge.getWidth() - in.left - in.right - dim.width,
			this.scrollEdge.getHeight() - in.top - in.bottom - dim.height);
	}
	
	// 座標を更新し，変更ありとして再描画
	private void updatePuzzle(boolean formatSelect) {
		// Coordinates come first because selection, hover and layout read them; the hover is
		// cleared until the mouse moves again, and formatSelect runs only for changes of board
		// shape such as new, changed, tidied or loaded puzzles.
		this.coordinate.setCoordinate();
		this.coordinate.mouseOn = 0;
		if(formatSelect)
			this.coordinate.formatSelect();
		this.setChanged(true);
		this.adjustPanelSize();
	}
	
	private void setChanged(boolean flag) {
		// The title is refreshed through the frame; without a frame only the flag changes.
		this.changed = flag;
		if(this.frame != null)
			this.frame.setTitleString();
	}
	
	public boolean checkChanged() {
		return this.changed;
	}
	
	public void formatPuzzle(int ht, int wd, int chMx) {
		this.puzzleData.formatPuzzle(ht, wd, chMx);
		this.puzzleData.removeError();
		this.updatePuzzle(true);
		// updatePuzzle has just marked the puzzle changed, so the flag is reset afterwards and a
		// new puzzle counts as unchanged.
		this.setChanged(false);
	}
	
	public void changePuzzle(int ht, int wd, int chMx) {
		String message = this.puzzleData.changePuzzle(ht, wd, chMx);
		// A refusal leaves coordinates and the changed flag as they were.
		if(message != null)
			this.showErrorMessage(message, "エラー");
		else
			this.updatePuzzle(true);
	}
	
	public void formatAnswer() {
		this.puzzleData.formatAnswer();
		this.updatePuzzle(false);
	}
	
	public void removeOverlapChar() {
		// A null report means nothing to tell, and the panel is left as it was.
		String message = this.puzzleData.removeOverlapChar();
		if(message != null) {
			this.updatePuzzle(true);
			JOptionPane.showMessageDialog(this, message, "重複文字整理", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	public void sortWords() {
		this.puzzleData.sortWords();
		this.updatePuzzle(false);
	}
	
	public void checkQuestion() {
		this.puzzleData.detectError();
		// Repainting before the modal report shows the red marks behind it.
		this.repaint();
		JOptionPane.showMessageDialog(this, this.puzzleData.getErrorInfo(), "エラー検出",
			JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void removeError() {
		this.puzzleData.removeError();
		this.repaint();
	}
	
	public void changePuzzleMode(int mode) {
		this.puzzleMode = mode;
		// Clears any drag target so it does not carry over into the other mode.
		this.coordinate.resetMoveTo();
		this.repaint();
	}
	
	public void setCursorViewFlag(boolean flag) {
		this.cursorViewFlag = flag;
		this.repaint();
	}
	
	public void setErrorViewFlag(boolean flag) {
		this.errorViewFlag = flag;
		this.repaint();
	}
	
	// 読込に失敗したときはパズルをそのままにして false を返す
	public boolean setLoadString(String[] ld) {
		// On success the order matches formatPuzzle: errors removed, coordinates rebuilt, then the
		// puzzle marked unchanged.
		if(this.puzzleData.setLoadString(ld) != null)
			return false;
		this.puzzleData.removeError();
		this.updatePuzzle(true);
		this.setChanged(false);
		return true;
	}
	
	// 保存(true)なら変更なしの状態に戻す。Webページ出力は false
	public String getSaveString(boolean save) {
		String str = this.puzzleData.getSaveString();
		if(save)
			this.changed = false;
		return str;
	}
	
	public void showErrorMessage(String message, String title) {
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	// 選択中の熟語か重複文字を入力ボックスで入力
	private void inputSelect() {
		int sel = this.coordinate.sel;
		if(sel == 0)
			return;
		// The box is prefilled with the word text or the entry character; cancelling returns null
		// and changes nothing.
		String str = (String)JOptionPane.showInputDialog(this,
			sel < 0 ? "熟語を入力してください。" : "重複文字 [" + sel + "] を入力してください。",
			"入力", JOptionPane.PLAIN_MESSAGE, null, null,
			sel < 0 ? this.puzzleData.getWords(-sel - 1) : this.puzzleData.getOverlapChar(sel - 1));
		if(str == null)
			return;
		String message;
		// Entries are set the same way in both modes; words follow answer rules in answer mode and
		// edit rules otherwise.
		if(sel > 0)
			message = this.puzzleData.setOverlapChar(str, sel - 1);
		else if(this.puzzleMode == MODE_ANSWER)
			message = this.puzzleData.setWordAnswer(str, -sel - 1);
		else
			message = this.puzzleData.setWordEdit(str, -sel - 1);
		// A refusal shows the data's message and leaves the puzzle untouched; success rebuilds
		// coordinates but keeps the selection.
		if(message != null)
			this.showErrorMessage(message, "エラー");
		else
			this.updatePuzzle(false);
	}
	
	// マウスリスナーメソッドの実装
	public void mousePressed(MouseEvent e) {
		// Taking focus on a click lets the keys act on the panel afterwards.
		this.requestFocusInWindow();
		this.coordinate.setSelect(this.toCell(e.getX()), this.toCell(e.getY()));
		this.coordinate.resetMoveTo();
		this.repaint();
	}
	
	public void mouseClicked(MouseEvent e) {
		// The press comes before the click, so a double click opens input for the item the press
		// just selected.
		if(e.getClickCount() == 2)
			this.inputSelect();
	}
	
	public void mouseDragged(MouseEvent e) {
		// Drag targets exist only in edit mode; in answer mode a drag does nothing.
		if(this.puzzleMode == MODE_EDIT) {
			this.coordinate.mouseDrag(this.toCell(e.getX()), this.toCell(e.getY()));
			this.repaint();
		}
	}
	
	// 問題入力モードでドラッグした熟語や重複文字を移動先に動かす
	public void mouseReleased(MouseEvent e) {
		KanjiBlankCoordinate co = this.coordinate;
		// Moves only when a target exists and differs from the selection; word slots are -sel-1
		// and -moveTo-1, entries sel-1 and moveTo-1.
		if(co.moveTo != 0 && co.moveTo != co.sel) {
			if(co.sel < 0)
				this.puzzleData.moveWord(-co.sel - 1, -co.moveTo - 1);
			else
				this.puzzleData.moveOverlapChar(co.sel - 1, co.moveTo - 1);
			// shiftSelect runs while moveTo still holds the target, before it is cleared.
			co.shiftSelect();
			co.resetMoveTo();
			this.updatePuzzle(false);
		}
		// Without a move this just ends the drag.
		co.resetMoveTo();
		this.repaint();
	}
	
	public void mouseMoved(MouseEvent e) {
		this.coordinate.mouseMove(this.toCell(e.getX()), this.toCell(e.getY()));
		this.repaint();
	}
	
	public void mouseExited(MouseEvent e) {
		// Cell (-1, -1) lies left of and above the board, so the hover leaves with the mouse.
		this.coordinate.mouseMove(-1, -1);
		this.repaint();
	}
	
	public void mouseEntered(MouseEvent e) {}
	
	// キーリスナーメソッドの実装
	public void keyPressed(KeyEvent e) {
		KanjiBlankCoordinate co = this.coordinate;
		// Arrows move the selection, Tab switches between board and entry area and Enter opens
		// input; any other key only repaints.
		switch(e.getKeyCode()) {
		case KeyEvent.VK_UP:
			co.up();
			break;
		case KeyEvent.VK_DOWN:
			co.down();
			break;
		case KeyEvent.VK_LEFT:
			co.left();
			break;
		case KeyEvent.VK_RIGHT:
			co.right();
			break;
		case KeyEvent.VK_TAB:
			co.changeSelectArea();
			break;
		case KeyEvent.VK_ENTER:
			this.inputSelect();
			break;
		}
		this.repaint();
	}
	
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
}
