/*
 * Registers the FFX calibration program node with the URCap framework: it gives the node's id and
 * title, allows child nodes with breakpoints and program starts inside them, and creates a fresh
 * view plus a contribution bound to that view, the node's data model and its creation context.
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

public class FFXCalibrationProgramNodeService implements
SwingProgramNodeService<FFXCalibrationProgramNodeContribution, FFXCalibrationProgramNodeView> {

	@Override
	public String getId() {
		return "FFXCalibration";
	}
	
	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// Children are allowed, and the debugging settings let a breakpoint or a program start sit
		// on any node in this node's subtree.
		configuration.setChildrenAllowed(true);
		ProgramDebuggingSupport programDebuggingSupport = configuration.getProgramDebuggingSupport();
		programDebuggingSupport.setAllowBreakpointOnChildNodesInSubtree(true);
		programDebuggingSupport.setAllowStartFromChildNodesInSubtree(true);
	}

	@Override
	public String getTitle(Locale locale) {
		return "FFX calibration ";
	}

	@Override
	public FFXCalibrationProgramNodeView createView(ViewAPIProvider apiProvider) {
		return new FFXCalibrationProgramNodeView();
	}

	@Override
	public FFXCalibrationProgramNodeContribution createNode(ProgramAPIProvider apiProvider, FFXCalibrationProgramNodeView view, DataModel model,
			CreationContext context) {
		// The view passed in is the one createView built for this node.
		return new FFXCalibrationProgramNodeContribution(apiProvider, view, model, context);
	}

}
