/*
 * Fetches the detail rows for one customer-provide entry, identified by company and number, from
 * the getCustomerProvideDetails SOAP operation in the background. The number is sent as MNB with
 * the device IP and an "Android" tag. Each returned record becomes a CustomerProvideDetails
 * element with five fields, and the joined string, or an error text, goes to delegate on the UI
 * thread.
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

public class AsyncGetPaperDetails extends AsyncTask<Void, Void, String> {
    private static final String SOAP_ACTION = "http://tempuri.org/getCustomerProvideDetails";
    private static final String OPERATION_NAME = "getCustomerProvideDetails";
    private static final String WSDL_TARGET_NAMESPACE= "http://tempuri.org/";
    /**
     * Shared across instances: constructing another task changes the address for every one that
     * has not yet called the service.
     */
    private static String SOAP_ADDRESS;
    public AsyncResponse delegate = null;
    String finalresult = "";
    String company = "";
    /**
     * Sent to the service under the parameter name MNB.
     */
    String nb = "";

    public AsyncGetPaperDetails(String Company, String NB, String sOAP_ADDRESS) {
        this.company = Company;
        this.nb = NB;
		 this.SOAP_ADDRESS = sOAP_ADDRESS;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            PropertyInfo com = new PropertyInfo();
            com.setName("Company");
            com.setValue(this.company);
            com.setType(int.class);
            Request.addProperty(com);

            // The service looks parameters up by name, so this must stay "MNB" even though the
            // field is called nb.
            PropertyInfo MNB = new PropertyInfo();
            MNB.setName("MNB");
            MNB.setValue(this.nb);
            MNB.setType(int.class);
            Request.addProperty(MNB);

            PropertyInfo IPAdd  = new PropertyInfo();
            IPAdd.setName("IPAdd");
            IPAdd.setValue(utils.getCurrentIP());
            IPAdd.setType(int.class);
            Request.addProperty(IPAdd);
			// mobile
			PropertyInfo Mob  = new PropertyInfo();
			Mob.setName("Mob");
			Mob.setValue("Android");
			Mob.setType(int.class);
			Request.addProperty(Mob);
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            AndroidHttpTransport transport = new AndroidHttpTransport(SOAP_ADDRESS);

            try {
                // A ConnectException returns its message and any other transport exception its
                // toString, both without the "not Available" suffix.
                transport.call(SOAP_ACTION, envelope);
            } catch (ConnectException conEX) {
                return conEX.getMessage();
            } catch (Exception conEX) {
				return conEX.toString();
			}
            // A null response is not checked here; it reaches getPropertyCount, throws, and is
            // reported by the outer catch.
            SoapObject response = (SoapObject) envelope.getResponse();
                String st = "<ArrayOfCustomerProvideDetails>";
                // Five fields per record, read by index: TYP, MNB, NO, Name, VAL. For example, a
                // record with values 1, 7, 3, X, 10 gives
                // <CustomerProvideDetails><TYP>1</TYP><MNB>7</MNB><NO>3</NO><Name>X</Name><VAL>10</VAL></CustomerProvideDetails>,
                // and an empty response gives only the two outer tags.
                for (int i = 0; i < response.getPropertyCount(); i++) {

                    st += "<CustomerProvideDetails>";
                    // htmlEncode keeps characters such as & and < in the values from being read as
                    // markup.
                    st+= "<TYP>"  + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(0).toString())+"</TYP>";
                    st+= "<MNB>"  + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(1).toString())+"</MNB>";
                    st+= "<NO>"  + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(2).toString())+"</NO>";
                    st+= "<Name>"  + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(3).toString())+"</Name>";
                    st+= "<VAL>"  + TextUtils.htmlEncode(((SoapObject) response.getProperty(i)).getProperty(4).toString())+"</VAL>";
                    st+="</CustomerProvideDetails>";
                }
            finalresult=st+ "</ArrayOfCustomerProvideDetails>";
            return finalresult;
        } catch (Exception e) {
            // A cast failure or a record with fewer than five fields ends up here as the exception
            // text plus the suffix.
            finalresult = e.toString() + "  Or enter number is not Available!";
        }
        return finalresult;
    }




    @Override
    protected void onPostExecute(String result) {

        // The same callback carries both the XML and the error texts.
        if (delegate != null)
            delegate.processFinish(result);

    }
}
