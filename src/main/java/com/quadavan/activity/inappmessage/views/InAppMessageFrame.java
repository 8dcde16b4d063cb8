package com.quadavan.activity.inappmessage.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavan.BKProperties;
import com.quadavan.R;
import com.quadavan.activity.ActivityUtils;
import com.quadavan.activity.badges.BadgeInfo;
import com.quadavan.activity.inappmessage.InAppMessageActionHandler;
import com.quadavan.activity.inappmessage.InAppMessageViewUtils;
import com.quadavan.activity.inappmessage.pojos.InAppMessage;
import com.quadavan.activity.inappmessage.pojos.InAppMessageResponse;
import com.quadavan.activity.inappmessage.pojos.SectionElement;
import com.quadavan.activity.inappmessage.pojos.SectionInfo;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BadgeStatusManager;
import com.quadavan.apirequests.OpinionSubmitRequest;
import com.quadavan.uicomponents.RoundedLinearLayout;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceInfo;
import com.quadavan.utils.ScreenUtils;
import com.quadavan.utils.ScrollTask;
import com.quadavan.utils.ScrollUtils;
import com.quadavan.utils.StringUtils;
import com.quadavan.utils.ViewUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessageFrame extends RelativeLayout {

    private LinearLayout mainLayout;
    /**
     * Overwritten from the message config at the start of buildLayout; buildSection reads it for
     * every element, so it only holds the real type once buildLayout has begun.
     */
    private int layoutType = 1;
    /**
     * Set by getImageUrls to the last image element's file name, or left empty when there is none;
     * it is part of every bitmap key for the section image, the layout 8 background and the
     * circular image.
     */
    private String imageFileName = "";
    private int buttonCount = 0;
    /**
     * Empty until buildLayout stores the value returned by InAppMessageViewUtils.saveLayoutAsPng;
     * handleAction passes it along with every button action.
     */
    protected String trackingId = "";
    private RelativeLayout superLayout;
    /**
     * Height of the most recently built button, truncated to int; buildSection sets it before
     * buildLayout hands it to saveLayoutAsPng.
     */
    private int buttonHeight = 0;
    private InAppMessageResponse messageConfig;
    private SurveyNavigationListener surveyCallback;
    private ActivityData activityData;
    private ActionHandler actionHandler;

    /**
     * Leaves messageConfig and the handlers unset and starts no image load, so nothing is ever
     * added to this frame.
     */
    public InAppMessageFrame(Context context) {
        super(context);
    }

    public InAppMessageFrame(Context context, ActivityData activityData, SurveyNavigationListener surveyListener) {
        super(context);
        this.surveyCallback = surveyListener;
        this.activityData = activityData;
        messageConfig = activityData.getInAppMessageData();
        actionHandler = new ActionHandler(this);
        // getImageUrls must run before the task starts: besides building the URL list, it sorts
        // the sections and sets imageFileName, which buildLayout needs once the bitmaps arrive.
        List<String> filePath = getImageUrls();
        String[] arrayPath = new String[filePath.size()];
        arrayPath = filePath.toArray(arrayPath);
        // The task keeps only a weak reference to this frame, and the layout is attached after
        // loading finishes, so the frame stays empty until then.
        new InAppMessageFrame.ImageLoadTask(this).execute(arrayPath);

    }

    /**
     * Loads each file URL into a bitmap on a background thread, then builds and attaches the
     * frame's layout from the resulting map in onPostExecute.
     */
    private static class ImageLoadTask extends AsyncTask<String, String, Map<String, Bitmap>> {

        private WeakReference<InAppMessageFrame> frameRef;


        private ImageLoadTask(InAppMessageFrame frame) {
            frameRef = new WeakReference<InAppMessageFrame>(frame);
        }

        @Override
        protected Map<String, Bitmap> doInBackground(String... url) {
            return loadBitmaps(url);
        }

        /**
         * Returns a map keyed by the exact URL strings passed in. A URL whose loading throws is
         * logged and left out, and a stream that BitmapFactory cannot decode is stored as null, so
         * a lookup by key gives null in both cases.
         */
        protected Map<String, Bitmap> loadBitmaps(String... urls) {
            Map<String, Bitmap> loadedBitmaps = new HashMap<>();
            for (String url : urls) {
                Bitmap bitmap;
                try {
                    URL myFileUrl = new URL(url);
                    URLConnection conn = myFileUrl.openConnection();
                    conn.setDoInput(true);

                    // get the stream
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    // response process
                    bitmap = BitmapFactory.decodeStream(is);
                    loadedBitmaps.put(url, bitmap);

                } catch (Exception e) {
                    BKUtilLogger.showErrorLog("bk_test", " image load exception=" + e.getMessage());

                }

            }
            return loadedBitmaps;
        }

        /**
         * Skips the layout when the frame has already been collected; otherwise it builds the
         * layout from the loaded bitmaps and adds it as the frame's child.
         */
        protected void attachFrame(Map<String, Bitmap> result) {
            super.onPostExecute(result);
            InAppMessageFrame frame = frameRef.get();
            if (frame != null)
                frame.addView(frame.buildLayout(result));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Map<String, Bitmap> result) {
            attachFrame(result);
        }
    }

    /**
     * Carries out the side effects of a button tap. It holds the frame weakly and reads the
     * frame's activityData only for the all-users flag in the event.
     */
    private final class ActionHandler {
        private WeakReference<InAppMessageFrame> frameRef;

        public ActionHandler(InAppMessageFrame frame) {
            frameRef = new WeakReference<>(frame);
        }

        public void performAction(SectionElement sectionElement, Context context, InAppMessageResponse inAppMessageResponse, SurveyNavigationListener surveyCallback, String trackingId) {
            new InAppMessageActionHandler(context, sectionElement, surveyCallback, inAppMessageResponse).performAction(sectionElement.getActionType(), trackingId, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue());
            JSONObject eventJson = InAppMessageFrame.buildEventJson(sectionElement, inAppMessageResponse, frameRef.get().activityData.getAllUsersFlag());
            // Action type 7, logged as a share, sends no event here.
            if (sectionElement.getActionType() != 7) {
                new OpinionSubmitRequest(context).sendEvent(eventJson);
            } else {
                BKUtilLogger.showInfoLog("bk_test", "Action type share");

            }

            // The button type picks the repeat bookkeeping. Type 2 calls checkActivityRepeats with
            // true. Type 3 sends a don't-show-again subtyped event and updates the activity status
            // instead. Type 1 and every other value call checkActivityRepeats with false.
            switch (sectionElement.getButtonType()) {
                case 1:
                    new BadgeStatusManager(context).checkActivityRepeats(inAppMessageResponse.getMessage().getId(), inAppMessageResponse.getMessage().getCampaignId(), false);
                    break;
                case 2:
                    new BadgeStatusManager(context).checkActivityRepeats(inAppMessageResponse.getMessage().getId(), inAppMessageResponse.getMessage().getCampaignId(), true);
                    break;
                case 3:
                    new OpinionSubmitRequest(context).sendEventWithSubType(eventJson, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_DONT_SHOW_AGAIN);
                    new BadgeStatusManager(context).updateActivityStatus(inAppMessageResponse.getMessage().getId(), inAppMessageResponse.getMessage().getCampaignId());
                    break;
                default:
                    new BadgeStatusManager(context).checkActivityRepeats(inAppMessageResponse.getMessage().getId(), inAppMessageResponse.getMessage().getCampaignId(), false);

            }
        }
    }

    /**
     * Builds the full view tree: superLayout fills the parent and holds the centered frameLayout,
     * which holds mainLayout plus, for layout 4, the circular image; the close button is added to
     * superLayout last. It runs from onPostExecute, after getImageUrls has set imageFileName and
     * built the keys of the bitmaps map.
     */
    private View buildLayout(Map<String, Bitmap> bitmaps) {
        layoutType = messageConfig.getMessage().getLayoutType();
        RelativeLayout.LayoutParams superLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        superLayout = new RelativeLayout(getContext());
        superLayout.setContentDescription("superLayout");
        superLayout.setLayoutParams(superLayoutParams);
        superLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout frameLayout = new RelativeLayout(getContext());
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        mainLayout = new LinearLayout(getContext());
        mainLayout.setContentDescription("mainLayout");
        // Rounded corners replace the plain LinearLayout only on API 16 and above; on older
        // versions the corners setting has no effect.
        if (messageConfig.getMessage().getRoundedCorners() == 1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mainLayout = new RoundedLinearLayout(getContext());
        }
        superLayout.setId(R.id.IAM_ID_MAIN_LAYOUT);

        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setId(R.id.IAM_ID_INNER_LAYOUT);

        /* relative layout params*/
        int portWidth = 0;
        // Width and height here are raw values handed to ActivityUtils.getSizePercent. Width is 0
        // in portrait and 50 otherwise, and height is picked below by layout type and orientation;
        // for example, layout 6 in landscape gives width 50 and height 60.
        int portHeight = 65;

        if (ScreenUtils.getOrientation(getContext()) != Configuration.ORIENTATION_PORTRAIT) {
            portWidth = 50;
        }
        switch (messageConfig.getMessage().getLayoutType()) {
            case 1:
            case 2:
            case 3:
            case 9:
                if (ScreenUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    portHeight = 65;
                } else {
                    portHeight = 80;
                }
                break;
            case 4:
            case 7:
                if (ScreenUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    portHeight = 60;
                } else {
                    portHeight = 80;
                }
                break;
            case 5:
            case 10:
                if (ScreenUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    portHeight = 50;
                } else {
                    portHeight = 80;
                }
                break;
            case 6:
                if (ScreenUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    portHeight = 40;
                } else {
                    portHeight = 60;
                }
                break;
            case 8:
                // A full-screen layout 8 ignores orientation and uses 100 for both width and
                // height.
                if (messageConfig.getMessage().getFullScreen() == 1) {
                    portHeight = 100;
                    portWidth = 100;
                } else if (ScreenUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    portHeight = 60;
                } else {
                    portHeight = 80;
                }
                break;
            default:
                if (ScreenUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    portHeight = 60;
                } else {
                    portHeight = 80;
                }
        }
        int dynWidth = ActivityUtils.getSizePercent(true, portWidth, getContext());
        int dynHeight = ActivityUtils.getSizePercent(false, portHeight, getContext());
        BKUtilLogger.showDebugLog("bk_test", "layout height:" + dynHeight);

        /*Frame layout*/
        RelativeLayout.LayoutParams frameLayoutParams = null;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dynWidth, dynHeight);
        // Layout 4 leaves room above mainLayout for the circular image. With the extra-high
        // density dimension of 215, mainLayout gets a top margin of 215 / 2 = 107 and the frame's
        // height is 107 plus dynHeight, so the 215-pixel image added later at the top overlaps the
        // main layout's upper 108 pixels.
        if (layoutType == 4) {
            layoutParams.setMargins(0, DensityDimens.getDensityDimen(getContext()) / 2, 0, 0);
            frameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityDimens.getDensityDimen(getContext()) / 2 + dynHeight);

        } else {
            frameLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        frameLayoutParams.addRule(CENTER_IN_PARENT);
        frameLayout.setLayoutParams(frameLayoutParams);

        /*main layout*/
        mainLayout.setLayoutParams(layoutParams);
        relativeLayout.setLayoutParams(layoutParams);
        String bgImage = messageConfig.getMessage().getBackgroundImage();
        if (bgImage.isEmpty()) {
            mainLayout.setBackgroundColor(Color.parseColor(messageConfig.getMessage().getBackgroundColor()));
        } else {
            InAppMessageViewUtils.setLayoutBackground(bitmaps.get("file://" + messageConfig.getMessage().getActDirPath() + File.separator + bgImage), mainLayout, getContext());
        }

        ArrayList<SectionInfo> sections = messageConfig.getMessage().getSections();
        relativeLayout.setBackgroundColor(Color.WHITE);
        // Sections are ordered by ascending index, so mainLayout stacks them top to bottom in
        // index order.
        Collections.sort(sections, new Comparator<SectionInfo>() {
            @Override
            public int compare(SectionInfo lhs, SectionInfo rhs) {
                return lhs.getIndex() == rhs.getIndex() ? 0 :
                        lhs.getIndex() > rhs.getIndex() ? 1 : -1;
            }
        });
        ViewGroup.LayoutParams sectionLayoutParams = null;
        LinearLayout viewGroup = new LinearLayout(getContext());
        // dyHeight tracks the height not yet handed out. Each section gets its percentage of
        // dynHeight rounded to whole pixels, and the last section absorbs whatever remains, so the
        // rows add up exactly to dynHeight. For example, with dynHeight 1001 and two 50 percent
        // sections, each rounds 500.5 up to 501, the remainder is -1, and the last row shrinks to
        // 500.
        int dyHeight = dynHeight;
        for (int j = 0; j < sections.size(); j++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            SectionInfo section = sections.get(j);
            double sectionHeight = (int) Math.round(dynHeight * section.getSectionHeight() / 100.0);
            dyHeight-=sectionHeight;
            if (j == sections.size() - 1) {
                if (dyHeight != 0) {
                    sectionHeight = sectionHeight + dyHeight;
                }
            }
            sectionLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) sectionHeight);
            linearLayout.setLayoutParams(sectionLayoutParams);
            viewGroup.setLayoutParams(sectionLayoutParams);
            linearLayout.addView(buildSection(section.getSection(), (int) sectionHeight, bitmaps));
            mainLayout.addView(linearLayout);
        }

        frameLayout.addView(mainLayout);
        // Layout 8 shows the section image as mainLayout's background, replacing the color or
        // image set above, because buildSection adds no ImageView for that layout. Layout 4 adds
        // the circular image after mainLayout, so it is drawn on top of it.
        if (layoutType == 4 || layoutType == 8) {

            if (layoutType == 8 && messageConfig.getMessage().getFullScreen() == 1) {
                Bitmap background = bitmaps.get("file://" + messageConfig.getMessage().getActDirPath() + File.separator + imageFileName);
                InAppMessageViewUtils.setLayoutBackground(background, mainLayout, getContext());
            }
            if (layoutType == 8) {
                Bitmap background = bitmaps.get("file://" + messageConfig.getMessage().getActDirPath() + File.separator + imageFileName);
                InAppMessageViewUtils.setLayoutBackground(background, mainLayout, getContext());
            }
            if (layoutType == 4) {
                frameLayout.addView(createCircularImage(bitmaps));
            }

        }

        superLayout.addView(frameLayout);
        // This runs after every section is built, because buttonHeight is only set while buttons
        // are built; the returned value becomes trackingId for later button actions.
        trackingId = InAppMessageViewUtils.saveLayoutAsPng(frameLayout, messageConfig, buttonHeight);
        if (messageConfig.getMessage().getAllowSkip() == 1) {
            superLayout.addView(createCloseButton());
        }
        return superLayout;
    }

    /**
     * Builds the close button pinned to the top right of superLayout; tapping it sends the survey
     * listener back a page and runs no element action.
     */
    private ImageButton createCloseButton() {
        ImageButton close = new ImageButton(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.IAM_ID_MAIN_LAYOUT);
        close.setId(R.id.IAM_ID_CLOSE_BUTTON);
        close.setLayoutParams(layoutParams);
        close.setImageResource(R.drawable.close_new);
        close.setBackgroundColor(Color.TRANSPARENT);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                surveyCallback.onPreviousPage();
            }
        });
        return close;
    }

    /**
     * Lays out one section's elements side by side in a centered horizontal row whose height is
     * viewGroupHeight. Each element's size and paddings are percentages of that row height and of
     * the width base chosen below.
     */
    private View buildSection(ArrayList<SectionElement> sectionOne, int viewGroupHeight, Map<String, Bitmap> bitmaps) {
        LinearLayout sectionLayout = new LinearLayout(getContext());
        sectionLayout.setOrientation(LinearLayout.HORIZONTAL);
        sectionLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        sectionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams linearLayoutParams = null;

        // The width base repeats buildLayout's choice (100 for full-screen layout 8, 0 in
        // portrait, 50 otherwise), so element widths are fractions of the same width as
        // mainLayout.
        int portWidth = 100;
        if (layoutType == 8 && messageConfig.getMessage().getFullScreen() == 1)
            portWidth = ActivityUtils.getSizePercent(true, portWidth, getContext());

        else if (ScreenUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            portWidth = 0;
            portWidth = ActivityUtils.getSizePercent(true, portWidth, getContext());
        } else {
            portWidth = 50;
            portWidth = ActivityUtils.getSizePercent(true, portWidth, getContext());
        }
        for (int i = 0; i < sectionOne.size(); i++) {
            SectionElement element = (SectionElement) sectionOne.get(i);
            // Element height and width are percentages of the row height and the width base; for
            // example, a 40 percent element in a 300-pixel row is 120 pixels tall. The layout
            // params start as these sizes truncated to int.
            double viewHeight = viewGroupHeight * element.getElementHeight() / 100.0;
            double viewWidth = portWidth * element.getElementWidth() / 100.0;
            BigDecimal f = new BigDecimal(viewHeight);
            f.setScale(2, BigDecimal.ROUND_CEILING);
            BKUtilLogger.showDebugLog("bk_test", "section height:" + f + " section element type:" + element.getElementType() + " section width: " + viewWidth);
            linearLayoutParams = new LinearLayout.LayoutParams((int) viewWidth, (int) f.floatValue());

            // Each padding percentage is cut to a whole number and then goes through percentOf's
            // integer division, so 5 percent of 333 yields 16, not 16.65. Left and right use the
            // width base; top and bottom use the row height.
            float left = percentOf((int) element.getLeftPadding(), portWidth);
            float right = percentOf((int) element.getRightPadding(), portWidth);
            float top = percentOf((int) element.getTopPadding(), viewGroupHeight);
            float bottom = percentOf((int) element.getBottomPadding(), viewGroupHeight);


            InAppMessage inAppMessageConfig = messageConfig.getMessage();
            // element types: 1 image, 2 title, 3 description, 4 button
            if (element.getElementType() == 1) {
                // Layout 8 gets no ImageView because buildLayout shows the image as mainLayout's
                // background instead.
                if (layoutType != 8) {
                    ImageView imageView = new ImageView(getContext());
                    // The image box is made square. A box taller than wide uses its width for both
                    // sides; otherwise, except in layouts 7 and 9, it uses its height. So a 200 by
                    // 120 box becomes 120 by 120, while layouts 7 and 9 keep 200 by 120.
                    if (viewHeight > viewWidth) {
                        linearLayoutParams = new LinearLayout.LayoutParams((int) viewWidth, (int) viewWidth);
                    } else if (layoutType != 7 && layoutType != 9) {
                        linearLayoutParams = new LinearLayout.LayoutParams((int) viewHeight, (int) viewHeight);
                    }

                    imageView.setLayoutParams(linearLayoutParams);
                    // The margins are set after setLayoutParams and still apply, because the view
                    // holds this same params object.
                    linearLayoutParams.setMargins((int) left, (int) top, (int) right, (int) bottom);
                    imageView.setPadding((int) left, (int) top, (int) right, (int) bottom);
                    // Every image element shows the bitmap for imageFileName, which comes from the
                    // last image element that getImageUrls found.
                    InAppMessageViewUtils.setImageBackground(bitmaps.get("file://" + inAppMessageConfig.getActDirPath() + File.separator + imageFileName), imageView, getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    sectionLayout.addView(imageView);
                }
            } else if (element.getElementType() == 3) {
                // The description sits in a ScrollView so long HTML text can scroll, and
                // ScrollUtils.scrollWithDelay is asked to move it to the bottom after 1000.
                ScrollView scrollView = new ScrollView(getContext());
                RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                scrollLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                scrollView.setLayoutParams(scrollLayoutParams);

                TextView textView = new TextView(getContext());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textView.setLayoutParams(linearLayoutParams);
                linearLayoutParams.setMargins((int) left, (int) top, (int) right, (int) bottom);
                textView.setPadding((int) left, (int) top, (int) right, (int) bottom);
                // An invalid font color is only logged, and the view keeps its default text color.
                if (StringUtils.isValidHexColor(element.getFontColor())) {
                    textView.setTextColor(Color.parseColor(element.getFontColor()));
                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, InAppMessageViewUtils.dipToSp(element.getFontSize(), getContext()));
                ViewUtils.setHtmlText(textView, getElementText(element, inAppMessageConfig));
                InAppMessageViewUtils.setGravityFromAlignment(element.getTextAlignment(), textView);
                InAppMessageViewUtils.applyTextStyles(element.getTextStyle(), textView, getElementText(element, inAppMessageConfig));
                textView.setLayoutParams(lp);
                scrollView.addView(textView);
                sectionLayout.addView(scrollView);
                ScrollUtils.scrollWithDelay(scrollView, ScrollTask.ScrollDirection.BOTTOM, 1000);

            } else if (element.getElementType() == 2) {
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(linearLayoutParams);
                // Titles get half the top margin and no padding, and long text is cut with an
                // ellipsis at the end.
                linearLayoutParams.setMargins((int) left, (int) top / 2, (int) right, (int) bottom);
                if (StringUtils.isValidHexColor(element.getFontColor())) {
                    textView.setTextColor(Color.parseColor(element.getFontColor()));
                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }

                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, InAppMessageViewUtils.dipToSp(element.getFontSize(), getContext()));
                textView.setText(getElementText(element, inAppMessageConfig));
                textView.setEllipsize(TextUtils.TruncateAt.END);
                sectionLayout.addView(textView);
                InAppMessageViewUtils.applyTextStyles(element.getTextStyle(), textView, getElementText(element, inAppMessageConfig));
                InAppMessageViewUtils.setGravityFromAlignment(element.getTextAlignment(), textView);


            } else if (element.getElementType() == 4) {
                Button button = new Button(getContext());
                button.setLayoutParams(linearLayoutParams);
                // When a section has several buttons, only the last one built leaves its height in
                // buttonHeight.
                buttonHeight = (int) viewHeight;
                linearLayoutParams.setMargins((int) left, (int) top, (int) right, (int) bottom);
                if (StringUtils.isValidHexColor(element.getFontColor())) {
                    button.setTextColor(Color.parseColor(element.getFontColor()));
                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, InAppMessageViewUtils.dipToSp(element.getFontSize(), getContext()));
                button.setText(getElementText(element, inAppMessageConfig));
                button.setEllipsize(TextUtils.TruncateAt.END);
                InAppMessageViewUtils.applyTextStyles(element.getTextStyle(), button, getElementText(element, inAppMessageConfig));
                // An invalid background color is only logged, and the button keeps its default
                // background. With gradient set, the fill runs bottom to top from
                // Color.parseColor's value of the string to InAppMessageViewUtils.parseHexColor's
                // value of the same string.
                String backgroundColor = element.getBackgroundColor();
                if (StringUtils.isValidHexColor(backgroundColor)) {
                    if (element.getGradient() == 1) {
                        int[] backgroundColors = new int[]{Color.parseColor(backgroundColor), InAppMessageViewUtils.parseHexColor(backgroundColor)};
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, backgroundColors);
                        gradient.setCornerRadius(0f);
                        // setBackground exists only from API 16, so older versions use
                        // setBackgroundDrawable.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            button.setBackground(gradient);
                        } else {
                            button.setBackgroundDrawable(gradient);
                        }
                    } else {
                        button.setBackgroundColor(Color.parseColor(backgroundColor));
                    }
                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }
                // A tap runs the element's action first and then advances the survey, except for
                // action type 7, which does not call onNextPage.
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAction(element, button);

                        if (element.getActionType() != 7) {
                            surveyCallback.onNextPage();
                        } else {
                            BKUtilLogger.showInfoLog("bk_test", "Action type share");
                        }
                    }
                });
                // In landscape the button's default padding is removed, so the whole box is left
                // for the text.
                if (ScreenUtils.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
                    button.setPadding(0, 0, 0, 0);
                }
                sectionLayout.addView(button);
            }

        }
        return sectionLayout;
    }


    /**
     * Picks an element's text from the localized map by element type: 'title' for titles, 'desc'
     * for descriptions, 'btn-1' for a button at position 0, and 'btn-2' for any other button or
     * type 5. It falls back to the element's own title when there is no map or the key is missing
     * or null, and always passes the result through replaceVariables. For example, a button at
     * position 1 with btn-2 set to Later yields replaceVariables of Later.
     */
    private static String getElementText(SectionElement element, InAppMessage inAppMessageConfig) {

        Map<String, Object> localizedVariables = inAppMessageConfig.getLocalizedVariables();
        String localizedText = null;
        if (localizedVariables != null) {
            switch (element.getElementType()) {
                case 2:
                    localizedText = getStringValue(localizedVariables, "title");
                    break;
                case 3:
                    localizedText = getStringValue(localizedVariables, "desc");
                    break;
                case 4:
                    if (element.getPosition() == 0) {
                        localizedText = getStringValue(localizedVariables, "btn-1");
                    } else {
                        localizedText = getStringValue(localizedVariables, "btn-2");
                    }
                    break;
                case 5:
                    localizedText = getStringValue(localizedVariables, "btn-2");
                    break;
                default:
            }
        }
        if (localizedText == null) {
            localizedText = element.getTitle();
        }

        return inAppMessageConfig.replaceVariables(localizedText);
    }

    /**
     * Uses the tapped button's context and passes along the trackingId that buildLayout recorded.
     */
    protected void handleAction(SectionElement sectionElement, Button button) {
        actionHandler.performAction(sectionElement, button.getContext(), messageConfig, surveyCallback, trackingId);
    }

    @Nullable
    private static String getStringValue(Map<String, Object> localizedVariables, String key) {
        Object value = localizedVariables.get(key);
        return value != null ? value.toString() : null;
    }


    private List<String> getImageUrls() {
        List<String> imagePath = new ArrayList<String>();
        /*appending background image*/
        imagePath.add("file://" + messageConfig.getMessage().getActDirPath() + File.separator + messageConfig.getMessage().getBackgroundImage());
        ArrayList<SectionInfo> sectionInfos = messageConfig.getMessage().getSections();
        Collections.sort(sectionInfos, new Comparator<SectionInfo>() {
            @Override
            public int compare(SectionInfo lhs, SectionInfo rhs) {
                return lhs.getIndex() == rhs.getIndex() ? 0 :
                        lhs.getIndex() > rhs.getIndex() ? 1 : -1;
            }
        });

        for (int i = 0; i < sectionInfos.size(); i++) {
            SectionInfo section = sectionInfos.get(i);
            for (int e = 0; e < section.getSection().size(); e++) {
                if (section.getSection().get(e).getElementType() == 1) {
                    imageFileName = section.getSection().get(e).getImage();
                }
                if (section.getSection().get(e).getElementType() == 4) {
                    buttonCount++;
                }
            }
        }
        imagePath.add("file://" + messageConfig.getMessage().getActDirPath() + File.separator + imageFileName);
        return imagePath;
    }

    /**
     * Builds the tracking event for a button tap, with the action type under reT and the device
     * platform details nested under platform. A locale code is added only when the response is a
     * BadgeInfo. On a JSONException the error is logged and the fields added so far are returned.
     */
    protected static JSONObject buildEventJson(SectionElement sectionElement, InAppMessageResponse inAppMessageResponse, int allUserFlag) {
        JSONObject eventJson = null;
        try {
            eventJson = new JSONObject();
            eventJson.put("activityId", inAppMessageResponse.getMessage().getId());
            eventJson.put("activityType", BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue());
            eventJson.put("campaignId", inAppMessageResponse.getMessage().getCampaignId());
            eventJson.put("elementId", sectionElement.getElementId());
            eventJson.put("reT", sectionElement.getActionType());
            eventJson.put("allUsersFlag", allUserFlag);
            JSONObject platformJson = new JSONObject();
            platformJson.put("platform", DeviceInfo.platform);
            platformJson.put("version", DeviceInfo.getSdkVersion());
            platformJson.put("deviceName", DeviceInfo.getModel());
            eventJson.put("platform", platformJson);
            if (inAppMessageResponse instanceof BadgeInfo) {
                eventJson.put("localeCode", ((BadgeInfo) inAppMessageResponse).getLocaleCode());
            }
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "Json exception");
        }
        return eventJson;
    }

    /**
     * this creates the circular image view
     */
    private View createCircularImage(Map<String, Bitmap> bitmaps) {

        BKIAMCircularImageView imageView = new BKIAMCircularImageView(getContext());
        Bitmap bitmap = bitmaps.get("file://" + messageConfig.getMessage().getActDirPath() + File.separator + imageFileName);
        // The image is a square whose side is the density dimension, centered horizontally at the
        // top of frameLayout, where buildLayout's layout 4 sizing makes its lower half overlap
        // mainLayout.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(DensityDimens.getDensityDimen(getContext()), DensityDimens.getDensityDimen(getContext()));
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    /**
     * returns the given percentage of number
     */
    private float percentOf(int percent, int number) {
        // Multiplies and then divides in int arithmetic, so the result is already a whole number
        // before it is widened to float; percentOf(50, 7) gives 3.0.
        return (percent * number) / 100;
    }

}
