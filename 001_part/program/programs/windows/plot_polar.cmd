rem Shows results_polar.dat with the local sky_polar.plt in a gnuplot window.
gnuplot -persist sky_polar.plt
