/*
 * Submits a setClearance request to a SOAP service in the background and returns the service's
 * reply, or an error text, to a listener. The constructor stores the applicant's fields and the
 * endpoint. doInBackground packs those fields, the client IP and a fixed "Android" tag into a SOAP
 * 1.1 request, posts it over HTTP and turns the reply into a string. onPostExecute then passes
 * that string to delegate. No exception leaves the task, because every failure comes back as text
 * in the same result string.
 */
package com.fk.elc.moe;

import android.os.AsyncTask;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class AsyncSetClearance extends AsyncTask<Void, Void,String> {
	/**
	 * Static, so all instances of this class share one endpoint. Each constructor call replaces it
	 * for any instance whose transport has not been built yet.
	 */
	private static String SOAP_ADDRESS;

	String finalresult = "";
	/**
	 * Receives the result in onPostExecute and must be set before the task finishes, or the result
	 * is dropped.
	 */
	public AsyncResponse delegate = null;
	String company = "";
	
	
	String privateNumber = "";
	String subscriptionNumber = "";
	String kindID, mobileNumber, complaint,
			name,natNB,father,mother,date,place,kHANEH,iDNB,kind,image1,image2;
	


	private static final String SOAP_ACTION = "http://tempuri.org/setClearance";
	private static final String OPERATION_NAME = "setClearance";
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";

	/**
	 * All values arrive as strings and are stored as given. Nothing is validated or converted
	 * here, so empty values are sent exactly as they are.
	 */
	public AsyncSetClearance(String Company ,String PrivateNumber, String SubscriptionNumber, String mobile,String Name,String NatNB,
			String Father,String Mother,String Date,String Place,String KHANEH,String IDNB,String Kind,String Image1,String Image2,String sOAP_ADDRESS) {
		company=Company;
		privateNumber = PrivateNumber;
		subscriptionNumber = SubscriptionNumber;
		
		mobileNumber = mobile;
		name=Name;
		natNB=NatNB;
		father=Father;
		mother=Mother;
		date=Date;
		place=Place;
		kHANEH=KHANEH;
		iDNB=IDNB;
		kind=Kind;
		image1=Image1;
		image2=Image2;
		 // Writes the shared static endpoint, so it also affects other instances of this class
		 // that have not yet connected.
		 SOAP_ADDRESS=sOAP_ADDRESS;
	}

	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(Void... params) {
		try { 
			// ksoap2 serializes properties in the order they are added, so the sequence of
			// addProperty calls below is the element order in the request body.
			final SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
		    
		      PropertyInfo Pcompany = new PropertyInfo();
		    Pcompany.setName("Company");
		    Pcompany.setValue(company);
		    Pcompany.setType(int.class);
		    Request.addProperty(Pcompany);
			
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
		    
		  
		    PropertyInfo Pmobile = new PropertyInfo();
		    Pmobile.setName("MobileNumber");
		    Pmobile.setValue(mobileNumber);
		    Pmobile.setType(int.class);
		    Request.addProperty(Pmobile);
		    
		    PropertyInfo Demander = new PropertyInfo();
		    Demander.setName("Demander");
		    Demander.setValue(name);
		    Demander.setType(int.class);
		    Request.addProperty(Demander);
		    
		    PropertyInfo NatNB1 = new PropertyInfo();
		    NatNB1.setName("NatNB");
		    NatNB1.setValue(natNB);
		    NatNB1.setType(int.class);
		    Request.addProperty(NatNB1);
		    
		    PropertyInfo Father1 = new PropertyInfo();
		    Father1.setName("Father");
		    Father1.setValue(father);
		    Father1.setType(int.class);
		    Request.addProperty(Father1);
		    
		    PropertyInfo Mother1 = new PropertyInfo();
		    Mother1.setName("Mother");
		    Mother1.setValue(mother);
		    Mother1.setType(int.class);
		    Request.addProperty(Mother1);

			PropertyInfo Place1 = new PropertyInfo();
			Place1.setName("Place");
			Place1.setValue(place);
			Place1.setType(int.class);
			Request.addProperty(Place1);
		    // The date field goes out under the element name BithDate, while the place field just
		    // above goes out as Place.
		    PropertyInfo BithDate =new PropertyInfo();
			BithDate.setName("BithDate");
			BithDate.setValue(date);
			BithDate.setType(int.class);
			Request.addProperty(BithDate);

			PropertyInfo Khaneh =new PropertyInfo();
			Khaneh.setName("KHANEH");
			Khaneh.setValue(kHANEH);
			Khaneh.setType(int.class);
			Request.addProperty(Khaneh);



			PropertyInfo IDNB1 =new PropertyInfo();
			IDNB1.setName("IDNB");
			IDNB1.setValue(iDNB);
			IDNB1.setType(int.class);
			Request.addProperty(IDNB1);

			// The kind value is sent under the element name TYP.
			PropertyInfo TYP =new PropertyInfo();
			TYP.setName("TYP");
			TYP.setValue(kind);
			TYP.setType(int.class);
			Request.addProperty(TYP);

			PropertyInfo IDIMG1 =new PropertyInfo();
			IDIMG1.setName("IDIMG1");
			IDIMG1.setValue(image1);
			IDIMG1.setType(int.class);
			Request.addProperty(IDIMG1);

			PropertyInfo IDIMG2 =new PropertyInfo();
			IDIMG2.setName("IDIMG2");
			IDIMG2.setValue(image2);
			IDIMG2.setType(int.class);
			Request.addProperty(IDIMG2);

			PropertyInfo IPAdd = new PropertyInfo();
			IPAdd.setName("IPAdd");
			// The client IP is looked up again each time the task runs, on the worker thread.
			IPAdd.setValue(utils.getCurrentIP());
			IPAdd.setType(int.class);
			Request.addProperty(IPAdd);

			PropertyInfo Mob = new PropertyInfo();
			Mob.setName("Mob");
			// Every request from this class carries the constant "Android" under Mob.
			Mob.setValue("Android");
			Mob.setType(int.class);
			Request.addProperty(Mob);
			// assign the request to the envelope
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Switches ksoap2 to the encoding that .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			final AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					SOAP_ADDRESS);

			// assign envelope to the SOAP web service

			try {
				// A ConnectException is handled on its own and returns only its message, without
				// the hint text that the outer catch appends.
				androidHttpTransport.call(SOAP_ACTION, envelope);
			}catch (ConnectException e) {
				return e.getMessage();
			}
			// getResponse yields the reply's result element, which is turned into text whatever
			// its type. A missing response throws here and lands in the catch below.
			return envelope.getResponse().toString();

		} catch (Exception e) {
			// Any other failure, such as a SOAP fault or a parsing error, becomes the exception
			// text plus a fixed hint. Callers must therefore tell success from failure by the
			// string's content.
			return e.toString()+"  Or enter number is not Available!";
		}

		
	}

	/**
	 * AsyncTask calls this on the UI thread with the string returned by doInBackground.
	 */
	protected void onPostExecute(final String result) {
		 if (delegate!= null) {
             delegate.processFinish(result);

		
	}

}
}
