/*
 * Runs the puzzle as an applet inside a web page. init builds a KanjiBlankPanel and sizes its
 * cells from the size parameter, with 26 as the default. When a datafile parameter is given, it
 * reads that file relative to the page and hands the lines to the panel. The getParam overloads
 * fall back to a default when the tag lacks the parameter or, for the int form, when the value
 * does not parse.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JApplet;

/**
* 他のHTMLから読込んで使用するAppletのメインクラスです．
* パズルはHTMLからプロパティとして入手し，描画するようにします．<br>
* メインメニューなどは特に無い，パズルのパネルを表示するだけのものです．<br>
* 
* パラメータ：<br>
* datafile... パズルのデータファイル名．拡張子はcsv．<br>
* size... セルの大きさ<br>
* 
*/
public class KanjiBlankApplet extends JApplet{

	/** SerialVersionUID */
	private static final long serialVersionUID = 0L;
	
	/** パズルのセルを表示するフィールドです */
	KanjiBlankPanel puzzleField;
	
	/**
	* Applet用の初期化メソッドです。<br>
	* パネルを用意して設定し，配置します。<br>
	*/
	public void init(){
		// パズルのパネルを表示
		puzzleField = new KanjiBlankPanel(null);
		puzzleField.setCellSize(getParam("size", 26));
		String questionFile = getParam("datafile","");
		// An absent or empty datafile skips loading. An unreadable file comes back as an empty
		// array, so setLoadString is only called with at least one line.
		if(!questionFile.equals("")){
			String[] puzzleData = readTextFile(questionFile);
			if(puzzleData.length > 0)
				puzzleField.setLoadString(puzzleData);
		}
		Container cp = getContentPane();
		cp.add(puzzleField, BorderLayout.CENTER);
		puzzleField.requestFocus();
	}
	
	/**
	* Webページを開いている場所からの相対パスを指定して，
	* テキストファイルを読み込むメソッドです。<br>
	* 読み込めなかった場合は空の配列を返します。
	*/
	private String[] readTextFile(String fileName){
		String[] ret;
		try{
			// The name is resolved against the page's URL, so "puzzle.csv" on a page at
			// "dir/index.html" becomes "dir/puzzle.csv".
			URL targetURL = new URL(getDocumentBase(), fileName);
			// The try-with-resources block closes the reader even when readLine throws.
			try(BufferedReader br = new BufferedReader(new InputStreamReader(targetURL.openStream()))){
				ArrayList<String> list = new ArrayList<String>();
				String line;
				while((line = br.readLine()) != null)
					list.add(line);
				ret = new String[list.size()];
				for(int i=0;i<ret.length;i++)
					ret[i] = list.get(i);
				return ret;
			}
		}catch(IOException e){
			// Any I/O failure turns into an empty array instead of an exception. This includes a
			// malformed URL, because MalformedURLException is a subclass of IOException.
			ret = new String[0];
		}
		return ret;
	}
	
	/**
	* Appletのタグから値を取得するためのメソッドです。<br>
	* String型の値を取得します。
	*/
	public String getParam(String param, String defStr) {
		String value = getParameter(param);
		if(value == null) return defStr;
		return value;
	}
	
	/**
	* Appletのタグから値を取得するためのメソッドです。<br>
	* int型の値を取得します。
	*/
	public int getParam(String param, int defInt) {
		String value = getParameter(param);
		if(value == null) return defInt;
		try{
			// A value that is not a plain integer, such as "26px", falls back to the default
			// instead of failing.
			return Integer.parseInt(value);
		}catch(NumberFormatException e){
			return defInt;
		}
	}
	
	/**
	* Appletのタグから値を取得するためのメソッドです。<br>
	* boolean型の値を取得します。<br>
	* デフォルトがtrueのときは "off" の場合のみfalseとし，falseのときは "on" の場合のみtrueとします。
	*/
	public boolean getParam(String param, boolean defBool) {
		String value = getParameter(param);
		if(value == null) return defBool;
		// Any other word keeps the default. For example, with a default of false, "true" or "yes"
		// still returns false.
		if(defBool){
			if(value.equals("off")) return false;
		}else{
			if(value.equals("on")) return true;
		}
		return defBool;
	}
	
}
