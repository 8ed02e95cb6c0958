/*
 * Looks up bill records through the getLoanPay SOAP operation on a background thread and turns
 * them into one XML-like string for a listener. The constructor stores the lookup keys and the
 * service address. doInBackground builds the request, calls the service and flattens each record
 * into an elcBill element. onPostExecute passes that string, or an error text, to delegate on the
 * UI thread, so delegate must be set before execute() or the result is dropped.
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

class AsyncGetLoanPay extends AsyncTask<Void, Void, String> {
    private static final String SOAP_ACTION = "http://tempuri.org/getLoanPay";
    private static final String OPERATION_NAME = "getLoanPay";
    private static final String WSDL_TARGET_NAMESPACE= "http://tempuri.org/";
    /**
     * Static, so each constructor call overwrites the address for every instance of this class; a
     * task uses whatever value is held when its doInBackground runs.
     */
    private static String SOAP_ADDRESS;
    public AsyncResponse delegate = null;
    String finalresult = "";
    String privateNumber = "";
    String subscriptionNumber = "";
    String company = "";
    String IP="";

    public AsyncGetLoanPay(String Company, String PrivateNumber, String SubscriptionNumber, String sOAP_ADDRESS) {
        this.company = Company;
        this.privateNumber = PrivateNumber;
        this.subscriptionNumber = SubscriptionNumber;
		this.SOAP_ADDRESS = sOAP_ADDRESS;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            // Parameters are sent in the fixed order Company, pnb, pno, IPAdd, Mob, under the
            // names the service matches them by.
            SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            PropertyInfo com = new PropertyInfo();
            com.setName("Company");
            com.setValue(this.company);
            com.setType(int.class);
            Request.addProperty(com);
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


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 serialize the request in the style .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            AndroidHttpTransport transport = new AndroidHttpTransport(SOAP_ADDRESS);

            try {
                // A ConnectException returns only its message, without the "not Available" suffix
                // added on other failures.
                transport.call(SOAP_ACTION, envelope);
            } catch (ConnectException conEX) {
                return conEX.getMessage();
            }
            SoapObject response = (SoapObject) envelope.getResponse();
            if (response != null) {
                String st = "<ArrayOfelcBill>";
                // Each child is one record read by field position 0 to 7, so the tags are right
                // only while the server keeps that order; a record with fewer fields throws, and
                // the outer catch replaces the whole result. Two records give
                // <ArrayOfelcBill><elcBill>…</elcBill><elcBill>…</elcBill></ArrayOfelcBill>, and
                // none gives <ArrayOfelcBill></ArrayOfelcBill>.
                for (int i = 0; i < response.getPropertyCount(); i++) {

                    st += "<elcBill>";
                    // htmlEncode escapes markup characters, so a name like A&B becomes A&amp;B and
                    // cannot break the element structure.
                    st += "<CustomerName>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(0).toString()) + "</CustomerName>";
                    st += "<NB>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(1).toString()) + "</NB>";
                    st += "<PNO>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(2).toString()) + "</PNO>";
                    st += "<CNO>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(3).toString()) + "</CNO>";
                    st += "<Cycle>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(4).toString()) + "</Cycle>";
                    st += "<Amount>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(5).toString()) + "</Amount>";
                    st += "<RemittenceID>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(6).toString()) + "</RemittenceID>";
                    st += "<consump>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(7).toString()) + "</consump>";
                    st += "</elcBill>";
                }
                finalresult = st + "</ArrayOfelcBill>";

                return finalresult;
            }
            else finalresult="  Or enter number is not Available!";
        } catch (Exception e) {
            // Other failures, such as a body that is not a SoapObject failing the cast, become the
            // exception text plus the suffix.
            finalresult = e.toString() + "  Or enter number is not Available!";
        }
        return finalresult;
    }




    @Override
    protected void onPostExecute(String result) {

        // The listener gets success XML and error texts through this same call and must tell them
        // apart, for example by the leading <ArrayOfelcBill>.
        if (delegate != null)
            delegate.processFinish(result);

    }
}
