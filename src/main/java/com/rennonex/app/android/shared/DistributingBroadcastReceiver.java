/*
 * Forwards each broadcast to receiver classes registered in a static map under the intent's
 * action, and ignores every broadcast while that map is null. For the first key equal to the
 * action, a fresh instance of each registered class is created and given the same context and
 * intent.
 */
package com.rennonex.app.android.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.LogFacade;

/**
 * Class managing additional non-standard broadcast receivers.
 */
public class DistributingBroadcastReceiver
	extends BroadcastReceiver
{

    /**
     * Receiver classes, stored by the action they handle.
     */
    private static HashMap< String, ArrayList< Class< ? > > >
        receiversByAction;
    
	@Override
    public
    void
    onReceive(
        android.content.Context context,
		android.content.Intent  intent)
    {
        if ( receiversByAction == null )
        {
            return;
        }
        
		String action = intent.getAction();
		// A null action matches no key, so such intents go nowhere; after the first matching key
		// the method returns.
		for ( String act : receiversByAction.keySet() )
        {
			if ( act.equals( action ) )
            {
                for ( Class< ? > c : receiversByAction.get( act ) )
                {
                    LogFacade.info( "=> DistributingBroadcastReceiver: Distributing action " +
                                action + " to " + c.getName() );
               
                    // newInstance needs an accessible no-argument constructor; a class that fails
                    // is logged and skipped, and the remaining classes still get the broadcast.
                    try
                    {
                        ( (BroadcastReceiver)c.newInstance() ).
                            onReceive( context, intent );
                    }
                    catch ( InstantiationException e )
                    {
                        e.printStackTrace();
                        LogFacade.info( "Instantiating class " + c.getName() +
                                    " failed" );
                    }
                    catch ( IllegalAccessException e )
                    {
                        e.printStackTrace();
                        LogFacade.info( "Instantiating class " + c.getName() +
                                   " failed (illegal access)" );
                    }
                }
                
                return;
            }
        }
    }

}
