/*
 * Maps the puzzle data onto a grid of cells for layout and for mouse and keyboard selection.
 * setCoordinate builds the board, where each word fills a two-row strip starting at wdX/wdY, and
 * below it a tray of overlap characters. The tables wdL, wdS and ovB turn a cell into a word
 * number, an overlap number or a tray character number. The mouse and arrow methods update the
 * shared selection sel, plus mouseOn and moveTo for hovering and dragging.
 */
import java.util.ArrayList;

/**
* 盤面の座標を扱うクラスです。<br>
* 入力されたデータから座標を取り出すのと，
* マウスを使う際にクリックされたセルがどれなのかを計算するクラスです。
*/
public class KanjiBlankCoordinate{
	
	/** データ */
	KanjiBlankData data;
	
	/** 選択された位置です．負なら盤上の言葉(-(番号+1))，正なら下の文字欄の文字(番号+1)，0は選択無しです．
		変換するときはdata.overlapChar.size() >= +sel とかdata.getTotalNum() >= -sel とか使います。
	*/
	int sel;
	
	/** 盤の横幅です。<br>
		枠線を含むため，(data.charMax+1)*data.width+1になります。
	*/
	int wdW;
	
	/** 盤の高さです。<br>
		枠線を含むため，data.height*2+1 になります。
	*/
	int wdH;
	
	/** 下の文字欄の高さです。<br>
		1行あたり2マスで，文字数をwdWで割って切り上げた行数分になります。最低でも2です。
	*/
	int ovH;
	
	/** 各単語が盤のどの位置から始まるのかを表す配列です。<br>
	*/
	int[] wdX, wdY;
	
	/** 下の文字欄の各文字の座標を持つリストです．
	*/
	ArrayList<Integer> ovX, ovY;
	
	/** 盤に 重なり文字が 0(無い) か 入っているか(重なり番号) を表す配列です。<br>
	*/
	int[][] wdS;
	
	/** 盤の各マスが 0(無い) か どの言葉(言葉1,言葉2…) に属するかを表す配列です。<br>
	*/
	int[][] wdL;
	
	/** 下の欄に 文字が 0(無い) か 入っている(文字1,文字2…) かを表す配列です。<br>
	*/
	int[][] ovB;
	
	/** マウスが置かれているセルのパズル文字の番号を入れておきます。無ければ0になります。 */
	int mouseOn;
	
	/** ドラッグ先のセルの選択番号を入れておく変数です。無ければ0になります。 */
	int moveTo;
	
	/**
	* コンストラクタです。<br>
	*/
	public KanjiBlankCoordinate(KanjiBlankData source) {
		data = source;
		formatSelect();
		setCoordinate();
		mouseOn = 0;
		resetMoveTo();
	}
	
	/** 
	* データを元に盤の情報を読み取り，座標を設定します。<br>
	*/
	public void setCoordinate(){
		// Each word column is charMax cells plus one separator. For example, charMax 3 and width 4
		// give 4 × 4 + 1 = 17.
		wdW = (data.charMax + 1) * data.width + 1;
		wdH = data.height * 2 + 1;
		// The tray has ceil(size / wdW) rows of two cells each. For example, 20 characters with
		// wdW 17 give 2 rows, so ovH is 4. An empty tray still gets 2.
		ovH = 2 * (data.overlapChar.size() / wdW + (data.overlapChar.size() % wdW == 0 ? 0 : 1));
		if(ovH == 0) ovH = 2;
		
		wdX = new int[data.getTotalNum()];
		wdY = new int[data.getTotalNum()];
		int n = 0;
		// Words are numbered down each column first, so word n+1 is below word n and word n+height
		// is to its right. The arrow methods depend on this order.
		for(int w=0;w<data.width;w++){
			for(int h=0;h<data.height;h++){
				wdX[n] = 1 + w * (data.charMax + 1);
				wdY[n] = 1 + h * 2;
				n++;
			}
		}
		ovX = new ArrayList<Integer>();
		ovY = new ArrayList<Integer>();
		// ovX/ovY are measured from the top of the whole grid, starting at wdH+1, while ovB below
		// is indexed from the top of the tray.
		int x = 0, y = wdH + 1;
		for(int o=0;o<data.overlapChar.size();o++){
			ovX.add(x);
			ovY.add(y);
			x++;
			if(x >= wdW){
				y += 2;
				x = 0;
			}
		}
		
		// 配列を初期化，0を格納
		wdS = new int[wdW][wdH];
		wdL = new int[wdW][wdH];
		ovB = new int[wdW][ovH];
		for(int w=0;w<wdW;w++){
			for(int h=0;h<wdH;h++){
				wdS[w][h] = 0;
				wdL[w][h] = 0;
			}
			for(int h=0;h<ovH;h++)
				ovB[w][h] = 0;
		}
		for(int t=0;t<data.getTotalNum();t++)
			for(int c=0;c<data.charMax;c++){
				if(data.overlapNum[t][c] != KanjiBlankData.INT_NO_CHAR && data.overlapNum[t][c] != KanjiBlankData.INT_NOT_OVERLAP)
					wdS[wdX[t] + c][wdY[t]] = data.overlapNum[t][c];
				// Both rows of a word's strip map to that word, so clicking either row selects it.
				wdL[wdX[t] + c][wdY[t]] = t + 1;
				wdL[wdX[t] + c][wdY[t] + 1] = t + 1;
			}
		// 下の文字欄に文字番号を配置
		x = 0; y = 1;
		for(int o=0;o<data.overlapChar.size();o++){
			ovB[x][y] = o + 1;
			x++;
			if(x >= wdW){
				y += 2;
				x = 0;
			}
		}
	}
	
	/**
	* マウスクリック時の処理です。<br>
	* 文字が置かれている座標には番号が，そうでないところには0が返ります。<br>
	* （盤上の言葉は負の番号で返ります）
	* @return selection 選択された番号．0は無し。
	*/
	public int mouseClick(int x, int y){
		// A board cell returns its negated word number, matching sel's sign rule: a cell in word 3
		// gives -3, and a separator gives 0.
		if(x < 0 || x >= wdW || y < 0 || y >= wdH + ovH) return 0;
		
		//クリックが置かれた座標が盤内か，下の文字欄かを調べます。
		if(y < wdH) return -wdL[x][y];
		else return ovB[x][y - wdH];
	}
	
	/**
	* マウス移動時の処理です。<br>
	* 文字の上にマウスが移動した場合，その文字の番号が mouseOn として格納されます。
	* そうでないなら，変数はリセットされます。
	*/
	public void mouseMove(int x, int y){
		if(x < 0 || x >= wdW || y < 0 || y >= wdH + ovH) mouseOn = 0;
		
		//クリックが置かれた座標が盤内か，下の文字欄かを調べます。
		else if(y < wdH) mouseOn = wdS[x][y];
		else mouseOn = ovB[x][y - wdH];
	}
	
	/**
	* マウスドラッグ時の処理です。<br>
	* 入れ替え先の位置を moveTo に置いて行きます。<br>
	* 選択中のものと同じ欄の上にあるときのみ位置が入り，それ以外は0になります。
	*/
	public void mouseDrag(int x, int y){
		if(x < 0 || x >= wdW || y < 0 || y >= wdH + ovH) moveTo = 0;
		else{
			//クリックが置かれた座標が盤内か，下の文字欄かを調べます。
			if(y < wdH){
				// A drag target is only recorded within the area of the current selection;
				// crossing between board and tray gives 0.
				if(sel > 0) moveTo = 0;
				else if(sel < 0) moveTo = -wdL[x][y];
				else moveTo = 0;
			}else{
				if(sel > 0) moveTo = ovB[x][y - wdH];
				else if(sel < 0) moveTo = 0;
				else moveTo = 0;
			}
		}
	}
	
	/**
	* moveToを0に戻します。<br>
	*/
	public void resetMoveTo(){
		moveTo = 0;
	}
	
	/**
	* 決定した移動先を sel に反映します。
	*/
	public void shiftSelect(){
		sel = moveTo;
	}
	
	/**
	* sel を初期状態（盤上の最初の言葉）にします。<br>
	* sel = -1; です。
	*/
	public void formatSelect(){
		sel = -1;
	}
	
	/**
	* 座標を指定して sel の値を設定します。<br>
	*/
	public void setSelect(int x, int y){
		if(x < 0 || x >= wdW || y < 0 || y >= wdH + ovH) sel = 0;
		
		//クリックが置かれた座標が盤内か，下の文字欄かを調べます。
		else if(y < wdH) sel = -wdL[x][y];
		else sel = ovB[x][y - wdH];
	}
	
	/**
	* 選択エリアを盤上と下の文字欄との間で切り替えます。<br>
	* 下の文字欄に文字が無い場合は切り替えません。
	*/
	public void changeSelectArea(){
		// Tray moves to the first board word. Board moves to tray character 1 only if the tray is
		// not empty. No selection goes to -1.
		if(sel > 0) sel = -1;
		else if(sel < 0){
			if(data.overlapChar.size() > 0)
				sel = 1;
		}else
			sel = -1;
	}
	
	/**
	* 上を選択します。<br>
	* 文字が存在するなら，位置を移動させます。
	*/
	public void up(){
		if(sel > 0){
			// In the tray, up goes back one row of wdW characters. For example, with wdW 17, sel
			// 20 becomes 3; sel 10 stays put.
			if(sel-1-wdW >= 0)
				sel -= wdW;
		}else if(sel < 0){
			// On the board, up goes to the previous word in column order, so from the top of a
			// column it lands on the last word of the previous column.
			if(-sel-1-1 >= 0)
				sel++;
		}
	}
	
	/**
	* 下を選択します。<br>
	* 文字が存在するなら，位置を移動させます。
	*/
	public void down(){
		if(sel > 0){
			if(sel-1+wdW < data.overlapChar.size())
				sel += wdW;
		}else if(sel < 0){
			if(-sel-1+1 < data.getTotalNum())
				sel--;
		}
	}
	
	/**
	* 右を選択します。<br>
	* 文字が存在するなら，位置を移動させます。
	*/
	public void right(){
		if(sel > 0){
			if(sel-1+1 < data.overlapChar.size())
				sel++;
		}else if(sel < 0){
			// Right skips height words, which reaches the same row in the next column.
			if(-sel-1+data.height < data.getTotalNum())
				sel -= data.height;
		}
	}
	
	/**
	* 左を選択します。<br>
	* 文字が存在するなら，位置を移動させます。
	*/
	public void left(){
		if(sel > 0){
			if(sel-1-1 >= 0)
				sel--;
		}else if(sel < 0){
			if(-sel-1-data.height >= 0)
				sel += data.height;
		}
	}

}
