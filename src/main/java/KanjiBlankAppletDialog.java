/*
 * A modal dialog that exports the open puzzle as a web page. The user picks an HTML target, a
 * title, a cell size and a data file name. OK then writes the HTML page, the puzzle CSV and a copy
 * of the program JAR into the target's folder. The read-only applet width and height are
 * recomputed from the cell size through a document listener on the cell field, using the puzzle
 * dimensions of the parent frame's panel. setLatestData reloads the cell size from the open
 * puzzle, and checkDataConform must pass before anything is written.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
* Web用のデータを書き出すためのダイアログ<br>
*/
public class KanjiBlankAppletDialog extends JDialog implements ActionListener,DocumentListener{

	/** SerialVersionUID */
	private static final long serialVersionUID = 0L;
	
	/** 表示先のフレーム，あるいは親フレーム */
	KanjiBlankFrame frame;
	
	/** ダイアログ */
	JFileChooser chooser;
	
	/** HTMLファイルのパス */
	JTextField fieldPath;
	/** HTMLファイルのパスを見つける際に押すボタン */
	JButton buttonPath;
	
	/** HTMLファイルのタイトル　*/
	JTextField fieldTitle;
	
	/** マスのサイズ */
	JTextField fieldCell;

	/** アプレットの幅 */
	JTextField fieldWidth;
	
	/** アプレットの高さ */
	JTextField fieldHeight;
	
	/** データのファイル名（拡張子なし） */
	JTextField fieldData;
	
	/** 実行ボタン(OK) */
	JButton buttonOk;
	/** キャンセルボタン */
	JButton buttonCancel;
	
	/** 書き出し対象のHTMLファイル */
	File targetFile;
	
	/**
	* コンストラクタです。<br>
	* ダイアログを作成し，各ボタンが押されたときの処理を追加します。
	*/
	public KanjiBlankAppletDialog(KanjiBlankFrame parentFrame){
		// The third argument makes the dialog modal, so it blocks the parent frame while open.
		super(parentFrame,"パズルをWebページに出力",true);
		frame = parentFrame;
		
		// コンポーネント初期化
		chooser = new JFileChooser(".");
		fieldPath = new JTextField(20);
		// The path can only be set through the chooser, which keeps this text and targetFile in
		// step.
		fieldPath.setEditable(false);
		buttonPath = new JButton("Webページ");
		fieldTitle = new JTextField(18);
		fieldTitle.setText("KanjiBlankApplet");
		fieldCell = new JTextField(2);
		fieldCell.setText("26");
		fieldWidth = new JTextField(3);
		// Width and height are computed outputs and are never typed by the user.
		fieldWidth.setEditable(false);
		fieldHeight = new JTextField(3);
		fieldHeight.setEditable(false);
		fieldData = new JTextField(5);
		buttonOk = new JButton("出力");
		buttonCancel = new JButton("取消");
		
		// コンポーネントの配置
		JPanel panelHTML = new JPanel();
		panelHTML.add(fieldPath);
		panelHTML.add(buttonPath);
		JPanel panelTitle = new JPanel();
		panelTitle.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "タイトル"));
		panelTitle.add(fieldTitle);
		JPanel panelSize = new JPanel();
		panelSize.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "サイズ"));
		panelSize.add(new JLabel("マス："));
		panelSize.add(fieldCell);
		panelSize.add(new JLabel("　Applet： 横"));
		panelSize.add(fieldWidth);
		panelSize.add(new JLabel("×縦"));
		panelSize.add(fieldHeight);
		JPanel panelData = new JPanel();
		panelData.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "データ"));
		panelData.add(new JLabel("出力先："));
		panelData.add(fieldData);
		panelData.add(new JLabel(".csv"));
		JPanel panelCenter = new JPanel();
		panelCenter.setLayout(new GridLayout(3,1));
		panelCenter.add(panelTitle);
		panelCenter.add(panelSize);
		panelCenter.add(panelData);
		JPanel panelButton = new JPanel();
		panelButton.add(buttonOk);
		panelButton.add(buttonCancel);
		
		Container cp = getContentPane();
		cp.add(panelHTML, BorderLayout.NORTH);
		cp.add(panelCenter, BorderLayout.CENTER);
		cp.add(panelButton, BorderLayout.SOUTH);
		
		pack();
		setLocationRelativeTo(null);
		// calcAppletSize reads frame.puzzleField, so the parent frame must already hold its panel
		// when this dialog is built.
		calcAppletSize();
		
		// ボタン等にアクションを追加
		buttonPath.addActionListener(this);
		// The listener is attached after the initial "26" is set, so the constructor's setText
		// does not fire it; the explicit calcAppletSize call above covers the first value instead.
		fieldCell.getDocument().addDocumentListener(this);
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
		
		// targetFile stays null until the user approves a chooser selection, and checkDataConform
		// rejects OK while it is null.
		targetFile = null;
	}
	
	/**
	* 現在開いているパズルのデータに合わせて最初の値を書き換えるメソッドです。
	*/
	public void setLatestData(){
		// Copies the open puzzle's cell size, then recomputes the applet size for it and the
		// puzzle's current width and height.
		fieldCell.setText(String.valueOf(frame.puzzleField.getCellSize()));
		calcAppletSize();
	}
	
	/**
	* ActionListener用リスナです。<br>
	* ダイアログに対してアクションが起こった時のリスナです。<br>
	* 接頭辞：button ボタン<br>
	*/
	public void actionPerformed(ActionEvent e){
		Object object = e.getSource();	// 何が原因？
		if(object == buttonPath){
			getTargetHTML();
		}else if(object == buttonOk){
			if(checkDataConform()){
				// The dialog hides before writing. Each of the three writes runs even if an
				// earlier one failed, and each failure shows its own message.
				setVisible(false);
				if(!KanjiBlankFileIO.writeTextFile(targetFile, getHTMLString()))
					frame.puzzleField.showErrorMessage("Webページ書き込みに失敗しました。","エラー");
				// The CSV goes into the HTML file's folder under the name from fieldData. This
				// matches the datafile parameter that getHTMLString writes into the page.
				if(!KanjiBlankFileIO.writeTextFile(
					new File(targetFile.getParent(), fieldData.getText() + ".csv"), 
					frame.puzzleField.getSaveString(false)))
					frame.puzzleField.showErrorMessage("パズルデータ書き込みに失敗しました。","エラー");
				// The JAR is copied beside the page because the applet tag's archive attribute
				// names it relative to the page.
				if(!frame.fileIO.copySelfJarFile(targetFile.getParent()))
					frame.puzzleField.showErrorMessage("プログラムファイル（JAR）のコピーに失敗しました。","エラー");
			}
		}else if(object == buttonCancel){
			setVisible(false);
		}
	}
	
	/**
	* テキストフィールドのアップデートハンドラーです。<br>
	* 文字テキストが変更されたときのハンドラで，大きさの変更などを行います。
	*/
	public void insertUpdate(DocumentEvent e){
		// Both insert and remove recompute, so every edit to the cell field refreshes width and
		// height; changedUpdate is left empty.
		calcAppletSize();
	}
	public void removeUpdate(DocumentEvent e){
		calcAppletSize();
	}
	public void changedUpdate(DocumentEvent e){
	}
	
	/**
	* Applet の大きさを表示コンポーネントに表示します。<br>
	*/
	private void calcAppletSize(){
		try{
			int cell = Integer.parseInt(fieldCell.getText());
			// The 8 to 80 range matches checkDataConform. Out-of-range or non-numeric text blanks
			// both size fields.
			if(cell < 8 || cell > 80){
				fieldWidth.setText("");
				fieldHeight.setText("");
				return;
			}
			// Each dimension gets one extra cell. For example, a cell of 26 and a puzzle width of
			// 10 give 26 × 11 = 286.
			int w = cell * (frame.puzzleField.getPuzzleWidth() + 1);
			fieldWidth.setText(String.valueOf(w));
			int h = cell * (frame.puzzleField.getPuzzleHeight() + 1);
			fieldHeight.setText(String.valueOf(h));
		}catch(NumberFormatException exc){
			fieldWidth.setText("");
			fieldHeight.setText("");
		}
	}
	
	/**
	* 出力先のHTMLファイルを選択するためのダイアログを表示させます。<br>
	* 選択されたファイル名からデータのファイル名も設定します。
	*/
	private void getTargetHTML(){
			// The previous target is preselected so the chooser reopens at the last choice; on
			// first use it is null.
			chooser.setSelectedFile(targetFile);
			chooser.setDialogTitle("Webページ(*.htm,*.html)出力先選択");
			int ret = chooser.showDialog(this, "選択");
			if(ret == JFileChooser.APPROVE_OPTION){
				targetFile = chooser.getSelectedFile();
				// The name from addExtension replaces the choice. The data name is that name up to
				// the last dot, so "quiz.html" gives "quiz".
				targetFile = KanjiBlankFileIO.addExtension(targetFile, "htm", "html");
				fieldData.setText(targetFile.getName().substring(
					0, targetFile.getName().lastIndexOf(".")));
				fieldPath.setText(targetFile.getPath());
			}
	}
	
	/**
	* 書き出すためのHTMLファイルの文字列です。<br>
	*/
	private String getHTMLString(){
		// The page uses the platform's line separator.
		String lineSeparator = System.getProperty("line.separator");
		StringBuffer out = new StringBuffer();
		out.append("<html>").append(lineSeparator);
		out.append("<head>").append(lineSeparator);
		out.append("<title>" + fieldTitle.getText() + "</title>").append(lineSeparator);
		out.append("</head>").append(lineSeparator);
		out.append("<body>").append(lineSeparator);
		out.append("<br>").append(lineSeparator);
		out.append("<center>").append(lineSeparator);
		
		// Width and height come from the computed fields. datafile names the CSV written in
		// actionPerformed, and size passes the cell size the applet reads through getParam("size",
		// 26).
		out.append("<applet code=\"KanjiBlankApplet.class\" "
			+"archive=\"KanjiBlankPlayer.jar\" "
			+"width=\""+fieldWidth.getText()+"\" "
			+"height=\""+fieldHeight.getText()+"\">")
			.append(lineSeparator);
		out.append("<param name=\"datafile\" value=\""
			+fieldData.getText()+".csv\">").append(lineSeparator);
		out.append("<param name=\"size\" value=\""
			+fieldCell.getText()+"\">").append(lineSeparator);
		out.append("</applet>").append(lineSeparator);
		
		out.append("<br>").append(lineSeparator);
		out.append("<br>").append(lineSeparator);
		out.append("動作には<a href=\"http://java.com/ja/\" target=\"_blank\">"
			+"Java実行環境（http://java.com/ja/）</a>が必要").append(lineSeparator);
		out.append("</center>").append(lineSeparator);
		out.append("</body>").append(lineSeparator);
		out.append("</html>").append(lineSeparator);
		return out.toString();
	}
	
	/**
	* 書き出しの前に指定されている内容をチェックします。<br>
	* 全て問題が無い場合のみtrueを返します。
	*/
	private boolean checkDataConform(){
		// The checks run in order and return at the first failure, so one click shows at most one
		// error message.
		if(targetFile == null){
			frame.puzzleField.showErrorMessage("Webページの出力先を指定してください。","エラー");
			return false;
		}
		if(fieldData.getText().equals("")){
			frame.puzzleField.showErrorMessage("データの出力先を指定してください。","エラー");
			return false;
		}
		try{
			int cell = Integer.parseInt(fieldCell.getText());
			if(cell < 8 || cell > 80){
				frame.puzzleField.showErrorMessage("マスのサイズは8～80の整数を指定してください。","エラー");
				return false;
			}
			return true;
		}catch(NumberFormatException e){
			frame.puzzleField.showErrorMessage("マスのサイズは8～80の整数を指定してください。","エラー");
			return false;
		}
	}
	
}
