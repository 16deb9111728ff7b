/*
 * Carries a library search: a keyword, a SearchArgs block, and lists of media types and library
 * units, optionally built from a JSON object. The JSON constructor reads each key once and always
 * leaves both lists non-null. It turns an array into its object entries and a lone object into a
 * one-item list. The no-argument constructor leaves everything null for the setters to fill.
 */
package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibrarySearchRequest extends To {
    private String keyword;
    private SearchArgs searchArg;
    private ArrayList<MediaType> mediaType;
    private ArrayList<LibraryUnit> libraryUnits;

    public LibrarySearchRequest() {}

    public LibrarySearchRequest(JSONObject jsonObject) {
        // A missing Keyword becomes an empty string rather than null.
        keyword = jsonObject.optString("Keyword");
        // optJSONObject returns null when SearchArg is absent or not an object, and that null goes
        // straight into the SearchArgs constructor, so searchArg itself is always set here.
        searchArg = new SearchArgs(jsonObject.optJSONObject("SearchArg"));

        /*
         * Sometimes the proxy returns an object when we're expecting an array (in this
         * case, mediaType), so we have to deal with it accordingly
         * */
        mediaType = new ArrayList<>();
        final JSONArray mediaTypeArray = jsonObject.optJSONArray("MediaType");
        if (mediaTypeArray != null) {
            for (int x = 0, count = mediaTypeArray.length(); x < count; x++) {
                // Non-object entries are dropped, so a three-entry array holding one string yields
                // two MediaType items.
                final JSONObject jsonObject2 = mediaTypeArray.optJSONObject(x);
                if (jsonObject2 == null) {
                    continue;
                }

                mediaType.add(new MediaType(jsonObject2));
            }
        } else {
            JSONObject mediaTypeJsonObject = jsonObject.optJSONObject("MediaType");
            if (mediaTypeJsonObject != null) {
                mediaType.add(new MediaType(mediaTypeJsonObject));
            }
        }

        /*
         * Sometimes the proxy returns an object when we're expecting an array (in this
         * case, libraryUnits), so we have to deal with it accordingly
         * */
        libraryUnits = new ArrayList<>();
        // LibraryUnits is parsed by the same rules as MediaType, and a missing key leaves an empty
        // list.
        final JSONArray libraryUnitsArray = jsonObject.optJSONArray("LibraryUnits");
        if (libraryUnitsArray != null) {
            for (int x = 0, count = libraryUnitsArray.length(); x < count; x++) {
                final JSONObject jsonObject2 = libraryUnitsArray.optJSONObject(x);
                if (jsonObject2 == null) {
                    continue;
                }

                libraryUnits.add(new LibraryUnit(jsonObject2));
            }
        } else {
            JSONObject libraryUnitsJsonObject = jsonObject.optJSONObject("LibraryUnits");
            if (libraryUnitsJsonObject != null) {
                libraryUnits.add(new LibraryUnit(libraryUnitsJsonObject));
            }
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchArgs getSearchArg() {
        return searchArg;
    }

    public void setSearchArg(SearchArgs searchArg) {
        this.searchArg = searchArg;
    }

    public ArrayList<MediaType> getMediaType() {
        return mediaType;
    }

    public void setMediaType(ArrayList<MediaType> mediaType) {
        this.mediaType = mediaType;
    }

    public ArrayList<LibraryUnit> getLibraryUnits() {
        return libraryUnits;
    }

    public void setLibraryUnits(ArrayList<LibraryUnit> libraryUnits) {
        this.libraryUnits = libraryUnits;
    }
}
