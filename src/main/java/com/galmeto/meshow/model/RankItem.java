/*
 * Rank entry whose rank, score and name are fixed at construction and which sorts by rank.
 */
package com.galmeto.meshow.model;

import java.io.Serializable;

public final class RankItem implements Serializable, Comparable {
	private static final long serialVersionUID = 1L;

	/**
	 * Lower ranks sort first: rank 2 against 5 gives -1. Comparing with null or with a
	 * non-RankItem throws. Items with the same rank compare as 0 but are not equal, because equals
	 * is not overridden.
	 */
	public final int compareTo(Object another) {
		int otherRank = ((RankItem) another).rank;
		return otherRank > rank ? -1 : (otherRank == rank ? 0 : 1);
	}

	private int rank;

	public RankItem(int rank, int score, String name) {
		this.rank = rank;
		this.score = score;
		this.name = name;
	}

	public final int getRank() {
		return rank;
	}

	public final String getName() {
		return name;
	}

	public final int getScore() {
		return score;
	}

	private String name;

	private int score;

}
