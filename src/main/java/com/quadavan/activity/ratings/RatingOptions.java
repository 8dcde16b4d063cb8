package com.quadavan.activity.ratings;

/**
 * Codes of the rating kinds and of the like / dislike answers.
 */
public class RatingOptions {

	/** Rating kind, as the server's ratingType. */
	public enum RatingType {
		/**
		 * The codes 1 to 4 must match the ratingType numbers the server sends.
		 */
		RATING_STAR(1), RATING_EMOJI(2), RATING_LIKE_DISLIKE(3), RATING_SLIDER(4);

		private final int value;

		RatingType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** Rating value stored for a like or a dislike. */
	public enum LikeDislikeValue {
		/**
		 * Dislike stores 1 and like stores 2, the same numbers as LikeState, so the two can be
		 * compared by value.
		 */
		RATING_LIKE(2), RATING_DIS_LIKE(1);

		private final int value;

		LikeDislikeValue(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** State of a like / dislike rating, matching LikeDislikeValue. */
	public enum LikeState {
		/**
		 * 0 means nothing is picked yet, and no LikeDislikeValue has that number.
		 */
		RATING_UNSELECTED(0), RATING_DIS_LIKE(1), RATING_LIKE(2);

		private final int value;

		LikeState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
