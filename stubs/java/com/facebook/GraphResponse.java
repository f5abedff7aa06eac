// Stand-in for the Facebook SDK's GraphResponse: requests never fail, so there is no error.
package com.facebook;

public class GraphResponse {

    public Object getError() {
        return null;
    }
}
