/*
 * Represents one borrowed library item read from JSON: loan and renewal data, bibliographic
 * fields, location, media type, library unit and a list of title details. Plain strings are read
 * with optString, so missing keys give empty strings, and CanBeRenewed defaults to false. The
 * media type is built only when its key holds a non-null value, while the library unit is always
 * constructed from whatever optJSONObject returns. Details arrive either as an array or as one
 * object, and both forms end up in titleDetails.
 */
package com.velsatro.vmobile.api.to.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BorrowItems {

    /**
     * False when CanBeRenewed is missing or cannot be read as a boolean, because optBoolean falls
     * back to false.
     */
    private boolean         canBeRenewed;
    private String          loanType;
    private String          author;
    private String          iSBN;
    private String          id;
    private String          location;
    private MediaType       mediaType;
    private LibraryUnit     libraryUnit;
    private String          expectedDateReturn;
    private String          title;
    private String          volume;
    private String          loandId;
    private String          loanDate;
    private ArrayList<TitleDetails> titleDetails;

    public BorrowItems(){         }

    public BorrowItems(JSONObject jsonObject)
    {
        this.canBeRenewed       = jsonObject.optBoolean("CanBeRenewed");
        this.loanType           = jsonObject.optString("LoanType");
        this.author             = jsonObject.optString("Author");
        this.iSBN               = jsonObject.optString("ISBN");
        this.id                 = jsonObject.optString("Id");
        this.location           = jsonObject.optString("Location");
        // isNull is true for a missing key and for JSON null, so in those cases mediaType stays
        // null and getMediaType() returns null; callers must check before use.
        if (!jsonObject.isNull("MediaType"))
            this.mediaType          = new MediaType(jsonObject.optJSONObject("MediaType"));
        // Runs for every item. When LibraryUnit is absent or not an object, optJSONObject returns
        // null, and that null is what the LibraryUnit constructor receives.
        this.libraryUnit        = new LibraryUnit(jsonObject.optJSONObject("LibraryUnit"));
        this.expectedDateReturn = jsonObject.optString("ExpectedDateReturn");
        this.title              = jsonObject.optString("Title");
        this.volume             = jsonObject.optString("Volume");
        this.loandId            = jsonObject.optString("LoandId");
        this.loanDate           = jsonObject.optString("LoanDate");
        // The JSON key is "Details" although the field is titleDetails. An array adds each object
        // element in order and skips others, a single object gives one entry, and a missing key
        // leaves the list empty.
        this.titleDetails   = new ArrayList<>();
        JSONArray detailsArray = jsonObject.optJSONArray("Details");
        if (detailsArray != null) {
            int len = detailsArray.length();
            for (int i=0;i<len;i++){
                JSONObject detailObj = detailsArray.optJSONObject(i);
                if (detailObj != null) {
                    this.titleDetails.add(new TitleDetails(detailObj));
                }
            }
        } else {
            JSONObject detailObj = jsonObject.optJSONObject("Details");
            if (detailObj != null) {
                this.titleDetails.add(new TitleDetails(detailObj));
            }
        }
    }

    public boolean getCanBeRenewed() {
        return canBeRenewed;
    }

    public void setCanBeRenewed(boolean canBeRenewed) {
        this.canBeRenewed = canBeRenewed;
    }

    public String getLoanType() {
        return loanType;
    }

    public void setLoanType(String loanType) {
        this.loanType = loanType;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getISBN() {
        return iSBN;
    }

    public void setISBN(String iSBN) {
        this.iSBN = iSBN;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public LibraryUnit getLibraryUnit() {
        return libraryUnit;
    }

    public void setLibraryUnit(LibraryUnit libraryUnit) {
        this.libraryUnit = libraryUnit;
    }

    public String getExpectedDateReturn() {
        return expectedDateReturn;
    }

    public void setExpectedDateReturn(String expectedDateReturn) {
        this.expectedDateReturn = expectedDateReturn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getLoandId() {
        return loandId;
    }

    public void setLoandId(String loandId) {
        this.loandId = loandId;
    }

    public String getLoanDate() {
        return loanDate;
    }

    public void setLoanDate(String loanDate) {
        this.loanDate = loanDate;
    }

    /**
     * Returns the list held by this item, not a copy, so changes a caller makes to it affect this
     * item.
     */
    public ArrayList<TitleDetails> getTitleDetails() {
        return titleDetails;
    }

    public void setTitleDetails(ArrayList<TitleDetails> titleDetails) {
        this.titleDetails = titleDetails;
    }
}
