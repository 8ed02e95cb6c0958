/*
 * Asks a SOAP service for the electronic payments linked to a company, a private number and a
 * subscription number, and rebuilds the reply as an XML string. The constructor stores the inputs.
 * execute() then runs doInBackground off the main thread, and onPostExecute passes its single
 * string to delegate. The delegate can receive XML, a connection error message or exception text
 * with a fixed suffix, and it has to tell these apart by their content.
 */
package com.fk.elc.moe;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.ConnectException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class AsyncGetPayment extends AsyncTask<Void,Void,String> {

    private static final String SOAP_ACTION = "http://tempuri.org/getEPayment";
    private static final String OPERATION_NAME = "getEPayment";
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    /**
     * This field is static, so all instances share it and it holds the address passed to the most
     * recent constructor. doInBackground reads it when the task runs, not when the task was
     * created.
     */
    private static String SOAP_ADDRESS;

    /**
     * Must be assigned before the task finishes, or onPostExecute silently drops the result.
     */
    public AsyncResponse delegate = null;

    String finalresult="";
    String privateNumber = "";
    String subscriptionNumber = "";
    String company = "";

    public AsyncGetPayment(String Company,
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
            // Create request
            SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // The service receives these parameters in this order and under these exact names.
            // Their values are the strings stored by the constructor.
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
            // Switches ksoap2 to the envelope format used for .NET-style services.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(Request);
            AndroidHttpTransport transport = new AndroidHttpTransport(SOAP_ADDRESS);

            try {
                // Only a ConnectException is caught here, and its bare message is returned. Any
                // other failure of the call falls through to the outer catch, which appends the
                // "Or enter number is not Available!" suffix.
                transport.call(SOAP_ACTION, envelope);
            } catch (ConnectException conEX) {
                return conEX.getMessage();
            }

            // If the reply is not a SoapObject, this cast throws, and that exception also ends up
            // in the outer catch.
            SoapObject response = (SoapObject) envelope.getResponse();

            if (response != null) {
                // Rebuild the payments and their nested bills as an XML string
                String st = "<ArrayOfElcPaymentEBill>";
                // Each child of the reply is one payment. Fields 0 to 6 are read by position, and
                // child 7 holds its bills. The tag names come from this code, so if the service
                // reorders its fields, values land under the wrong tags. For example, one payment
                // with one bill gives
                // <ArrayOfElcPaymentEBill><elcPaymentEBill><SerialNumber>…</SerialNumber>…<EBill><elcEBill><NB>…</NB>…</elcEBill></EBill></elcPaymentEBill></ArrayOfElcPaymentEBill>.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    st += "<elcPaymentEBill>";
                    // htmlEncode escapes characters such as < and &, so a field value cannot break
                    // the XML built around it.
                    st += "<SerialNumber>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(0).toString()) + "</SerialNumber>";
                    st += "<CustomerName>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(1).toString()) + "</CustomerName>";
                    st += "<TotalAmount>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(2).toString()) + "</TotalAmount>";
                    st += "<REMITTANCEID>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(3).toString()) + "</REMITTANCEID>";
                    st += "<SESSIONID>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(4).toString()) + "</SESSIONID>";
                    st += "<PAYMENTREFERENCEIDENTIFIER>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(5).toString()) + "</PAYMENTREFERENCEIDENTIFIER>";
                    st += "<payconapprovaltime>" + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(6).toString()) + "</payconapprovaltime>";
                    st += "<EBill>";
                    // The bill count is read from child 7 on every pass. A missing field or a
                    // non-SoapObject child throws, and then the whole result becomes the exception
                    // text.
                    for (int j = 0; j < ((SoapObject) ((SoapObject) response.getProperty(i)).getProperty(7)).getPropertyCount(); j++) {
                        st += "<elcEBill>";
                        st += "<NB>" + TextUtils.htmlEncode(((SoapObject) ((SoapObject) ((SoapObject) response.getProperty(i)).getProperty(7)).getProperty(j)).getProperty(0).toString()) + "</NB>";
                        st += "<PNO>" + TextUtils.htmlEncode(((SoapObject) ((SoapObject) ((SoapObject) response.getProperty(i)).getProperty(7)).getProperty(j)).getProperty(1).toString()) + "</PNO>";
                        st += "<CNO>" + TextUtils.htmlEncode(((SoapObject) ((SoapObject) ((SoapObject) response.getProperty(i)).getProperty(7)).getProperty(j)).getProperty(2).toString()) + "</CNO>";
                        st += "<Cycle>" + TextUtils.htmlEncode(((SoapObject) ((SoapObject) ((SoapObject) response.getProperty(i)).getProperty(7)).getProperty(j)).getProperty(3).toString()) + "</Cycle>";
                        st += "<Amount>" + TextUtils.htmlEncode(((SoapObject) ((SoapObject) ((SoapObject) response.getProperty(i)).getProperty(7)).getProperty(j)).getProperty(4).toString()) + "</Amount>";
                        st += "<consump>" + TextUtils.htmlEncode(((SoapObject) ((SoapObject) ((SoapObject) response.getProperty(i)).getProperty(7)).getProperty(j)).getProperty(5).toString()) + "</consump>";
                        st += "</elcEBill>";
                    }
                    st += "</EBill>";
                    st += "</elcPaymentEBill>";
                }
                st += "</ArrayOfElcPaymentEBill>";
                str = st;
            } else {
                // A null reply yields only this message, which is not XML.
                str = "  Or enter number is not Available!";
            }
        }catch (Exception ex){
            str = ex.toString() + "  Or enter number is not Available!";
        }
        return str;
    }
    @Override
    protected void onPostExecute(String result) {
        if (delegate != null) {
            // AsyncTask calls this on the main thread with whatever string doInBackground
            // returned.
            delegate.processFinish(result);
        }
    }
}
