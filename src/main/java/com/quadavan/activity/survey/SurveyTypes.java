/*
 * Groups the enums that tag each question's kind and a layout orientation.
 */
package com.quadavan.activity.survey;

public class SurveyTypes {

    /**
     * Each constant stores an integer code from 0 to 11 that getCode returns; here it matches
     * declaration order, but unlike ordinal() the stored code stays the same if constants are
     * reordered.
     */
    public static enum QuestionType {
        Q_UNKNOWN(0),
        Q_TEXT(1),
        Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM(2),
        Q_SINGLE_SELECTION_WITHOUT_FREE_FORM(3),
        Q_RATING(4),
        Q_MULTIPLE_SELECTION_WITH_FREE_FORM(5),
        Q_SINGLE_SELECTION_WITH_FREE_FORM(6),
        Q_RATING_MULTIPLE(7),
        Q_EMOJI_RATING(8),
        Q_MULTIPLE_EMOJI(9),
        Q_SLIDER_RATING(10),
        Q_MULTIPLE_SLIDER(11)
        ;

        private final int code;
        QuestionType(int code) {
            this.code = code;
        }

        public int getCode(){
            return this.code;
        }
    }

    public static enum Orientation {
        O_HORIZONTAL,
        O_VERTICAL
    }


}
