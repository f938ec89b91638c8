#!/bin/sh
# Shows results_polar.dat with the local sky_polar.plt in a gnuplot window.
exec gnuplot -persist sky_polar.plt
