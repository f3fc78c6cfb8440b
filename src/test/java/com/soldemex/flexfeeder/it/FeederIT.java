/*
 * Drives the daemon against a local feeder process for three things. Applying a slot's address
 * either connects it, or, on a port nobody listens on, leaves it disconnected with the daemon's
 * error naming that address. A toolbar button either sends its command to the feeder, or shows the
 * daemon's last error once the feeder is gone. Finally, the production node lists the feeder's
 * jobs. Slot 0 is cleared after each test.
 */
package com.soldemex.flexfeeder.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/** Through the daemon to the feeder stand-in: connect a slot, the toolbar's commands, the job list. */
public class FeederIT extends HostFixture {

	@After
	public void clearSlot() throws Exception {
		clear(0);
	}

	@Test
	public void applyConnectsTheSlotOrShowsTheDaemonsError() throws Exception {
		final Object view = field(installation(), "view");
		try (Feeder feeder = new Feeder()) {
			enterAddress(0, "127.0.0.1", feeder.port);
			waitFor("connected", new Check() {
				public boolean holds() throws Exception { return (Boolean) call(feederData(0), "isConnected"); }
			});
			// Entry 0 of the view's status array is slot 0's state: 1 once connected, and 0 after
			// the failed attempt below.
			assertEquals(1, ((Integer[]) field(view, "feederStatus"))[0].intValue());
			assertEquals("Flexfeeder is connected", ((JLabel) field(view, "connectionLabel")).getText());
		}
		// freePort binds port 0 and closes the socket straight away, so the returned port has no
		// listener when the address is applied.
		int nobody = freePort();
		enterAddress(0, "127.0.0.1", nobody);
		// Polled every 100 ms for up to 15 s, because the label only changes after the connection
		// attempt has failed.
		waitFor("the daemon's error", new Check() {
			public boolean holds() throws Exception {
				return ((JLabel) field(view, "rawLabel")).getText().contains("127.0.0.1:" + nobody);
			}
		});
		assertFalse((Boolean) call(feederData(0), "isConnected"));
		assertEquals(0, ((Integer[]) field(view, "feederStatus"))[0].intValue());
	}

	@Test
	public void aToolbarButtonReachesTheFeederOrShowsTheLastError() throws Exception {
		Object toolbar = host().toolbar;
		JButton dispense = (JButton) field(toolbar, "dispenseButton");
		final JLabel message = (JLabel) field(toolbar, "messageLabel");
		try (final Feeder feeder = new Feeder()) {
			configure(0, feeder);
			((JComboBox<?>) field(toolbar, "feederSelector")).setSelectedIndex(0);
			// The dispense button is enabled only once a configured slot is selected.
			assertTrue(dispense.isEnabled());
			dispense.doClick();
			waitFor("the feeder's dispense", new Check() {
				public boolean holds() { return feeder.received("DISPENSE"); }
			});
		}
		// The feeder process is closed by now, so this click fails. The label must then contain
		// the same text the daemon returns as its last error.
		dispense.doClick();
		String error = (String) rpc(0, "ffx_get_last_error");
		assertFalse(error.isEmpty());
		assertTrue(message.getText(), message.getText().contains(error));
	}

	@Test
	public void theProductionNodeListsTheFeedersJobs() throws Exception {
		try (Feeder feeder = new Feeder()) {
			configure(0, feeder);
			Object production = contribution(open("FFXProduction"));
			call(production, "setSelectedFeederIndex", 0);
			// The job names come from the feeder process's data file, in that order.
			assertArrayEquals(new String[] {"bolts", "washers", "empty"}, (String[]) call(production, "getJobs"));
		}
	}
}
