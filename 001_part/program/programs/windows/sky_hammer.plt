# Hammer projection (observer's view) of the sky brightness. results_hammer.dat holds x, y, log10
# of the value and the direction of view: the horizon is at y = 0, the zenith at y = 1 and the
# direction of view at x = 0.
stats "results_hammer.dat" using 4 nooutput
set title sprintf("Sky brightness - Hammer projection (observer's view), direction of view %g deg", STATS_max)
set size ratio -1
set xrange [-2:2]
set yrange [0:1]
set cblabel "log10 of the sky brightness"
set palette rgbformulae 22,13,-31
plot "results_hammer.dat" using 1:2:(($1*$1/4 + $2*$2) <= 1 ? $3 : 1/0) with points pointtype 5 pointsize 0.6 palette notitle
