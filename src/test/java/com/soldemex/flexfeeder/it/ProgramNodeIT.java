/*
 * Drives the FFX program node's screen as a user would and checks the result on the node's
 * contribution. Each test goes through pick, which opens the node, selects a tab, clicks one named
 * choice and then Save as selected, and returns that same contribution so the test can read its
 * new id and title.
 */
package com.soldemex.flexfeeder.it;

import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import org.junit.Test;

import standin.host.ProgramTree;

/** The user picks what an FFX program node does, from the lists on its screen. */
public class ProgramNodeIT extends HostFixture {

	private Object pick(String tab, String action) throws Exception {
		ProgramTree.Node node = open("FFXProgramNode");
		Object contribution = contribution(node);
		// Checking for "start" before any click shows that the id the tests later see comes from
		// the clicks below.
		assertEquals("start", call(contribution, "getNodeId"));
		JPanel screen = host.nodeTypes.get(host.programServices.get("FFXProgramNode")).panel;
		JTabbedPane tabs = find(screen, JTabbedPane.class, null);
		tabs.setSelectedIndex(tabs.indexOfTab(tab));
		JPanel page = (JPanel) tabs.getComponentAt(tabs.indexOfTab(tab));
		find(page, JToggleButton.class, action).doClick();
		find(page, JButton.class, "Save as selected").doClick();
		return contribution;
	}

	@Test
	public void savingAnActionMakesARequestPartNode() throws Exception {
		Object contribution = pick("Actions", "Request part");
		assertEquals("Request part", call(contribution, "getNodeId"));
		assertEquals("FFX request part", call(contribution, "getTitle"));
	}

	@Test
	public void savingAnOperationMakesADispenseNode() throws Exception {
		Object contribution = pick("Operations", "Dispense");
		assertEquals("Dispense", call(contribution, "getNodeId"));
		assertEquals("FFX dispense", call(contribution, "getTitle"));
	}
}
