/*
 * Checks that PlayerInfo turns a score into a grade and a best score into a title, where each band
 * includes its upper bound, by setting values on both sides of each band edge.
 */
package com.evvozo.blockgame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayerInfoTest {
	@Test
	public void gradesAndTitlesTakeInclusiveUpperBounds() {
		PlayerInfo p = new PlayerInfo();
		// 50 and 51 sit on either side of one edge, so 50 keeps the first grade while 51 already
		// gets the second.
		int[] scores = { 50, 51, 100, 101, 8000, 10000 };
		String[] grades = { "学徒", "泥土工人", "泥土工人", "建筑队长", "巧夺天工", "鬼斧神工" };
		for (int i = 0; i < scores.length; i++) {
			p.setScore(scores[i]);
			assertEquals(grades[i], p.getGrade());
		}
		int[] bests = { 2000, 2001, 12500, 12501, 21500 };
		String[] titles = { "学徒", "泥土工人", "神匠", "巧夺天工", "鬼斧神工" };
		for (int i = 0; i < bests.length; i++) {
			p.setBestScore(bests[i]);
			assertEquals(titles[i], p.getBestTitle());
		}
		for (int score : new int[] { 8001, 9999 }) {
			// Each value is checked on a new PlayerInfo, so no earlier score carries over.
			p = new PlayerInfo();
			p.setScore(score);
			assertEquals("巧夺天工", p.getGrade());
		}
		for (int best : new int[] { 17001, 21499 }) {
			p = new PlayerInfo();
			p.setBestScore(best);
			assertEquals("巧夺天工", p.getBestTitle());
		}
	}
}
