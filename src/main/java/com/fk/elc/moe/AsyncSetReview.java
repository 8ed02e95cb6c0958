/*
 * Sends a review demand to a SOAP web service in the background and hands the service's reply text
 * to a listener. The constructor stores the form values and the endpoint address. doInBackground
 * packs those values, the device IP from utils and the fixed tag Android into one setReviewDemand
 * request. It sends the request in a SOAP 1.1 envelope and returns either the response as a string
 * or an error text. onPostExecute then passes that string to delegate, so delegate must be set
 * before execute() for the result to reach anyone.
 */
package com.fk.elc.moe;

import android.os.AsyncTask;

import java.net.ConnectException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class AsyncSetReview extends AsyncTask<Void, Void, String> {
    /**
     * Receives the result string in onPostExecute; if it is left null, the result is dropped
     * without error.
     */
    public AsyncResponse delegate = null;

    /**
     * Static, so the address given to the most recent constructor of any instance is the one every
     * later doInBackground posts to.
     */
    private static String SOAP_ADDRESS = "";
    private static final String OPERATION_NAME = "setReviewDemand";
    private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    private static final String SOAP_ACTION="http://tempuri.org/setReviewDemand";

    String complaint;
    String kindID;
    /**
     * Holds the reply text or the error text, and is what doInBackground returns except when the
     * connection is refused.
     */
    String finalresult = "";
    String Company ="";
    String PrivateNumber="";
    String SubscriptionNumber="";
    String MobileNumber;

    String Demander;
    String NatNB;
    String Father;
    String Mother;
    String BithDate;
    String Place;
    String KHANEH;
    String IDNB;
    String Typ;
    String Cycle;
    String IDIMG1;
    String IDIMG2;
    String IDIMGRead;


    /**
     * Each value is stored as given, without checks, so callers must pass arguments in exactly
     * this order. ipaddress goes into the shared static SOAP_ADDRESS, not into this instance.
     */
    public AsyncSetReview(String Company,String PrivateNumber,String SubscriptionNumber,String MobileNumber,String Demander,String NatNB,String Father,String Mother,String BithDate,String Place,String KHANEH,String IDNB,String Typ,String Cycle,String IDIMG1,String IDIMG2,String IDIMGRead,String ipaddress){
        this.Company =Company;
        this.PrivateNumber =PrivateNumber;
        this.SubscriptionNumber =SubscriptionNumber;
        this.MobileNumber = MobileNumber;
        this.Demander = Demander;
        this.NatNB = NatNB;
        this.Father= Father;
        this.Mother= Mother;
        this.BithDate= BithDate;
        this.Place= Place;
        this.KHANEH= KHANEH;
        this.IDNB= IDNB;
        this.Typ= Typ;
        this.Cycle=Cycle;
        this.IDIMG1=IDIMG1;
        this.IDIMG2=IDIMG2;
        this.IDIMGRead=IDIMGRead;
        this.SOAP_ADDRESS=ipaddress;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... unused) {
        try {
            // Each property below becomes one child element named by setName, so these names must
            // match the service's parameter names. They are written in the order added, with Place
            // before BithDate.
            SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            PropertyInfo Companyinfo = new PropertyInfo();
            Companyinfo.setName("Company");
            Companyinfo.setValue(this.Company);
            Companyinfo.setType(int.class);
            Request.addProperty(Companyinfo);
            PropertyInfo pnbinfo = new PropertyInfo();
            pnbinfo.setName("pnb");
            pnbinfo.setValue(this.PrivateNumber);
            pnbinfo.setType(int.class);
            Request.addProperty(pnbinfo);
            PropertyInfo pnoinfo = new PropertyInfo();
            pnoinfo.setName("pno");
            pnoinfo.setValue(this.SubscriptionNumber);
            pnoinfo.setType(int.class);
            Request.addProperty(pnoinfo);
            PropertyInfo MobileNumberinfo = new PropertyInfo();
            MobileNumberinfo.setName("MobileNumber");
            MobileNumberinfo.setValue(this.MobileNumber);
            MobileNumberinfo.setType(int.class);
            Request.addProperty(MobileNumberinfo);
            PropertyInfo Demanderinfo = new PropertyInfo();
            Demanderinfo.setName("Demander");
            Demanderinfo.setValue(this.Demander);
            Demanderinfo.setType(int.class);
            Request.addProperty(Demanderinfo);
            PropertyInfo NatNBinfo = new PropertyInfo();
            NatNBinfo.setName("NatNB");
            NatNBinfo.setValue(this.NatNB);
            NatNBinfo.setType(int.class);
            Request.addProperty(NatNBinfo);
            PropertyInfo Fatherinfo = new PropertyInfo();
            Fatherinfo.setName("Father");
            Fatherinfo.setValue(this.Father);
            Fatherinfo.setType(int.class);
            Request.addProperty(Fatherinfo);
            PropertyInfo Motherinfo = new PropertyInfo();
            Motherinfo.setName("Mother");
            Motherinfo.setValue(this.Mother);
            Motherinfo.setType(int.class);
            Request.addProperty(Motherinfo);
            PropertyInfo Placeinfo = new PropertyInfo();
            Placeinfo.setName("Place");
            Placeinfo.setValue(this.Place);
            Placeinfo.setType(int.class);
            Request.addProperty(Placeinfo);
            PropertyInfo BithDateinfo = new PropertyInfo();
            BithDateinfo.setName("BithDate");
            BithDateinfo.setValue(this.BithDate);
            BithDateinfo.setType(int.class);
            Request.addProperty(BithDateinfo);
            PropertyInfo KHANEHinfo = new PropertyInfo();
            KHANEHinfo.setName("KHANEH");
            KHANEHinfo.setValue(this.KHANEH);
            KHANEHinfo.setType(int.class);
            Request.addProperty(KHANEHinfo);
            PropertyInfo IDNBinfo = new PropertyInfo();
            IDNBinfo.setName("IDNB");
            IDNBinfo.setValue(this.IDNB);
            IDNBinfo.setType(int.class);
            Request.addProperty(IDNBinfo);
            PropertyInfo Typinfo = new PropertyInfo();
            Typinfo.setName("Typ");
            Typinfo.setValue(this.Typ);
            Typinfo.setType(int.class);
            Request.addProperty(Typinfo);
            PropertyInfo Cycleinfo = new PropertyInfo();
            Cycleinfo.setName("Cycle");
            Cycleinfo.setValue(this.Cycle);
            Cycleinfo.setType(int.class);
            Request.addProperty(Cycleinfo);
            PropertyInfo IDIMG1info = new PropertyInfo();
            IDIMG1info.setName("IDIMG1");
            IDIMG1info.setValue(this.IDIMG1);
            IDIMG1info.setType(int.class);
            Request.addProperty(IDIMG1info);
            PropertyInfo IDIMG2info = new PropertyInfo();
            IDIMG2info.setName("IDIMG2");
            IDIMG2info.setValue(this.IDIMG2);
            IDIMG2info.setType(int.class);
            Request.addProperty(IDIMG2info);
            PropertyInfo IDIMGReadinfo = new PropertyInfo();
            IDIMGReadinfo.setName("IDIMGRead");
            IDIMGReadinfo.setValue(this.IDIMGRead);
            IDIMGReadinfo.setType(int.class);
            Request.addProperty(IDIMGReadinfo);
            // IPAdd is read from utils.getCurrentIP() at send time, not passed in by the caller.
            PropertyInfo IPAddinfo = new PropertyInfo();
            IPAddinfo.setName("IPAdd");
            IPAddinfo.setValue(utils.getCurrentIP());
            IPAddinfo.setType(int.class);
            Request.addProperty(IPAddinfo);
            // Mob is always sent as the literal Android, whatever the caller passed.
            PropertyInfo Mobinfo = new PropertyInfo();
            Mobinfo.setName("Mob");
            Mobinfo.setValue("Android");
            Mobinfo.setType(int.class);
            Request.addProperty(Mobinfo);

            // dotNet=true makes ksoap2 write the request in the form .NET SOAP services expect.
            // The request object becomes the envelope body.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(Request);

            AndroidHttpTransport transport=  new AndroidHttpTransport(SOAP_ADDRESS);
            try {
                // This is a blocking network call, which is allowed here because doInBackground
                // runs off the UI thread.
                transport.call(SOAP_ACTION, envelope);
            } catch (ConnectException conEX) {
                // A refused connection returns the exception message at once and leaves
                // finalresult untouched. Every other failure falls through to the outer catch.
                return conEX.getMessage();
            }
            // If getResponse yields null, toString throws, and the outer catch turns that into the
            // error text as well.
            Object response=envelope.getResponse();
            finalresult =response.toString();
        } catch (Exception ex) {
            // The error text is the exception's toString plus a fixed English hint, so callers
            // always get a string, never an exception. Callers can only tell success from failure
            // by the string's content.
            finalresult = ex.toString() + "  Or enter number is not Available!";
        }

        return finalresult;
    }

    @Override
    protected void onPostExecute(String result) {
        // AsyncTask runs onPostExecute on the UI thread, so the listener may touch views directly.
        if (delegate != null)
            delegate.processFinish(result);

    }
}
