/*
 * Retrieves a customer's bills through the getCustomerLoanBills SOAP operation on a background
 * thread and returns them as an XML string. The constructor stores the two numbers and the service
 * address; no company is sent. doInBackground adds the current IP and an "Android" marker, calls
 * the service, and flattens fifteen positional fields of every bill row into a Bill element.
 * onPostExecute passes the result, XML or error text, to delegate, which the caller sets before
 * execute().
 */
package com.fk.elc.moe;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

/**
 * Turns off every compiler and lint warning for this class, so IDE hints about it are not shown.
 */
@SuppressWarnings("ALL")
class AsyncGetLoan extends AsyncTask<Void, Void, String> {

    private static final String SOAP_ACTION = "http://tempuri.org/getCustomerLoanBills";

    private static final String OPERATION_NAME = "getCustomerLoanBills";
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    /**
     * Class-wide and reassigned by each constructor, so all instances share the address set most
     * recently.
     */
    private static String SOAP_ADDRESS = "";

    String finalresult = "";

    String privateNumber = "", subscriptionNumber = "", IP = "";
    public AsyncResponse delegate = null;

    public AsyncGetLoan(String PrivateNumber, String SubscriptionNumber, String sOAP_ADDRESS) {
        this.privateNumber = PrivateNumber;
        this.subscriptionNumber = SubscriptionNumber;
        SOAP_ADDRESS = sOAP_ADDRESS;
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE,
                    OPERATION_NAME);

            // Only the two numbers identify the customer here; the request carries no Company
            // property.
            PropertyInfo pnb = new PropertyInfo();
            pnb.setName("pnb");
            pnb.setValue(this.privateNumber);
            pnb.setType(int.class);
            Request.addProperty(pnb);

            PropertyInfo pno = new PropertyInfo();
            pno.setName("pno");
            pno.setValue(this.subscriptionNumber);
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

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.dotNet = true;

            envelope.setOutputSoapObject(Request);

            AndroidHttpTransport aht = new AndroidHttpTransport(
                    SOAP_ADDRESS);

            // Only a ConnectException is caught at the call, returning its message. Other
            // transport errors fall through to the outer catch and come back with the hint
            // appended.
            try {
                aht.call(SOAP_ACTION, envelope);
            } catch (ConnectException conEX) {
                return conEX.getMessage();
            }



            // The reply must be a SoapObject with one child SoapObject per bill; any other shape
            // fails the cast and goes to the outer catch.
            SoapObject resultsRequestSOAP = (SoapObject) envelope.getResponse();

            // Rebuild the bill list as XML for the caller
            String st = "<ArrayOfBill>";
            // Each bill's fields 0 to 14 are mapped by index to fixed tags, so the server must
            // send at least fifteen properties per row in this order. A shorter row makes the
            // whole task return error text rather than partial XML.
            for (int i = 0; i < resultsRequestSOAP.getPropertyCount(); i++) {
                st = st + "<Bill>";
                // htmlEncode keeps the XML well-formed when a value holds markup characters; a
                // name like "X & Y" is written as "X &amp; Y".
                st = st + "<NB>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(0).toString()) + "</NB>";
                st = st + "<CycleName>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(1).toString()) + "</CycleName>";
                st = st + "<PNO>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(2).toString()) + "</PNO>";
                st = st + "<TYP>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(3).toString()) + "</TYP>";
                st = st + "<name>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(4).toString()) + "</name>";
                st = st + "<Payuser>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(5).toString()) + "</Payuser>";
                st = st + "<Typname>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(6).toString()) + "</Typname>";
                st = st + "<billstate>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(7).toString()) + "</billstate>";
                st = st + "<Taxatpay>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(8).toString()) + "</Taxatpay>";
                st = st + "<Feeval>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(9).toString()) + "</Feeval>";
                st = st + "<TOTVAL>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(10).toString()) + "</TOTVAL>";
                st = st + "<BillVal>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(11).toString()) + "</BillVal>";
                st = st + "<Billdate>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(12).toString()) + "</Billdate>";
                st = st + "<Paydate>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(13).toString()) + "</Paydate>";
                st = st + "<ticname>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(14).toString()) + "</ticname>";
                st = st + "</Bill>";
            }
            // With no rows the result is "<ArrayOfBill></ArrayOfBill>"; with three rows it holds
            // three Bill elements, each with fifteen children.
            st = st + "</ArrayOfBill>";
            return st;

        } catch (Exception ex) {
            // Covers request building, the fall-through transport errors and row parsing,
            // returning exception text plus the fixed hint.
            return ex.toString() + "  Or enter number is not Available!";
        }
    }


    @Override
    protected void onPostExecute(String result) {

        // Runs on the UI thread and forwards the string unchanged; without a delegate nothing
        // receives it.
        if (delegate != null) delegate.processFinish(result);

    }
}
