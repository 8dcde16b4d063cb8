/*
 * Parses one element of a section from JSON into layout, text, image and action properties.
 * Position, type, size and the four paddings are read for every element. The element type then
 * decides which further keys are read, so fields outside the chosen branches keep their defaults
 * of 0, 0.0 or null.
 */
package com.quadavan.activity.inappmessage.pojos;

import com.quadavan.activity.JsonValueReader;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionElement implements Serializable {

    /**
     * position and elementType are set for every element before any type-dependent branch runs.
     */
    private int position;
    private int elementType;
    /**
     * Sizes and paddings are doubles, so fractional JSON values are kept as given. No unit
     * conversion happens here.
     */
    private double elementHeight;
    private double elementWidth;
    private double topPadding;
    private double bottomPadding;
    private double leftPadding;
    private double rightPadding;
    private String title;
    /**
     * Colours stay as the JSON strings and are not turned into colour ints here.
     */
    private String fontColor;
    private String backgroundColor;
    private int fontSize;
    /**
     * Null unless the JSON carries a textStyle array. An empty array gives an empty list.
     */
    private ArrayList<String> textStyle;
    private String textAlignment;
    private String image;
    /**
     * Read only for type-1 elements, so other types leave it 0.
     */
    private int logo;
    private int actionType;
    /**
     * Filled from the JSON key android_url, not androidUrl.
     */
    private String androidUrl;
    private int gradient;
    private String elementId;
    /**
     * buttonType, customText and elementId, like the other action fields, are set only for type-4
     * elements.
     */
    private int buttonType;
    private String customText;
    private int shareType;
    /**
     * shareText and shareType are read only for type-4 elements. For any other type both stay 0.
     */
    private int shareText;

    /**
     * No value ranges are checked here. Sizes, paddings and type codes are stored exactly as
     * JsonValueReader returns them, and the textStyle array is read with getJSONArray only after
     * has() confirms it.
     */
    public SectionElement(JSONObject elementObject) throws JSONException {
        setPosition(JsonValueReader.getInt(elementObject, "position"));
        setElementType(JsonValueReader.getInt(elementObject, "elementType"));
        setElementHeight(JsonValueReader.getDouble(elementObject, "elementHeight"));
        setElementWidth(JsonValueReader.getDouble(elementObject, "elementWidth"));
        setTopPadding(JsonValueReader.getDouble(elementObject, "topPadding"));
        setBottomPadding(JsonValueReader.getDouble(elementObject, "bottomPadding"));
        setLeftPadding(JsonValueReader.getDouble(elementObject, "leftPadding"));
        setRightPadding(JsonValueReader.getDouble(elementObject, "rightPadding"));

        // Type 1 takes logo and image. Every other type, including 4, takes title, colours, font
        // size, optional text style and alignment. So a type-1 element has null title and text
        // fields, and any other type has a null image.
        if (JsonValueReader.getInt(elementObject, "elementType") != 1) {
            setTitle(JsonValueReader.getString(elementObject, "title"));
            setFontColor(JsonValueReader.getString(elementObject, "fontColor"));
            setBackgroundColor(JsonValueReader.getString(elementObject, "backgroundColor"));
            setFontSize(JsonValueReader.getInt(elementObject, "fontSize"));
            if (elementObject.has("textStyle")) {
                JSONArray array = elementObject.getJSONArray("textStyle");
                ArrayList<String> textStyleList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    textStyleList.add(array.getString(i));
                }
                setTextStyle(textStyleList);
            }
            setTextAlignment(JsonValueReader.getString(elementObject, "textAlignment"));
        } else {
            setLogo(JsonValueReader.getInt(elementObject, "logo"));
            setImage(JsonValueReader.getString(elementObject, "image"));
        }
        // Type 4 adds the action fields on top of the text fields from the branch above. Example:
        // a type-4 element ends with both title and actionType set, while a type-2 element has
        // actionType 0 and androidUrl null.
        if (JsonValueReader.getInt(elementObject, "elementType") == 4) {
            setActionType(JsonValueReader.getInt(elementObject, "actionType"));
            setAndroidUrl(JsonValueReader.getString(elementObject, "android_url"));
            setGradient(JsonValueReader.getInt(elementObject, "gradient"));
            setElementId(JsonValueReader.getString(elementObject, "elementId"));
            setCustomText(JsonValueReader.getString(elementObject, "customText"));
            setButtonType(JsonValueReader.getInt(elementObject, "buttonType"));
            setShareText(JsonValueReader.getInt(elementObject, "shareText"));
            setShareType(JsonValueReader.getInt(elementObject, "shareType"));

        }
    }

    public void setButtonType(int buttonType){
        this.buttonType = buttonType;
    }

    public int getButtonType(){
        return buttonType;
    }

    public void setCustomText(String cutomText){
        this.customText = cutomText;
    }

    public String getCustomText(){
        return customText;
    }

    public void setShareText(int shareText){
        this.shareText = shareText;
    }


    public void setShareType(int shareType){
        this.shareType = shareType;
    }

    public int getShareType(){
        return shareType;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getElementType() {
        return elementType;
    }

    public void setElementType(int elementType) {
        this.elementType = elementType;
    }

    public double getElementHeight() {
        return elementHeight;
    }

    public void setElementHeight(double elementHeight) {
        this.elementHeight = elementHeight;
    }

    public double getElementWidth() {
        return elementWidth;
    }

    public void setElementWidth(double elementWidth) {
        this.elementWidth = elementWidth;
    }

    public double getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(double topPadding) {
        this.topPadding = topPadding;
    }

    public double getBottomPadding() {
        return bottomPadding;
    }

    public void setBottomPadding(double bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public double getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(double leftPadding) {
        this.leftPadding = leftPadding;
    }

    public double getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(double rightPadding) {
        this.rightPadding = rightPadding;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public ArrayList<String> getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(ArrayList<String> textStyle) {
        this.textStyle = textStyle;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public void setAndroidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
    }

    public int getGradient() {
        return gradient;
    }

    public void setGradient(int gradient) {
        this.gradient = gradient;
    }

    public void setElementId(String elementId){
        this.elementId = elementId;
    }

    public String getElementId(){
        return elementId;
    }
}
