/*
 * Parcelable bundle for one changelog request: version id, changelog URL, language, JSON body and
 * header strings, and beta and save flags. ChangelogFetcher reads every field except the save
 * flag. writeToParcel and CREATOR must handle the fields in the same order (id, URL, language,
 * body, header, beta, save), because a Parcel is read back by position. Adding a field means
 * changing both places.
 */
package com.hihonor.searchmodule.changelog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request
 *
 */
public class Request implements Parcelable {
    /**
     * Rebuilds the request through its setters in exactly the order writeToParcel wrote the
     * values.
     */
    public static final Parcelable.Creator<Request> CREATOR =
            new Parcelable.Creator<Request>() {
                @Override
                public Request createFromParcel(Parcel in) {
                    Request response = new Request();
                    response.setVersinId(in.readString());
                    response.setChangelogUrl(in.readString());
                    response.setLanguage(in.readString());
                    response.setRequestBody(in.readString());
                    response.setRequestHeader(in.readString());
                    // Parcel.readBoolean and writeBoolean exist only from Android API level 29, so
                    // parceling this class needs at least that level.
                    response.setBetaRelease(in.readBoolean());
                    response.setSaveChangeLog(in.readBoolean());
                    return response;
                }

                @Override
                public Request[] newArray(int size) {
                    return new Request[size];
                }
            };

    private String changelogUrl;

    /**
     * Marks a beta release; for beta requests ChangelogFetcher also requires a request body.
     */
    private boolean isBetaRelease;

    private boolean isSaveChangeLog;

    private String language;

    /**
     * Must be JSON object text: parseChangelogs skips the request when it is not, and
     * downloadChangelogs throws.
     */
    private String requestBody;

    /**
     * A JSON object of string keys and values, turned into the HTTP header map by parseChangelogs.
     */
    private String requestHeader;

    /**
     * Also used as the stored file name and as the title of the parsed entry.
     */
    private String versinId;

    /**
     * describeContents
     *
     * @return int
     */
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * getChangelogUrl
     *
     * @return String
     */
    public String getChangelogUrl() {
        return changelogUrl;
    }

    /**
     * getLanguage
     *
     * @return String
     */
    public String getLanguage() {
        return language;
    }

    /**
     * getRequestBody
     *
     * @return String
     */
    public String getRequestBody() {
        return requestBody;
    }

    /**
     * getRequestHeader
     *
     * @return String
     */
    public String getRequestHeader() {
        return requestHeader;
    }

    /**
     * getVersinId
     *
     * @return String
     */
    public String getVersinId() {
        return versinId;
    }

    /**
     * isBetaRelease
     *
     * @return boolean
     */
    public boolean isBetaRelease() {
        return isBetaRelease;
    }

    /**
     * isSaveChangeLog
     *
     * @return boolean
     */
    public boolean isSaveChangeLog() {
        return isSaveChangeLog;
    }

    /**
     * setBetaRelease
     *
     * @param parBetaRelease boolean
     */
    public void setBetaRelease(boolean parBetaRelease) {
        isBetaRelease = parBetaRelease;
    }

    /**
     * setChangelogUrl
     *
     * @param parChangelogUrl String
     */
    public void setChangelogUrl(String parChangelogUrl) {
        changelogUrl = parChangelogUrl;
    }

    /**
     * setLanguage
     *
     * @param parLanguage String
     */
    public void setLanguage(String parLanguage) {
        language = parLanguage;
    }

    /**
     * setRequestBody
     *
     * @param parRequestBody String
     */
    public void setRequestBody(String parRequestBody) {
        requestBody = parRequestBody;
    }

    /**
     * setRequestHeader
     *
     * @param parRequestHeader String
     */
    public void setRequestHeader(String parRequestHeader) {
        requestHeader = parRequestHeader;
    }

    /**
     * setSaveChangeLog
     *
     * @param parSaveChangeLog boolean
     */
    public void setSaveChangeLog(boolean parSaveChangeLog) {
        isSaveChangeLog = parSaveChangeLog;
    }

    /**
     * setVersinId
     *
     * @param parVersinId String
     */
    public void setVersinId(String parVersinId) {
        versinId = parVersinId;
    }

    /**
     * writeToParcel
     *
     * @param dest Parcel
     * @param flags int
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written as null and comes back as null in createFromParcel.
        dest.writeString(versinId);
        dest.writeString(changelogUrl);
        dest.writeString(language);
        dest.writeString(requestBody);
        dest.writeString(requestHeader);
        dest.writeBoolean(isBetaRelease);
        dest.writeBoolean(isSaveChangeLog);
    }
}
