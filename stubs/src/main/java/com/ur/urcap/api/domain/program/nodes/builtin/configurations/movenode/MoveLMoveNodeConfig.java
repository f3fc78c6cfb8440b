// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode;

public interface MoveLMoveNodeConfig extends MoveNodeConfig {
}
