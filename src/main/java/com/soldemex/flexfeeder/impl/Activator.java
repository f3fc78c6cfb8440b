package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The main Activator class for the Flexfeeder X URCap Bundle. The purpose of an
 * Activator is to register individual URCap service instances as OSGi
 * services.
 * <p>
 *
 * This Activator registers the program node services, the daemon service,
 * the installation node service and the toolbar service.
 */
public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		System.out.println("Flexfeeder Activator says Hello World!");

		// One daemon service instance goes both to the installation node service and to the OSGi
		// registration below, so both work with the same daemon.
		FFXDaemonService daemonService = new FFXDaemonService();
		FFXInstallationNodeService installationNodeService = new FFXInstallationNodeService(daemonService);
		// Each program node type is registered as a separate SwingProgramNodeService with no
		// service properties (null).
		context.registerService(SwingProgramNodeService.class, new FFXProductiveProgramNodeService(), null);
		context.registerService(SwingProgramNodeService.class, new FFXPActionStartProductionProgramNodeService(), null);
		context.registerService(SwingProgramNodeService.class, new FFXCalibrationProgramNodeService(), null);
		context.registerService(SwingProgramNodeService.class, new FFXCalibrationPositionsProgramNodeService(), null);
		context.registerService(SwingProgramNodeService.class, new FFXProgramNodeService(), null);
		context.registerService(DaemonService.class, daemonService, null);

		context.registerService(SwingInstallationNodeService.class, installationNodeService, null);
		context.registerService(SwingToolbarService.class, new FFXToolbarService(), null);

	}

	/**
	 * Only logs. Nothing registered in start is unregistered here.
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("Flexfeeder Activator says Goodbye World!");
	}

}
