/*
 * Receives an AsyncCall's Response on the UI thread, split by status code.
 */
package com.obnomex.schooledriver.WebServiceHelper;

public interface AsyncCallListener {

    void onSuccess(Response response);

    void onFailure(Response response);


}
