package com.quadavan;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.activitymanager.BKActivityTypes;

import java.util.List;

/**
 * Customisation contract for the SDK's activity UI. Most setters are keyed by a BKActivityTypes
 * value plus a component enum that names which part of the screen is styled.
 */
public interface BKUIPrefComponents {

    /**
     * Every enum here carries an explicit int code read through getValue. Code should use getValue
     * rather than ordinal(), because in some enums the two differ.
     */
    enum BKViewType {

        /**
         * Pagination view type of the activity UI.
         */
        BKACTIVITY_PAGINATION_VIEW(0),
        /**
         * Button Section type of the activity UI.
         */
        BKACTIVITY_BUTTON_SECTION_VIEW(1);

        /**
         * The int code is fixed per constant and is the value other code compares against.
         */
        private final int value;
        private BKViewType(int v) {
            value = v;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Codes 0 to 9 follow declaration order. Some constants start with BACTIVITY instead of
     * BKACTIVITY, and callers must use those names as written.
     */
    enum BKActivityButtonTypes {
        /**
         * Next button type in the survey.
         */
        BKACTIVITY_SURVEY_NEXT_BUTTON(0),

        /**
         * Previous Button type in the survey.
         */
        BKACTIVITY_SURVEY_PREVIOUS_BUTTON(1),

        /**
         * Continue button type in the survey.
         */
        BKACTIVITY_SURVEY_CONTINUE_BUTTON(2),

        /**
         * Submit button type in the survey.
         */
        BKACTIVITY_SUBMIT_BUTTON(3),

        /**
         * Like button in rating activity.
         */
        BACTIVITY_RATING_LIKE_BUTTON(4),

        /**
         * Dislike button in rating activity.
         */
        BACTIVITY_RATING_DISLIKE_BUTTON(5),

        /**
         * Yes button in rating activity.
         */
        BKACTIVITY_RATING_YES_BUTTON(6),

        /**
         * No button in rating activity.
         */
        BKACTIVITY_RATING_NO_BUTTON(7),

        /**
         * Skip button type.
         */
        BKACTIVITY_SKIP_BUTTON(8),

        /**
         * Done button in rating activity.
         */
        BACTIVITY_RATING_DONE_BUTTON(9);

        private final int value;
        private BKActivityButtonTypes(int v) {
            value = v;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Separate portrait and landscape logo types let each orientation take its own image. Codes
     * are 0 to 2.
     */
    enum BKActivityImageViewType {
        /**
         * Logo image view type shown in portrait screen.
         */
        BKACTIVITY_PORTRAIT_LOGO(0),
        /**
         * Logo image view type shown in landscape screen.
         */
        BKACTIVITY_LANDSCAPE_LOGO(1),
        /**
         * Default image view for ads
         */
        BKACTIVITY_ADS_DEFAULT_IMAGE(2);

        private final int value;
        private BKActivityImageViewType(int v) {
            value = v;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Codes do not follow declaration order. SURVEY_DESC_TV is 3 but is declared before HEADER_TV,
     * which is 2, and no constant uses 4. So ordinal() and getValue disagree:
     * RATING_LIKE_CAPTION_TV has ordinal 4 but value 5.
     */
    enum BKActivityTextViewTypes {
        /**
         * Question textview type in survey.
         */
        BKACTIVITY_QUESTION_TV(0),

        /**
         * Options textview type in survey.
         */
        BKACTIVITY_OPTION_TV(1),

        /**
         * Survey description textview type.
         */
        BKACTIVITY_SURVEY_DESC_TV(3),

        /**
         * Header textview type.
         */
        BKACTIVITY_HEADER_TV(2),

        /**
         * Like button caption textview type in rating activity.
         */
        BKACTIVITY_RATING_LIKE_CAPTION_TV(5),


        /**
         * Dislike button caption textview type in rating activity.
         */
        BKACTIVITY_RATING_DISLIKE_CAPTION_TV(6),


        /**
         * Thank you caption textview type.
         */
        BKACTIVITY_THANK_YOU_TV(7),


        /**
         * Thank you app store hint textview type.
         */
        BKACTIVITY_THANK_YOU_APPSTORE_HINT(8),


        /**
         * Separator label textview type.
         */
        BKACTIVITY_SEPARATOR_LABEL(9),

      
        /**
         * Tutorial bottom text textview type.
       */
        BKACTIVITY_LABEL_TYPE_TUTORIAL_BOTTOM_TEXT(10),

        /**
         * Thank you app store keyword textview type.
         */
        BKACTIVITY_THANK_YOU_APPSTORE_KEYWORD(11);
      

        /**
         * Only this stored value carries the code. Reordering the constants changes ordinal() but
         * leaves it unchanged.
         */
        private final int value;
        private BKActivityTextViewTypes(int v) {
            value = v;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Selects star or emoji rating. It is passed to setRatingSelectorResource together with the
     * selected and unselected image lists.
     */
    enum BKActivityRatingTypes {
        BKACTIVITY_STAR_RATING(0),

        BKACTIVITY_EMOJI_RATING(1);

        private final int value;
        private BKActivityRatingTypes(int v) {
            value = v;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Names the screen area that a BKBGColors value applies to in setPreferencesForUIColor. Codes
     * 0 to 4 follow declaration order.
     */
    enum BKActivityColorTypes {
        /**
         * Background color.
         */
        BKACTIVITY_BG_COLOR(0),

        /**
         * Survey header background color.
         */
        BKACTIVITY_SURVEY_HEADER_COLOR(1),

        /**
         * Bottom background color.
         */
        BKACTIVITY_BOTTOM_COLOR(2),

        /**
         * Content area background color.
         */
        BKACTIVITY_CONTENT_AREA_COLOR(3),

        /**
         * Divider color.
         */
        BKACTIVITY_DIVIDER_COLOR(4);

        private final int value;
        private BKActivityColorTypes(int v) {
            value = v;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Picks which chart the color list in setPreferencesForGraphColor applies to.
     */
    enum BKGraphType {
        /**
         * Enum type for setting bar chart color
         */
        BKACTIVITY_BAR_GRAPH(0),

        /**
         * Enum type for setting pie chart color.
         */
        BKACTIVITY_PIE_GRAPH(1);

        private final int value;
        private BKGraphType(int v) {
            value = v;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Holds the selected and unselected bitmaps for setCheckBoxRadioSelectorResource. The same
     * holder serves checkboxes and radio buttons, chosen by isCheckBox. The fields are public, so
     * the setters are optional and either bitmap may be left null.
     */
    class BKUICheckBox {
        public Bitmap selectedCheckBox;
        public Bitmap unselectedCheckBox;

        public void setSelectedCheckBox(Bitmap selectedCheckBox) {
            this.selectedCheckBox = selectedCheckBox;
        }

        public void setUnselectedCheckBox(Bitmap unselectedCheckBox) {
            this.unselectedCheckBox = unselectedCheckBox;
        }

        public Bitmap getSelectedCheckBox() {
            return selectedCheckBox;
        }

        public Bitmap getUnselectedCheckBox() {
            return unselectedCheckBox;
        }
    }

    /**
     * Pairs the selected and unselected image for rating controls. As in BKUICheckBox, both fields
     * are public and may be null.
     */
    class BKUIRating {
        public Bitmap selectedRating;
        public Bitmap unSelectedRating;

        public Bitmap getSelectedRating() {
            return selectedRating;
        }

        public void setSelectedRating(Bitmap s) {
            this.selectedRating = s;
        }

        public Bitmap getUnSelectedRating() {
            return unSelectedRating;
        }

        public void setUnSelectedRating(Bitmap s) {
            this.unSelectedRating = s;
        }
    }

    /**
     * Wraps a single color int. Which area it colors depends on the BKActivityColorTypes passed
     * alongside it.
     */
    class BKBGColors {
        public int color;

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }



    /**
     * Set Preferences for TextView.
     * */

    void setPreferencesForTextView(TextView textView, BKActivityTypes activityType, BKActivityTextViewTypes component);



    /**
     * Set Preferences for Button.
     * */

    void setPreferencesForButton(Button button, BKActivityTypes activityType, BKActivityButtonTypes typeOfButton);

    /**
     * Returns an integer value representing the position percentage
       from the bottom of the screen for the given view type and activity type.
     *
     * */
    int getPositionPercentageFromBottom(BKActivityTypes activityType, BKViewType viewType);


    /**
     * Set this preference for the ImageViewTypes and activity type.
     * */

    void setPreferencesForImageView(ImageView imageview, BKActivityTypes activityType, BKActivityImageViewType imageViewType);


    /**
     * Set this preference for activity type,selector and rating activity.
     * selectedImages- Bitmaps for selected rating.
     * unSelectedImages- Bitmaps for unselected rating.
     * */

    void setRatingSelectorResource(List<Bitmap> selectedImages, List<Bitmap> unSelectedImages, BKActivityTypes activityTypeRating, BKActivityRatingTypes ratingType);

    /**
     * Set this preference for activity type and background color.
     * */

    void setPreferencesForUIColor(BKBGColors color, BKActivityTypes activityTypeBackground, BKActivityColorTypes colorType);


    /**
     * For setting color to bargraph and piegraph.
     * */

    void setPreferencesForGraphColor(BKGraphType graphType, List<Integer> colors);



    /**
     * For setting checkbox and radio button resource.
     * */

    void setCheckBoxRadioSelectorResource(BKUICheckBox checkBox, BKActivityTypes activityTypeCheckboxRadioButton, boolean isCheckBox);


    /*
      Sets the preferences for the Options separator view.
    */
    void setPreferencesForOptionsSeparatorView(View view, BKActivityTypes activity);
}
