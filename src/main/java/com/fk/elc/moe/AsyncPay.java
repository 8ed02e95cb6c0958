/*
 * Submits a payment to the getPay SOAP operation and hands the reply's text form to delegate. The
 * payment consists of company, bank, private number, subscription number, total and remittance
 * value. The constructor must receive all six values and the service address before execute() runs
 * the request off the main thread.
 */
package com.fk.elc.moe;

import android.os.AsyncTask;

import java.net.ConnectException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class AsyncPay extends AsyncTask<Void,Void,String> {

    private static final String SOAP_ACTION = "http://tempuri.org/getPay";
    private static final String OPERATION_NAME = "getPay";
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    /**
     * This field is static, so constructing another instance changes the address used by any
     * instance that has not yet run.
     */
    private static String SOAP_ADDRESS;

    public AsyncResponse delegate = null;

    String finalresult="";
    String privateNumber = "";
    String subscriptionNumber = "";
    String company = "";
    String bank = "";
    String total;
    String remitt;

    public AsyncPay(String Company,
                    String Bank,
                    String PrivateNumber,
                    String SubscriptionNumber,
                    String Total,
                    String Remitt,
                    String sOAP_ADDRESS) {
        company = Company;
        bank = Bank;
        privateNumber = PrivateNumber;
        subscriptionNumber = SubscriptionNumber;
        total = Total;
        remitt = Remitt;

        SOAP_ADDRESS = sOAP_ADDRESS;
    }

    @Override
    protected void onPreExecute() {
    }
    @Override
    protected String doInBackground(Void... params) {
        String str;
        try {
            // Eight named parameters are added in a fixed order. The total and remittance values
            // are sent as the strings given to the constructor.
            SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            PropertyInfo com = new PropertyInfo();
            com.setName("Company");
            com.setValue(company);
            com.setType(int.class);
            Request.addProperty(com);
            PropertyInfo banks = new PropertyInfo();
            banks.setName("Bank");
            banks.setValue(bank);
            banks.setType(int.class);
            Request.addProperty(banks);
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
            PropertyInfo billvalue = new PropertyInfo();
            billvalue.setName("Totalvalue");
            billvalue.setValue(total);
            billvalue.setType(int.class);
            Request.addProperty(billvalue);
            PropertyInfo remittID = new PropertyInfo();
            remittID.setName("remetince");
            remittID.setValue(remitt);
            remittID.setType(int.class);
            Request.addProperty(remittID);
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
                // Call failures return without the suffix. A ConnectException gives its message,
                // and anything else gives its toString.
                transport.call(SOAP_ACTION, envelope);
            } catch (ConnectException conEX) {
                return conEX.getMessage();
            }catch (Exception conEX){
                return conEX.toString();
            }

            // If the reply is null, toString throws here and the outer catch returns the exception
            // text.
            str = envelope.getResponse().toString() ;
        }catch (Exception ex){
            // Unlike the lookup tasks, this catch returns only the exception text, with no suffix
            // appended.
            str = ex.toString();
        }
        return str;
    }

    @Override
    protected void onPostExecute(String result) {
        if (delegate != null) {
            // AsyncTask runs this on the main thread, and the string is dropped when delegate is
            // null.
            delegate.processFinish(result);
        }
    }
}
