#!/usr/bin/env python3
# Stands in for the feeder device (the vision-guided parts feeder) that the plug-in's daemon talks
# to. Python 3, standard library only.
#
# Usage: feeder_standin.py PORT DATA.json
#
# Listens on 127.0.0.1:PORT. Each request is one line, each reply one line: "OK [data]" or
# "ERR reason". Every command received is logged to stdout with its reply.
# DATA.json lists the jobs and, per job, the parts a request finds: each part's offset from the
# pick pose (x, y in metres along the base axes, optional rz in radians about the base z axis)
# and its layer (1 = type A, 2 = type B):
#   {"jobs": {"bolts": [{"x": 0.01, "y": 0.02, "rz": 0.5, "layer": 1}], "empty": []}}

import json
import math
import socketserver
import sys
import threading

# Where the calibration poses lie inside the corners p1..p4, as bilinear parameters (u, v).
CALIBRATION_POINTS = ((0.25, 0.25), (0.75, 0.25), (0.75, 0.75), (0.25, 0.75), (0.5, 0.5))


class Refused(Exception):
    pass


def numbers(text, count):
    values = [float(v) for v in text.split()]
    if len(values) != count:
        raise ValueError("%d numbers expected" % count)
    return values


def pose_text(pose):
    return " ".join(repr(v) for v in pose)


def moved(pose, dx, dy, rz):
    """The pose shifted by dx, dy along the base axes and turned by rz about the base z axis."""
    x, y, z, rx, ry, rzv = pose
    angle = math.sqrt(rx * rx + ry * ry + rzv * rzv)
    scale = math.sin(angle / 2) / angle if angle else 0.5
    w, vx, vy, vz = math.cos(angle / 2), rx * scale, ry * scale, rzv * scale
    c, s = math.cos(rz / 2), math.sin(rz / 2)
    w, vx, vy, vz = c * w - s * vz, c * vx - s * vy, c * vy + s * vx, c * vz + s * w
    norm = math.sqrt(vx * vx + vy * vy + vz * vz)
    factor = 2 * math.atan2(norm, w) / norm if norm else 0.0
    return [x + dx, y + dy, z, vx * factor, vy * factor, vz * factor]


def bilinear(corners, u, v):
    """A point inside the quadrilateral p1 p2 p3 p4 at their height, with p1's orientation."""
    weights = ((1 - u) * (1 - v), u * (1 - v), u * v, (1 - u) * v)
    position = [sum(w * p[i] for w, p in zip(weights, corners)) for i in range(3)]
    return position + corners[0][3:]


class Feeder:
    """The device's state, shared by all connections."""

    def __init__(self, jobs):
        self.jobs = jobs
        self.job = None
        self.pick = None
        self.request_all = False
        self.found = []
        self.calibration = None
        self.results = {}

    def handle(self, line):
        command, _, argument = line.partition(" ")
        method = getattr(self, "do_" + command.lower(), None)
        if method is None:
            return "ERR unknown command " + command
        try:
            data = method(argument)
        except Refused as e:
            return "ERR %s" % e
        except ValueError as e:
            return "ERR bad arguments: %s" % e
        return "OK" if data is None else "OK " + data

    # Status and the five operations (acknowledged; the log shows them)

    def do_ping(self, argument):
        return None

    do_reset = do_stop = do_dispense = do_reject = do_purge = do_ping
    # Starting production and the shaker being cleared are acknowledged the same way.
    do_start = do_cleared = do_ping

    def do_jobs(self, argument):
        return ";".join(self.jobs)

    # Production

    def do_job(self, name):
        if name not in self.jobs:
            raise Refused("unknown job " + name)
        self.job, self.found = name, []

    def do_pick(self, argument):
        self.pick = numbers(argument, 6)

    def do_request_all(self, argument):
        self.request_all = argument.strip() == "1"

    def do_request(self, argument):
        layer = int(argument)
        if self.job is None:
            raise Refused("no job selected")
        parts = [p for p in self.jobs[self.job] if layer in (0, p.get("layer", 1))]
        self.found = parts if self.request_all else parts[:1]
        return str(len(self.found))

    def found_part(self, argument):
        index = int(argument)
        if not 0 <= index < len(self.found):
            raise Refused("no part %d found" % index)
        return self.found[index]

    def do_part_pose(self, argument):
        part = self.found_part(argument)
        if self.pick is None:
            raise Refused("no pick pose set")
        return pose_text(moved(self.pick, part["x"], part["y"], part.get("rz", 0.0)))

    def do_part_layer(self, argument):
        return str(self.found_part(argument).get("layer", 1))

    # Calibration

    def current_calibration(self):
        if self.calibration is None:
            raise Refused("no calibration started")
        return self.calibration

    def do_calib_start(self, camera_job):
        self.calibration = {"job": camera_job, "proposed": [], "placed": []}

    def do_calib_next(self, argument):
        calibration = self.current_calibration()
        if not calibration["proposed"]:
            values = numbers(argument, 25)
            calibration["height"] = values[0]
            corners = [values[1 + 6 * i:7 + 6 * i] for i in range(4)]
            calibration["proposed"] = [bilinear(corners, u, v) for u, v in CALIBRATION_POINTS]
        done = len(calibration["placed"])
        if done == len(calibration["proposed"]):
            raise Refused("all calibration poses are placed")
        return pose_text(calibration["proposed"][done])

    def do_calib_placed(self, argument):
        calibration = self.current_calibration()
        if len(calibration["placed"]) == len(calibration["proposed"]):
            raise Refused("no calibration pose is waiting for a part")
        calibration["placed"].append(numbers(argument, 6))

    def do_calib_finished(self, argument):
        calibration = self.current_calibration()
        proposed, placed = calibration["proposed"], calibration["placed"]
        return "1" if proposed and len(placed) == len(proposed) else "0"

    def do_calib_end(self, argument):
        calibration = self.current_calibration()
        if self.do_calib_finished("") != "1":
            raise Refused("calibration not finished: %d of %d poses placed"
                          % (len(calibration["placed"]), len(calibration["proposed"])))
        offsets = [(q[0] - p[0], q[1] - p[1]) for p, q in zip(calibration["proposed"], calibration["placed"])]
        count = len(offsets)
        dx = sum(o[0] for o in offsets) / count
        dy = sum(o[1] for o in offsets) / count
        rms = math.sqrt(sum((o[0] - dx) ** 2 + (o[1] - dy) ** 2 for o in offsets) / count)
        self.results[calibration["job"]] = {"dx": dx, "dy": dy, "rms": rms, "poses": count}
        self.calibration = None
        return ("camera job %s calibrated from %d poses: offset x %.5f m, y %.5f m, rms %.5f m"
                % (calibration["job"], count, dx, dy, rms))


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


class Connection(socketserver.StreamRequestHandler):
    def handle(self):
        for raw in self.rfile:
            line = raw.decode("utf-8").strip()
            if not line:
                continue
            with self.server.lock:
                reply = self.server.feeder.handle(line)
            print("%s -> %s" % (line, reply), flush=True)
            self.wfile.write((reply + "\n").encode("utf-8"))


def main():
    if len(sys.argv) != 3:
        sys.exit("usage: feeder_standin.py PORT DATA.json")
    with open(sys.argv[2]) as data_file:
        jobs = json.load(data_file)["jobs"]
    server = Server(("127.0.0.1", int(sys.argv[1])), Connection)
    server.feeder, server.lock = Feeder(jobs), threading.Lock()
    print("feeder stand-in on 127.0.0.1:%d, jobs: %s" % (server.server_address[1], ";".join(jobs)),
          flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
