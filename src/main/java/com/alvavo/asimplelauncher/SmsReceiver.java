package com.alvavo.asimplelauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class SmsReceiver 										extends BroadcastReceiver 
{

    public static final String TAG = "SmsReceiver";    

	//The  BroadcastReceiver that listens for incoming SMS messages

    private OnSmsReceivedListener listener = null;

    public interface OnSmsReceivedListener 
    {
        public abstract void onSmsReceived(String destination, String msg);
    }



	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.i(TAG, "onReceive(), starting");

    	//bring in our trusted phone numbers, which are stored in preferences 
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A comma-separated list; the empty default yields an empty set.
        String phoneEntries = sp.getString("phone_entries", "");
        
        //convert our list of trusted numbers into strings and an array we can use
        StringTokenizer tokens  = new StringTokenizer(phoneEntries, ",");        
        Set<String> trustedNumbers = new HashSet<String>();  
    	while(tokens.hasMoreTokens()){
    		// Trimmed so "555, 666" matches as well as "555,666"; the match is exact string
    		// equality with the sender address.
    		String token = tokens.nextToken().trim();
    		trustedNumbers.add(token);
    	}

		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		String body = "";
		//---retrieve the SMS message received---
		Object[] pdus = (Object[]) bundle.get("pdus");
		// A long SMS arrives as several PDUs; their bodies are joined in order.
		msgs = new SmsMessage[pdus.length]; 
		for (int i=0; i<msgs.length; i++)
		{
			msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);        
			String address = msgs[i].getOriginatingAddress();
			
			if (trustedNumbers.contains(address)) 
			{	// sender is on the trusted list
				Log.i(TAG,"onReceive(), address: " + address);
			}
			
			body += msgs[i].getDisplayMessageBody();
			// Fires once, after the last part, with the whole joined body and the last part's
			// address.
			if (listener != null && i == msgs.length - 1) {
                Log.i(TAG, "onReceive(), returning message from " + address);
                listener.onSmsReceived(address, body);
            }

		}
	} //end onReceive
	

	 /**
	  * The context must implement OnSmsReceivedListener, or this cast throws ClassCastException.
	  */
	 public void setOnSmsReceivedListener(Context context) {
	        this.listener = (OnSmsReceivedListener) context;
	 }
	
	
} //end class
