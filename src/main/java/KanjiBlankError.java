/**
* データの間違い一件を表すクラスです。
*/
public class KanjiBlankError{

	/** 一番目の項目です。 */
	int pos1;
	/** 二番目の項目です。 */
	int pos2;
	/** エラーの種類です。 */
	int type;
	
	/** エラーの種類を示す定数です */
	static final int ER_NO_INPUT_WORD	= 0;
	static final int ER_NO_INPUT_CHAR	= 1;
	static final int ER_NO_OVERLAP_WORD	= 2;
	static final int ER_NO_OVERLAP_CHAR	= 3;
	static final int ER_SAME_WORD		= 4;
	static final int ER_SAME_WORD_CHAR	= 5;
	/**
	 * ER_MAX is one past the highest type code, ER_SAME_WORD_CHAR = 5, so it equals the number of
	 * error kinds and bounds any loop or array indexed by type.
	 */
	static final int ER_MAX = 6;
	
	/**
	* コンストラクタです。
	*/
	public KanjiBlankError(int pos1, int pos2, int type){
		this.pos1 = pos1;
		this.pos2 = pos2;
		this.type = type;
	}
	
}
