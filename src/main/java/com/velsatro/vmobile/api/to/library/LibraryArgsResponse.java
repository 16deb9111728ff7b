package com.velsatro.vmobile.api.to.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search options response: the error fields keep JSON null as null, and each of the three lists is
 * non-null after JSON construction.
 */
public class LibraryArgsResponse {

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
        // A missing or null "Success" counts as false, as optBoolean alone would also return.
        this.success            = jsonObject.isNull("Success")          ? false : jsonObject.optBoolean("Success");
        this.searchArgs    = new ArrayList<>();
        // Each list key may be an array or a single object; array elements that are not objects
        // are skipped, and a missing or scalar value gives an empty list.
        JSONArray appsArray1 = jsonObject.optJSONArray("SearchArgs");
        if (appsArray1 != null) {
            int len = appsArray1.length();
            for (int i=0;i<len;i++){
                JSONObject appObj1 = appsArray1.optJSONObject(i);
                if (appObj1 != null) {
                    this.searchArgs.add(new SearchArgs(appObj1));
                }
            }
        } else {
            JSONObject appObj1 = jsonObject.optJSONObject("SearchArgs");
            if (appObj1 != null) {
                this.searchArgs.add(new SearchArgs(appObj1));
            }
        }
        this.libraryUnits   = new ArrayList<>();
        JSONArray appsArray2 = jsonObject.optJSONArray("LibraryUnits");
        if (appsArray2 != null) {
            int len = appsArray2.length();
            for (int i=0;i<len;i++){
                JSONObject appObj2 = appsArray2.optJSONObject(i);
                if (appObj2 != null) {
                    this.libraryUnits.add(new LibraryUnit(appObj2));
                }
            }
        } else {
            // A lone LibraryUnits object becomes a one-element list.
            JSONObject appObj2 = jsonObject.optJSONObject("LibraryUnits");
            if (appObj2 != null) {
                this.libraryUnits.add(new LibraryUnit(appObj2));
            }
        }
        this.mediaTypes     = new ArrayList<>();
        JSONArray appsArray3 = jsonObject.optJSONArray("MediaTypes");
        if (appsArray3 != null) {
            int len = appsArray3.length();
            for (int i=0;i<len;i++){
                JSONObject appObj3 = appsArray3.optJSONObject(i);
                if (appObj3 != null) {
                    this.mediaTypes.add(new MediaType(appObj3));
                }
            }
        } else {
            // A lone MediaTypes object becomes a one-element list.
            JSONObject appObj3 = jsonObject.optJSONObject("MediaTypes");
            if (appObj3 != null) {
                this.mediaTypes.add(new MediaType(appObj3));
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
