/*
 * Stores one user's profile as a Realm object keyed by userId, with plain string and boolean
 * fields set through one-line setters and read through short-named getters. findCurrentUserProfile
 * is the only lookup and matches the id from AppUser.getCurrentUserId(); setTagsFromList is the
 * only setter that transforms its input, joining a list into the nickname field.
 */
package app.data.realm;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.Realm;

import io.realm.RealmQuery;

import app.chat.invite.AppUser;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class UserProfile extends RealmObject {
    /**
     * Primary key: at most one profile per userId, and findCurrentUserProfile matches on this
     * field.
     */
    @PrimaryKey
    public String userId;

    public String email;

    public String firstName;

    public String lastName;

    public String facebookId;

    public String twitterId;

    public String instagramId;

    public String googleId;

    public String appleId;

    public String phone;

    public String status;

    public String gender;

    public String bio;

    public String birthday;

    public String website;

    /**
     * The four booleans, verified, isPrivate, blocked and followed, stay false until their setters
     * are called.
     */
    public boolean verified;

    public boolean isPrivate;

    public boolean blocked;

    public boolean followed;

    public String timezone;

    public String locale;

    public String language;

    public String city;

    public String country;

    public String avatarUrl;

    public String backgroundUrl;

    /**
     * Holds either a plain nickname from setNickname or the colon-joined tags from
     * setTagsFromList; both write this same field, so the later call wins.
     */
    public String nickname;

    public UserProfile() {
    }

    // Repository

    public static UserProfile findCurrentUserProfile(Realm realm) {
        // Matches the "userId" field against AppUser.getCurrentUserId() and casts whatever
        // realmQuery.findFirst() returns.
        RealmQuery realmQuery = realm.where(UserProfile.class);
        realmQuery.equalTo("userId", AppUser.getCurrentUserId());
        // Returns null when the current user has no stored profile.
        return (UserProfile) realmQuery.findFirst();
    }

    // Writing

    public void setFollowed(boolean followed) {
        // Setters write the field directly with no validation or trimming; on a managed object
        // Realm requires an open write transaction.
        this.followed = followed;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public void setInstagramId(String instagramId) {
        this.instagramId = instagramId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setAppleId(String appleId) {
        this.appleId = appleId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setTagsFromList(List<String> tags) {
        // Tags are joined with ':', e.g. ["a", "b"] gives "a:b". When CollectionUtils.isEmpty(tags) is true,
        // nickname becomes null, not "". A tag holding ':' joins ambiguously.
        setNickname(CollectionUtils.isEmpty(tags) ? null : TextUtils.join(":", tags));
    }

    // Reading

    public String n0() {
        // n0 returns avatarUrl; like every reader below, it hands back the stored field unchanged,
        // with no null-to-empty conversion.
        return avatarUrl;
    }

    public String C1() {
        return email;
    }

    public boolean T2() {
        return followed;
    }

    public String B() {
        return status;
    }

    /**
     * P3 returns the primary key, the same value findCurrentUserProfile matched on.
     */
    public String P3() {
        return userId;
    }

    public String R1() {
        return website;
    }

    public boolean d3() {
        return verified;
    }

    /**
     * d1 returns nickname, which after setTagsFromList is the joined tags, e.g. "a:b", or null
     * when the tag list was empty.
     */
    public String d1() {
        return nickname;
    }

    public boolean n3() {
        return isPrivate;
    }

    public String f3() {
        return language;
    }

    public String d2() {
        return city;
    }

    public String k1() {
        return timezone;
    }

    public String m2() {
        return bio;
    }

    public String t2() {
        return country;
    }

    /**
     * H2 returns blocked, which reads false unless setBlocked(true) was called.
     */
    public boolean H2() {
        return blocked;
    }

    public String p3() {
        return gender;
    }

    public String s2() {
        return lastName;
    }

    public String Q0() {
        return locale;
    }

    public String w3() {
        return firstName;
    }

    public String y0() {
        return facebookId;
    }

    public String H() {
        return twitterId;
    }

    public String p1() {
        return phone;
    }

    public String N1() {
        return backgroundUrl;
    }

    public String l2() {
        return birthday;
    }

    public String P0() {
        return googleId;
    }

    public String g0() {
        return appleId;
    }

    public String o() {
        return instagramId;
    }
}
