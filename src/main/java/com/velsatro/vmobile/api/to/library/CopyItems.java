/*
 * Represents one copy of a library title read from JSON. It holds author, title, volume, ISBN,
 * ids, location, loan and return dates, a booking flag, an available-copy count and its text
 * description, media type and library unit. The JSON constructor reads strings with optString,
 * booleans with optBoolean and the count with optDouble, so missing keys give empty strings, false
 * and NaN respectively. Media type and library unit are built from nested objects, the first only
 * when its key holds a non-null value.
 */
package com.velsatro.vmobile.api.to.library;

import org.json.JSONObject;

public class CopyItems {

    private String      totalCopiesAvailableDescription;
    private String      author;
    private String      loanType;
    /**
     * False when CanBooking is missing, since optBoolean falls back to false.
     */
    private boolean     canBooking;
    private String      iSBN;
    private String      id;
    private String      titleId;
    private String      location;
    private MediaType   mediaType;
    private String      returnDate;
    private LibraryUnit libraryUnit;
    /**
     * A double, not an int: a JSON 3 is stored as 3.0. A missing or non-numeric value becomes NaN,
     * which fails every comparison, so totalCopiesAvailable > 0 is false then.
     */
    private double      totalCopiesAvailable;
    private String      title;
    private String      volume;
    private String      loanDate;

    public CopyItems(){         }

    public CopyItems(JSONObject jsonObject)
    {
        this.author                     = jsonObject.optString("Author");
        this.loanType                   = jsonObject.optString("LoanType");
        this.canBooking                 = jsonObject.optBoolean("CanBooking");
        this.iSBN                       = jsonObject.optString("ISBN");
        this.id                         = jsonObject.optString("Id");
        this.titleId                    = jsonObject.optString("TitleId");
        this.location                   = jsonObject.optString("Location");
        // mediaType stays null when the key is absent or JSON null, and getMediaType() then
        // returns null.
        if (!jsonObject.isNull("MediaType"))
            this.mediaType                  = new MediaType(jsonObject.optJSONObject("MediaType"));
        this.returnDate                 = jsonObject.optString("ReturnDate");
        // Always constructed, even when LibraryUnit is absent or not an object and optJSONObject
        // therefore passes null to the constructor.
        this.libraryUnit                = new LibraryUnit(jsonObject.optJSONObject("LibraryUnit"));
        this.totalCopiesAvailable       = jsonObject.optDouble("TotalCopiesAvailable");
        this.title                      = jsonObject.optString("Title");
        this.volume                     = jsonObject.optString("Volume");
        this.loanDate                   = jsonObject.optString("LoanDate");
        // Unlike the other fields, this one goes through its public setter, so a subclass
        // overriding setTotalCopiesAvailableDescription would run that override during
        // construction.
        this.setTotalCopiesAvailableDescription(jsonObject.optString("TotalCopiesAvailableDescription"));
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLoanType() {
        return loanType;
    }

    public void setLoanType(String loanType) {
        this.loanType = loanType;
    }

    public boolean getCanBooking() {
        return canBooking;
    }

    public void setCanBooking(boolean canBooking) {
        this.canBooking = canBooking;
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

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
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

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public LibraryUnit getLibraryUnit() {
        return libraryUnit;
    }

    public void setLibraryUnit(LibraryUnit libraryUnit) {
        this.libraryUnit = libraryUnit;
    }

    public double getTotalCopiesAvailable() {
        return totalCopiesAvailable;
    }

    public void setTotalCopiesAvailable(double totalCopiesAvailable) {
        this.totalCopiesAvailable = totalCopiesAvailable;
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

    public String getLoanDate() {
        return loanDate;
    }

    public void setLoanDate(String loanDate) {
        this.loanDate = loanDate;
    }

    /**
     * Holds the text sent alongside TotalCopiesAvailable; it is an empty string, not null, when
     * that key is missing.
     */
    public String getTotalCopiesAvailableDescription() {
        return totalCopiesAvailableDescription;
    }

    public void setTotalCopiesAvailableDescription(String totalCopiesAvailableDescription) {
        this.totalCopiesAvailableDescription = totalCopiesAvailableDescription;
    }
}
