/*
 * Fetches a reading for a private number and a meter number from a SOAP service off the UI thread
 * and passes the reply text to a listener. doInBackground sends a getRead request with the two
 * values as Operand1 and Operand2. onPostExecute forwards the returned string to delegate if one
 * is set.
 */
package com.fk.elc.moe;

import android.os.AsyncTask;

import java.net.ConnectException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

class AsyncTest extends AsyncTask<Void, Void, String> {
    public AsyncResponse delegate = null;

    /**
     * Static and overwritten by every constructor, so all instances share the most recently given
     * address.
     */
    private static String SOAP_ADDRESS = "";
    private static final String OPERATION_NAME = "getRead";
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    private static final String SOAP_ACTION="http://tempuri.org/getRead";

    String finalresult = "";
    String privateNumber="";
    String meterNumber ="";

    public AsyncTest(String PrivateNumber,String MeterNumber,String ipaddress) {
        privateNumber = PrivateNumber;
        meterNumber = MeterNumber;
        this.SOAP_ADDRESS=ipaddress;
    }

    @Override
    protected void onPreExecute(){
    }

    @Override
    protected String doInBackground(Void... unused){
        try {

            // Operand1 carries the private number and Operand2 the meter number. Swapping the
            // constructor arguments sends each value under the other's name.
            SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            PropertyInfo propertyinfo = new PropertyInfo();
            propertyinfo.setName("Operand1");
            propertyinfo.setValue(privateNumber);
            propertyinfo.setType(int.class);
            Request.addProperty(propertyinfo);
            PropertyInfo pi=new PropertyInfo();
            pi.setName("Operand2");
            pi.setValue(meterNumber);
            pi.setType(int.class);
            Request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(Request);

            // Uses HttpTransportSE, unlike AsyncSetReview. A refused connection returns only the
            // exception message, and any other failure, including a null response, becomes the
            // exception text plus the fixed hint.
            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                transport.call(SOAP_ACTION, envelope);
            } catch (ConnectException conEX) {
                return conEX.getMessage();
            }
            Object response=envelope.getResponse();
            finalresult =response.toString();

        } catch (Exception ex) {
            finalresult = ex.toString() + "  Or enter number is not Available!";
        }

        return finalresult;
    }

    @Override
    protected void onPostExecute(String result){
        if (delegate!=null)
            delegate.processFinish(result);

    }
}
