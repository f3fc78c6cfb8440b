/*
 * Supplies the installation node type: the framework calls createView and createInstallationNode
 * to build its view and contribution. The single daemon service given to the constructor is held
 * in a final field and handed unchanged to every contribution it creates, so all installation
 * contributions share it. configureContribution changes no configuration setting and the title is
 * a fixed string.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

/**
 * A Service can be used to specify meta data about a contribution and used for creating instances of the contribution such as the contribution and view.
 */
public class FFXInstallationNodeService implements SwingInstallationNodeService<FFXInstallationNodeContribution, FFXInstallationNodeView> {

	private final FFXDaemonService daemonService;

	public FFXInstallationNodeService(FFXDaemonService daemonService) {
		this.daemonService = daemonService;
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
	}

	@Override
	public String getTitle(Locale locale) {
		return "FFX installation";
	}

	@Override
	public FFXInstallationNodeView createView(ViewAPIProvider apiProvider) {
		return new FFXInstallationNodeView(apiProvider);
	}

	@Override
	public FFXInstallationNodeContribution createInstallationNode(InstallationAPIProvider apiProvider, FFXInstallationNodeView view, DataModel model, CreationContext context) {
		// Each contribution receives the view, its data model and creation context together with
		// the shared daemon service.
		return new FFXInstallationNodeContribution(apiProvider, view, model, daemonService, context);
	}
}
