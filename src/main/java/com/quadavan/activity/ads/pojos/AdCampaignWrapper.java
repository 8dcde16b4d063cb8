/*
 * Pairs a campaign with a token string; the fields are public as well as behind accessors and
 * start as an empty token and no campaign.
 */
package com.quadavan.activity.ads.pojos;

import java.io.Serializable;

public class AdCampaignWrapper implements Serializable {
    public String token = "";
    public AdCampaign campaign = null;

    public AdCampaign getCampaign() {
        return campaign;
    }

    public void setCampaign(AdCampaign campaign) {
        this.campaign = campaign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
