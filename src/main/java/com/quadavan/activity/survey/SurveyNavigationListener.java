/*
 * A pair of callbacks for moving to the previous or next survey page.
 */
package com.quadavan.activity.survey;

public interface SurveyNavigationListener
{
    void onPreviousPage();

    void onNextPage();
}
