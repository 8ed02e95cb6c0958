/*
 * Sends a remittance value for an account to a SOAP service through the setRemitt operation and
 * gives the reply text to a listener. Unlike the other request tasks, it takes no company value:
 * the request carries only the two account numbers, the remittance value, the client IP and an
 * "Android" tag. doInBackground posts the request in a SOAP 1.1 envelope and returns the reply as
 * text, or error text on failure. onPostExecute forwards that string to delegate.
 */
package com.fk.elc.moe;

import android.os.AsyncTask;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class AsyncSetRemittX extends AsyncTask<Void, Void,String> {
	/**
	 * Static, so each new instance of this class resets the endpoint for every instance that has
	 * not yet built its transport.
	 */
	private static String SOAP_ADDRESS;

	String finalresult = "";
	/**
	 * Must be assigned before the task completes, or the result is not delivered.
	 */
	public AsyncResponse delegate = null;
	
	String privateNumber = "";
	String subscriptionNumber = "";
	String remitt;
	


	private static final String SOAP_ACTION = "http://tempuri.org/setRemitt";
	private static final String OPERATION_NAME = "setRemitt";
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";

	/**
	 * Stores the three request values and the endpoint as given, without validation.
	 */
	public AsyncSetRemittX(String PrivateNumber, String SubscriptionNumber, String Remitt,String sOAP_ADDRESS) {
		privateNumber = PrivateNumber;
		subscriptionNumber = SubscriptionNumber;
		remitt = Remitt;

		 SOAP_ADDRESS=sOAP_ADDRESS;

	}

	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(Void... params) {
		try { 
			// Element order follows the addProperty calls below: pnb, pno, Remitt, IPAdd, Mob.
			final SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
		    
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
		    
		    PropertyInfo Remitt = new PropertyInfo();
		    Remitt.setName("Remitt");
		    Remitt.setValue(remitt);
		    Remitt.setType(int.class);
		    Request.addProperty(Remitt);
		    
		    PropertyInfo IPAdd = new PropertyInfo();
			IPAdd.setName("IPAdd");
			// The client IP is looked up each time the task runs, off the UI thread.
			IPAdd.setValue(utils.getCurrentIP());
			IPAdd.setType(int.class);
			Request.addProperty(IPAdd);

			PropertyInfo Mob = new PropertyInfo();
			Mob.setName("Mob");
			Mob.setValue("Android");
			Mob.setType(int.class);
			Request.addProperty(Mob);
		   
			// assign the request to the envelope
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Enables the .NET-compatible encoding in ksoap2.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			final AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					SOAP_ADDRESS);

			// assign envelope to the SOAP web service

			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
			} catch (ConnectException conEX) {
				// A connection failure yields only its message.
				return conEX.getMessage();
			}
			// The reply's result is turned into text whatever its type. A null result throws and
			// falls to the catch below.
			return envelope.getResponse().toString();

		} catch (final Exception e) {

			// Any other failure returns the exception text plus a fixed hint, so the delegate
			// always receives a string.
			return e.toString()+"  Or enter number is not Available!";
		}
	}

	protected void onPostExecute(final String result) {
		 if (delegate!= null) {
 	         delegate.processFinish(result);
	        }
		}

	}
