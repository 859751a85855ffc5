/*
 * Holds a kanji fill-in puzzle: a grid of word cells, each up to charMax characters, where some
 * slots are shared characters that point into one list. words keeps each cell's text with shared
 * slots written as '●'. overlapNum keeps one code per slot. overlapChar keeps the shared
 * characters, with '□' for any not yet known, and all three must change together. Edit and answer
 * methods parse "[k]" markup into these arrays, getSaveString and setLoadString write and read the
 * same comma-separated text, and the remaining methods check, tidy, reorder and sort the grid.
 */
import java.util.ArrayList;
import java.util.Arrays;

public class KanjiBlankData {

	/**
	 * The defaults give a grid 8 cells high by 4 wide with words of at most 4 characters; the
	 * no-argument constructor applies them.
	 */
	static final int DEF_HEIGHT			= 8;
	static final int DEF_WIDTH			= 4;
	static final int DEF_CHAR_MAX		= 4;
	
	/**
	 * Marks a shared slot inside a words entry; the real character is found through overlapNum in
	 * overlapChar.
	 */
	static final char CHAR_OVERLAP		= '●';
	/**
	 * Stands both for an empty cell, whose words entry is just this one character, and for a
	 * shared character not yet filled in.
	 */
	static final char CHAR_EMPTY		= '□';
	/**
	 * Slot codes in overlapNum: 0 is a literal kept in words, -1 is past the end of the word, and
	 * any k >= 1 points to overlapChar index k-1.
	 */
	static final int INT_NOT_OVERLAP	= 0;
	static final int INT_NO_CHAR		= -1;
	
	/**
	 * Cells live in flat arrays indexed column by column, as computed by convert.
	 */
	int height;
	int width;
	int charMax;
	String[] words;
	/**
	 * One row per cell and one column per slot; loops stop at the first -1, so -1 may only follow
	 * the word's last slot.
	 */
	int[][] overlapNum;
	ArrayList<Character> overlapChar;
	/**
	 * Filled by detectError and summarised by getErrorInfo; the first two constructor arguments
	 * use -t-1 for cell t and o+1 for shared entry o.
	 */
	ArrayList<KanjiBlankError> errors  =  new ArrayList<KanjiBlankError>();
	
	public KanjiBlankData(){
		formatPuzzle(DEF_HEIGHT, DEF_WIDTH, DEF_CHAR_MAX);
	}
	/**
	 * Resets to an empty grid of the given size: every cell becomes '□' with all slots -1, and the
	 * shared list is replaced by a new empty one.
	 */
	public void formatPuzzle(int ht, int wd, int chMx){

		height = ht;
		width = wd;
		charMax = chMx;
		// getTotalNum reads the fields just set, so those assignments must come first.
		words = new String[getTotalNum()];
		overlapNum = new int[getTotalNum()][charMax];
		overlapChar = new ArrayList<Character>();
		
		for(int t = 0; t < getTotalNum(); t++){
			words[t] = String.valueOf(CHAR_EMPTY);
			for(int c = 0; c < charMax; c++){
				overlapNum[t][c] = INT_NO_CHAR;
			}
		}
	}

	/**
	 * Resizes the grid, keeping the first ht*wd cells in flat order and the first chMx slots of
	 * each; returns a message and changes nothing if a word would be cut, else null.
	 */
	public String changePuzzle(int ht, int wd, int chMx){
		
		/*パズルの大きさを変更*/
		if( ht * wd < getTotalNum() ){
			// Any cell at flat index ht*wd or beyond that holds a word blocks the shrink; going
			// from 8x4 to 6x4 checks indices 24 to 31.
			for(int t = ht * wd; t < getTotalNum(); t++){
				if( overlapNum[t][0] != INT_NO_CHAR ){
					return "指定の範囲外に熟語が残っています。";
				}
			}
		}
		if( chMx < charMax ){
			for(int t = 0; t < getTotalNum(); t++){
				// Slot chMx is used only by words longer than chMx, so this single check finds
				// every word that would be cut.
				if( overlapNum[t][chMx] != INT_NO_CHAR ){
					return "指定の文字数を超えた熟語があります。";
				}
			}
		}
		
		// The four branches copy old entries and fill new slots or cells with -1 and '□', matching
		// what formatPuzzle produces.
		String[] tmpWords = new String[ht * wd];
		int[][] tmpOverlapNum = new int[ht * wd][chMx];

		if( ht * wd < getTotalNum() ){
			if( chMx < charMax ){
				//高さ：小、文字数：小
				for(int t = 0; t < ht * wd; t++){
					tmpWords[t] = words[t];
					for(int c = 0; c < chMx; c++){
						tmpOverlapNum[t][c] = overlapNum[t][c];
					}
				}
			}
			else{
				//高さ：小、文字数：大
				for(int t = 0; t < ht * wd; t++){
					tmpWords[t] = words[t];
					for(int c = 0; c < charMax; c++){
						tmpOverlapNum[t][c] = overlapNum[t][c];
					}
					for(int c = charMax; c < chMx; c++){
						tmpOverlapNum[t][c] = INT_NO_CHAR;
					}
				}
			}
		}
		else{
			if( chMx < charMax ){
				//高さ：大、文字数：小
				for(int t = 0; t < getTotalNum(); t++){
					tmpWords[t] = words[t];
					for(int c = 0; c < chMx; c++){
						tmpOverlapNum[t][c] = overlapNum[t][c];
					}
				}
				for(int t = getTotalNum(); t < ht * wd; t++){
					tmpWords[t] = String.valueOf(CHAR_EMPTY);
					for(int c = 0; c < chMx; c++){
						tmpOverlapNum[t][c] = INT_NO_CHAR;
					}
				}
			}
			else{
				//高さ：大、文字数：大
				for(int t = 0; t < getTotalNum(); t++){
					tmpWords[t] = words[t];
					for(int c = 0; c < charMax; c++){
						tmpOverlapNum[t][c] = overlapNum[t][c];
					}
					for(int c = charMax; c < chMx; c++){
						tmpOverlapNum[t][c] = INT_NO_CHAR;
					}
				}
				for(int t = getTotalNum(); t < ht * wd; t++){
					tmpWords[t] = String.valueOf(CHAR_EMPTY);
					for(int c = 0; c < chMx; c++){
						tmpOverlapNum[t][c] = INT_NO_CHAR;
					}
				}
			}
		}
		
		// Fields change only after every check has passed; overlapChar is kept as it is.
		height = ht;
		width = wd;
		charMax = chMx;
		words = tmpWords;
		overlapNum = tmpOverlapNum;
		return null;
	}
	
	/**
	 * Clears the answer by setting every shared character back to '□', keeping the words and their
	 * slot codes.
	 */
	public void formatAnswer(){
		for(int o = 0; o < overlapChar.size(); o++){
			overlapChar.set(o, CHAR_EMPTY);
		}
	}
	/**
	 * Drops shared entries no slot uses, turns filled entries used by exactly one slot back into
	 * literals, renumbers the rest, and returns a report or null.
	 */
	public String removeOverlapChar(){
		/*未使用と単独使用の重複文字を削除*/
		
		int c0d = 0;
		// The three counters record unused entries, filled single-use entries inlined, and
		// unfilled single-use entries kept.
		int c1d = 0;
		int c1l = 0;
		int[] useCh = countOvCharUseTimes(); //使用回数を数える
		// newNum maps each old entry to its new 1-based number, to 0 when it is inlined, or to -1
		// when unused; uses [2, 1 filled, 0, 1 unfilled] give [1, 0, -1, 2], and the list shrinks
		// to two.
		int [] newNum = new int[overlapChar.size()]; //削除後の新しい番号
		
		int num = 0;
		for(int o = 0; o < overlapChar.size(); o++){
			if( useCh[o] >= 2 ){
				num++;
				newNum[o] = num; //重複文字は削除しない
			}
			else if( useCh[o] == 1 ){
				// A single-use entry still '□' has no character to write back, so it stays and is
				// reported as unresolved.
				if( overlapChar.get(o).equals(CHAR_EMPTY) ){
					num++;
					newNum[o] = num; //未確定の文字も削除しない
					c1l++;
				}
				else{
					newNum[o] = 0; //削除
					c1d++;
				}
			}
			else{
				newNum[o] = INT_NO_CHAR; //削除
				c0d++;
			}
		}
		// An unused entry is never referenced, so in the rewrite below only inlined entries change
		// a word's text and the rest just get new numbers.
		if( num < overlapChar.size() ){
			for(int t = 0; t < getTotalNum(); t++){
				for(int c = 0; c < charMax; c++){
					switch( overlapNum[t][c] ){
					case INT_NO_CHAR:
						// Setting c to charMax ends the slot loop, since -1 marks the end of the
						// word.
						c = charMax;
						break;
					case INT_NOT_OVERLAP:
						break;
					default:
						if( newNum[overlapNum[t][c]-1] == 0 ){
							words[t] = replaceCharAt(words[t], c, overlapChar.get(overlapNum[t][c]-1));
							overlapNum[t][c] = INT_NOT_OVERLAP;
						}
						else{
							overlapNum[t][c] = newNum[overlapNum[t][c]-1];
						}
						break;
					}
				}
			}
			// Removing from the end keeps the indices of entries not yet visited valid.
			for(int o = overlapChar.size()-1; o >= 0; o--){
				if( newNum[o] == 0 || newNum[o] == INT_NO_CHAR ){
					overlapChar.remove(o);
				}
			}
		}
		StringBuilder ret = new StringBuilder();
		if( c0d > 0 ){
			ret.append("無使用の重複文字が ").append(c0d).append(" 個あり、削除しました。\n\n");
		}
		if( c1d > 0 ){
			if( c1l > 0 ){
				ret.append("単独使用の重複文字が ").append(c1d + c1l).append(" 個あり、\n");
				ret.append("　文字が確定している ").append(c1d).append(" 個を、結合し削除しました。\n");
				ret.append("　文字が未確定の ").append(c1l).append(" 個は、対応できませんでした。\n");
			}
			else{
				ret.append("単独使用の重複文字が ").append(c1d + c1l).append(" 個あり、\n");
				ret.append("　文字が確定している ").append(c1d).append(" 個を、結合し削除しました。\n");
			}
		}
		else{
			if( c1l > 0 ){
				ret.append("単独使用の重複文字が ").append(c1d + c1l).append(" 個あり、\n");
				ret.append("　文字が未確定の ").append(c1l).append(" 個は、対応できませんでした。\n");
			}
		}
		
		// Null means no entry was dropped or left unresolved.
		if( ret.length() == 0 ){
			return null;
		}
		return ret.toString();
	}
	/**
	 * Returns, for each shared entry, how many slots across all cells point to it; 0 means unused.
	 */
	private int[] countOvCharUseTimes(){
		int[] useCh = new int[overlapChar.size()];
		for(int u = 0; u < overlapChar.size(); u++){
			useCh[u] = 0;
		}
		for(int t = 0; t < getTotalNum(); t++){
			for(int c = 0; c < charMax; c++){
				switch( overlapNum[t][c] ){
				case INT_NO_CHAR:
					c = charMax;
					break;
				case INT_NOT_OVERLAP:
					break;
				default:
					useCh[overlapNum[t][c]-1]++;
					break;
				}
			}
		}
		return useCh;
	}
	
	/**
	 * Rebuilds errors from scratch, flagging empty cells, identical words, words with no shared
	 * slot, filled shared characters equal to some literal, unfilled shared characters, and shared
	 * entries used fewer than two times.
	 */
	public void detectError(){
		/*クロスチェックで入力ミスをチェック*/
		
		removeError();
		for(int t = 0; t < getTotalNum(); t++){
			if( words[t].equals(String.valueOf(CHAR_EMPTY)) ){
				errors.add(new KanjiBlankError(-t-1, 0, KanjiBlankError.ER_NO_INPUT_WORD));
			}
		}
		
		//非重複文字のリスト
		ArrayList<Character> nonOvCh = new ArrayList<Character>();
		ArrayList<Integer> nonOvChWd = new ArrayList<Integer>();
		for(int t = 0; t < getTotalNum(); t++){
			if( !words[t].equals(String.valueOf(CHAR_EMPTY)) ){
				//同じ熟語
				for(int t2 = t+1; t2 < getTotalNum(); t2++){
					// Cells count as the same word only if text and every slot code match, so two
					// "●水" with different shared numbers differ; each pair is reported once
					// because t2 starts after t.
					if( words[t2].equals(words[t]) ){
						if( Arrays.equals(overlapNum[t], overlapNum[t2]) ){
							errors.add(new KanjiBlankError(-t-1, -t2-1, KanjiBlankError.ER_SAME_WORD));
						}
					}
				}
				//重複文字無
				if( words[t].indexOf(CHAR_OVERLAP) == -1 ){
					errors.add(new KanjiBlankError(-t-1, 0, KanjiBlankError.ER_NO_OVERLAP_WORD));
				}
				// Literal characters and the cell each came from go into parallel lists for the
				// comparison below.
				for(int c = 0; c < charMax; c++){
					if( overlapNum[t][c] == INT_NOT_OVERLAP ){
						nonOvCh.add(words[t].charAt(c));
						nonOvChWd.add(t);
					}
				}
			}
		}
		for(int o = 0; o < overlapChar.size(); o++){
			if( !overlapChar.get(o).equals(CHAR_EMPTY) ){
				//非重複文字と重複文字の同じ文字
				for(int n = 0; n < nonOvCh.size(); n++){
					// One error per matching literal, so a shared character equal to literals in
					// three cells yields three entries.
					if( overlapChar.get(o).equals(nonOvCh.get(n)) ){
						errors.add(new KanjiBlankError(o+1, -nonOvChWd.get(n)-1, KanjiBlankError.ER_SAME_WORD_CHAR));
					}
				}
			}
			else{
				//未入力の重複文字
				errors.add(new KanjiBlankError(o+1, 0, KanjiBlankError.ER_NO_INPUT_CHAR));
			}
		}
		//単独使用の重複文字
		int[] useCh = countOvCharUseTimes();
		// Entries used once or never are flagged, the same ones removeOverlapChar would inline or
		// drop.
		for(int u = 0; u < useCh.length; u++){
			if( useCh[u] < 2 ){
				errors.add(new KanjiBlankError(u+1, 0, KanjiBlankError.ER_NO_OVERLAP_CHAR));
			}
		}
	}
	
	/**
	 * Summarises errors as one line per error type with its count, in order of the type constants.
	 */
	public String getErrorInfo(){
		StringBuilder ret = new StringBuilder();
		if( errors.size() != 0 ){
			int[] num = new int[KanjiBlankError.ER_MAX];
			for(int n = 0; n < KanjiBlankError.ER_MAX; n++){
				num[n] = 0;
			}
			for(int e = 0; e < errors.size(); e++){
				// Each type value must lie from 0 to ER_MAX-1 to index the count array.
				num[errors.get(e).type]++;
			}
			
			for(int n = 0; n < KanjiBlankError.ER_MAX; n++){
				if( num[n] > 0 ){
					switch(n){
					case KanjiBlankError.ER_NO_INPUT_WORD:
						ret.append("未入力の熟語が ").append(num[n]).append(" 個あります。\n");
						break;
					case KanjiBlankError.ER_NO_INPUT_CHAR:
						ret.append("未入力の重複文字が ").append(num[n]).append(" 個あります。\n");
						break;
					case KanjiBlankError.ER_NO_OVERLAP_WORD:
						ret.append("重複文字のない熟語が ").append(num[n]).append(" 個あります。\n");
						break;
					case KanjiBlankError.ER_NO_OVERLAP_CHAR:
						ret.append("重複していない重複文字が ").append(num[n]).append(" 個あります。\n");
						break;
					case KanjiBlankError.ER_SAME_WORD:
						ret.append("同じ熟語が ").append(num[n]).append(" 個あります。\n");
						break;
					case KanjiBlankError.ER_SAME_WORD_CHAR:
						ret.append("熟語内の非重複文字と同じ重複文字が ").append(num[n]).append(" 個あります。\n");
						break;
					}
				}
			}
		}
		else{
			ret.append("エラーはありません。");
		}
		return ret.toString();
	}
	
	public void removeError(){
		errors.clear();
	}
	
	/**
	 * Builds the display text of cell n: literals as they are, filled shared characters as the
	 * character, unfilled ones as "[k]"; words "山●" with codes [0,2,-1,-1] and overlapChar[1] '□'
	 * give "山[2]", and an empty cell gives "".
	 */
	public String getWords(int n){
		StringBuilder ret = new StringBuilder();
		for(int c = 0; c < charMax; c++){
			if( overlapNum[n][c] == INT_NOT_OVERLAP ){
				ret.append(words[n].charAt(c));
			}
			else if( overlapNum[n][c] == INT_NO_CHAR ){
				c = charMax;
			}
			else{
				if( overlapChar.get(overlapNum[n][c]-1) == CHAR_EMPTY ){
					ret.append("[").append(overlapNum[n][c]).append("]");
				}
				else{
					ret.append(overlapChar.get(overlapNum[n][c]-1));
				}
			}
		}
		return ret.toString();
	}
	
	/**
	 * Returns "" for an unfilled shared entry; n is 0-based.
	 */
	public String getOverlapChar(int n){
		if( overlapChar.get(n).equals(CHAR_EMPTY) ){
			return "";
		}
		return String.valueOf(overlapChar.get(n));
	}
	
	/**
	 * Answer mode: the player retypes cell n with unknown shared characters filled in; length and
	 * known characters must stay the same, and each new character goes into that slot's shared
	 * entry. Returns null or a message.
	 */
	public String setWordAnswer(String str, int n){
		StringBuilder strBld = new StringBuilder(str);
		ArrayList<Integer> intAry = new ArrayList<Integer>();
		int st = 0, ed = 0;
		while( true ){
			// Each "[k]" becomes '●' and the search resumes at st, which now holds that '●'; an
			// empty "[]" or a missing ']' is refused.
			st = strBld.indexOf("[", st);
			if( st == -1 ){
				//存在しない場合は終了
				break;
			}
			ed = strBld.indexOf("]", st);
			if( ed == -1 || st >= ed-1){
				return "[ ]の指定が正しくありません。";
			}
			
			try{
				//数値を変換しリストに加える
				int ret = Integer.parseInt( strBld.substring(st+1, ed) );
				intAry.add(ret);
				
				//"[数値]"を"●"に置換
				strBld = strBld.replace(st, ed+1, String.valueOf(CHAR_OVERLAP));
			}
			catch(NumberFormatException exc){
				return "[ ]内は数字を指定してください。";
			}
		}
		if( strBld.length() > charMax ){
			return "文字数が多すぎます。";
		}
		int[] overN = new int[charMax];
		int in = 0;
		for(int s = 0; s < strBld.length(); s++){
			if( strBld.charAt(s) != CHAR_OVERLAP ){
				overN[s] = 0;
			}
			else{
				overN[s] = intAry.get(in);
				in++;
			}
		}
		
		if( words[n].equals(String.valueOf(CHAR_EMPTY)) ){
			return "熟語の追加は編集モードで行ってください。";
		}
		int len = words[n].length();
		// Lengths are compared after markup becomes '●', so "[2]田" counts as two characters.
		if( len != strBld.length() ){
			return "文字数が一致しません。";
		}
		
		boolean[] change = new boolean[len];
		// A slot may change only if its shared entry is still '□': keeping "[k]" leaves it
		// unfilled, another character fills it, and a known character must be typed unchanged.
		for(int c = 0; c < len; c++){
			char preC = getCharAt(n, c);
			char postC = strBld.charAt(c);
			if( preC == CHAR_EMPTY ){
				if( postC == CHAR_OVERLAP ){
					change[c] = false;
				}
				else{
					change[c] = true;
				}
			}
			else{
				if( postC != preC ){
					return "入力済みの文字は変更できません。";
				}
				change[c] = false;
			}
		}
		
		// Kept so that a refused input leaves the entries set before it as they were.
		ArrayList<Character> before = new ArrayList<Character>(overlapChar);
		for(int c = 0; c < len; c++){
			if( change[c] ){
				// The new character must not already be another shared entry; entries set earlier
				// in this loop count too, so filling two slots with the same character is refused.
				for(int o = 0; o < overlapChar.size(); o++){
					if( strBld.charAt(c) == overlapChar.get(o) ) {
						if( o != overlapNum[n][c]-1 ){
							overlapChar = before;
							return "同じ重複文字があります。";
						}
					}
				}
				overlapChar.set(overlapNum[n][c]-1, strBld.charAt(c));
			}
		}
		return null;

	}
	/**
	 * Resolves slot c of cell n to its shown character: the shared entry for a '●' slot, which may
	 * be '□', else the literal.
	 */
	private char getCharAt(int n, int c){
		if( words[n].charAt(c) == CHAR_OVERLAP ){
			return overlapChar.get(overlapNum[n][c]-1);
		}
		else{
			return words[n].charAt(c);
		}
	}
	/**
	 * Edit mode: replaces cell n with new text, where "[k]" picks shared entry k and plain
	 * characters are matched to shared entries automatically; empty text empties the cell. Nothing
	 * changes before the length check passes, and the old slot codes of cell n are dropped, which
	 * can leave shared entries unused.
	 */
	public String setWordEdit(String str, int n){
		StringBuilder strBld = new StringBuilder(str);
		ArrayList<Integer> intAry = new ArrayList<Integer>();
		
		// ovChMx ends as the larger of the current list size and the highest "[k]" typed.
		int ovChMx = overlapChar.size();
		int st = 0, ed = 0;
		while( true ){
			st = strBld.indexOf("[", st);
			if( st == -1 ){
				//存在しなければ終了
				break;
			}
			ed = strBld.indexOf("]", st);
			if( ed == -1 || st >= ed-1 ){
				return "[ ]の指定が正しくありません。";
			}
			
			try{
				//数値を変換しリストに加える
				int ret = Integer.parseInt( strBld.substring(st+1, ed) );
				intAry.add(ret);
				if( ret > ovChMx ){
					ovChMx = ret;
				}

				//"[数値]"を"●"に置換
				strBld = strBld.replace(st, ed+1, String.valueOf(CHAR_OVERLAP));
			}
			catch(NumberFormatException exc){
				return "[ ]内は数字を指定してください。";
			}
		}
		if( strBld.length() > charMax ){
			//文字数が許容量を超える
			return "文字数が多すぎます。必要なら最大文字数を増やしてください。";
		}
		
		//変数"ovChMx"を用いて配列"overlapChar"の領域を拡大
		for(int o = overlapChar.size(); o < ovChMx; o++){
			// Padding with '□' lets "[5]" be typed when only three entries exist; entries 4 and 5
			// start unfilled.
			overlapChar.add(CHAR_EMPTY);
		}
		
		//重複文字を対応づける
		int[] overN = new int[charMax];
		int in = 0;
		for(int s = 0; s < strBld.length(); s++){
			if( strBld.charAt(s) != CHAR_OVERLAP ){
				// fOv records whether one of the three steps below made this slot shared.
				boolean fOv = false;
				
				//①既存の重複文字と同じ文字であれば"●"に置換
				for(int o = 0; o < overlapChar.size(); o++){
					// Step one: a character equal to an existing shared entry becomes a reference
					// to it.
					if( strBld.charAt(s) == overlapChar.get(o) ){
						overN[s] = o + 1;
						strBld.setCharAt(s, CHAR_OVERLAP);
						fOv = true;
						break;
					}
				}
				if( !fOv ){
					//②他の熟語に同じ非重複文字があれば重複文字扱いにし、リストに加える
					for(int w = 0; w < getTotalNum(); w++){
						// Step two: the first literal of the same character in another cell
						// becomes a new shared entry used by both slots; with "山水" in cell 0,
						// typing "水田" into cell 1 adds '水' as entry 1, so cell 0 becomes "山●" with
						// codes [0,1,...] and cell 1 "●田" with [1,0,...].
						if( w != n ){
							for(int c = 0; c < charMax; c++){
								if( overlapNum[w][c] == INT_NOT_OVERLAP && words[w].charAt(c) == strBld.charAt(s) ){
									overlapChar.add(words[w].charAt(c));
									words[w] = replaceCharAt(words[w], c, CHAR_OVERLAP);
									overlapNum[w][c] = overlapChar.size();
									
									strBld.setCharAt(s, CHAR_OVERLAP);
									overN[s] = overlapChar.size();
									fOv = true;
									break;
								}
							}
							if( fOv ){
								break;
							}
						}
					}
					
					//③(①と②で見つからない場合)同じ文字が熟語内にあれば重複文字扱いにし、リストに加える
					if( !fOv ){
						// Step three: a repeat later in the same text adds a new entry for this
						// slot only; when the loop reaches the repeat, step one matches it to that
						// entry.
						for(int s2 = s + 1; s2 < strBld.length(); s2++){
							if( strBld.charAt(s2) == strBld.charAt(s) ){
								overlapChar.add(strBld.charAt(s));
								strBld.setCharAt(s, CHAR_OVERLAP);
								overN[s] = overlapChar.size();
								fOv = true;
								break;
							}
						}
					
						//①②③いずれも見つからなければ単なる非重複文字
						if( !fOv ){
							overN[s] = INT_NOT_OVERLAP;
						}
					}
				}
			}
			else{
				overN[s] = intAry.get(in);
				in++;
			}
		}
		// Slots past the word's end get -1, so empty text ends with every slot -1 and the text
		// '□', the empty-cell form.
		for(int s = strBld.length(); s < charMax; s++){
			overN[s] = INT_NO_CHAR;
		}
		if( strBld.length() == 0 ){
			strBld.append(String.valueOf(CHAR_EMPTY));
		}
		overlapNum[n] = overN;
		words[n] = strBld.toString();
		return null;
	}
	/**
	 * Sets shared entry n (0-based) directly: empty text makes it '□' again, and a character held
	 * by another entry is refused.
	 */
	public String setOverlapChar(String str, int n){
		
		if( str.length() > 1 ){
			return "１文字で入力してください。";
		}
		else if( str.length() == 0 ){
			overlapChar.set(n, CHAR_EMPTY);
			return null;
		}
		
		for(int o = 0; o < overlapChar.size(); o++){
			if( o == n ){
				//自身は含めず
			}
			else{
				if( str.charAt(0) == overlapChar.get(o) ){
					return "同じ重複文字があります。";
				}
			}
		}
		overlapChar.set(n, str.charAt(0));
		return null;
	}
	
	/**
	 * Moves cell from to position to in flat order and shifts the cells between by one; slot codes
	 * travel with their word, so nothing needs renumbering, and equal indices change nothing.
	 */
	public void moveWord(int from, int to){
		String tmpWord = words[from];
		int[] tmpOverlapNum = overlapNum[from];
		
		if( from < to ){
			for(int m = from; m < to; m++){
				words[m] = words[m+1];
				overlapNum[m] = overlapNum[m+1];
			}
		}
		else if( from > to ){
			for(int m = from; m > to; m--){
				words[m] = words[m-1];
				overlapNum[m] = overlapNum[m-1];
			}
		}
		
		words[to] = tmpWord;
		overlapNum[to] = tmpOverlapNum;
	}
	/**
	 * Moves shared entry from to index to and renumbers every slot that points at a shifted entry.
	 */
	public void moveOverlapChar(int from, int to){
		char tmpC = overlapChar.get(from);
		overlapChar.remove(from);
		overlapChar.add(to, tmpC);
		
		// tbl maps each old 0-based index to its new one; moving 1 to 3 gives [0,3,1,2,...], so
		// old entry 1 goes to 3 and old 2 and 3 move down by one.
		int[] tbl = new int[overlapChar.size()];
		for(int t = 0; t < tbl.length; t++){
			tbl[t] = t;
		}
		
		if( from < to ){
			tbl[from] = to;
			for(int t = from+1; t <= to; t++){
				tbl[t] = t-1;
			}
		}
		else if( from > to ){
			tbl[from] = to;
			for(int t = from-1; t >= to; t--){
				tbl[t] = t+1;
			}
		}
		for(int t = 0; t < getTotalNum(); t++){
			for(int c = 0; c < charMax; c++){
				if( overlapNum[t][c] != INT_NOT_OVERLAP ){
					if( overlapNum[t][c] == INT_NO_CHAR ){
						c = charMax;
					}
					else{
						// Codes are 1-based, hence the -1 before the lookup and +1 after.
						overlapNum[t][c] = tbl[overlapNum[t][c] - 1] + 1;
					}
				}
			}
		}
	}
	
	/**
	 * Reads the text getSaveString writes, one line per array element, and replaces the whole
	 * puzzle; fields are assigned only at the end, so an error leaves them as they were. Literals
	 * occurring more than once are made into shared entries here.
	 */
	public String setLoadString(String[] ld){
		int tmpHeight = ld.length;
		// The grid ends at the first line with nothing but commas, the blank line getSaveString
		// writes after the rows; without one every line is a row.
		for(int s = 0; s < ld.length; s++){
			if( ld[s].replace(",", "").length() == 0 ){
				tmpHeight = s;
				break;
			}
		}
		// An empty file has no first row to read.
		if( ld.length == 0 ){
			return "熟語の存在指定がされていません。";
		}
		// split with limit 0 drops trailing empty fields, so the comma after each cell adds no
		// column; width is the first row's field count up to any empty field.
		String[] sp = ld[0].split(",", 0);
		int tmpWidth = sp.length;
		for(int s = 0; s < sp.length; s++){
			if( sp[s].length() == 0 ){
				tmpWidth = s;
				break;
			}
		}
		
		ArrayList<Character> tmpOverlapChar = new ArrayList<Character>();
		// Shared characters come from the line after the blank separator; each field must be one
		// character, and reading stops at the first empty field.
		if( ld.length >= tmpHeight + 2 ){
			sp = ld[tmpHeight+1].split(",", 0);
			for(int s = 0; s < sp.length; s++){
				if( sp[s].length() == 1 ){
					tmpOverlapChar.add(sp[s].charAt(0));
				}
				else if( sp[s].length() == 0 ){
					break;
				}
				else{
					return "重複文字は一文字でなければいけません。";
				}
			}
		}
		for(int o1 = 0; o1 < tmpOverlapChar.size(); o1++){
			// Several '□' entries are allowed; only filled characters must be unique.
			if( tmpOverlapChar.get(o1) != CHAR_EMPTY ){
				for(int o2 = o1 + 1; o2 < tmpOverlapChar.size(); o2++){
					if( tmpOverlapChar.get(o1).equals(tmpOverlapChar.get(o2)) ){
						return "同じ重複文字があります。";
					}
				}
			}
		}
		
		int ovChMx = 0;
		// Slot codes are first kept at each word's own length, since charMax is known only after
		// every cell is read; null marks an empty cell.
		int[][] tmpTmpOverlapNum = new int[tmpHeight*tmpWidth][];
		int tmpCharMax = 0;
		String[] tmpWords = new String[tmpHeight*tmpWidth];
		
		for(int h = 0; h < tmpHeight; h++){
			sp = ld[h].split(",", 0);
			if( sp.length < tmpWidth ){
				return "熟語の横の個数が不足しています。";
			}
			for(int w = 0; w < tmpWidth; w++){
				if( sp[w].equals("") ){
					return "熟語の存在指定がされていません。";
				}
				else if( sp[w].equals(String.valueOf(CHAR_EMPTY)) ){
					// Row h, column w lands at w*height+h, the same order as convert.
					tmpTmpOverlapNum[w*tmpHeight + h] = null;
					tmpWords[w*tmpHeight + h] = String.valueOf(CHAR_EMPTY);
				}
				else{
					
					/*数値含む文字列を変換*/
					
					StringBuilder strBld = new StringBuilder(sp[w]);
					ArrayList<Integer> intAry = new ArrayList<Integer>();
					int st = 0, ed = 0;
					while( true ){
						st = strBld.indexOf("[", st);
						if( st == -1 ){
							//存在しなければ終了
							break;
						}
						ed = strBld.indexOf("]", st);
						if( ed == -1 || st >= ed-1 ){
							return "[ ]の指定が正しくありません。";
						}

						try{
							//数値を変換しリストに加える
							int ret = Integer.parseInt( strBld.substring(st+1, ed) );
							intAry.add(ret);
							if( ret > ovChMx ){
								ovChMx = ret;
							}

							//"[数値]"を"●"に置換
							strBld = strBld.replace(st, ed+1, String.valueOf(CHAR_OVERLAP));
						}
						catch(NumberFormatException exc){
							return "[ ]内は数字を指定してください。";
						}
					}

					int[] overN = new int[strBld.length()];
					int in = 0;
					// Plain characters equal to a loaded shared character become references; with
					// no loaded characters the inner loop never runs and the slot keeps Java's
					// default 0, a literal.
					for(int s = 0; s < strBld.length(); s++){
						if( strBld.charAt(s) != CHAR_OVERLAP ){

							for(int o = 0; o < tmpOverlapChar.size(); o++){
								if( strBld.charAt(s) == tmpOverlapChar.get(o) ){
									overN[s] = o + 1;
									strBld.setCharAt(s, CHAR_OVERLAP);
									break;
								}
								if( o == tmpOverlapChar.size() - 1 ){
									overN[s] = INT_NOT_OVERLAP;
								}
							}
						}
						else{
							overN[s] = intAry.get(in);
							in++;
						}
					}
					tmpTmpOverlapNum[w*tmpHeight + h] = overN;
					if( strBld.length() > tmpCharMax ){
						tmpCharMax = strBld.length();
					}
					tmpWords[w*tmpHeight + h] = strBld.toString();
				}
			}
		}
		if( tmpCharMax == 0 ){
			//熟語の指定が一つもないか空熟語ばかり
			tmpCharMax = DEF_CHAR_MAX;
		}
		
		// Pads the shared list so every "[k]" found has an entry.
		for(int o = tmpOverlapChar.size(); o < ovChMx; o++){
			tmpOverlapChar.add(CHAR_EMPTY);
		}
		// These parallel lists hold each literal seen once so far with its cell and slot, waiting
		// for a second occurrence.
		ArrayList<Character> arC = new ArrayList<Character>();
		ArrayList<Integer> arWN = new ArrayList<Integer>();
		ArrayList<Integer> arCN = new ArrayList<Integer>();
		int[][] tmpOverlapNum = new int[tmpHeight*tmpWidth][tmpCharMax];
		
		for(int t = 0; t < tmpHeight*tmpWidth; t++){
			if( tmpTmpOverlapNum[t] != null ){
				if( tmpTmpOverlapNum[t].length <= tmpCharMax ){
					for(int c = 0; c < tmpTmpOverlapNum[t].length; c++){
						tmpOverlapNum[t][c] = tmpTmpOverlapNum[t][c];
						if( tmpOverlapNum[t][c] != INT_NO_CHAR ){
							if( tmpOverlapNum[t][c] == INT_NOT_OVERLAP ){
								boolean fOv = false;
								// Searches entries from index ovChMx on, which include every entry
								// added in this pass.
								for(int a = ovChMx; a < tmpOverlapChar.size(); a++){
									if( tmpWords[t].charAt(c) == tmpOverlapChar.get(a) ){
										tmpWords[t] = replaceCharAt(tmpWords[t], c, CHAR_OVERLAP);
										tmpOverlapNum[t][c] = a + 1;
										fOv = true;
										break;
									}
								}
								if( !fOv ){
									// A second occurrence of a pending literal creates a new entry
									// and converts both slots, and later ones match it above; "山水"
									// and "水田" with no shared line give entry 1 '水', "山●" and
									// "●田".
									for(int a = 0; a < arC.size(); a++){
										if( tmpWords[t].charAt(c) == arC.get(a) ){
											tmpOverlapChar.add(tmpWords[t].charAt(c));
											tmpWords[t] = replaceCharAt(tmpWords[t], c, CHAR_OVERLAP);
											tmpOverlapNum[t][c] = tmpOverlapChar.size();
											
											tmpWords[arWN.get(a)] = replaceCharAt(tmpWords[arWN.get(a)], arCN.get(a), CHAR_OVERLAP);
											tmpOverlapNum[arWN.get(a)][arCN.get(a)] = tmpOverlapChar.size();
											
											arC.remove(a);
											arWN.remove(a);
											arCN.remove(a);
											fOv =true;
											break;
										}
									}
									if( !fOv ){
										arC.add(tmpWords[t].charAt(c));
										arWN.add(t);
										arCN.add(c);
									}
								}
							}
						}
					}
					for(int c = tmpTmpOverlapNum[t].length; c < tmpCharMax; c++){
						tmpOverlapNum[t][c] = INT_NO_CHAR;
					}
				}
				else{
					return "";
				}
			}
			else{
				for(int c = 0; c < tmpCharMax; c++){
					tmpOverlapNum[t][c] = INT_NO_CHAR;
				}
			}
		}

		width = tmpWidth;
		height = tmpHeight;
		charMax = tmpCharMax;
		overlapNum = tmpOverlapNum;
		words = tmpWords;
		overlapChar = tmpOverlapChar;

		return null;
	}
	/**
	 * Returns a copy of str with the character at index replaced; index must lie within str.
	 */
	private static String replaceCharAt(String str, int index, char ch){
		StringBuilder strBld = new StringBuilder(str);
		strBld.setCharAt(index, ch);
		return strBld.toString();
	}
	
	/**
	 * Writes each grid row as one line of cell texts, '●' slots as "[k]", each followed by a
	 * comma; then a blank line, the shared characters with '□' for unfilled ones, and a line
	 * numbering them from 1 that setLoadString does not read.
	 */
	public String getSaveString(){
		String br = System.getProperty("line.separator");
		StringBuilder ret = new StringBuilder();
		for(int h = 0; h < height; h++){
			for(int w = 0; w < width; w++){
				String str = words[convert(h, w)];
				for(int c = 0; c < str.length(); c++){
					switch( str.charAt(c) ){
					case CHAR_OVERLAP:
						ret.append("[").append(overlapNum[convert(h, w)][c]).append("]");
						break;
					case CHAR_EMPTY:
						ret.append(str.charAt(c));
						break;
					default:
						ret.append(str.charAt(c));
						break;
					}
				}
				ret.append(",");
			}
			ret.append(br);
		}
		ret.append(br);
		for(int o = 0; o < overlapChar.size(); o++){
			ret.append(overlapChar.get(o)).append(",");
		}
		ret.append(br);
		
		
		for(int o = 0; o < overlapChar.size(); o++){
			ret.append(o+1).append(",");
		}
		ret.append(br);
		
		return ret.toString();
	}
	
	
	/**
	 * Column-major flat index; with height 8, row 2 of column 1 is 10.
	 */
	public int convert(int ht, int wd){
		return wd * height + ht;
	}
	public int getTotalNum(){
		return height * width;
	}
	
	/**
	 * Orders cells in flat order by ascending key from getComparisonArray, so empty cells go last;
	 * shared entries stay put, since slot codes move with their words.
	 */
	public void sortWords(){

		long[] compAr = getComparisonArray();
		quickSort(compAr, 0, getTotalNum() - 1);
	}
	/**
	 * Partitions around the middle key, swapping out-of-place pairs, then sorts both sides; each
	 * key swap is mirrored by replaceWord so every cell keeps its key.
	 */
	private void quickSort(long[] compAr, int left, int right){
		if(left >= right){
			return;
		}
		else{
			long med = compAr[(left + right)/2];
			int l = left - 1, r = right + 1;
			while(true){
				while(compAr[++l] < med);
				while(compAr[--r] > med);
				if(l >= r){
					quickSort(compAr, left, l-1);
					quickSort(compAr, r+1, right);
					break;
				}
				else{
					long tmpC = compAr[l];
					compAr[l] = compAr[r];
					compAr[r] = tmpC;
					replaceWord(l, r);
				}
			}
		}
	}
	/**
	 * Swaps two cells' text and slot codes together so they stay in step.
	 */
	private void replaceWord(int l, int r){
		String tmpW = words[l];
		words[l] = words[r];
		words[r] = tmpW;

		int[] tmpOvN = overlapNum[l];
		overlapNum[l] = overlapNum[r];
		overlapNum[r] = tmpOvN;
	}
	/**
	 * Key = length·B^(charMax+1) + literal count·B^charMax + B^c for each literal slot c, B = BASE;
	 * empty cells get B^(charMax+2) and sort last. Example with charMax 4, a three-character word
	 * with literals at 0 and 2, in base B digits: 300000 + 20000 + 1 + 100 = 320101. The fields
	 * stay apart while charMax is below BASE, so BASE is one above the largest charMax (10).
	 */
	private long[] getComparisonArray(){
		// Math.pow gives doubles, but for charMax up to 10 the largest power, 11^12, is far below
		// 2^53, so the cast to long is exact.
		int BASE = 11;
		long[] compAr = new long[getTotalNum()];
		for(int t = 0; t < getTotalNum(); t++){
			compAr[t] = 0;
		}
		for(int t = 0; t < getTotalNum(); t++){
			// A cell holds a word when slot 0 is used; an empty cell has every slot -1.
			if( overlapNum[t][0] != INT_NO_CHAR ){
				// power ends as the word length and notOvNum as the count of literal slots.
				int power = 0, notOvNum = 0;
				for(int c = 0; c < charMax; c++){
					switch( overlapNum[t][c] ){
					case INT_NO_CHAR:
						break;
					case INT_NOT_OVERLAP:
						compAr[t] += (long)Math.pow(BASE, power);
						power++;
						notOvNum++;
						break;
					default:
						power++;
						break;
					}
				}
				compAr[t] += notOvNum * (long)Math.pow(BASE, charMax + 0);
				compAr[t] += power    * (long)Math.pow(BASE, charMax + 1);
			}
			else{
				compAr[t] += (long)Math.pow(BASE, charMax + 2);
			}
		}
		return compAr;
	}
}
