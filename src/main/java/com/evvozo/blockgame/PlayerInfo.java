package com.evvozo.blockgame;

/**
 * Plain data holder. For an opponent, only name and score arrive over Bluetooth.
 */
public final class PlayerInfo {
	private String name;
	private int score;
	private int bestScore;
	private String grade;
	private String title;
	private int winRate;
	private int gameMode;
	
	public final int getScore() {
		return score;
	}
	
	public final void setScore(int score) {
		this.score = score;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final int getWinRate() {
		return winRate;
	}
	
	public final void setWinRate(int winRate) {
		this.winRate = winRate;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setBestScore(int best) {
		bestScore = best;
	}

	/**
	 * Bands use inclusive upper bounds; for example, score 100 gives the second grade and 101 the
	 * third. The ninth holds until the tenth starts at 10000. Each call overwrites grade.
	 */
	public final String getGrade() {
		if (score <= 50)
			grade = "学徒";
		else if (score <= 100)
			grade = "泥土工人";
		else if (score <= 300)
			grade = "建筑队长";
		else if (score <= 700)
			grade = "建筑工头";
		else if (score <= 1100)
			grade = "制图工程师";
		else if (score <= 2200)
			grade = "工程师";
		else if (score <= 4000)
			grade = "建筑艺术家";
		else if (score <= 6000)
			grade = "神匠";
		else if (score < 10000)
			grade = "巧夺天工";
		else if (score >= 10000)
			grade = "鬼斧神工";
		return grade;
	}

	public final void setGrade(String grade) {
		this.grade = grade;
	}
	
	public final void setGameMode(int gameMode) {
		this.gameMode = gameMode;
	}
	
	public final int getBestScore() {
		return bestScore;
	}
	
	/**
	 * Same pattern over bestScore with wider bands; for example, 12500 gives the eighth title and
	 * 12501 the ninth, which holds until the tenth starts at 21500. Each call overwrites title.
	 */
	public final String getBestTitle() {
		if (bestScore <= 2000)
			title = "学徒";
		else if (bestScore <= 3000)
			title = "泥土工人";
		else if (bestScore <= 4000)
			title = "建筑队长";
		else if (bestScore <= 5000)
			title = "建筑工头";
		else if (bestScore <= 6000)
			title = "制图工程师";
		else if (bestScore <= 7000)
			title = "工程师";
		else if (bestScore <= 8000)
			title = "建筑艺术家";
		else if (bestScore <= 12500)
			title = "神匠";
		else if (bestScore < 21500)
			title = "巧夺天工";
		else if (bestScore >= 21500)
			title = "鬼斧神工";
		return title;
	}
	
	public final int getGameMode() {
		return gameMode;
	}
}
