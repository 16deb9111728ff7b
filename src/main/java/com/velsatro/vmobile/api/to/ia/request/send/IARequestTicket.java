/*
 * Holds one ticket request read from a JSON object: type id and name, justification text, a
 * delivery place and a list of parameters. The JSON constructor fills every field from that
 * object. The no-argument constructor and the setters let callers build or change it field by
 * field. Missing string keys become empty strings through optString, and after JSON construction
 * the parameter list is never null.
 */
package com.velsatro.vmobile.api.to.ia.request.send;

import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.ia.request.DeliveryPlaces;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IARequestTicket extends To{


    private String                  TicketTypeId;
    private String                  TicketTypeName;
    /**
     * The field and its element class share the name Parameters: this.Parameters is this list,
     * while new Parameters(...) in the constructor names the class from this package.
     */
    private ArrayList<Parameters>   Parameters;
    private DeliveryPlaces          DeliveryPlace;
    private String                  JustificationText;

    public IARequestTicket(){        }

    public IARequestTicket(JSONObject jsonObject)
    {
        this.TicketTypeId     = jsonObject.optString("TicketTypeId");
        this.TicketTypeName   = jsonObject.optString("TicketTypeName");
        // "Parameters" may be an array or a single object. Each object element of an array is
        // added in order and non-object elements are skipped. A lone object becomes a one-element
        // list, and anything else leaves the list empty. Example: [{...}, "x", {...}] gives two
        // entries.
        this.Parameters       = new ArrayList<>();
        JSONArray parametershArray = jsonObject.optJSONArray("Parameters");
        if (parametershArray != null) {
            int len = parametershArray.length();
            for (int i=0;i<len;i++){
                JSONObject parameterObj = parametershArray.optJSONObject(i);
                if (parameterObj != null) {
                    this.Parameters.add(new Parameters(parameterObj));
                }
            }
        } else {
            JSONObject parameterObj = jsonObject.optJSONObject("Parameters");
            if (parameterObj != null) {
                this.Parameters.add(new Parameters(parameterObj));
            }
        }
        // A missing or non-object "DeliveryPlace" still produces a DeliveryPlaces instance, an
        // empty one, so the field itself is not null here.
        JSONObject deliveryPlaceObj = jsonObject.optJSONObject("DeliveryPlace");
        this.DeliveryPlace    = deliveryPlaceObj != null ? new DeliveryPlaces(deliveryPlaceObj) : new DeliveryPlaces();
        this.JustificationText= jsonObject.optString("JustificationText");
    }

    public String getTicketTypeId() {
        return TicketTypeId;
    }

    public void setTicketTypeId(String ticketTypeId) {
        TicketTypeId = ticketTypeId;
    }

    public ArrayList<Parameters> getParameters() {
        return Parameters;
    }

    public void setParameters(ArrayList<Parameters> parameters) {
        Parameters = parameters;
    }

    public DeliveryPlaces getDeliveryPlace() {
        return DeliveryPlace;
    }

    public void setDeliveryPlace(DeliveryPlaces deliveryPlace) {
        DeliveryPlace = deliveryPlace;
    }

    public String getJustificationText() {
        return JustificationText;
    }

    public void setJustificationText(String justificationText) {
        JustificationText = justificationText;
    }

    public String getTicketTypeName() {
        return TicketTypeName;
    }

    public void setTicketTypeName(String ticketTypeName) {
        TicketTypeName = ticketTypeName;
    }
}
