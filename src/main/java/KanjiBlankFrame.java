/*
 * Runs the puzzle program's main window: a frame holding a scrollable KanjiBlankPanel, with a menu
 * bar whose items all report to this frame's actionPerformed. Each menu choice goes to the panel
 * (modes, editing, display, checks), to KanjiBlankFileIO (open, save, image, print), or to one of
 * three dialogs; the new/change dialog calls back into newPuzzle or changePuzzle. Actions that
 * would discard the current puzzle (new, open, exit, window close) first go through
 * checkChangedData, which offers to save unsaved changes. After the grid changes, fitFrameSize
 * resizes the window to match the panel.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class KanjiBlankFrame extends JFrame implements ActionListener, WindowListener {
	private static final long serialVersionUID = 0L;
	
	/**
	 * Appended after the file name from fileIO to form the window title in setTitleString.
	 */
	private static final String TITLE_STRING = " - KanjiBlankPlayer";
	
	public static void main(String[] args) {
		KanjiBlankFrame frame = new KanjiBlankFrame();
		// Closing the window must not end the program by itself; windowClosing decides whether to
		// exit, after the unsaved-changes prompt.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);
		
		// Passing null centers the frame on the screen.
		frame.setLocationRelativeTo(null);
	}
	/**
	 * Puzzle grid and its data; the frame reads its puzzleData, cell size and changed flag.
	 */
	KanjiBlankPanel puzzleField;
	/**
	 * Holds the current file name shown in the title and does all loading, saving, image output
	 * and printing.
	 */
	KanjiBlankFileIO fileIO;
	KanjiBlankNewDialog newDialog;
	KanjiBlankSizeDialog sizeDialog;
	KanjiBlankAppletDialog appletDialog;
	JMenuBar mainMenu = new JMenuBar();
	JMenu menuFile = new JMenu("ファイル(F)");
	JMenuItem menuItemNew = new JMenuItem("新規(N)...");
	JMenuItem menuItemChange = new JMenuItem("変更(C)...");
	JMenuItem menuItemOpen = new JMenuItem("開く(O)");
	JMenuItem menuItemSave = new JMenuItem("上書き保存(S)");
	JMenuItem menuItemSaveAs = new JMenuItem("名前を付けて保存(R)...");
	JMenuItem menuItemGraphicOut = new JMenuItem("画像保存(G)...");
	JMenuItem menuItemPrint = new JMenuItem("印刷(P)...");
	JMenuItem menuItemExit = new JMenuItem("終了(X)");
	JMenu menuEdit = new JMenu("編集(E)");
	/**
	 * These two go into one ButtonGroup in the constructor, so only one of answer mode and edit
	 * mode shows as selected.
	 */
	JRadioButtonMenuItem menuItemAnswer = new JRadioButtonMenuItem("解答モード(A)");
	JRadioButtonMenuItem menuItemEdit = new JRadioButtonMenuItem("問題入力モード(E)");
	JMenuItem menuItemClear = new JMenuItem("解答消去(C)");
	JMenuItem menuItemOverlapChar = new JMenuItem("重複文字整理(R)");
	JMenuItem menuItemSort = new JMenuItem("熟語並び替え(S)");
	JMenu menuView = new JMenu("表示(V)");
	JMenuItem menuItemSize = new JMenuItem("表示サイズ(S)...");
	JMenuItem menuItemSizeFit = new JMenuItem("フレームサイズ調節(F)");
	/**
	 * The check state of these items is read in actionPerformed and passed to the panel; both
	 * start checked in the constructor.
	 */
	JCheckBoxMenuItem menuItemCursor = new JCheckBoxMenuItem("カーソル表示(C)");
	JCheckBoxMenuItem menuItemErrorView = new JCheckBoxMenuItem("誤りを赤で示す(E)");
	JMenu menuCheck = new JMenu("問題チェック(C)");
	JMenuItem menuItemErrorDetect = new JMenuItem("エラー検出(D)");
	JMenuItem menuItemErrorRemove = new JMenuItem("エラー情報削除(R)");
	JMenu menuIO = new JMenu("出入力(P)");
	JMenuItem menuItemAppletOut = new JMenuItem("Webページ出力(W)...");
	JMenu menuHelp = new JMenu("ヘルプ(H)");
	JMenuItem menuItemAbout = new JMenuItem("KanjiBlankPlayerについて(A)");
	
	/**
	 * Order matters here: fileIO must exist before setTitleString, which reads its file name, and
	 * the dialogs are given this frame as owner.
	 */
	public KanjiBlankFrame() {
		// フレームサイズのセットアップ
		this.setSize(600, 600);
		// コンテントペインを取得
		Container cp = this.getContentPane();
		// KanjiBlankPanelを作成
		this.puzzleField = new KanjiBlankPanel(this);
		JScrollPane scPanel = new JScrollPane(puzzleField);
		// コンテントペインに付け加える
		cp.add(scPanel, BorderLayout.CENTER);
		
		// モード選択ラジオボタンをグループに
		ButtonGroup bg = new ButtonGroup();
		bg.add(menuItemAnswer);
		bg.add(menuItemEdit);
		this.menuItemAnswer.setSelected(true);
		// Keeps the panel's mode in step with the answer-mode radio item selected just above.
		this.puzzleField.changePuzzleMode(KanjiBlankPanel.MODE_ANSWER);
		
		// 表示系のチェックボックスを有効に
		this.menuItemCursor.setSelected(true);
		this.menuItemErrorView.setSelected(true);
		
		this.fileIO = new KanjiBlankFileIO(this);
		// タイトルバーにファイル名と、ソフト名を表示
		this.setTitleString();
		
		// 新規/変更ダイアログを準備
		this.newDialog = new KanjiBlankNewDialog(this);
		// The three dialogs are built once here and reused each time their menu item is chosen.
		this.sizeDialog = new KanjiBlankSizeDialog(this);
		this.appletDialog = new KanjiBlankAppletDialog(this);
		
		// メニューに部品を追加
		this.menuFile.add(this.menuItemNew);
		this.menuFile.add(this.menuItemChange);
		this.menuFile.add(this.menuItemOpen);
		this.menuFile.addSeparator();
		this.menuFile.add(this.menuItemSave);
		this.menuFile.add(this.menuItemSaveAs);
		this.menuFile.addSeparator();
		this.menuFile.add(this.menuItemGraphicOut);
		this.menuFile.add(this.menuItemPrint);
		this.menuFile.addSeparator();
		this.menuFile.add(this.menuItemExit);
		this.menuEdit.add(this.menuItemAnswer);
		this.menuEdit.add(this.menuItemEdit);
		this.menuEdit.addSeparator();
		this.menuEdit.add(this.menuItemClear);
		this.menuEdit.add(this.menuItemOverlapChar);
		this.menuEdit.add(this.menuItemSort);
		this.menuView.add(this.menuItemSize);
		this.menuView.add(this.menuItemSizeFit);
		this.menuView.add(this.menuItemCursor);
		this.menuView.add(this.menuItemErrorView);
		this.menuCheck.add(this.menuItemErrorDetect);
		this.menuCheck.add(this.menuItemErrorRemove);
		this.menuIO.add(this.menuItemAppletOut);
		this.menuHelp.add(this.menuItemAbout);
		this.mainMenu.add(this.menuFile);
		this.mainMenu.add(this.menuEdit);
		this.mainMenu.add(this.menuView);
		this.mainMenu.add(this.menuCheck);
		this.mainMenu.add(this.menuIO);
		this.mainMenu.add(this.menuHelp);
		// メインメニューに追加
		this.setJMenuBar(this.mainMenu);
		// ニーモニックを付加
		this.menuFile.setMnemonic(KeyEvent.VK_F);
		this.menuItemNew.setMnemonic(KeyEvent.VK_N);
		this.menuItemChange.setMnemonic(KeyEvent.VK_C);
		this.menuItemOpen.setMnemonic(KeyEvent.VK_O);
		this.menuItemSave.setMnemonic(KeyEvent.VK_S);
		this.menuItemSaveAs.setMnemonic(KeyEvent.VK_R);
		this.menuItemGraphicOut.setMnemonic(KeyEvent.VK_G);
		this.menuItemPrint.setMnemonic(KeyEvent.VK_P);
		this.menuItemExit.setMnemonic(KeyEvent.VK_X);
		this.menuEdit.setMnemonic(KeyEvent.VK_E);
		this.menuItemAnswer.setMnemonic(KeyEvent.VK_A);
		this.menuItemEdit.setMnemonic(KeyEvent.VK_E);
		this.menuItemClear.setMnemonic(KeyEvent.VK_C);
		this.menuItemOverlapChar.setMnemonic(KeyEvent.VK_R);
		this.menuItemSort.setMnemonic(KeyEvent.VK_S);
		this.menuView.setMnemonic(KeyEvent.VK_V);
		this.menuItemSize.setMnemonic(KeyEvent.VK_S);
		this.menuItemSizeFit.setMnemonic(KeyEvent.VK_F);
		this.menuItemCursor.setMnemonic(KeyEvent.VK_C);
		this.menuItemErrorView.setMnemonic(KeyEvent.VK_E);
		this.menuCheck.setMnemonic(KeyEvent.VK_C);
		this.menuItemErrorDetect.setMnemonic(KeyEvent.VK_D);
		this.menuItemErrorRemove.setMnemonic(KeyEvent.VK_R);
		this.menuIO.setMnemonic(KeyEvent.VK_P);
		this.menuItemAppletOut.setMnemonic(KeyEvent.VK_W);
		this.menuHelp.setMnemonic(KeyEvent.VK_H);
		this.menuItemAbout.setMnemonic(KeyEvent.VK_A);
		// ショートカットを付加
		this.menuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, java.awt.Event.CTRL_MASK));
		this.menuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, java.awt.Event.CTRL_MASK));
		this.menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.Event.CTRL_MASK));
		this.menuItemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, java.awt.Event.CTRL_MASK));
		this.menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, java.awt.Event.CTRL_MASK));
		// F2 and F3 switch between answer and edit mode with no modifier key; items without a line
		// here have no shortcut.
		this.menuItemAnswer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		this.menuItemEdit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		// リスナーを追加
		this.menuItemNew.addActionListener(this);
		// Every item shares this frame as listener, so actionPerformed must tell them apart by
		// event source.
		this.menuItemChange.addActionListener(this);
		this.menuItemOpen.addActionListener(this);
		this.menuItemSave.addActionListener(this);
		this.menuItemSaveAs.addActionListener(this);
		this.menuItemGraphicOut.addActionListener(this);
		this.menuItemPrint.addActionListener(this);
		this.menuItemExit.addActionListener(this);
		this.menuItemAnswer.addActionListener(this);
		this.menuItemEdit.addActionListener(this);
		this.menuItemClear.addActionListener(this);
		this.menuItemOverlapChar.addActionListener(this);
		this.menuItemSort.addActionListener(this);
		this.menuItemSize.addActionListener(this);
		this.menuItemSizeFit.addActionListener(this);
		this.menuItemCursor.addActionListener(this);
		this.menuItemErrorView.addActionListener(this);
		this.menuItemErrorDetect.addActionListener(this);
		this.menuItemErrorRemove.addActionListener(this);
		this.menuItemAppletOut.addActionListener(this);
		this.menuItemAbout.addActionListener(this);
		this.addWindowListener(this);
		
		// The scroll pane is handed to the panel last, after it has been added to the content
		// pane.
		this.puzzleField.setScrollEdge(scPanel);
	}
	
	// メニューから呼び出される関数
	public void actionPerformed(ActionEvent e) {
		// Dispatch compares the source by identity against each menu field; a source with no
		// matching branch does nothing.
		Object object = e.getSource();
		if(object == this.menuItemNew) {
			// The dialog opens only if nothing changed or the user did not cancel the save prompt.
			if(this.checkChangedData()) {
				this.newDialog.setType(KanjiBlankNewDialog.TYPE_NEW);
				this.newDialog.setVisible(true);
			}
		}
		else if(object == this.menuItemChange) {
			// Prefills the spinners with the current height, width and maximum character count, so
			// a change starts from the present puzzle; no unsaved-changes prompt is shown on this
			// path.
			this.newDialog.setSizeMax(this.puzzleField.puzzleData.height,
				this.puzzleField.puzzleData.width, this.puzzleField.puzzleData.charMax);
			this.newDialog.setType(KanjiBlankNewDialog.TYPE_CHANGE);
			this.newDialog.setVisible(true);
		}
		else if(object == this.menuItemOpen) {
			if(this.checkChangedData()) {
				this.fileIO.load(puzzleField);
				// Passing false lets the window grow to fit the loaded puzzle but never shrink.
				this.fitFrameSize(false);
			}
		}
		else if(object == this.menuItemSave) {
			this.fileIO.save(puzzleField);
		}
		else if(object == this.menuItemSaveAs) {
			this.fileIO.saveAs(this.puzzleField);
		}
		else if(object == this.menuItemGraphicOut) {
			this.fileIO.outputGraphic(this.puzzleField);
		}
		else if(object == this.menuItemPrint) {
			this.fileIO.printField(this.puzzleField);
		}
		else if(object == this.menuItemExit) {
			if(this.checkChangedData()) {
				// Exits with status 0 only when the unsaved-changes prompt was not cancelled.
				System.exit(0);
			}
		}
		else if(object == this.menuItemAnswer) {
			this.puzzleField.changePuzzleMode(KanjiBlankPanel.MODE_ANSWER);
		}
		else if(object == this.menuItemEdit) {
			this.puzzleField.changePuzzleMode(KanjiBlankPanel.MODE_EDIT);
		}
		else if(object == this.menuItemClear) {
			this.puzzleField.formatAnswer();
		}
		else if(object == this.menuItemOverlapChar) {
			this.puzzleField.removeOverlapChar();
		}
		else if(object == this.menuItemSort) {
			this.puzzleField.sortWords();
		}
		else if(object == this.menuItemSize) {
			// Seeds the size dialog with the current cell size before it is shown.
			this.sizeDialog.setValue(this.puzzleField.getCellSize());
			this.sizeDialog.setVisible(true);
		}
		else if(object == this.menuItemSizeFit) {
			this.fitFrameSize(true);
		}
		else if(object == this.menuItemCursor) {
			// A check-box item has already toggled when the action fires, so getState returns the
			// new setting.
			this.puzzleField.setCursorViewFlag(this.menuItemCursor.getState());
		}
		else if(object == this.menuItemErrorView) {
			this.puzzleField.setErrorViewFlag(this.menuItemErrorView.getState());
		}
		else if(object == this.menuItemErrorDetect) {
			this.puzzleField.checkQuestion();
		}
		else if(object == this.menuItemErrorRemove) {
			this.puzzleField.removeError();
		}
		else if(object == this.menuItemAppletOut) {
			// Refreshes the dialog from the current puzzle before each showing.
			this.appletDialog.setLatestData();
			this.appletDialog.setVisible(true);
		}
		else if(object == this.menuItemAbout) {
			JOptionPane.showMessageDialog(this,
				"KanjiBlankPlayer version 1.1\n\nSampleWorks\nhttp://www.maker.example/",
				"KanjiBlankPlayerについて",
				JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	// KanjiBlankPanelにデータを転送
	public void newPuzzle(int ht, int wd, int chMx) {
		// Unlike changePuzzle, this also calls fileIO.formatFileName; both end by fitting the
		// window to the new grid without shrinking it.
		this.puzzleField.formatPuzzle(ht, wd, chMx);
		this.fileIO.formatFileName();
		this.fitFrameSize(false);
	}
	
	public void changePuzzle(int ht, int wd, int chMx) {
		this.puzzleField.changePuzzle(ht, wd, chMx);
		this.fitFrameSize(false);
	}
	
	// ワードパズルの大きさに応じて、フレームの大きさを自動調節
	public void fitFrameSize(boolean shortenFlag) {
		// The components of getSizeDifference are subtracted from the frame size, so a positive
		// component shrinks the window and a negative one grows it. With shortenFlag false,
		// positive components are clamped to zero: a difference of (50, -30) keeps the width and
		// adds 30 to the height. With true, the width also drops by 50.
		Dimension differ = this.puzzleField.getSizeDifference();
		if(!shortenFlag) {
			if(differ.width > 0)
				differ.width = 0;
			if(differ.height > 0)
				differ.height = 0;
		}
		this.setSize(this.getWidth() - differ.width, this.getHeight() - differ.height);
		this.setVisible(true);
	}
	
	// マス目の大きさを変更
	public void changeSquareSize(int size) {
		// The cell size is set before adjustPanelSize, so the panel is resized from the new value.
		this.puzzleField.setCellSize(size);
		this.puzzleField.adjustPanelSize();
	}
	
	// タイトルバーにファイル名と、ソフト名を埋め込み
	public void setTitleString() {
		// An asterisk before the file name marks unsaved changes.
		if(this.puzzleField.checkChanged())
			this.setTitle("*" + this.fileIO.getFileName() + TITLE_STRING);
		else
			this.setTitle(this.fileIO.getFileName() + TITLE_STRING);
	}
	
	/**
	 * Modal error box centered on this frame, with a fixed title.
	 */
	public void showErrorDialog(String message) {
		JOptionPane.showMessageDialog(this, message, "エラー",
			JOptionPane.ERROR_MESSAGE);
	}
	
	// ウィンドウリスナーメソッドの実装
	public void windowOpened(WindowEvent e) {}
	/**
	 * Because the default close operation does nothing, the window closes only through this exit,
	 * and only when the prompt is not cancelled.
	 */
	public void windowClosing(WindowEvent e) {
		if(this.checkChangedData())
			System.exit(0);
	}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	
	/**
	 * Returns whether the caller may go on and replace or leave the current puzzle. It returns
	 * false only when the user picks cancel; every other answer, or an unchanged puzzle, gives
	 * true.
	 */
	private boolean checkChangedData() { 
		if(this.puzzleField.checkChanged()) {
			int ret = JOptionPane.showConfirmDialog(this,
				"内容が変更されています。\n保存しますか？",
				"確認",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
			// OK_OPTION has the same value as YES_OPTION, so this branch handles a yes answer by
			// saving before returning true.
			if(ret == JOptionPane.OK_OPTION)
				this.fileIO.save(this.puzzleField);
			else if(ret == JOptionPane.CANCEL_OPTION)
				return false; 
		}
		return true;
	}
	
}
