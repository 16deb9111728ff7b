/*
 * Groups the parts of a ticket request under one object: the fields response, the chosen request
 * type and the selected request ticket. It has no JSON constructor, so each field stays null until
 * its setter is called.
 */
package com.velsatro.vmobile.api.to.ia.request.send;

import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.ia.request.Childs;
import com.velsatro.vmobile.api.to.ia.request.params.IAParamResponse;

public class IARequestTicketData extends To{

    private IAParamResponse             fields;
    private Childs                      requestType;
    private IARequestTicket             selectedRequest;

    public IAParamResponse getFields() {
        return fields;
    }

    public void setFields(IAParamResponse fields) {
        this.fields = fields;
    }

    public Childs getRequestType() {
        return requestType;
    }

    public void setRequestType(Childs requestType) {
        this.requestType = requestType;
    }

    public IARequestTicket getSelectedRequest() {
        return selectedRequest;
    }

    public void setSelectedRequest(IARequestTicket selectedRequest) {
        this.selectedRequest = selectedRequest;
    }

}
