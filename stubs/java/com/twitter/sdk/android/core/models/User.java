// Stand-in for com.twitter.sdk.android.core.models.User (Twitter Kit).
package com.twitter.sdk.android.core.models;

/** A Twitter user profile. */
public class User {

    public final long id;
    public final String name;
    public final String email;
    public final String profileImageUrl;
    public final String profileImageUrlHttps;
    public final String profileBackgroundImageUrl;

    public User(long id, String name, String email, String profileImageUrl) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
        // Both URL fields get one value; Twitter Kit fills them separately.
        this.profileImageUrlHttps = profileImageUrl;
        this.profileBackgroundImageUrl = null;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", name=" + name + ", email=" + email + "}";
    }
}
