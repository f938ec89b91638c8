# Polar plot (God's view) of the sky brightness. results_polar.dat holds, for each point of the
# sky, y (east), x (north) and log10 of the value: the zenith is in the centre, the horizon on the
# circle of radius 90.
set title "Sky brightness - polar plot (God's view)"
set size square
set xrange [-90:90]
set yrange [-90:90]
set xlabel "W - E"
set ylabel "S - N"
set cblabel "log10 of the sky brightness"
set palette rgbformulae 22,13,-31
set object 1 circle at 0,0 size 90 front fillstyle empty border lc rgb "white" lw 2
plot "results_polar.dat" using 1:2:3 with points pointtype 5 pointsize 1 palette notitle
