/*
 * Loads and saves a puzzle panel's text save data, exports its drawing as a PNG, sends it to a
 * printer, and copies the running JAR into a folder. A shared JFileChooser is driven by
 * getTargetFile, which puts the picked path in preFile; load, saveAs and outputGraphic read
 * preFile right after it returns true. saveFile holds the current save path, so save can skip the
 * dialog and the frame title can show its name. graphicFile preselects the last image path.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class KanjiBlankFileIO implements PrintJobListener{

	KanjiBlankFrame frame;
	JFileChooser chooser;
	
	File saveFile;
	File graphicFile;
	/**
	 * Hand-off slot from getTargetFile to its caller, meaningful only right after a true return.
	 */
	File preFile;

	public KanjiBlankFileIO(KanjiBlankFrame fr) {
		super();
		frame = fr;
		chooser = new JFileChooser(".");	// 現在のディレクトリ

		preFile = null;
		graphicFile = null;
		saveFile = null;
	}


	// ファイル名を無題に戻す
	public void formatFileName() {
		saveFile = null;
		frame.setTitleString();
	}

	// ファイル名(のようなもの)を取得
	public String getFileName() {
		if (saveFile != null) {
			return saveFile.getName();
		}
		return "無題";
	}


	// セーブファイルを開く
	public void load(KanjiBlankPanel puzzleField) {

		// Opening passes overwrite false, so no overwrite confirmation appears; the current save
		// file is preselected.
		if (!getTargetFile("セーブファイル(*.csv)を開く", "開く", saveFile, false)) return;	// キャンセル

		String[] fileString = readTextFile(preFile);
		if (fileString == null) {
			frame.showErrorDialog("ファイル読み込みに失敗しました。");
			return;
		}

		// saveFile changes only after the lines parse, so a failed load keeps the previous name
		// and title.
		if (!puzzleField.setLoadString(fileString)) {
			frame.showErrorDialog("データが正しくありません。");
			return;
		}

		saveFile = preFile;
		frame.setTitleString();

	}


	// セーブファイルに保存
	public void save(KanjiBlankPanel puzzleField) {
		// With no current file yet, save falls through to the dialog of saveAs.
		if (saveFile != null) {
			savePuzzleData(saveFile, puzzleField);
		} else {
			saveAs(puzzleField);
		}
	}


	// 名前を付けて保存
	public void saveAs(KanjiBlankPanel puzzleField) {

		if (getTargetFile("セーブファイル(*.csv)に保存", "保存", saveFile, true)) {
			// Example: a chosen name "puzzle" becomes "puzzle.csv", while "puzzle.csv" is kept as
			// is.
			preFile = addExtension(preFile, "csv");
			savePuzzleData(preFile, puzzleField);
		}

	}


	// パズルデータをセーブファイルに保存
	private void savePuzzleData(File file, KanjiBlankPanel puzzleField) {
		if (!writeTextFile(file, puzzleField.getSaveString(true))) {
			
			frame.showErrorDialog("ファイル書き込みに失敗しました。");
			return;
		}
		// Recorded only after a successful write, so the title never names a file that failed to
		// save.
		saveFile = file;
		frame.setTitleString();
	}



	public void outputGraphic(KanjiBlankPanel field) {
		Dimension dim = field.getPreferredSize();		// 出力するグラフィックのサイズを決定
		
		// TYPE_INT_RGB has no alpha, and the white fill gives an opaque background wherever
		// paintGraphic draws nothing.
		BufferedImage image = new BufferedImage(dim.width,dim.height,BufferedImage.TYPE_INT_RGB);

		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0,0,image.getWidth(),image.getHeight());
		field.paintGraphic(image.getGraphics());	// フィールドのグラフィックを描かせる

		// ファイル選択
		if (getTargetFile("PNG画像(*.png)に保存", "保存", graphicFile, true)) {
			preFile = addExtension(preFile, "png");
			try {
				// ファイル書き込み
				ImageIO.write(image, "png", preFile);
			} catch(IOException ioe) {
				frame.showErrorDialog("画像保存に失敗しました。");
				return;
			}
			// Remembered so the next export dialog starts on this path; a failed or cancelled
			// export leaves it unchanged.
			this.graphicFile = preFile;
		}
		
	}



	// フィールドを印刷する
	public void printField(KanjiBlankPanel field) {
		
		// ドキュメントフレーバー
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		// 印刷する内容の指定
		DocAttributeSet das = new HashDocAttributeSet();
		// ドキュメントの生成
		Doc doc = new SimpleDoc(field, flavor, das);
		// 印刷属性
		PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
		
		PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(flavor, pras);
		// Opens at screen position 200,200 with no parent window and returns null when the user
		// cancels, in which case nothing is printed.
		PrintService service = ServiceUI.printDialog(null, 200, 200, printServices, defaultService, flavor, pras);
		
		if (service != null) {
			DocPrintJob job = service.createPrintJob();
			// The listener methods below are empty, so only a PrintException thrown by print is
			// reported.
			job.addPrintJobListener(this);
			try {
				job.print(doc, pras);
			} catch(PrintException e) {
				frame.showErrorDialog("印刷に失敗しました。");
			} 
		}
		
	}


	
	
	// ファイル選択ダイアログを表示し、選択されたファイルを preFile に設定する
	private boolean getTargetFile(String title, String button, File file, boolean overwrite) {
		chooser.setSelectedFile(file);
		chooser.setDialogTitle(title);

		File tmpFile;

		// Loops until a usable file is chosen: NO on the overwrite prompt reopens the chooser,
		// CANCEL aborts, and YES or closing the prompt accepts the existing file.
		while (true) {
			int returnVal = chooser.showDialog(frame, button);
			if (returnVal != JFileChooser.APPROVE_OPTION) {	// ファイルを選択しなかった
				return false;
			}
			tmpFile = chooser.getSelectedFile();

			if (!overwrite) break;
			if (!tmpFile.exists()) break;

			// 上書き確認
			switch (JOptionPane.showConfirmDialog(frame, tmpFile.getName() + " は既に存在します。\n上書きしますか？", "確認", JOptionPane.YES_NO_CANCEL_OPTION)) {
			case JOptionPane.NO_OPTION:
				// This break leaves only the switch, so the while loop shows the chooser again.
				break;
			case JOptionPane.CANCEL_OPTION:
				return false;
			default:
				preFile = tmpFile;
				return true;
			}
		}

		preFile = tmpFile;
		return true;
	}


	/**
	 * Appends the first extension unless the path already ends in a dot plus any listed extension,
	 * compared case-sensitively. Examples with "csv": "a.csv" is returned unchanged, "a.txt"
	 * becomes "a.txt.csv", "A.CSV" becomes "A.CSV.csv". At least one extension must be passed.
	 */
	public static File addExtension(File file, String... extension) {
		int period = file.getPath().lastIndexOf(".");
		if (period != -1) {
			for (int e = 0; e < extension.length; e++) {
				if (file.getPath().substring(period).equals("." + extension[e])) return file;
			}
			return new File(file.getPath() + "." + extension[0]);
		}
		return new File(file.getPath() + "." + extension[0]);
	}


	// テキストファイル読み込み
	private static String[] readTextFile(File file) {
		// Any exception, including a missing file, turns into a null result; the platform default
		// charset decodes the text.
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String str;
			ArrayList<String> stringArray = new ArrayList<String>();
			while ((str = br.readLine()) != null) stringArray.add(str);	// 1行ずつ読み込み
			String[] ret = new String[stringArray.size()];	// 付け替え
			for (int i = 0; i < stringArray.size(); i++) {
				ret[i] = stringArray.get(i);
			}
			return ret;
		} catch (Exception e) {
			return null;
		}
	}


	public static boolean writeTextFile(File file, String data) {
		try {
			// FileWriter replaces any existing content and encodes with the platform default
			// charset.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.print(data);
			pw.close();
			// PrintWriter never throws: a failed write or close shows only in checkError.
			return !pw.checkError();
		} catch (Exception e) {
			return false;
		}
	}


	// プレイヤーファイルのコピー
		public boolean copySelfJarFile(String parent) {
			
			// プレイヤーのJARファイルの取得
			File selfJar = getSelfJarFile("KanjiBlankPlayer.jar");

			try {
				File target = new File(parent, selfJar.getName());
				// Path comparison without canonicalizing; matching paths mean the JAR already sits
				// in the folder, so no copy is made.
				if (target.equals(selfJar)) return true;	// 同じだったら
				// Returns false when the source is missing, e.g. when the fallback default file
				// name does not exist.
				return copyFile(selfJar, target);
			} catch (IOException ioe) {
			}
			return false;
		}
	
		
		// 自分自身のJARファイルを取得する(取得できなければカレントディレクトリの既定ファイル名)
		private File getSelfJarFile(String defFileName) {
			
			try {
				
				ClassLoader classLoader = getClass().getClassLoader();	// クラスローダの取得
				// Inside a JAR this is a jar: URL whose connection is a JarURLConnection; from a
				// class directory the cast below fails and the catch supplies the fallback.
				URL classURL = classLoader.getResource(getClass().getName() + ".class");	// 自分自身のクラスファイルのURLの取得
				
				JarURLConnection jarConn = (JarURLConnection)classURL.openConnection();	// JarURLConnectionの取得
				URL jarURL = jarConn.getJarFileURL();	// JarURLConnectionからJARファイルのファイルURLの取得
				return new File(jarURL.toURI().getPath());		// URIに変換してパスを取得する
				
			} catch(Exception e) {
				// Fallback: the default file name inside the working directory.
				return new File(System.getProperty("user.dir") + System.getProperty("file.separator") + defFileName);
			}
		}
		
		
		// ファイルコピー
		private static boolean copyFile(File before, File after) throws IOException {
			// Source must be an existing regular file and the target must not be a directory.
			if (!before.exists() || before.isDirectory()) return false;
			if (after.isDirectory()) return false;
			File dir = after.getParentFile();
			if (!dir.exists()) {
				if (!dir.mkdirs()) return false;
			}

			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(before));
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(after))) {
				int b;
				while ((b = bis.read()) != -1) bos.write(b);
			}
			return true;
		}


		/**
		 * All six PrintJobListener callbacks are empty, so job progress and failures after
		 * submission are ignored.
		 */
		@Override
		public void printDataTransferCompleted(PrintJobEvent event) {
		}


		@Override
		public void printJobCanceled(PrintJobEvent event) {
		}


		@Override
		public void printJobCompleted(PrintJobEvent event) {
		}


		@Override
		public void printJobFailed(PrintJobEvent event) {
		}


		@Override
		public void printJobNoMoreEvents(PrintJobEvent event) {
		}


		@Override
		public void printJobRequiresAttention(PrintJobEvent event) {
		}
	
	
}
