/*
 * Looks up the details of a single loan demand through the getLoanDemandDetails SOAP operation and
 * returns them as XML. Unlike its siblings, it is keyed by a company and a loan-demand number
 * instead of the two personal numbers. doInBackground sends those with the current IP and
 * "Android", then copies four positional fields of each returned row into a LoanDemandDeatils
 * element. onPostExecute gives the resulting string, XML or error text, to delegate.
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

public class AsyncGetInstallDetails extends AsyncTask<Void, Void, String> {

    private static final String SOAP_ACTION = "http://tempuri.org/getLoanDemandDetails";

    private static final String OPERATION_NAME = "getLoanDemandDetails";
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    /**
     * One address for the whole class; each new instance overwrites it, including for tasks
     * already created.
     */
    private static String SOAP_ADDRESS = "";

    String finalresult = "";

    String company = "",nb="";
    public AsyncResponse delegate = null;

    public AsyncGetInstallDetails(String Company, String NB, String sOAP_ADDRESS) {
        this.company = Company;
        this.nb = NB;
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

            PropertyInfo LoanDemandNB = new PropertyInfo();
            LoanDemandNB.setName("LoanDemandNB");
            // The stored loan-demand number is sent under the name LoanDemandNB.
            LoanDemandNB.setValue(this.nb);
            LoanDemandNB.setType(int.class);
            Request.addProperty(LoanDemandNB);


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

            // Errors from the call return early as text. A ConnectException gives its message and
            // other exceptions give their toString(), without the hint used by the outer catch.
            try {
                aht.call(SOAP_ACTION, envelope);
            } catch (ConnectException conEX) {
                return conEX.getMessage();
            } catch (Exception conEX) {
                return conEX.toString();
            }



            // Expects a SoapObject whose children are row SoapObjects; a different reply shape
            // ends in the outer catch.
            SoapObject resultsRequestSOAP = (SoapObject) envelope.getResponse();

            // Rebuild the loan demand details as XML for the caller
            String st = "<ArrayOfLoanDemandDeatils>";
            // Reads fields 0 to 3 of each row by index, escaping each with htmlEncode. A row with
            // loanno 5 and val 100 produces
            // <LoanDemandDeatils><loanno>5</loanno>…<val>100</val></LoanDemandDeatils>. An empty
            // reply gives only the ArrayOfLoanDemandDeatils wrapper.
            for (int i = 0; i < resultsRequestSOAP.getPropertyCount(); i++) {
                st = st + "<LoanDemandDeatils>";
                st = st + "<loanno>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(0).toString()) + "</loanno>";
                st = st + "<billdate>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(1).toString()) + "</billdate>";
                st = st + "<paydate>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(2).toString()) + "</paydate>";
                st = st + "<val>" + TextUtils.htmlEncode(((SoapObject) resultsRequestSOAP.getProperty(i)).getProperty(3).toString()) + "</val>";
                st = st + "</LoanDemandDeatils>";
            }
            st = st + "</ArrayOfLoanDemandDeatils>";
            return st;

        } catch (Exception ex) {
            // Catches failures while building the request or parsing rows and appends the fixed
            // hint.
            return ex.toString() + "  Or enter number is not Available!";
        }
    }


    @Override
    protected void onPostExecute(String result) {

        // Runs on the UI thread; the result is only seen if delegate was set before execute().
        if (delegate != null) delegate.processFinish(result);

    }
}
