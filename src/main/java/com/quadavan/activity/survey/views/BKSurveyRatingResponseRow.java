/*
 * Builds one rating row of a survey question: an optional label, a star or emoji rating bar, an
 * optional free-form text box and, for the two multi-row question types, a separator line. The
 * constructor stores the question, option and callback, then buildLayout adds the children top to
 * bottom in that order. setOption later finds those children again by their resource ids and
 * rebinds them to another option without rebuilding them. A rating change writes the score and
 * selection flags back into the shared option and question objects, then notifies the callback.
 * Star and emoji images from the core UI preferences replace the bundled drawables when enough of
 * them are supplied, shrunk to fit the bundled filled star's size.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.activity.survey.SurveyTypes.QuestionType;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.BKHorizontalLine;
import com.quadavan.uicomponents.BKUIAbsRatingBar;
import com.quadavan.uicomponents.BKUIEmojiBar;
import com.quadavan.uicomponents.BKUIRatingBar;
import com.quadavan.uicomponents.OptionTextWatcher;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;
import java.util.List;

public class BKSurveyRatingResponseRow extends LinearLayout {
    /**
     * Inner vertical layout made by buildLayout and added as this row's only child; setIndex puts
     * its tag here.
     */
    private LinearLayout container;
    private SurveyOption option;
    private SurveyQuestion question;
    private OptionSelectedCallback callback;
    /**
     * Assigned only in createFreeFormText, so it stays null for an option that is not free-form.
     */
    private EditText freeFormText;

    /**
     * The fields must be set before buildLayout runs, because every create method reads option and
     * question.
     */
    public BKSurveyRatingResponseRow(Context context, SurveyQuestion question, SurveyOption option,
                                     OptionSelectedCallback callback) {
        super(context);
        this.option = option;
        this.question = question;
        this.callback = callback;
        addView(buildLayout());
    }

    /**
     * Rebinds the existing views to a new option. The bar gets the option's position in the
     * question's list as its tag and the option's score as its rating, then the label text is
     * replaced. The free-form box is filled only when the option's help text is non-empty. The
     * label and text-box updates run only if a RATING_BAR view is found, and the text-box update
     * runs only inside the label check.
     */
    public void setOption(SurveyOption option) {
        this.option = option;
        View v = findViewById(R.id.RATING_BAR);
        if (v != null) {
            if (v instanceof BKUIAbsRatingBar) {
                float i = option.getScore();
                // indexOf gives -1 when the option is not in the question's list, and that -1
                // becomes the tag.
                v.setTag(question.getOptions().indexOf(option));
                ((BKUIAbsRatingBar) v).setRating(i);
            }
            View ratingLabel = findViewById(R.id.RATING_LABEL);
            if (ratingLabel != null) {
                if (ratingLabel instanceof TextView) {
                    ((TextView) ratingLabel).setText(option.getLabel());
                }
                View freetText = findViewById(R.id.SURVEY_FREE_FORM_TEXT);
                if (freetText != null && freetText instanceof EditText) {
                    // An empty help text leaves whatever the box already shows.
                    if (!option.getHelpText().isEmpty()) {
                        ((EditText) freetText).setText(option.getHelpText());
                    }
                }
            }
        }
    }

    public LinearLayout buildLayout() {
        container = new LinearLayout(getContext());
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        // One density-based value serves as both the top and the bottom padding.
        int listPadding = ScreenSizeHelper.getDensityTextSize(getContext());

        container.setPadding(0, listPadding, 0, listPadding);
        if (!TextUtils.isEmpty(option.getLabel())) {
            container.addView(createLabel());
        }

        container.addView(createRatingBar());

        if (option.isFreeForm()) {
            container.addView(createFreeFormText());
        }

        // Adding view separator at the end of option.
        BKHorizontalLine separator = new BKHorizontalLine(getContext());
        // The separator is a full-width line one pixel high; the UI preferences may replace the
        // light gray set just below.
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params2.setMargins(10, 15, 10, 10);
        separator.setLayoutParams(params2);
        separator.setBackgroundColor(Color.LTGRAY);

        // uiPrefComponents is null when no customization is set up; the default color then stays
        // and an error is logged.
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents
                    .setPreferencesForOptionsSeparatorView(separator, BKActivityTypes.ACTIVITY_SURVEY);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey options separator - bg color.");
        }

        // Only Q_RATING_MULTIPLE and Q_MULTIPLE_EMOJI rows end with the separator. For other types
        // it is built and styled but not added.
        if (question.getType() == QuestionType.Q_RATING_MULTIPLE
                || question.getType() == QuestionType.Q_MULTIPLE_EMOJI) {
            container.addView(separator);
        }

        container.setLayoutParams(containerParams);

        // Setting view click listener null. So the parent listener not
        // responding
        container.setOnClickListener(null);
        return container;
    }

    // Only toggles the free-form text field, not the row itself.
    @Override
    public void setVisibility(int visibility) {
        freeFormText.setVisibility(visibility);
    }

    /**
     * The label is capped at three lines with an ellipsis at the end. UI preferences are applied
     * before the text is set. The RATING_LABEL id is what setOption looks it up by.
     */
    public TextView createLabel() {
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(15, 5, 15, 10);

        TextView label = new TextViewOpenSansRegular(getContext());
        label.setTextSize(new ScreenSizeHelper(getContext()).getBodyTextSize());
        label.setLayoutParams(labelParams);
        label.setTypeface(Typeface.DEFAULT);
        label.setMaxLines(3);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextColor(Color.parseColor("#717171"));

        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForTextView(label,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Cant apply ui customization");
        }

        label.setText(option.getLabel());
        label.setId(R.id.RATING_LABEL);
        return label;
    }

    /**
     * The decoded size of the bundled filled star is the bounding box for every custom image, star
     * or emoji. For example, with a 64×64 star, a 128×96 custom emoji shrinks by min(0.5, 0.667) =
     * 0.5 to 64×48. Emoji types get an emoji bar and every other type gets stars. The bar's
     * listener keeps the option's and question's flags in step with the rating.
     */
    public View createRatingBar() {
        BKUtilLogger.showInfoLog("bk_test", "addSeekBar-BKSurveyRatingResponseRow");
        Bitmap filledStarBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.star_selected);

        Bitmap emptyStarBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.star_unselected);

        int decodeHeight = filledStarBitmap.getHeight();
        int decodeWidth = filledStarBitmap.getWidth();

        List<Bitmap> filledStarBitmapsList = new ArrayList<>();
        List<Bitmap> emptyStarBitmapsList = new ArrayList<>();

        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setRatingSelectorResource(filledStarBitmapsList,
                    emptyStarBitmapsList, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityRatingTypes.BKACTIVITY_STAR_RATING);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Survey - star rating");
        }

        // Each custom star list needs at least one image, and only the first is used. If either
        // list is empty, the bundled stars stay.
        if (filledStarBitmapsList != null && filledStarBitmapsList.size() > 0 && emptyStarBitmapsList != null
                && emptyStarBitmapsList.size() > 0) {
            filledStarBitmap = scaleBitmap(filledStarBitmapsList.get(0), decodeWidth, decodeHeight);
            emptyStarBitmap = scaleBitmap(emptyStarBitmapsList.get(0), decodeWidth, decodeHeight);
        } else {
            BKUtilLogger.showErrorLog("bk_test",
                    "can't apply customization : Survey - star rating : minimum size is 1 for selected and unselected star list");
        }

        LayoutParams ratingParms = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ratingParms.gravity = Gravity.CENTER;

        List<Bitmap> filledEmojiRes = new ArrayList<>();
        List<Bitmap> emptyEmojiRes = new ArrayList<>();

        // The bundled emojis are added from very good to very bad, and a custom set must follow
        // the same order to line up.
        filledEmojiRes.add(
                BitmapFactory.decodeResource(getContext().getResources(), R.drawable.verygood_smiley_select));
        filledEmojiRes.add(
                BitmapFactory.decodeResource(getContext().getResources(), R.drawable.good_smiley_select));
        filledEmojiRes.add(
                BitmapFactory.decodeResource(getContext().getResources(), R.drawable.nuetral_smiley_select));
        filledEmojiRes.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bad_smiley_select));
        filledEmojiRes
                .add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.verybad_smiley_select));

        emptyEmojiRes.add(
                BitmapFactory.decodeResource(getContext().getResources(), R.drawable.verygood_smiley_defult));
        emptyEmojiRes.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.good_smiley_defult));
        emptyEmojiRes
                .add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.nuetral_smiley_defult));
        emptyEmojiRes.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bad_smiley_defult));
        emptyEmojiRes.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.verybad_smiley_defult));

        List<Bitmap> filledEmojiBitmapsList = new ArrayList<>();
        List<Bitmap> emptyEmojiBitmapsList = new ArrayList<>();

        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setRatingSelectorResource(filledEmojiBitmapsList,
                    emptyEmojiBitmapsList, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityRatingTypes.BKACTIVITY_EMOJI_RATING);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Survey - emoji rating");
        }
        // Both custom emoji lists need at least five entries, and only the first five are taken. A
        // shorter list on either side keeps all five bundled emojis.
        if (filledEmojiBitmapsList != null && filledEmojiBitmapsList.size() >= 5 && emptyEmojiBitmapsList != null
                && emptyEmojiBitmapsList.size() >= 5) {
            filledEmojiRes.clear();
            emptyEmojiRes.clear();
            for (int i = 0; i < 5; i++) {
                filledEmojiRes.add(scaleBitmap(filledEmojiBitmapsList.get(i), decodeWidth, decodeHeight));
                emptyEmojiRes.add(scaleBitmap(emptyEmojiBitmapsList.get(i), decodeWidth, decodeHeight));
            }
        } else {
            BKUtilLogger.showErrorLog("bk_test",
                    "can't apply customization : Survey - emoji rating : minimum size is 5 for active and inactive emojis");
        }
        BKUIAbsRatingBar ratingBar = null;
        if (question.getType() == QuestionType.Q_EMOJI_RATING
                || question.getType() == QuestionType.Q_MULTIPLE_EMOJI) {
            ratingBar = new BKUIEmojiBar(getContext(), filledEmojiRes, emptyEmojiRes);
        } else {
            ratingBar = new BKUIRatingBar(getContext(), filledStarBitmap, emptyStarBitmap);
        }
        ratingBar.setId(R.id.RATING_BAR);
        // The option's position in the question's list; the listener reads it back for
        // multi-option types.
        ratingBar.setTag(question.getOptions().indexOf(option));
        ratingBar.setRating(option.getScore());
        ratingBar.setLayoutParams(ratingParms);
        ratingBar.setOnRatingBarChangeListener(new BKUIAbsRatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(BKUIAbsRatingBar ratingBar, float rating, boolean fromUser) {
                // The score is stored on every change, whatever fromUser is. For Q_RATING and
                // Q_EMOJI_RATING, a rating above 0 selects the option and makes the question
                // mandatory, and a rating of 0 clears both. Both branches then call the callback.
                option.setScore(rating);
                if (question.getType() == QuestionType.Q_RATING
                        || question.getType() == QuestionType.Q_EMOJI_RATING) {
                    if (rating > 0) {
                        option.setSelected(true);
                        question.setMandatory(true);
                        callback.onResponseReceived();
                    } else {
                        question.setMandatory(false);
                        option.setSelected(false);
                        callback.onResponseReceived();
                    }
                } else {
                    // For the other types, the tag must be an Integer, or only the score is stored
                    // and the callback does not fire. The question becomes mandatory if any of its
                    // options is selected. For example, with three options and only the second
                    // rated 3, it is true; if that one is reset to 0 and the others stay unrated,
                    // it is false.
                    Object idx = ratingBar.getTag();
                    if (idx instanceof Integer) {
                        int index = (Integer) idx;
                        option.setSelected(rating > 0);
                        boolean mandatory = false;
                        for (SurveyOption option : question.getOptions()) {
                            mandatory |= option.isSelected();
                        }
                        question.setMandatory(mandatory);
                        callback.onResponseReceived();
                    }
                }
            }

        });
        return ratingBar;
    }

    private View createFreeFormText() {
        // The box's height comes from getMaxImageWidth, and its top margin from getRatingIconSize.
        int imageHeight = new ScreenSizeHelper(getContext()).getMaxImageWidth();
        LayoutParams freetextParms = new LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        freetextParms.setMargins(5, new ScreenSizeHelper(getContext()).getRatingIconSize(), 5, 10);
        freeFormText = new EditTextOpenSansRegular(getContext());

        freeFormText.setBackgroundResource(R.drawable.rounded_corners_edittext);

        freeFormText.setHint(option.getPlaceholder());
        freeFormText.setTextSize(new ScreenSizeHelper(getContext()).getTitleTextSize());
        freeFormText.setId(R.id.SURVEY_FREE_FORM_TEXT);
        freeFormText.setGravity(Gravity.START | Gravity.TOP);
        freeFormText.setCursorVisible(true);
        // Text changes go through an OptionTextWatcher built on this question.
        freeFormText.addTextChangedListener(new OptionTextWatcher(question, null, 2));
        freeFormText.setLayoutParams(freetextParms);

        freeFormText.setHintTextColor(Color.parseColor("#B1B1B1"));
        freeFormText.setTextColor(Color.parseColor("#717171"));

        return freeFormText;
    }

    /**
     * If the bitmap already fits within width×height, it is returned unchanged. Otherwise it
     * shrinks by the smaller of the two ratios, keeping its aspect ratio, and it is never
     * enlarged. For example, 200×100 into 100×100 gives a factor of min(0.5, 1.0) = 0.5, so
     * 100×50; the int casts truncate.
     */
    public static Bitmap scaleBitmap(Bitmap yourBitmap, int width, int height) {
        Bitmap scaledBitmap;
        if (width >= yourBitmap.getWidth() && height >= yourBitmap.getHeight()) {
            scaledBitmap = yourBitmap;
        } else {
            float factor = Math.min(width / (float) yourBitmap.getWidth(), height / (float) yourBitmap.getHeight());

            scaledBitmap = Bitmap.createScaledBitmap(yourBitmap, (int) (yourBitmap.getWidth() * factor), (int) (yourBitmap.getHeight() * factor),
                    true);
        }
        return scaledBitmap;
    }

    /**
     * Tags the inner container, not this row or the rating bar, whose own tag is set separately.
     */
    public void setIndex(int index) {
        container.setTag(index);
    }
}
