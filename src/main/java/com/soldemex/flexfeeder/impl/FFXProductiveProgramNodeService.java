/*
 * Registers the container program node type "FFXProduction". It accepts child nodes and lets
 * debugging work inside that subtree. createView builds the view, and the framework hands it to
 * createNode, which passes it on with the API provider, data model and creation context to a new
 * contribution.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.configuration.debugging.ProgramDebuggingSupport;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class FFXProductiveProgramNodeService implements SwingProgramNodeService<FFXProductiveProgramNodeContribution, FFXProductiveProgramNodeView> {

	@Override
	public String getId() {
		// Saved programs refer to this node type by this id, so changing it breaks loading of
		// existing programs.
		return "FFXProduction";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// Child nodes are allowed, so the node wraps a subtree of other program nodes.
		configuration.setChildrenAllowed(true);
		ProgramDebuggingSupport programDebuggingSupport = configuration.getProgramDebuggingSupport();
		// Breakpoints can be set on any node nested anywhere below this one, not only on its
		// direct children.
		programDebuggingSupport.setAllowBreakpointOnChildNodesInSubtree(true);
		// The program can also be started from any node in that subtree.
		programDebuggingSupport.setAllowStartFromChildNodesInSubtree(true);
	}

	@Override
	public String getTitle(Locale locale) {
		return "FFX production";
	}

	@Override
	public FFXProductiveProgramNodeView createView(ViewAPIProvider apiProvider) {
		return new FFXProductiveProgramNodeView();
	}

	@Override
	public FFXProductiveProgramNodeContribution createNode(ProgramAPIProvider apiProvider, FFXProductiveProgramNodeView view, DataModel model, CreationContext context) {
		return new FFXProductiveProgramNodeContribution(apiProvider, view, model, context);
	}
}
