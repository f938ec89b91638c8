rem Shows results_hammer.dat with the local sky_hammer.plt in a gnuplot window.
gnuplot -persist sky_hammer.plt
