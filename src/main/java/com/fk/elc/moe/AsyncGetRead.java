/*
 * Requests the readings recorded for a company, private number and subscription number from the
 * getRead SOAP operation and rebuilds them as an XML string for delegate. The constructor stores
 * the inputs, doInBackground builds and sends the request, and onPostExecute forwards the outcome.
 * The delegate gets either XML or an error text.
 */
package com.fk.elc.moe;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.ConnectException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class AsyncGetRead extends AsyncTask<Void,Void,String> {

    private static final String SOAP_ACTION = "http://tempuri.org/getRead";
    private static final String OPERATION_NAME = "getRead";
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    /**
     * This field is static and shared by all instances, so every constructor call overwrites the
     * address that any pending task will use.
     */
    private static String SOAP_ADDRESS;

    public AsyncResponse delegate = null;

    String finalresult="";
    String privateNumber = "";
    String subscriptionNumber = "";
    String company = "";

    public AsyncGetRead(String Company,
                        String PrivateNumber,
                        String SubscriptionNumber,
                        String sOAP_ADDRESS) {
        company = Company;
        privateNumber = PrivateNumber;
        subscriptionNumber = SubscriptionNumber;

        SOAP_ADDRESS = sOAP_ADDRESS;
    }

    @Override
    protected void onPreExecute() {
    }
    @Override
    protected String doInBackground(Void... params) {
        String str;
        try {
            // Sends the same five named parameters as the payment lookup, in the same order, but
            // to the getRead operation.
            SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            PropertyInfo com = new PropertyInfo();
            com.setName("Company");
            com.setValue(company);
            com.setType(int.class);
            Request.addProperty(com);
            PropertyInfo pnb = new PropertyInfo();
            pnb.setName("pnb");
            pnb.setValue(privateNumber);
            pnb.setType(int.class);
            Request.addProperty(pnb);
            PropertyInfo pno = new PropertyInfo();
            pno.setName("pno");
            pno.setValue(subscriptionNumber);
            pno.setType(int.class);
            Request.addProperty(pno);
            PropertyInfo IPAdd = new PropertyInfo();
            IPAdd.setName("IPAdd");
            IPAdd.setValue(utils.getCurrentIP());
            IPAdd.setType(int.class);
            Request.addProperty(IPAdd);
            PropertyInfo Mob = new PropertyInfo();
            Mob.setName("Mob");
            Mob.setValue("Android");
            Mob.setType(int.class);
            Request.addProperty(Mob);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(Request);
            AndroidHttpTransport transport = new AndroidHttpTransport(SOAP_ADDRESS);

            try {
                // Every failure of the call returns here without the suffix. A ConnectException
                // comes back as its message, and anything else comes back as its toString.
                transport.call(SOAP_ACTION, envelope);
            } catch (ConnectException conEX) {
                return conEX.getMessage();
            }catch (Exception conEX){
                return conEX.toString();
            }

            // A reply that is not a SoapObject makes this cast throw. The outer catch turns that
            // into the exception text plus the suffix.
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response!=null) {
                String st = "<ArrayOfRead>";
                // Each child is one reading with six fields read by position. For example, one
                // reading gives
                // <ArrayOfRead><Read><NB>…</NB>…<ReadInsertedDate>…</ReadInsertedDate></Read></ArrayOfRead>.
                // A reply with no children gives <ArrayOfRead></ArrayOfRead>.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    st += "<Read>";
                    // Encoding each value keeps characters such as < or & from breaking the
                    // surrounding tags.
                    st += "<NB>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(0).toString()) + "</NB>";
                    st += "<CycleName>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(1).toString()) + "</CycleName>";
                    st += "<PNO>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(2).toString()) + "</PNO>";
                    st += "<Reads>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(3).toString()) + "</Reads>";
                    st += "<Read1>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(4).toString()) + "</Read1>";
                    st += "<ReadInsertedDate>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(5).toString()) + "</ReadInsertedDate>";
                    st += "</Read>";
                }
                st += "</ArrayOfRead>";
                str = st;
            }else
                str = "  Or enter number is not Available!";
        }catch (Exception exception) {
            // Catches failures that happen while building the request or while reading fields,
            // such as a missing index.
            str = exception.toString() + "  Or enter number is not Available!";
        }
        return str;
    }
    @Override
    protected void onPostExecute(String result) {
        if (delegate != null) {
            // Skipped when no delegate was assigned, in which case the result is lost.
            delegate.processFinish(result);
        }
    }
}
