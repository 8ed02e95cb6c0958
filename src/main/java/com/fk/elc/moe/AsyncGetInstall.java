/*
 * Requests loan-demand records through the getLoanDemand SOAP operation on a background thread and
 * returns them as an XML string. The constructor keeps the company, the two numbers and the
 * service address. doInBackground builds the request from those plus the current IP and "Android",
 * calls the service, and flattens ten positional fields of every returned row into a LoanDemand
 * element. Whatever string results, XML or error text, is passed to delegate in onPostExecute, so
 * the caller must assign delegate before starting the task.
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

public class AsyncGetInstall extends AsyncTask<Void, Void, String> {

    private static final String SOAP_ACTION = "http://tempuri.org/getLoanDemand";

    private static final String OPERATION_NAME = "getLoanDemand";
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    /**
     * Static and overwritten by every constructor, so the address belongs to the class, not the
     * instance: the last value set is used by any task that builds its transport afterwards.
     */
    private static String SOAP_ADDRESS = "";

    String finalresult = "";

    String privateNumber = "", subscriptionNumber = "", company = "";
    public AsyncResponse delegate = null;

    public AsyncGetInstall(String Company, String PrivateNumber, String SubscriptionNumber, String sOAP_ADDRESS) {
        this.company = Company;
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

            PropertyInfo Company = new PropertyInfo();
            Company.setName("Company");
            Company.setValue(this.company);
            Company.setType(int.class);
            Request.addProperty(Company);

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

            // Makes ksoap2 serialise the request in the layout .NET services expect.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(Request);

            AndroidHttpTransport aht = new AndroidHttpTransport(
                    SOAP_ADDRESS);

            // Any failure of the call itself is turned into text here. A ConnectException gives
            // its message, and anything else gives its toString(), so these results lack the hint
            // added by the outer catch.
            try {
                aht.call(SOAP_ACTION, envelope);
            } catch (ConnectException conEX) {
                return conEX.getMessage();
            } catch (Exception conEX) {
                return conEX.toString();
            }

            // The reply must be a SoapObject holding one child SoapObject per loan demand;
            // otherwise the cast fails and the outer catch returns error text.
            SoapObject resultsRequestSOAP = (SoapObject) envelope.getResponse();

            // Rebuild the loan demand list as XML for the caller
            String st = "<ArrayOfLoanDemand>";
            // Fields 0 to 9 of each row are mapped by index to fixed tags, so every row needs at
            // least ten properties in that order. Two rows give two LoanDemand elements, each with
            // ten children, between the ArrayOfLoanDemand tags; no rows give just the empty
            // wrapper.
            for (int i = 0; i < resultsRequestSOAP.getPropertyCount(); i++) {
                st = st + "<LoanDemand>";
                // Every value goes through htmlEncode so characters like "&" or "<" in server data
                // become entities instead of breaking the XML; "A&B" becomes "A&amp;B".
                st = st + "<INSERTDATE>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(0).toString()) + "</INSERTDATE>";
                st = st + "<RESULT>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(1).toString()) + "</RESULT>";
                st = st + "<RESULTDATE>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(2).toString()) + "</RESULTDATE>";
                st = st + "<LOANDEMANDNB>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(3).toString()) + "</LOANDEMANDNB>";
                st = st + "<CNT>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(4).toString()) + "</CNT>";
                st = st + "<VAL>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(5).toString()) + "</VAL>";
                st = st + "<cntTOPay>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(6).toString()) + "</cntTOPay>";
                st = st + "<valTOPay>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(7).toString()) + "</valTOPay>";
                st = st + "<cntRest>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(8).toString()) + "</cntRest>";
                st = st + "<valRest>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(9).toString()) + "</valRest>";
                st = st + "</LoanDemand>";
            }
            st = st + "</ArrayOfLoanDemand>";
            return st;

        } catch (Exception ex) {
            // Reached for errors outside the call, such as building the request or reading a row,
            // and appends the fixed hint to the exception text.
            return ex.toString() + "  Or enter number is not Available!";
        }
    }


    @Override
    protected void onPostExecute(String result) {

        // Delivers the string on the UI thread; with delegate left null the result is discarded.
        if (delegate != null) delegate.processFinish(result);

    }
}
