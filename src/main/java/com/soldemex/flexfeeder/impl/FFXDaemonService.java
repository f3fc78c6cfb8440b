/*
 * Supplies the URCap daemon: init stores the framework's daemon contribution and installs the
 * bundled daemon directory, and getExecutable points at the Python script inside it.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;

import java.net.MalformedURLException;
import java.net.URL;

public class FFXDaemonService implements DaemonService {

    private DaemonContribution daemonContribution;

    @Override
    public void init(DaemonContribution daemonContribution) {
        this.daemonContribution = daemonContribution;
	    try {
	      // A MalformedURLException is ignored here, while getExecutable answers one with null.
	      daemonContribution.installResource(new URL("file:/com/soldemex/flexfeeder/impl/daemon/"));
	    } catch (MalformedURLException ignored) {
	    }
	}

    @Override
    public URL getExecutable() {
    	
	   	try {
	   		return new URL("file:/com/soldemex/flexfeeder/impl/daemon/flexfeeder_service.py");
	   	} catch (MalformedURLException e) {
			return null;
	   	}
    }

    @Override
    public DaemonContribution getDaemon() {
        return daemonContribution;
    }
}
