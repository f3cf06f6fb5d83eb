/*
 * Asks the billing service whether billing is supported and sets responseCode directly, so no
 * separate reply is needed.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;

final class CheckBillingSupportedRequest extends BillingRequest
{

	    public CheckBillingSupportedRequest(BillingService billingservice) {
	        super(billingservice, -1);
	    }

	    protected final long performRequest() {
	      boolean result = false;
	      try
	      {
	         Bundle bundle = createRequestBundle("CHECK_BILLING_SUPPORTED");
	         Bundle response = BillingService.service.sendBundle(bundle);
	         // A missing RESPONSE_CODE reads as -123, which no ordinal can equal. Any exception
	         // also leaves result false, so both cases end as RESULT_ERROR.
	         result = response.getInt("RESPONSE_CODE", -123) ==  BillingResult.RESULT_OK.ordinal();
	      }
	      catch(Exception e){}
	      
	      if (result)
	    	  responseCode = BillingResult.RESULT_OK;
	      else
	    	  responseCode = BillingResult.RESULT_ERROR;
	      
	      return Constants.DEFAULT_REQUEST_ID;	      
	    }

}
