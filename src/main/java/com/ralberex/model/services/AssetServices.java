/*
 * Extends RalberexServices, passing the given Context to the base constructor and also keeping it
 * in its own field.
 */
package com.ralberex.model.services;

import android.content.Context;

public class AssetServices extends RalberexServices {


    private Context context = null;

    public AssetServices(Context context) {
        super(context);
        this.context = context;
    }

    public void getAssets(String category, String startRecord, String noOfRecords) {

    }
}
