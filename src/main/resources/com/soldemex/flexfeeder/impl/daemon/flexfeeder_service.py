#!/usr/bin/env python3
# The plug-in's own daemon (Python 3, standard library only).
#
# Serves XML-RPC at http://127.0.0.1:<port>/RPC2 on ports 32320..32324, one port per feeder slot
# of the installation node. Each port keeps its own feeder connection, last error and small values.
# It relays the pendant's and the robot program's calls to its feeder over a line protocol: one
# request line, one reply line, "OK [data]" or "ERR reason".
# Commands answer True, or False with the reason kept for ffx_get_last_error(). Queries answer
# their value, or an XML-RPC fault with the reason (also kept).

import signal
import socket
import sys
import threading
import xmlrpc.client
from xmlrpc.server import SimpleXMLRPCServer

PORTS = range(32320, 32325)
POSE_KEYS = ("x", "y", "z", "rx", "ry", "rz")
EXTENSIONS_NS = "http://ws.apache.org/xmlrpc/namespaces/extensions"


class Float32(float):
    """A float sent as the extension type <ex:float>, which the Java client reads as a Float."""


def _dump_float32(marshaller, value, write):
    write('<value xmlns:ex="%s"><ex:float>%r</ex:float></value>\n' % (EXTENSIONS_NS, float(value)))


xmlrpc.client.Marshaller.dispatch[Float32] = _dump_float32


class FeederError(Exception):
    pass


def pose_text(pose):
    """URScript sends a pose as a struct {x, y, z, rx, ry, rz}; the feeder gets six numbers."""
    return " ".join(repr(float(pose[key])) for key in POSE_KEYS)


def pose_struct(text):
    """A struct with these six keys becomes a pose in URScript."""
    return dict(zip(POSE_KEYS, map(float, text.split())))


class FeederSlot:
    """One daemon port: its feeder connection and the XML-RPC methods it serves."""

    def __init__(self, port):
        self.port = port
        self.address = None
        self.sock = None
        self.reader = None
        self.last_error = ""
        self.debug = False
        self.title = "flexfeeder"
        self.int_value = 0
        self.float_value = 0.0
        self.messages = {}

    def _log(self, text):
        print("flexfeeder daemon [%d] %s" % (self.port, text), file=sys.stderr, flush=True)

    # Feeder connection

    def _open(self, ip, port):
        self._close()
        self.address = (ip, int(port))
        if not ip:
            raise FeederError("no feeder address set")
        try:
            self.sock = socket.create_connection(self.address, timeout=2)
        except OSError as e:
            raise FeederError("cannot connect to feeder %s:%d: %s" % (ip, int(port), e.strerror or e))
        self.sock.settimeout(10)
        self.reader = self.sock.makefile("r", encoding="utf-8", newline="\n")
        self._log("connected to feeder %s:%d" % self.address)

    def _close(self):
        if self.sock:
            self.sock.close()
        self.sock = self.reader = None

    def _send(self, command):
        """Sends one line to the feeder and returns the data after OK; raises FeederError."""
        if self.sock is None:
            if self.address is None:
                raise FeederError("not connected to a feeder")
            self._open(*self.address)
        try:
            self.sock.sendall((command + "\n").encode("utf-8"))
            reply = self.reader.readline().strip()
        except OSError as e:
            self._close()
            raise FeederError("feeder connection lost: %s" % (e.strerror or e))
        if not reply:
            self._close()
            raise FeederError("feeder closed the connection")
        if self.debug:
            self._log("%s -> %s" % (command, reply))
        if reply == "OK" or reply.startswith("OK "):
            return reply[3:]
        raise FeederError(reply[4:] if reply.startswith("ERR ") else "unexpected reply: " + reply)

    def _fail(self, error):
        self.last_error = str(error)
        self._log("error: " + self.last_error)
        return False

    def _command(self, command):
        try:
            self._send(command)
            return True
        except FeederError as e:
            return self._fail(e)

    def _query(self, command):
        try:
            return self._send(command)
        except FeederError as e:
            self._fail(e)
            raise xmlrpc.client.Fault(1, self.last_error)

    # Connection and status (ports arrive as strings from the pendant, as ints from URScript)

    def ffx_set_address(self, ip, port):
        if self.address != (ip, int(port)):
            self._close()
            self.address = (ip, int(port))
        return True

    def ffx_connect(self, ip, port):
        try:
            self._open(ip, port)
            return True
        except FeederError as e:
            return self._fail(e)

    def ffx_is_online(self, ip, port):
        self.ffx_set_address(ip, port)
        return self._command("PING")

    def ffx_ping(self):
        return "pong"

    def ffx_get_last_error(self):
        return self.last_error

    def ffx_set_debug(self, enabled):
        self.debug = bool(enabled)
        return True

    def ffx_get_jobs(self):
        return self._query("JOBS")

    # The five operations

    def ffx_run_reset(self):
        return self._command("RESET")

    def ffx_stop_cycle(self):
        return self._command("STOP")

    def ffx_run_dispense(self):
        return self._command("DISPENSE")

    def ffx_run_reject(self):
        return self._command("REJECT")

    def ffx_run_purge(self):
        return self._command("PURGE")

    # The daemon's own small values

    def get_title(self):
        return self.title

    def set_title(self, title):
        self.title = title
        return title

    def get_message(self, name):
        return self.messages.get(name, "")

    def ffx_get_int(self):
        return self.int_value

    def ffx_set_int(self, value):
        self.int_value = int(value)
        return True

    def ffx_get_float(self):
        return Float32(self.float_value)

    def ffx_set_float(self, value):
        self.float_value = float(value)
        return True

    # Production

    def ffx_set_job(self, job, pick_pose, request_all):
        return (self._command("JOB " + job) and self._command("PICK " + pose_text(pick_pose))
                and self._command("REQUEST_ALL %d" % bool(request_all)))

    def ffx_start_production(self):
        return self._command("START")

    def ffx_request_parts(self, layer_selection):
        return int(self._query("REQUEST %d" % layer_selection))

    def ffx_get_part_pose(self, index):
        return pose_struct(self._query("PART_POSE %d" % index))

    def ffx_get_part_layer(self, index):
        return int(self._query("PART_LAYER %d" % index))

    def ffx_shaker_cleared(self):
        return self._command("CLEARED")

    # Calibration

    def ffx_calib_start(self, camera_job):
        return self._command("CALIB_START " + camera_job)

    def ffx_calib_next_pose(self, p1, p2, p3, p4, height):
        corners = " ".join(pose_text(p) for p in (p1, p2, p3, p4))
        return pose_struct(self._query("CALIB_NEXT %r %s" % (float(height), corners)))

    def ffx_calib_part_placed(self, pose):
        return self._command("CALIB_PLACED " + pose_text(pose))

    def ffx_calib_finished(self):
        return self._query("CALIB_FINISHED") == "1"

    def ffx_calib_end(self):
        self.messages["calibration"] = self._query("CALIB_END")
        return self.messages["calibration"]


def serve(port):
    server = SimpleXMLRPCServer(("127.0.0.1", port), allow_none=True, logRequests=False)
    server.register_instance(FeederSlot(port))
    threading.Thread(target=server.serve_forever, daemon=True).start()


def main():
    signal.signal(signal.SIGTERM, lambda signum, frame: sys.exit(0))
    try:
        for port in PORTS:
            serve(port)
    except OSError as e:
        sys.exit("flexfeeder daemon: cannot serve port %d: %s" % (port, e.strerror or e))
    print("flexfeeder daemon: XML-RPC on 127.0.0.1 ports %d..%d" % (PORTS[0], PORTS[-1]),
          file=sys.stderr, flush=True)
    try:
        while True:
            signal.pause()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
