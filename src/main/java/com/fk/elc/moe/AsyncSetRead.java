/*
 * Sends a reading value to a SOAP service through the setRead operation and passes the reply text
 * to a listener. The constructor stores the company, account numbers, reading and endpoint.
 * doInBackground adds the client IP and an "Android" tag, sends the request in a SOAP 1.1 envelope
 * and expects a structured reply. Every outcome, success or error, reaches the delegate as a
 * string.
 */
package com.fk.elc.moe;

import android.os.AsyncTask;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class AsyncSetRead extends AsyncTask<Void, Void, String> {
	/**
	 * Shared by all instances through static storage, so the last constructor call sets the
	 * endpoint for any instance of this class not yet connected.
	 */
	private static String SOAP_ADDRESS;

	String finalresult = "";
	/**
	 * Set this before the task finishes, or onPostExecute drops the result.
	 */
	public AsyncResponse delegate = null;
	String company = "";
	String privateNumber = "";
	String subscriptionNumber = "";
	String  reading;
	
	private static final String SOAP_ACTION = "http://tempuri.org/setRead";
	private static final String OPERATION_NAME = "setRead";
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";

	public AsyncSetRead(String Company,
						String PrivateNumber, String SubscriptionNumber, String Read,String sOAP_ADDRESS) {
		company=Company;
		privateNumber = PrivateNumber;
		subscriptionNumber = SubscriptionNumber;
		// The reading is kept as a string and sent unchanged.
		reading = Read;

		 SOAP_ADDRESS=sOAP_ADDRESS;

	}

	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(Void... params) {
		try { 
					// Properties are serialized in insertion order. In this request the reading
					// comes last, after IPAdd and Mob.
					final SoapObject Request = new SoapObject(
							WSDL_TARGET_NAMESPACE, OPERATION_NAME);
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
				    
				    PropertyInfo IPAdd = new PropertyInfo();
					IPAdd.setName("IPAdd");
					// The client IP is computed on the worker thread each time the task runs.
					IPAdd.setValue(utils.getCurrentIP());
					IPAdd.setType(int.class);
					Request.addProperty(IPAdd);

					PropertyInfo Mob = new PropertyInfo();
					Mob.setName("Mob");
					Mob.setValue("Android");
					Mob.setType(int.class);
					Request.addProperty(Mob);

				    PropertyInfo read = new PropertyInfo();
				    read.setName("read");
				    read.setValue(reading);
				    read.setType(int.class);
				    Request.addProperty(read);

					// assign the request to the envelope
					final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					// Makes ksoap2 produce the .NET-style encoding.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(Request);

					final AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
							SOAP_ADDRESS);

					try {
						androidHttpTransport.call(SOAP_ACTION, envelope);
					} catch (ConnectException conEX) {
						// Connection failures return only the exception message, without the hint
						// text.
						return conEX.getMessage();
					}
					
					// The reply must be a structured element; a simple value fails this cast and
					// is reported through the catch below.
					final SoapObject response = (SoapObject) envelope.getResponse();

			return response.toString();

		} catch (Exception e) {
			// Any other error is returned as text plus a fixed hint rather than thrown.
			return e.toString()+"  Or enter number is not Available!";
		}

	
	}

	protected void onPostExecute(final String result) {
		 if (delegate!= null) {
        delegate.processFinish(result);
			
		}
	}

}
