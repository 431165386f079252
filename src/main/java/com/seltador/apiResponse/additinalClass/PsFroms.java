/*
 * Plain holder of five string fields, each starting as an empty string rather than null.
 */
package com.seltador.apiResponse.additinalClass;

public class PsFroms{
    public String paymentSystemName = "";
    public String url = "";
    public String postData = "";
    public String method = "";
    public String jsEval = "";
}
