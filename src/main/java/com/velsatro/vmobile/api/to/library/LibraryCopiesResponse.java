/*
 * Holds a library copies result, built from a proxy JSON object: error text, a success flag, a
 * header description, and two lists, title details and copy items. The JSON constructor parses
 * every field in one pass. The no-argument constructor leaves everything unset, so both lists stay
 * null until a setter fills them. Each list accepts either a JSON array or a lone object. The
 * getError and getErrorDetailed overrides answer from this class's own fields.
 */
package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.auth.AuthProxyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryCopiesResponse extends AuthProxyError {

    private String error;
    private ArrayList<TitleDetails> titleDetails;
    private boolean success;
    private String errorDetailed;
    private ArrayList<CopyItems> copyItems;
    private String totalCopiesAvailableHeaderDescription;

    public LibraryCopiesResponse() {}

    public LibraryCopiesResponse(JSONObject jsonObject) {
        // optString gives an empty string, not null, when the key is missing, so error and
        // errorDetailed are never null after this constructor.
        error = jsonObject.optString("Error");

        /*
         * Sometimes the proxy returns an object when we're expecting an array (in this
         * case, titleDetails), so we have to deal with it accordingly
         * */
        titleDetails = new ArrayList<>();
        // An array under TitleDetails is walked entry by entry, and entries that are not objects
        // are skipped, so [{...}, 5, {...}] yields two TitleDetails.
        final JSONArray titleDetailsArray = jsonObject.optJSONArray("TitleDetails");
        if (titleDetailsArray != null) {
            for (int x = 0, count = titleDetailsArray.length(); x < count; x++) {
                final JSONObject jsonObject2 = titleDetailsArray.optJSONObject(x);
                if (jsonObject2 == null) {
                    continue;
                }

                titleDetails.add(new TitleDetails(jsonObject2));
            }
        } else {
            // When the value is not an array, a single object becomes a one-item list. Any other
            // value, or a missing key, leaves the list empty but non-null.
            JSONObject titleDetailsJsonObject2 = jsonObject.optJSONObject("TitleDetails");
            if (titleDetailsJsonObject2 != null) {
                titleDetails.add(new TitleDetails(titleDetailsJsonObject2));
            }
        }

        // A missing Success reads as false, so an empty reply looks like a failure.
        success = jsonObject.optBoolean("Success");
        errorDetailed = jsonObject.optString("ErrorDetailed");
        // Goes through the setter rather than the field, so anything added to that setter also
        // runs during parsing.
        setTotalCopiesAvailableHeaderDescription(jsonObject.optString("TotalCopiesAvailableHeaderDescription"));

        /*
         * Sometimes the proxy returns an object when we're expecting an array (in this
         * case, items), so we have to deal with it accordingly
         * */
        copyItems = new ArrayList<>();
        // Items follows the same array-or-single-object rule as TitleDetails above, skipping
        // non-object entries.
        final JSONArray copyItemsArray = jsonObject.optJSONArray("Items");
        if (copyItemsArray != null) {
            for (int x = 0, count = copyItemsArray.length(); x < count; x++) {
                final JSONObject jsonObject2 = copyItemsArray.optJSONObject(x);
                if (jsonObject2 == null) {
                    continue;
                }

                copyItems.add(new CopyItems(jsonObject2));
            }
        } else {
            JSONObject copyItemsJsonObject2 = jsonObject.optJSONObject("Items");
            if (copyItemsJsonObject2 != null) {
                copyItems.add(new CopyItems(copyItemsJsonObject2));
            }
        }
    }

    /**
     * The override reads this class's field, which the JSON constructor filled, so callers of the
     * parent type see the parsed error.
     */
    @Override
    public String getError() {
        return error;
    }

    @Override
    public void setError(String error) {
        this.error = error;
    }

    public ArrayList<TitleDetails> getTitleDetails() {
        return titleDetails;
    }

    public void setTitleDetails(ArrayList<TitleDetails> titleDetails) {
        this.titleDetails = titleDetails;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String getErrorDetailed() {
        return errorDetailed;
    }

    @Override
    public void setErrorDetailed(String errorDetailed) {
        this.errorDetailed = errorDetailed;
    }

    public ArrayList<CopyItems> getCopyItems() {
        return copyItems;
    }

    public void setCopyItems(ArrayList<CopyItems> copyItems) {
        this.copyItems = copyItems;
    }

    public String getTotalCopiesAvailableHeaderDescription() {
        return totalCopiesAvailableHeaderDescription;
    }

    public void setTotalCopiesAvailableHeaderDescription(String totalCopiesAvailableHeaderDescription) {
        this.totalCopiesAvailableHeaderDescription = totalCopiesAvailableHeaderDescription;
    }
}
