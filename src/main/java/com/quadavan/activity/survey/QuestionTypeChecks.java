/*
 * Classifies question types by whether they allow only one choice and whether they add a free-form
 * entry to the listed choices.
 */
package com.quadavan.activity.survey;

public class QuestionTypeChecks {
    /**
     * A null type throws NullPointerException, because a switch on an enum dereferences its value.
     */
    public static boolean isSingleChoice(SurveyTypes.QuestionType type) {
        switch (type) {
            case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:
            case Q_SINGLE_SELECTION_WITH_FREE_FORM:
                return true;
            default:
                return false;
        }
    }

    public static boolean hasFreeForm(SurveyTypes.QuestionType type) {
        switch (type) {
            case Q_SINGLE_SELECTION_WITH_FREE_FORM:
            case Q_MULTIPLE_SELECTION_WITH_FREE_FORM:
                return true;
            default:
                return false;

        }
    }
}
