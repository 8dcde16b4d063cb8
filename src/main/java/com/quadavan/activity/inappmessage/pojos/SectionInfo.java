/*
 * Parses one section of a message: its height, its index and the array under section, each entry
 * turned into a SectionElement in array order.
 */
package com.quadavan.activity.inappmessage.pojos;

import com.quadavan.activity.JsonValueReader;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionInfo implements Serializable {
    private double sectionHeight;
    private int index;
    private ArrayList<SectionElement> section;

    public SectionInfo(JSONObject object) throws JSONException {
        setSectionHeight(JsonValueReader.getDouble(object, "sectionHeight"));
        setIndex(JsonValueReader.getInt(object, "index"));

        // getJSONArray throws JSONException when section is absent, so a section must list its
        // elements even if the array is empty. A parse failure in any element aborts the whole
        // section and, through InAppMessage, the whole message.
        JSONArray sectionArray = object.getJSONArray("section");
        ArrayList<SectionElement> sectionElementsList = new ArrayList<>();
        for (int i = 0; i < sectionArray.length(); i++) {
            sectionElementsList.add(new SectionElement(sectionArray.getJSONObject(i)));
        }
        setSection(sectionElementsList);
    }

    public double getSectionHeight() {
        return sectionHeight;
    }

    public void setSectionHeight(double sectionHeight) {
        this.sectionHeight = sectionHeight;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<SectionElement> getSection() {
        return section;
    }

    public void setSection(ArrayList<SectionElement> sectionElementsList) {
        this.section = sectionElementsList;

    }
}
