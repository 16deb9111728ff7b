/*
 * Carries the text of a comment with the id of the ticket it belongs to; the JSON constructor
 * reads both with optString, so a missing key gives an empty string rather than null.
 */
package com.velsatro.vmobile.api.to.ia.ticket.add;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class IATicketComment extends To {

    private String      Text;
    private String      TicketId;

    public IATicketComment(){        }

    public IATicketComment(JSONObject jsonObject)
    {
        this.Text = jsonObject.optString("Text");
        this.TicketId = jsonObject.optString("TicketId");
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getTicketId() {
        return TicketId;
    }

    public void setTicketId(String ticketId) {
        TicketId = ticketId;
    }
}
