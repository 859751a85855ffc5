/*
 * Drives KanjiBlankData directly, with no panel: sorting, word input under edit and answer rules,
 * entry input, tidying, error detection, moving entries and the save format. A refused call
 * returns a message and leaves the data as it was, which several tests confirm by reading the word
 * back; an accepted one returns null.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The puzzle rules: making, answering, tidying, checking, sorting and the save format. */
class KanjiBlankDataTest {
	KanjiBlankData data = new KanjiBlankData();
	
	/**
	 * Word texts of every slot in slot order, as getWords reports them.
	 */
	List<String> words() {
		List<String> list = new ArrayList<String>();
		for(int t = 0; t < this.data.getTotalNum(); t++)
			list.add(this.data.getWords(t));
		return list;
	}
	
	@Test
	void sortOrdersByLengthWithEmptyCellsLastUpToTenCharacters() {
		this.data.formatPuzzle(4, 1, 8);
		this.data.setWordEdit("一二三四五", 0);
		this.data.setWordEdit("六七", 2);
		this.data.setWordEdit("八九十", 3);
		this.data.sortWords();
		// Shorter words come first and the empty slot last.
		assertEquals(List.of("六七", "八九十", "一二三四五", ""), this.words());
		this.data.formatPuzzle(3, 1, 10);
		this.data.setWordEdit("一二三四五六七八九十", 0);
		this.data.setWordEdit("甲乙", 2);
		this.data.sortWords();
		// The ten-character word still sorts after the two-character one.
		assertEquals(List.of("甲乙", "一二三四五六七八九十", ""), this.words());
	}
	
	@Test
	void editTurnsSharedCharactersIntoNumberedEntries() {
		this.data.formatPuzzle(3, 1, 4);
		assertNull(this.data.setWordEdit("日本", 0));
		assertNull(this.data.setWordEdit("本日", 1));
		assertNull(this.data.setWordEdit("[4]々々", 2));
		// 日 and 本 occur in two words, so they become entries; [4] needs entries 3 and 4, which
		// start unset as □, and the repeated 々 becomes entry 5.
		assertEquals(List.of('本', '日', '□', '□', '々'), this.data.overlapChar);
		// In 日本, 日 refers to entry 2 and 本 to entry 1; the last two positions lie beyond the word.
		assertArrayEquals(new int[] {2, 1, -1, -1}, this.data.overlapNum[0]);
		assertArrayEquals(new int[] {4, 5, 5, -1}, this.data.overlapNum[2]);
		assertEquals("文字数が多すぎます。必要なら最大文字数を増やしてください。", this.data.setWordEdit("一二三四五", 0));
		assertEquals("[ ]の指定が正しくありません。", this.data.setWordEdit("[]日", 0));
		// Both refused edits left word 0 as it was.
		assertEquals("日本", this.data.getWords(0));
	}
	
	@Test
	void answersFillOnlyUnsetPositionsAndARefusalChangesNothing() {
		// Three slots, [1][2], [3] and an empty one, with entries 1 and 2 unset and entry 3 set to
		// 山.
		assertNull(this.data.setLoadString(new String[] {"[1][2],[3],□,", "", "□,□,山,"}));
		assertEquals("熟語の追加は編集モードで行ってください。", this.data.setWordAnswer("日", 2));
		assertEquals("文字数が一致しません。", this.data.setWordAnswer("日", 0));
		assertEquals("入力済みの文字は変更できません。", this.data.setWordAnswer("川", 1));
		// 日山 would give entry 2 the 山 that entry 3 already holds.
		assertEquals("同じ重複文字があります。", this.data.setWordAnswer("日山", 0));
		assertEquals("[1][2]", this.data.getWords(0));
		// Only entry 1 is filled; the [2] in the answer stays unset.
		assertNull(this.data.setWordAnswer("日[2]", 0));
		assertEquals("日[2]", this.data.getWords(0));
	}
	
	@Test
	void anEntryTakesOneCharacterNotHeldByAnother() {
		assertNull(this.data.setLoadString(new String[] {"[1][2],", "", "日,□,"}));
		assertEquals("１文字で入力してください。", this.data.setOverlapChar("本日", 1));
		assertEquals("同じ重複文字があります。", this.data.setOverlapChar("日", 1));
		assertNull(this.data.setOverlapChar("日", 0));
		// Giving an entry its own character again, or an empty string, is accepted, and the word
		// then reads [1][2] again.
		assertNull(this.data.setOverlapChar("", 0));
		assertEquals("[1][2]", this.data.getWords(0));
	}
	
	@Test
	void tidyKeepsUnsetSingleUseEntriesAndRenumbersAfterFolding() {
		assertNull(this.data.setLoadString(new String[] {"[1][2],[2],", "", "□,□,"}));
		// Entry 1 is used once but unset, so it cannot be folded in and both entries stay.
		assertEquals("単独使用の重複文字が 1 個あり、\n　文字が未確定の 1 個は、対応できませんでした。\n",
			this.data.removeOverlapChar());
		assertEquals(2, this.data.overlapChar.size());
		this.data.setOverlapChar("日", 0);
		assertEquals("単独使用の重複文字が 1 個あり、\n　文字が確定している 1 個を、結合し削除しました。\n",
			this.data.removeOverlapChar());
		// Once set, entry 1 is folded into the word as 日 and the old entry 2 becomes entry 1.
		assertEquals("日[1]", this.data.getWords(0));
		assertArrayEquals(new int[] {1, -1}, this.data.overlapNum[1]);
	}
	
	@Test
	void detectErrorFindsEveryKindOfMistake() {
		this.data.formatPuzzle(5, 1, 2);
		this.data.setWordEdit("[1]日", 0);
		this.data.setWordEdit("[1]日", 1);
		this.data.setWordEdit("山", 2);
		this.data.setWordEdit("[3]", 3);
		this.data.setOverlapChar("山", 0);
		this.data.detectError();
		// Each of the six kinds of mistake occurs once on this board.
		assertEquals("未入力の熟語が 1 個あります。\n未入力の重複文字が 1 個あります。\n"
			+ "重複文字のない熟語が 1 個あります。\n重複していない重複文字が 1 個あります。\n"
			+ "同じ熟語が 1 個あります。\n熟語内の非重複文字と同じ重複文字が 1 個あります。\n", this.data.getErrorInfo());
		this.data.removeError();
		assertEquals("エラーはありません。", this.data.getErrorInfo());
	}
	
	@Test
	void movingAnEntryRenumbersItsReferences() {
		assertNull(this.data.setLoadString(new String[] {"[1][2][3],", "", "一,二,三,"}));
		this.data.moveOverlapChar(0, 2);
		assertEquals(List.of('二', '三', '一'), this.data.overlapChar);
		// Moving entry 0 to index 2 shifts the others down one and the references follow, so the
		// text still reads 一二三.
		assertArrayEquals(new int[] {3, 1, 2}, this.data.overlapNum[0]);
		assertEquals("一二三", this.data.getWords(0));
	}
	
	@Test
	void theSaveStringLoadsBackAndBadDataIsRefused() {
		this.data.formatPuzzle(2, 2, 3);
		this.data.setWordEdit("日本", 0);
		this.data.setWordEdit("本日", 3);
		this.data.setOverlapChar("", 0);
		String saved = this.data.getSaveString();
		KanjiBlankData copy = new KanjiBlankData();
		assertNull(copy.setLoadString(saved.split(System.lineSeparator())));
		// Loading the saved text back reproduces it exactly.
		assertEquals(saved, copy.getSaveString());
		assertEquals("熟語の横の個数が不足しています。", copy.setLoadString(new String[] {"日,本,", "日,"}));
		assertEquals("熟語の存在指定がされていません。", copy.setLoadString(new String[] {"日,本,", ",本,"}));
		assertEquals("同じ重複文字があります。", copy.setLoadString(new String[] {"[1][2],", "", "日,日,"}));
		// The three refused loads left the copy untouched.
		assertEquals(saved, copy.getSaveString());
		// A reference beyond the entry list is accepted even with no entry line.
		assertNull(copy.setLoadString(new String[] {"[100][1],"}));
		assertEquals("[100][1]", copy.getWords(0));
	}
}
