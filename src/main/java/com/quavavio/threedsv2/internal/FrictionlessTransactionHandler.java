/*
 * Specializes the shared transaction handler so that the checkout request JSON is kept and reused
 * as the result payload after a challenge. checkout stores the request in resultExtras before
 * delegating to the base flow. On challenge completion, transStatus and, for a
 * QuavavioCompletionEvent, the last CRes are written into that same object and handed to
 * TransactionResultActivity. close clears the stored request. A frictionless result carries
 * transStatus, messageVersion and, when present, mpiOriginalAuthResponse, and a negative
 * firstCreqDelay in the init response ends the flow before any challenge.
 */
package com.quavavio.threedsv2.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavavio.threedsv2.TransactionResultReceiver;
import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.common.io.MessageHandler;
import com.quavavio.threedsv2.core.AuthenticationRequestParameters;
import com.quavavio.threedsv2.core.ChallengeParameters;
import com.quavavio.threedsv2.core.CompletionEvent;
import com.quavavio.threedsv2.core.InvalidInputException;
import com.quavavio.threedsv2.core.QuavavioCompletionEvent;
import com.quavavio.threedsv2.core.ToolbarCustomization;
import com.quavavio.threedsv2.core.Transaction;
import com.quavavio.threedsv2.core.UiCustomization;
import com.quavavio.threedsv2.ui.TransactionResultActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class FrictionlessTransactionHandler extends TransactionHandler
{
    private static final Logger logger = Logger.getLogger(
        FrictionlessTransactionHandler.class );
    /**
     * Refers to the caller's checkout request object itself, so launchResultActivity writes its
     * keys into that JSONObject; null before checkout and after close.
     */
    private JSONObject resultExtras = null;

    FrictionlessTransactionHandler( Transaction transaction, MessageHandler messageHandler, Locale locale, UiCustomization customization )
    {
        super( transaction, messageHandler, locale, customization );
    }

    /**
     * Runs initStrings when the class is initialized, so stringKeys and stringSeed are assigned
     * before any instance can call decryptString3.
     */
    static
    {
        initStrings();
    }

    @Override
    public void checkout( final Activity activity, JSONObject checkoutRequest,
        final TransactionResultReceiver callback, int timeout )
        throws InvalidInputException
    {
        logger.info( "-> checkout" );
        // Stored before delegating because the base checkout may reach launchResultActivity
        // through the challenge callback, which reads resultExtras.
        resultExtras = checkoutRequest;

        super.checkout( activity, checkoutRequest, callback, timeout );
    }

    @Override
    public void close( )
    {
        logger.info( "-> close" );
        // Drops the reference to the checkout request before the base class releases the
        // transaction and the rest of its state.
        resultExtras = null;
        super.close();
    }

    @Override
    protected final void handleFrictionlessComplete( final JSONObject responseParameters ) throws JSONException
    {
        // getString throws JSONException when transStatus is missing, so neither the delay nor any
        // receiver call happens and the base checkout's catch reports the failure instead.
        String transactionStatus = responseParameters.getString( "transStatus" );
        logger.debug( "<- Frictionless complete, transactionStatus [" + transactionStatus +"]" );
        logger.debug( "flow: Frictionless flow was applied to this 3-D Secure transaction" );
        logger.debug( "complete: transactionStatus = " + transactionStatus );

        try {
            // Sleeps first so completion is not reported sooner than two seconds after the init
            // request was sent; this blocks the calling thread.
            enforceMinimumDelay( );
            JSONObject result = new JSONObject();
            result.put( "transStatus", transactionStatus);
            // optString does not throw, so messageVersion is always a key in the result even when
            // the response lacks it.
            result.put( "messageVersion", responseParameters.optString("messageVersion"));
            // Copied as-is, and only when present, so the result omits the key otherwise.
            if (responseParameters.has("mpiOriginalAuthResponse"))
                result.put( "mpiOriginalAuthResponse", responseParameters.opt("mpiOriginalAuthResponse"));
            resultReceiver.completed(result);
        } catch (Exception ex)
        {
            // Any failure here, including one thrown by the receiver's completed, is reported as
            // error code -1 with the exception message.
            logger.error( "complete failed", ex );
            this.resultReceiver.error(-1, ex.getMessage());
        }
    }

    @Override
    protected final void launchResultActivity( Activity activity, CompletionEvent completionEvent,
                                               AuthenticationRequestParameters authenticationRequestParameters,
                                               ChallengeParameters challengeParameters, TransactionResultReceiver callback )
    {
        try
        {
            // Overwrites any transStatus the checkout request already held.
            resultExtras.put("transStatus", completionEvent.getTransactionStatus( ) ); //extras put transStatus
            // Only a QuavavioCompletionEvent supplies lastcres; for other events the key is left
            // as it was in the request.
            if(completionEvent instanceof QuavavioCompletionEvent){
                resultExtras.put("lastcres", ((QuavavioCompletionEvent) completionEvent).getLastCres());
            }
            // Called before startActivity so the parameters, callback and extras are in place when
            // the activity is launched; the Intent itself carries only toolbar values.
            TransactionResultActivity.setParameters( authenticationRequestParameters,
                messageHandler, challengeParameters, callback ,resultExtras);
            // The activity class is looked up by the name decryptString3 returns.
            Class<TransactionResultActivity> resultActivityClass = (Class<TransactionResultActivity>) Class
                    .forName(decryptString3());
            Intent resultActivityIntent = new Intent( activity, resultActivityClass );

            // Toolbar extras are added only when both the customization and its toolbar
            // customization are set; otherwise the Intent has no extras.
            if( uiCustomization != null && uiCustomization.getToolbarCustomization( ) != null )
            {
                Bundle up = new Bundle( );
                ToolbarCustomization tbcust = uiCustomization.getToolbarCustomization( );
                up.putBoolean( "toolbar_customization", true );
                up.putString( "toolbar_bgcolor", tbcust.getBackgroundColor( ) );
                up.putString( "toolbar_textcolor", tbcust.getTextColor( ) );
                up.putString( "toolbar_fontname", tbcust.getTextFontName( ) );
                up.putInt( "toolbar_fontsize", tbcust.getTextFontSize( ) );
                up.putString( "toolbar_headertext", tbcust.getHeaderText( ) );
                resultActivityIntent.putExtras( up );
            }

            activity.startActivity( resultActivityIntent );
        } catch( Exception e )
        {
            logger.error( "getTransactionResult failed", e );
            // Failures, including a failed class lookup, go to the callback passed in as error
            // code -1.
            callback.error(-1,e.getMessage());
        }
    } // launchResultActivity

    @Override
    protected final boolean handleFirstCreqDelay( JSONObject initResponse ) throws JSONException
    {
        if (initResponse.has("firstCreqDelay"))
        {
            try
            {
                // The value is read as a string and parsed: "-1" stops the flow and returns true,
                // "0" or "500" return false, and a non-numeric value throws NumberFormatException,
                // which is caught and logged so the method returns false.
                int delay = Integer.valueOf( initResponse.optString( "firstCreqDelay", "" ) ).intValue( );
                if(delay < 0)
                {
                    logger.info( "do not send CReq" );
                    // Reports the whole init response, not just its ARes, as the completed result.
                    resultReceiver.completed(initResponse);
                    return true;
                }
            } catch (Exception e)
            {
                logger.debug("no First CReq delay set");
            }
        }
        return false;
    }

    /**
     * Assigned by initStrings; public and static, so shared by all instances and visible outside
     * the class.
     */
    public static byte[] stringKeys;
    public static int stringSeed;

    static void initStrings()
    {
        stringKeys = (new byte[] { });
        stringSeed = 130;
    } // initStrings()

    /**
     * Builds a byte array of length 50 - 3 * lengthKey whose first byte is 3 * valueKey + 99; each
     * following byte is the previous value plus the current stringKeys entry plus one, reading
     * stringKeys from index 4 - 3 * indexKey. The bytes become a String with high byte 0 and are
     * returned through localResult[0].
     */
    private static void decryptString(byte lengthKey, int indexKey, short valueKey, Object localResult[])
    {
        int lengthOffset = lengthKey * 3;
        int value = valueKey * 3 + 99;
        byte[] keys = stringKeys;
        int keyIndex = 4 - indexKey * 3;
        byte[] output = new byte[50 - lengthOffset];
        int lastIndex = 49 - lengthOffset;
        decode:
        {
            int delta;
            int nextIndex;
            if (keys == null)
            {
                value = lastIndex;
                delta = keyIndex;
                nextIndex = 0;
            } else
            {
                int outIndex = 0;
                output[outIndex] = (byte) value;
                nextIndex = outIndex + 1;
                if (outIndex == lastIndex)
                    break decode;
                delta = keys[keyIndex];
            }
            while (true)
            {
                keyIndex++;
                value = value + delta + 1;
                int outIndex = nextIndex;
                output[outIndex] = (byte) value;
                nextIndex = outIndex + 1;
                if (outIndex == lastIndex)
                    break;
                delta = keys[keyIndex];
            }
        }
        localResult[0] = new String(output, 0);
    } // private static void decryptString(byte lengthKey, int indexKey, short valueKey, Object localResult[])

    private String decryptString3()
    {
        Object localResult[] = new Object[1];
        // The same element, stringKeys[8] - 1 narrowed to byte, is passed for all three arguments.
        decryptString((byte)(stringKeys[8] - 1), (byte)(stringKeys[8] - 1), (byte)(stringKeys[8] - 1), localResult);
        return (String)localResult[0];
    } // private String decryptString3()

}
