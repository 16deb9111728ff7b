/*
 * Parses a JSON response carrying an error text, a detailed error, a success flag and three lists:
 * search arguments, library units and media types. All three lists are built the same way, from
 * either a JSON array or a single object. A caller therefore always gets a non-null list after
 * JSON construction, possibly empty. Error strings become Java null when absent or JSON null, and
 * the success flag becomes false in that case.
 */
package com.velsatro.vmobile.api.to.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryArgsResponse {

    /**
     * Null rather than empty when the Error key is missing or JSON null, so a null check, not
     * isEmpty, tells whether an error value was sent.
     */
    private String                      error;
    private String                      errorDetailed;
    private boolean                     success;
    private ArrayList<SearchArgs>       searchArgs;
    private ArrayList<LibraryUnit>      libraryUnits;
    private ArrayList<MediaType>        mediaTypes;

    public LibraryArgsResponse(){         }

    public LibraryArgsResponse(JSONObject jsonObject)
    {
        this.error              = jsonObject.isNull("Error")            ? null : jsonObject.optString("Error");
        this.errorDetailed      = jsonObject.isNull("ErrorDetailed")    ? null : jsonObject.optString("ErrorDetailed");
        // isNull catches a missing key and JSON null first. Otherwise optBoolean reads the value
        // and yields false for anything it cannot read as a boolean.
        this.success            = jsonObject.isNull("Success")          ? false : jsonObject.optBoolean("Success");
        this.searchArgs    = new ArrayList<>();
        // Example: SearchArgs of [{...}, null, {...}] gives two entries, because optJSONObject
        // returns null for the middle element. SearchArgs of {...} gives one, and no key gives an
        // empty list.
        JSONArray searchArgsArray = jsonObject.optJSONArray("SearchArgs");
        if (searchArgsArray != null) {
            int len = searchArgsArray.length();
            for (int i=0;i<len;i++){
                JSONObject searchArgObj = searchArgsArray.optJSONObject(i);
                if (searchArgObj != null) {
                    this.searchArgs.add(new SearchArgs(searchArgObj));
                }
            }
        } else {
            JSONObject searchArgObj = jsonObject.optJSONObject("SearchArgs");
            if (searchArgObj != null) {
                this.searchArgs.add(new SearchArgs(searchArgObj));
            }
        }
        // Same array-or-single-object handling as SearchArgs, keeping array order; each kept
        // element is passed to the LibraryUnit constructor.
        this.libraryUnits   = new ArrayList<>();
        JSONArray libraryUnitsArray = jsonObject.optJSONArray("LibraryUnits");
        if (libraryUnitsArray != null) {
            int len = libraryUnitsArray.length();
            for (int i=0;i<len;i++){
                JSONObject libraryUnitObj = libraryUnitsArray.optJSONObject(i);
                if (libraryUnitObj != null) {
                    this.libraryUnits.add(new LibraryUnit(libraryUnitObj));
                }
            }
        } else {
            JSONObject libraryUnitObj = jsonObject.optJSONObject("LibraryUnits");
            if (libraryUnitObj != null) {
                this.libraryUnits.add(new LibraryUnit(libraryUnitObj));
            }
        }
        // Same handling again for MediaTypes; a value under the key that is neither an object nor
        // an array leaves the list empty.
        this.mediaTypes     = new ArrayList<>();
        JSONArray mediaTypesArray = jsonObject.optJSONArray("MediaTypes");
        if (mediaTypesArray != null) {
            int len = mediaTypesArray.length();
            for (int i=0;i<len;i++){
                JSONObject mediaTypeObj = mediaTypesArray.optJSONObject(i);
                if (mediaTypeObj != null) {
                    this.mediaTypes.add(new MediaType(mediaTypeObj));
                }
            }
        } else {
            JSONObject mediaTypeObj = jsonObject.optJSONObject("MediaTypes");
            if (mediaTypeObj != null) {
                this.mediaTypes.add(new MediaType(mediaTypeObj));
            }
        }

    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDetailed() {
        return errorDetailed;
    }

    public void setErrorDetailed(String errorDetailed) {
        this.errorDetailed = errorDetailed;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<SearchArgs> getSearchArgs() {
        return searchArgs;
    }

    public void setSearchArgs(ArrayList<SearchArgs> searchArgs) {
        this.searchArgs = searchArgs;
    }

    /**
     * Returns the held list rather than a copy, so callers share it with this response.
     */
    public ArrayList<LibraryUnit> getLibraryUnits() {
        return libraryUnits;
    }

    public void setLibraryUnits(ArrayList<LibraryUnit> libraryUnits) {
        this.libraryUnits = libraryUnits;
    }

    public ArrayList<MediaType> getMediaTypes() {
        return mediaTypes;
    }

    public void setMediaTypes(ArrayList<MediaType> mediaTypes) {
        this.mediaTypes = mediaTypes;
    }
}
