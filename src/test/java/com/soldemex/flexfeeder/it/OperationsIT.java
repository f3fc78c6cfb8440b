/*
 * Checks what configured feeders contribute to the robot program. It covers the installation part
 * that creates and connects each active feeder's daemon proxy, and the script each of the FFX
 * program node's five operations writes. Before each test, slots 0 to 3 are cleared, a new feeder
 * process is started, and slot 0 is configured against it. The last test replays the dispense
 * calls over XML-RPC and waits for the feeder to log DISPENSE. The feeder is stopped and slot 0
 * cleared after each test.
 */
package com.soldemex.flexfeeder.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.host.ProgramTree;

/** The installation's part of the robot program, and the FFX program node's five operations. */
public class OperationsIT extends HostFixture {

	private Feeder feeder;
	private String id;

	@Before
	public void configureSlot0() throws Exception {
		// Slots 0 to 3 are cleared before slot 0 is configured, so the other slots' ids appear in
		// no script.
		for (int slot = 0; slot < 4; slot++) {
			clear(slot);
		}
		feeder = new Feeder();
		configure(0, feeder);
		id = threadID(0);
	}

	@After
	public void stopFeeder() throws Exception {
		feeder.close();
		clear(0);
	}

	private String installationScript() throws Exception {
		ProgramTree.Script script = new ProgramTree.Script();
		host.installation.generateScript(script.writer(null));
		return script.toString();
	}

	private ProgramTree.Node operation(String name) throws Exception {
		ProgramTree.Node node = open("FFXProgramNode");
		// The operation is chosen by its display name, such as "Dispense" or "Stop cycle".
		call(contribution(node), "setNodeId", name);
		call(contribution(node), "setSelectedFeederIndex", 0);
		return node;
	}

	@Test
	public void theInstallationPartSetsUpEachActiveFeeder() throws Exception {
		Set<String> ids = new HashSet<String>();
		for (int slot = 0; slot < 5; slot++) {
			ids.add(threadID(slot));
		}
		// Five distinct ids from slots 0 to 4 show that each slot has its own suffix for script
		// variables.
		assertEquals("each slot has its own id", 5, ids.size());

		String script = installationScript();
		// Only slot 0's proxy line is checked. The following lines check that its address and the
		// feeder's port are assigned and passed to ffx_connect.
		assertTrue(script.contains("flexfeeder_" + id + " = rpc_factory(\"xmlrpc\", \"http://127.0.0.1:32320\")\n"));
		assertEquals("\"127.0.0.1\"", assigned(script, "ffx_remote_ip_" + id));
		assertEquals(String.valueOf(feeder.port), assigned(script, "ffx_remote_port_" + id));
		assertTrue(script.contains("flexfeeder_" + id + ".ffx_connect(ffx_remote_ip_" + id + ", ffx_remote_port_" + id + ")"));
		assertFalse(script.contains("<id>"));
		// The helper functions start at isPartIndexValid. For feeder 0, one compares the part
		// index with the part count, and the other tests for the last part, which is count - 1.
		String helpers = script.substring(script.indexOf("def isPartIndexValid"));
		assertTrue(helpers.contains("if feeder_index == 0:\nreturn part_index < ffx_p_part_count_" + id + "\nend\nend\n"));
		assertTrue(helpers.contains("if feeder_index == 0:\nreturn part_index == ffx_p_part_count_" + id + " - 1\nend\nend\n"));
		for (int slot = 1; slot < 5; slot++) {
			// No other slot's id appears anywhere, because only slot 0 is active.
			assertFalse(script.contains(threadID(slot)));
		}
	}

	@Test
	public void eachOperationWritesItsTemplateForTheFeeder() throws Exception {
		String[][] operations = {
				{"Dispense", "ffx_run_dispense"}, {"Purge", "ffx_run_purge"}, {"Reject", "ffx_run_reject"},
				{"Reset", "ffx_run_reset"}, {"Stop cycle", "ffx_stop_cycle"}};
		for (String[] operation : operations) {
			ProgramTree.Node node = operation(operation[0]);
			Object contribution = contribution(node);
			assertTrue(operation[0], (Boolean) call(contribution, "isDefined"));
			// The title is "FFX1 " plus the lowercased name; for example, "Stop cycle" gives "FFX1
			// stop cycle".
			assertEquals("FFX1 " + operation[0].toLowerCase(), call(contribution, "getTitle"));
			String script = script(node);
			assertFalse(script.contains("<id>"));
			// Each operation calls its own daemon method and then ffx_get_last_error on slot 0's
			// proxy.
			assertEquals(operation[0], Arrays.asList(operation[1], "ffx_get_last_error"), daemonCalls(script, id));
			// Only slot 0 is set up by the installation part, so Reset names no other slot either.
			assertEquals(script, daemonCalls(script, "\\w+").size(), daemonCalls(script, id).size());
		}
	}

	@Test
	public void theRobotsDispenseReachesTheFeeder() throws Exception {
		// The installation part comes first, so the last five daemon calls are the set-up calls
		// followed by the dispense and its error check.
		String script = installationScript() + script(operation("Dispense"));
		List<String> calls = daemonCalls(script, id);
		assertEquals(Arrays.asList("ffx_set_debug", "ffx_connect", "ffx_get_last_error", "ffx_run_dispense", "ffx_get_last_error"),
				calls.subList(calls.size() - 5, calls.size()));
		// Replays the script's calls the way the robot's proxy would. The debug flag is turned
		// from the script's True/False text into a boolean.
		assertEquals(true, rpc(0, "ffx_set_debug", Boolean.valueOf(assigned(script, "ffx_debug_logging_" + id).equals("True"))));
		assertEquals(true, rpc(0, "ffx_connect", "127.0.0.1", Integer.valueOf(assigned(script, "ffx_remote_port_" + id))));
		assertEquals(true, rpc(0, "ffx_run_dispense"));
		waitFor("the feeder's dispense", new Check() {
			public boolean holds() { return feeder.received("DISPENSE"); }
		});
	}
}
