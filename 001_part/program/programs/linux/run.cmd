#!/bin/sh
# Starts the solver from PATH in the results folder, with the argument that run.cmd gives it on Windows.
exec MSNsR_v6 -source_type polygon
